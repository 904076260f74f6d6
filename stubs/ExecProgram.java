import java.util.Arrays;

import matrix.db.Context;

/**
 * Stand-in host runner: does the server's part of {@code execute program <name> -method mxMain <args>}.
 * Usage: {@code java -cp target/classes ExecProgram <name> <args...>}
 */
public class ExecProgram {
    public static void main(String[] args) throws Exception {
        int code = execute(new Context(), args[0], Arrays.copyOfRange(args, 1, args.length));
        System.out.println(args[0] + " returned " + code);
        System.exit(code == 0 ? 0 : 1);
    }

    /** Loads {@code <name>_mxJPO}, constructs it with the context and the args, and calls mxMain. */
    static int execute(Context context, String name, String[] args) throws Exception {
        Class<?> program = Class.forName(name + "_mxJPO");
        Object jpo = program.getConstructor(Context.class, String[].class).newInstance(context, args);
        return (Integer) program.getMethod("mxMain", Context.class, String[].class).invoke(jpo, context, args);
    }
}
