/*
 * Runs the tool that ConfigCheckerToolsFactory returns for the key
 * "ConfigCheckerConfigurationRevision". It reads reference physical ids from a file, one per line,
 * and supports Simulation mode only. mxMain checks the arguments, builds a list of trimmed,
 * non-empty ids, passes it to the tool with the output directory, and executes the tool inside a
 * transaction. A transaction opened here is aborted after the run or on error, so this method
 * commits nothing itself. A transaction already open in the caller is reused and left open. The
 * outcome is reported as 0 or -1.
 */
import com.dassault_systemes.plm.config.checkers.infra.impl.ConfigCheckerToolsFactory;
import com.dassault_systemes.plm.config.checkers.infra.itf.IConfigCheckerTool;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

public class ConfigurationRevisionChecker_mxJPO
{

    public ConfigurationRevisionChecker_mxJPO(Context context, String[] args)
            throws Exception
    {
        // Sets the JVM-wide logback.configurationFile property. Logback reads it only when it
        // first initializes.
        System.setProperty("logback.configurationFile", "logback.xml");
    }

    /**
     * Returns 0 on success and -1 when an Exception is raised in the try block. Such exceptions
     * are printed and traced, not rethrown.
     */
    public int mxMain(Context context, String[] args) throws Exception
    {
        ConfigTrace.TraceIn("ConfigCheckerTools","mxMain");

        int iRetour = 0;
        BufferedReader input = null;
        // True only when this method started the transaction. Both abort paths test it so that a
        // transaction owned by the caller is never ended here.
        boolean bTransactionStarted = false;

        try
        {
            // Initialization
            String strFileWithRoots            = null;
            String strOutputDirectory          = null;
            String strModeOfExecution          = null;
            IConfigCheckerTool myConfigToolInstance   = null;
            IConfigCheckerTool.CfgToolMode nMode; //Tool options
            List<String> rootIds;

            // Validation for arguments
            if ( args == null || args.length < 3)
            {
                // Thrown inside the try, so null or too few arguments give -1 rather than an
                // exception to the caller.
                throw new Exception("Please provide: \n"
                                + "<Parameter 1>: File with the list of physical ids of the references and \n"
                                + "<Parameter 2>: Directory path that will contain the results of the tool exceution \n"
                                + "<Parameter 3>:Mode of tool execution - [Valid value is \"Simulation\"]");
            }

            // Get arguments
            strFileWithRoots   = args[0];
            strOutputDirectory = args[1];
            // Only the first three arguments are read. Any further ones are ignored.
            strModeOfExecution = args[2];

            ConfigTrace.Trace("ConfigCheckerTools","Input file        : "+strFileWithRoots);
            ConfigTrace.Trace("ConfigCheckerTools","Output directory  : " + strOutputDirectory);
            ConfigTrace.Trace("ConfigCheckerTools","Mode of Execution : "+strModeOfExecution);

            // Argument validation
            if ("Simulation".equalsIgnoreCase(strModeOfExecution))
            {
                // Reached only when the mode equals "Simulation" ignoring case. Any other value, a
                // null element included, throws before the file is opened.
                nMode = IConfigCheckerTool.CfgToolMode.CFG_SIMULATION_MODE;
            }
            else
                throw new Exception("Unexpected mode of execution found : "+strModeOfExecution+", Expected mode : Simulation");

            // Construct the list of roots
            rootIds = new ArrayList<String>();
            // A missing or unreadable file throws here and is handled by the catch. The finally
            // block closes the reader whenever it was created.
            input = new BufferedReader(new FileReader(strFileWithRoots));
            String line = null;
            while ((line = input.readLine()) != null)
            {
                // "  id1 " becomes "id1". Whitespace-only lines are skipped with a warning, and
                // duplicate ids are kept in file order.
                line = line.trim();
                if (line.isEmpty())
                {
                    ConfigTrace.Trace("ConfigCheckerTools","WARNING - The input file contains empty line... Ignoring it");
                }
                else
                {
                    rootIds.add(line);
                }
            }

            // A file with only blank lines leaves the list empty, so the run ends with -1 before
            // the tool is fetched.
            if (rootIds.isEmpty())
            {
                throw new Exception("Did not find any input physical id in the input file...!");
            }

            // The whole id list is traced through List.toString, for example "[id1, id2]".
            ConfigTrace.Trace("ConfigCheckerTools","Input objects list : " + rootIds.toString());

            // Retrieve the Config tool instance.
            myConfigToolInstance = ConfigCheckerToolsFactory.getConfigCheckerTool("ConfigCheckerConfigurationRevision");

            // Set the parameters for the tool
            myConfigToolInstance.setInputData(context, rootIds, strOutputDirectory);

            ConfigTrace.Trace("ConfigCheckerTools","Check if the context is active");
            // If the caller already has a transaction open, it is reused and never aborted.
            // Otherwise a new one is started and marked as owned by this method.
            if (!context.isTransactionActive())
            {
                ConfigTrace.Trace("ConfigCheckerTools","The transaction is not already active, starting new one");
                context.start(true);
                bTransactionStarted = true;
            }

            // Execute the Config tool
            ConfigTrace.Trace("ConfigCheckerTools","Execute the tool");
            // If execute throws, the abort below is skipped and control goes to the catch, which
            // applies the same ownership test before aborting.
            myConfigToolInstance.execute(context,nMode);
            // The transaction started here is aborted after the run rather than left open.
            if (bTransactionStarted && context.isTransactionActive())
            {
                context.abort();
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ConfigTrace.Trace("ConfigCheckerTools","ERROR : "+ex.getMessage());
            // Aborts the transaction started here. One that was open before mxMain was called is left
            // to its caller.
            if (bTransactionStarted && context.isTransactionActive())
            {
                context.abort();
            }
            iRetour = -1;
        }
        finally
        {
            if (input != null)
            {
                // The reader is closed here rather than straight after reading, so a failure at
                // any later step still releases the file.
                input.close();
            }
            ConfigTrace.TraceOut("ConfigCheckerTools");
        }
        return iRetour;
    }
}
