/*
 * Runs the tool that ConfigCheckerToolsFactory returns for the key "ConfigCheckerEffectivity". It
 * reads root physical ids from a file, one per line, and supports Simulation mode only. mxMain
 * checks the arguments, builds a list of trimmed, non-empty ids, and passes it to the tool
 * together with the output directory and an optional single-level flag. It then executes the tool
 * inside a transaction, which it starts only if none is open and aborts afterwards. Errors raised
 * in the main block are printed and traced, and the method returns -1 instead of rethrowing them.
 */
import com.dassault_systemes.plm.config.checkers.infra.impl.ConfigCheckerToolsFactory;
import com.dassault_systemes.plm.config.checkers.infra.itf.IConfigCheckerTool;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

public class ConfigEffectivityChecker_mxJPO
{
    /**
     * Sets the JVM-wide logback.configurationFile property to logback.xml. Logback reads this
     * property only when it first initializes, so the setting has no effect if logging was already
     * set up in this JVM.
     */
    public ConfigEffectivityChecker_mxJPO(Context context, String[] args)
            throws Exception
    {
        System.setProperty("logback.configurationFile", "logback.xml");
    }
    /**
     * Returns 0 on success and -1 when an Exception is raised in the try block. The arguments are
     * the roots file, the output directory, the mode and an optional fourth flag.
     */
    public int mxMain(Context context, String[] args) throws Exception
    {
        ConfigTrace.TraceIn("ConfigCheckerTools", "mxMain");

        int iRetour = 0;
        BufferedReader input = null;
        // True only when this method opened the transaction, so the abort paths never end a
        // transaction that belongs to the caller.
        boolean bTransactionStarted = false;

        try
        {
            String strFileWithRoots = null;
            String strOutputDirectory = null;
            String strModeOfExecution = null;
            boolean bRemoveRecursivity = false;
            List<String> rootIds;
            IConfigCheckerTool myConfigToolInstance = null;
            IConfigCheckerTool.CfgToolMode nMode;

            // Thrown inside the try, so null or too few arguments give -1 rather than an exception
            // to the caller.
            if(args == null || args.length < 3) {
                throw new Exception("Please provide:"
                        +"\n<Parameter 1>: File with the list of physical ids of the root refrences and "
                        +"\n<Parameter 2>: Directory path that will contain the results of the tool exceution "
                        +"\n<Parameter 3>:Mode of tool execution - [Valid value is \"Simulation\"]");
            }
            strFileWithRoots = args[0];
            strOutputDirectory = args[1];
            strModeOfExecution = args[2];

            // Boolean.parseBoolean returns true only for "true" in any letter case. "yes", "1" or
            // any other text leaves single-level expand off.
            if(args.length >=4)
                bRemoveRecursivity = Boolean.parseBoolean(args[3]);

            ConfigTrace.Trace("ConfigCheckerTools", "Input file: "+strFileWithRoots);
            ConfigTrace.Trace("ConfigCheckerTools", "Output directory: " + strOutputDirectory);
            ConfigTrace.Trace("ConfigCheckerTools", "Mode of Execution: "+strModeOfExecution);
            ConfigTrace.Trace("ConfigCheckerTools", "Single level Expand: " + bRemoveRecursivity);

            // The comparison ignores case, so "simulation" is accepted. Any other value, a null
            // element included, throws before the roots file is opened.
            if("Simulation".equalsIgnoreCase(strModeOfExecution)) {
                nMode = IConfigCheckerTool.CfgToolMode.CFG_SIMULATION_MODE;
            }
            else {
                throw new Exception("Unexpected mode of execution found - "+strModeOfExecution+", Expected mode - Simulation");
            }

            rootIds = new ArrayList<String>();
            // If the file is missing or unreadable, the exception goes to the catch like any other
            // error, and the finally block closes the reader if it was created.
            input = new BufferedReader(new FileReader(strFileWithRoots));
            String line = null;
            while ((line = input.readLine()) != null)
            {
                // "  abc  " becomes "abc". Whitespace-only lines are skipped with a warning, and
                // duplicate ids are kept in file order.
                line = line.trim();
                if (line.isEmpty())
                {
                    ConfigTrace.Trace("ConfigCheckerTools", "WARNING - Input file contains empty line... Ignoring it");
                }
                else {
                    rootIds.add(line);
                }
            }
            // A file with only blank lines leaves the list empty, so the run ends with -1 before
            // any tool is fetched.
            if (rootIds.isEmpty() == true) {
                throw new Exception("Did not find any input physical id in the input file...!");
            }
            ConfigTrace.Trace("ConfigCheckerTools", "Input objects list - " + rootIds.toString());

            myConfigToolInstance = ConfigCheckerToolsFactory.getConfigCheckerTool("ConfigCheckerEffectivity");
            // The input is handed to the tool before the transaction check, so setInputData runs
            // under whatever transaction state the caller left.
            myConfigToolInstance.setInputData(context, rootIds, strOutputDirectory, bRemoveRecursivity);

            ConfigTrace.Trace("ConfigCheckerTools", "Check if context is active");
            if (context.isTransactionActive() == false)
            {
                ConfigTrace.Trace("ConfigCheckerTools", "The transaction is not already active, starting new one");
                context.start(true);
                bTransactionStarted = true;
            }

            ConfigTrace.Trace("ConfigCheckerTools", "Execute the tool");
            myConfigToolInstance.execute(context, nMode);
            // The transaction started here is aborted after the run rather than left open.
            if (bTransactionStarted && context.isTransactionActive() == true)
                context.abort();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ConfigTrace.Trace("ConfigCheckerTools", "ERROR - " + ex.getMessage());
            // Aborts the transaction started here. One that was open before mxMain was called is
            // left to its caller.
            if (bTransactionStarted && context.isTransactionActive() == true)
                context.abort();

            iRetour = -1;
        }
        finally
        {
            if (input != null)
                input.close();
            ConfigTrace.TraceOut("ConfigCheckerTools");
        }
        return iRetour;
    }


}
