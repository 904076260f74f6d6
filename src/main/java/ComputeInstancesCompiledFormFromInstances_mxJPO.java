/*
 * Computes the compiled form of instances whose physical ids are read from a file, one per line,
 * in Simulation or Repair mode. mxMain checks three arguments, picks the mode, builds the id list
 * and passes it to the "ComputeInstancesCompiledForm" checker through its instance-specific input
 * call. The checker then runs inside a transaction, which is opened here only if none is active.
 * Repair mode commits an active transaction after the run; otherwise a transaction opened here is
 * aborted, and the method returns 0 on success or -1 after logging any exception.
 */
import com.dassault_systemes.plm.config.checkers.infra.impl.ConfigCheckerToolsFactory;
import com.dassault_systemes.plm.config.checkers.infra.itf.IConfigCheckerTool;
import com.dassault_systemes.plm.config.checkers.infra.itf.IConfigCheckerTool.CfgToolMode;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

public class ComputeInstancesCompiledFormFromInstances_mxJPO {
	public ComputeInstancesCompiledFormFromInstances_mxJPO(Context context, String[] args)
			throws Exception {
        // Sets the JVM-wide system property logback reads to locate its configuration file; the
        // context and arguments play no part in it.
        System.setProperty("logback.configurationFile", "logback.xml");
	}

	public int mxMain(Context context, String[] args) throws Exception {
		// Opens a trace section that the finally block closes with TraceOut on every exit path.
		ConfigTrace.TraceIn("ConfigCheckerTools", "mxMain");
		
		BufferedReader reader = null;
		// Becomes true only after this method itself starts a transaction; every abort below is
		// guarded by it.
		boolean bTransactionStarted = false;
		try {
			// Missing or short arguments throw before the file is read; the catch turns this into
			// a -1 return with the usage text logged.
			if(args==null || args.length<3){
				throw new Exception("Please provide: \n"
						+ "<Parameter 1>: File with the list of physical ids of the instances and \n"
						+ "<Parameter 2>: Directory path that will contain the results of the tool exceution \n"
						+ "<Parameter 3>:Mode of tool execution - [Valid value is \"Simulation\" or \"Repair\"]");
			}
			
			String strFileName = args[0]; // This file contains instance ids only.
			String strResultDirectoryPath = args[1]; // Store result file path.
			String strOutputType = args[2];
			ConfigTrace.Trace("ConfigCheckerTools", "Input file        : " + strFileName);
			ConfigTrace.Trace("ConfigCheckerTools", "Output directory  : " + strResultDirectoryPath);
			ConfigTrace.Trace("ConfigCheckerTools", "Mode of Execution : " + strOutputType);

			CfgToolMode iMode = null;
			// Case-insensitive match: "repair" selects CFG_REPAIR_MODE, and any other text throws
			// before the input file is touched.
			if("Simulation".equalsIgnoreCase(strOutputType)) {
				iMode = CfgToolMode.CFG_SIMULATION_MODE;
			} else if ("Repair".equalsIgnoreCase(strOutputType)) {
				iMode = CfgToolMode.CFG_REPAIR_MODE;
			} else {
				throw new Exception("Unexpected mode of execution found : "+ strOutputType + ", "
						+ "expected modes are \"Simulation\" or \"Repair\"");
			}
			
			List<String> listOfPhysicalIds = new ArrayList<String>();
			
			//Read Input File.we will expect one physical id per line.
			reader = new BufferedReader(new FileReader(strFileName));
			String strLine = null;
			// Lines are trimmed before the empty test, so padded ids are stored bare and
			// whitespace-only lines are skipped with a warning rather than passed on as ids.
			while ((strLine = reader.readLine()) != null) {
				strLine = strLine.trim();
				if(!strLine.isEmpty()) {
					listOfPhysicalIds.add(strLine);
				}
				else {
					ConfigTrace.Trace("ConfigCheckerTools", "WARNING - Input file contains empty line... Ignoring it");
				}
			}
			// An input file with no usable line fails here, so the checker is never called with an
			// empty list.
			if(listOfPhysicalIds.isEmpty()) {
				throw new Exception("Did not find any input physical id in the input file...!");
			}
			else {
				ConfigTrace.Trace("ConfigCheckerTools", "Input objects list : " + listOfPhysicalIds.toString());
			}

			IConfigCheckerTool tool = ConfigCheckerToolsFactory.getConfigCheckerTool("ComputeInstancesCompiledForm");
			// Uses setInputDataWithInstances rather than setInputData, so the ids reach the
			// checker as instances; this happens before the transaction is opened.
			tool.setInputDataWithInstances(context, listOfPhysicalIds, strResultDirectoryPath);
            
			ConfigTrace.Trace("ConfigCheckerTools", "Check if context is active");
			// When the caller already holds a transaction, the checker runs inside it and
			// bTransactionStarted stays false.
			if (!context.isTransactionActive()) {
				ConfigTrace.Trace("ConfigCheckerTools", "The transaction is not already active, starting new one");
	        	context.start(true);	            
				bTransactionStarted = true;
            }
            
			ConfigTrace.Trace("ConfigCheckerTools", "Execute the tool");
            tool.execute(context, iMode);
            // Only Repair mode commits, and it does so whenever a transaction is active, even one
            // the caller opened; Simulation mode aborts only a transaction opened here.
            if((iMode == CfgToolMode.CFG_REPAIR_MODE) && context.isTransactionActive()) {
            	ConfigTrace.Trace("ConfigCheckerTools", "Committing the context");
            	context.commit();
            }
            else if(bTransactionStarted && context.isTransactionActive()) {
            	context.abort();
            }
		} 
		catch (Exception e) {
			e.printStackTrace();
			ConfigTrace.Trace("ConfigCheckerTools", "ERROR : " + e.getMessage());
            // On failure the transaction started here is aborted. One the caller started is left to it.
            if(bTransactionStarted && context.isTransactionActive()) {
                context.abort();
            }
			// Returned after logging; the finally block still closes the reader and ends the trace
			// before the caller sees it.
			return -1;
		}
		finally {
			if( reader != null )
				reader.close();
			ConfigTrace.TraceOut("ConfigCheckerTools");
		}
		
		// Everything was fine
		return 0;
	}
}
