import com.dassault_systemes.plm.config.checkers.infra.impl.ConfigCheckerToolsFactory;
import com.dassault_systemes.plm.config.checkers.infra.itf.IConfigCheckerTool;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * \if EnglishDoc \brief Class used to define the Reserved Status tool. \endif
 * \if FrenchDoc \brief Classe utilisée pour definiter l'outil de Reserved Status. \endif
 */
public class ReservedStatusChecker_mxJPO
{

    /**
     * \if EnglishDoc \brief Constructeur \endif
     * \if FrenchDoc \brief Constructeur \endif
     */
    public ReservedStatusChecker_mxJPO(Context context, String[] args)
            throws Exception
    {
        System.setProperty("logback.configurationFile", "logback.xml");
    }

    /**
     * \if EnglishDoc \brief Main method \endif
     * \if FrenchDoc \brief Main method \endif
     */
    public int mxMain(Context context,final String[] args) throws Exception
    {
        ConfigTrace.TraceIn("ConfigCheckerTools","Inside mxMain");

        ConfigTrace.Trace("ConfigCheckerTools", "ReservedStatusChecker_mxJPO>>");
        // Initialization
        String strFileWithRoots   = null;
        String strOutputDirectory = null;
        String strModeOfExecution = null;
        IConfigCheckerTool.CfgToolMode nMode;
        List<String> rootIds;

        // Validation for arguments
        if ( args == null || args.length < 3)
        {
            // This is outside any try, so it reaches the caller as an exception instead of
            // returning -1.
            throw new Exception("Please provide: \n"
            				+ "<Parameter 1>: File with the list of physical ids of the root refrences and \n"
                            + "<Parameter 2>: File path that will contain the results of the tool exceution \n"
                            + "<Parameter 3>:Mode of tool execution - [Valid values are \"Simulation\" or \"Repair\"] ");
        }

        // Get arguments
        strFileWithRoots   = args[0];
        strOutputDirectory = args[1];
        strModeOfExecution = args[2];

        ConfigTrace.Trace("ConfigCheckerTools","Input file: "+strFileWithRoots);
        ConfigTrace.Trace("ConfigCheckerTools",  "Output directory: " + strOutputDirectory);
        ConfigTrace.Trace("ConfigCheckerTools","Mode of Execution: "+strModeOfExecution);

        // Argument validation
        nMode = IConfigCheckerTool.CfgToolMode.CFG_SIMULATION_MODE;
        // Any value other than Repair, in any case, falls back to Simulation, so a mistyped mode
        // runs a simulation rather than failing.
        if ("Repair".equalsIgnoreCase(strModeOfExecution))
            nMode = IConfigCheckerTool.CfgToolMode.CFG_REPAIR_MODE;

        // Construct the list of roots
        rootIds = new ArrayList<String>();
        // Opened outside the try, so a missing file throws out of mxMain rather than returning -1.
        BufferedReader input = new BufferedReader(new FileReader(strFileWithRoots));
        String line = null;
        try {
            while ((line = input.readLine()) != null){
                line = line.trim();
                if (line.isEmpty())
                    ConfigTrace.Trace("ConfigCheckerTools","WARNING - Input file contains empty line... Ignoring it");
                else
                    rootIds.add(line);
            }
        } catch(IOException  ex) {
            // A read error returns -1, and the finally below still closes the reader.
            ConfigTrace.Trace("ConfigCheckerTools","Error while reading the input file with the root references");
            ConfigTrace.TraceOut("ConfigCheckerTools");
            ex.printStackTrace();
            return -1;
        } finally{
            input.close();
        }

        ConfigTrace.Trace("ConfigCheckerTools","List of roots contains:");

        // An input with no ids is reported and returns 0, not -1.
        if (rootIds.size() ==0) {
            ConfigTrace.Trace("ConfigCheckerTools", "Did not find any root in the input file!!");
            return 0;
        }

        for (String rootId:rootIds) {
            ConfigTrace.Trace("ConfigCheckerTools",rootId);
        }

        boolean bTransactionStarted = false;
        try {
            IConfigCheckerTool myConfigToolInstance = ConfigCheckerToolsFactory.getConfigCheckerTool("ConfigCheckerReservedStatus");

            // Set the parameters for the tool
            myConfigToolInstance.setInputData(context, rootIds, strOutputDirectory);

            ConfigTrace.Trace("ConfigCheckerTools","Check if context is active");
            // An already active transaction is reused, and a new one is started only when none is
            // open.
            if (!context.isTransactionActive()) {
                ConfigTrace.Trace("ConfigCheckerTools","Start new context");
                context.start(true);
                bTransactionStarted = true;
            }

            // Execute the Config tool
            ConfigTrace.Trace("ConfigCheckerTools","Execute the tool");
            myConfigToolInstance.execute(context, nMode);

            // Only Repair mode commits, and only after execute returns. If it throws, the catch
            // aborts the transaction started here instead.
            if ((nMode == IConfigCheckerTool.CfgToolMode.CFG_REPAIR_MODE) && context.isTransactionActive()) {
                context.commit();
            }
            else if (bTransactionStarted && context.isTransactionActive()) {
                context.abort();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ConfigTrace.Trace("ConfigCheckerTools","Error while tool execution");
            // Aborts the transaction started here. One that was open before mxMain was called is left
            // to its caller.
            if (bTransactionStarted && context.isTransactionActive())
                context.abort();
            return -1;
        }finally {
            ConfigTrace.TraceOut("ConfigCheckerTools");
        }
        ConfigTrace.Trace("ConfigCheckerTools","Reserved status checker tool successfully executed!");
        return 0;
    }

}
