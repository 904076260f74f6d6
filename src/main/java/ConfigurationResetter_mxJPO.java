/*
 * Runs the tool that ConfigCheckerToolsFactory returns for the key "ConfigurationResetter". It
 * reads root physical ids from a file, one per line, and runs in Simulation or Repair mode. mxMain
 * checks the arguments, builds a list of trimmed, non-empty ids, passes it to the tool with the
 * output directory, and executes the tool inside a transaction. After a successful Repair run it
 * commits the active transaction. In Simulation it aborts the transaction only if this method
 * opened it. Errors are printed and traced, and the method returns -1.
 */
import com.dassault_systemes.plm.config.checkers.infra.impl.ConfigCheckerToolsFactory;
import com.dassault_systemes.plm.config.checkers.infra.itf.IConfigCheckerTool;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

public class ConfigurationResetter_mxJPO {
    public ConfigurationResetter_mxJPO(Context context, String[] args)
            throws Exception {
        // Sets the JVM-wide logback.configurationFile property. Logback reads it only at first
        // initialization.
        System.setProperty("logback.configurationFile", "logback.xml");
    }

    /**
     * Returns 0 on success and -1 when an Exception is raised in the try block. The exception is
     * printed and traced, not rethrown.
     */
    public int mxMain(Context context, String[] args) throws Exception {
        ConfigTrace.TraceIn("ConfigCheckerTools", "mxMain");

        int iRetour = 0;
        BufferedReader input = null;
        // True only when this method opened the transaction. The Simulation and error paths check
        // it so that they never abort a transaction owned by the caller.
        boolean bTransactionStarted = false;

        try {
            String strFileWithRoots = null;
            String strOutputDirectory = null;
            String strModeOfExecution = null;
            IConfigCheckerTool myConfigToolInstance = null;
            IConfigCheckerTool.CfgToolMode nMode;
            // Only args[0] to args[2] are read. Any further arguments are ignored.
            if ((args == null) || (args.length < 3)) {
                throw new Exception("Please provide: \n<Parameter 1>: File with the list of physical ids of the root refrences and \n<Parameter 2>: Directory path that will contain the results of the tool exceution \n<Parameter 3>:Mode of tool execution - [Valid value is \"Simulation\"]");
            }

            strFileWithRoots = args[0];
            strOutputDirectory = args[1];
            strModeOfExecution = args[2];

            ConfigTrace.Trace("ConfigCheckerTools", "Input file: "+strFileWithRoots);
            ConfigTrace.Trace("ConfigCheckerTools", "Output directory: " + strOutputDirectory);
            ConfigTrace.Trace("ConfigCheckerTools", "Mode of Execution: "+strModeOfExecution);

            // Both modes are compared ignoring case, so "REPAIR" selects repair. Any other value
            // throws before the file is read.
            if ("Simulation".equalsIgnoreCase(strModeOfExecution)) {
                nMode = IConfigCheckerTool.CfgToolMode.CFG_SIMULATION_MODE;
            }
            else if ("Repair".equalsIgnoreCase(strModeOfExecution)) {
                nMode = IConfigCheckerTool.CfgToolMode.CFG_REPAIR_MODE;
            }
            else {
                throw new Exception("Unexpected mode of execution found - "+strModeOfExecution+", Expected modes are \"Simulation\" or \"Repair\"");
            }

            List rootIds = new ArrayList();
            // A missing file throws here and reaches the catch. The finally block closes the
            // reader whenever it was created.
            input = new BufferedReader(new FileReader(strFileWithRoots));
            String line = null;
            while ((line = input.readLine()) != null) {
                // Lines are trimmed, whitespace-only lines are skipped with a warning, and
                // duplicate ids are kept in file order.
                line = line.trim();
                if (line.isEmpty()) {
                    ConfigTrace.Trace("ConfigCheckerTools", "WARNING - Input file contains empty line... Ignoring it");
                } else {
                    rootIds.add(line);
                }
            }
            // A file with only blank lines gives no ids, so the run stops with -1 before the tool
            // is created.
            if (rootIds.isEmpty() == true) {
                throw new Exception("Did not find any input physical id in the input file...!");
            }
            ConfigTrace.Trace("ConfigCheckerTools", "Input objects list - " + rootIds.toString());

            myConfigToolInstance = ConfigCheckerToolsFactory.getConfigCheckerTool("ConfigurationResetter");
            // The three-argument form carries no single-level flag. The input is set before any
            // transaction is opened.
            myConfigToolInstance.setInputData(context, rootIds, strOutputDirectory);

            ConfigTrace.Trace("ConfigCheckerTools", "Check if context is active");
            // If the caller already has a transaction open, it is reused. In Repair mode this
            // method then commits it as well, because the commit test does not check
            // bTransactionStarted.
            if (context.isTransactionActive() == false) {
                ConfigTrace.Trace("ConfigCheckerTools", "The transaction is not already active, starting new one");
                context.start(true);
                bTransactionStarted = true;
            }

            ConfigTrace.Trace("ConfigCheckerTools", "Execute the tool");
            myConfigToolInstance.execute(context, nMode);
            // Only Repair mode commits, and only after execute returns. If execute throws, the
            // catch aborts a transaction started here instead, so a failed repair is rolled back.
            if ((nMode == IConfigCheckerTool.CfgToolMode.CFG_REPAIR_MODE) && (context.isTransactionActive() == true)) {
                ConfigTrace.Trace("ConfigCheckerTools", "Committing the context");
                context.commit();
            }
            else if (bTransactionStarted && (context.isTransactionActive() == true)) {
                context.abort();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            ConfigTrace.Trace("ConfigCheckerTools", "ERROR - " + ex.getMessage());
            // Aborts the transaction started here. One the caller had open before mxMain is left to
            // it.
            if (bTransactionStarted && (context.isTransactionActive() == true))
                context.abort();

            iRetour = -1;
        } finally {
            if (input != null)
                input.close();
            ConfigTrace.TraceOut("ConfigCheckerTools");
        }
        return iRetour;
    }
}
