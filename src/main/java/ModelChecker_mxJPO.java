import com.dassault_systemes.plm.config.checkers.infra.impl.ConfigCheckerToolsFactory;
import com.dassault_systemes.plm.config.checkers.infra.itf.IConfigCheckerTool;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * \if EnglishDoc \brief Class used to define the Configuration tool. \endif
 * \if FrenchDoc \brief Classe utilisée pour definiter l'outil de Configuratrion. \endif
 */
public class ModelChecker_mxJPO
{

    /**
     * \if EnglishDoc \brief Constructeur \endif
     * \if FrenchDoc \brief Constructeur \endif
     */
    public ModelChecker_mxJPO(Context context, String[] args)
            throws Exception
    {
        // This sets a JVM-wide property, so it applies to logback initialisation for the whole
        // process.
        System.setProperty("logback.configurationFile", "logback.xml");
    }

    /**
     * \if EnglishDoc \brief Main method \endif
     * \if FrenchDoc \brief Main method \endif
     */
    public int mxMain(Context context, String[] args) throws Exception
    {
        // Reads Model physical ids from a file and runs the ConfigCheckerModel tool in simulation
        // mode. It returns 0 on success and -1 on any failure caught below.
        ConfigTrace.TraceIn("ConfigCheckerTools","mxMain");

        int iRetour = 0;
        BufferedReader input = null;
        boolean bTransactionStarted = false;

        try
        {
            // Initialization
            String strFileWithModels = null;
            String strOutputDirectory = null;
            String strModeOfExecution = null;
            IConfigCheckerTool myConfigToolInstance = null;
            IConfigCheckerTool.CfgToolMode nMode;
            List<String> ModelsIds;

            // Validation for arguments
            if ( args == null || args.length < 3)
            {
                // Thrown into the catch below, so fewer than three arguments end as -1 rather than
                // an exception to the caller.
                throw new Exception("Please provide: \n"
                        + "<Parameter 1>: File with the list of physical ids of the Models and \n"
                        + "<Parameter 2>: Directory path that will contain the results of the tool exceution \n"
                        + "<Parameter 3>:Mode of tool execution - [Valid value is \"Simulation\"]");
            }

            // Get arguments
            strFileWithModels = args[0];
            strOutputDirectory = args[1];
            // Compared with Simulation ignoring case below. Any other value is thrown and ends as
            // -1.
            strModeOfExecution = args[2];

            ConfigTrace.Trace("ConfigCheckerTools","Input file        : "+strFileWithModels);
            ConfigTrace.Trace("ConfigCheckerTools","Output directory  : " + strOutputDirectory);
            ConfigTrace.Trace("ConfigCheckerTools","Mode of Execution : "+strModeOfExecution);

            // Argument validation
            if ("Simulation".equalsIgnoreCase(strModeOfExecution))
            {
                nMode = IConfigCheckerTool.CfgToolMode.CFG_SIMULATION_MODE;
            }
            else
                throw new Exception("Unexpected mode of execution found : "+strModeOfExecution+", Expected mode : Simulation");

            // Construct the list of Models
            ModelsIds = new ArrayList<String>();
            input = new BufferedReader(new FileReader(strFileWithModels));
            String line = null;
            while ((line = input.readLine()) != null)
            {
                // Whitespace-only lines become blank and are skipped. Duplicate ids are passed on
                // unchanged.
                line = line.trim();
                if (line.isEmpty())
                {
                    ConfigTrace.Trace("ConfigCheckerTools","WARNING - The input file contains empty line... Ignoring it");
                }
                else
                {
                    ModelsIds.add(line);
                }
            }

            // An empty file, or one of only blank lines, is treated as a failure.
            if (ModelsIds.isEmpty())
            {
                throw new Exception("Did not find any input physical id in the input file...!");
            }

            ConfigTrace.Trace("ConfigCheckerTools","Input objects list : " + ModelsIds.toString());

            // Retrieve the Config tool instance.
            myConfigToolInstance = ConfigCheckerToolsFactory.getConfigCheckerTool("ConfigCheckerModel");

            // Set the parameters for the tool
            myConfigToolInstance.setInputData(context, ModelsIds, strOutputDirectory);

            ConfigTrace.Trace("ConfigCheckerTools","Check if the context is active");
            // An already active transaction is reused, and a new one is started only when none is
            // open.
            if (!context.isTransactionActive())
            {
                ConfigTrace.Trace("ConfigCheckerTools","The transaction is not already active, starting new one");
                context.start(true);
                bTransactionStarted = true;
            }

            // Execute the Config tool
            ConfigTrace.Trace("ConfigCheckerTools","Execute the tool");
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
            // Aborts the transaction started here. One the caller had open before mxMain is left to it.
            if (bTransactionStarted && context.isTransactionActive())
            {
                context.abort();
            }
            iRetour = -1;
        }
        finally
        {
            // Runs on every path. An IOException from close is not caught and propagates out of
            // mxMain.
            if (input != null)
            {
                input.close();
            }
            ConfigTrace.TraceOut("ConfigCheckerTools");
        }
        return iRetour;
    }
}
