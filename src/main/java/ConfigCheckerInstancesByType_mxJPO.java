/*
 * Checks every relationship of a given type in batches. mxMain checks five arguments, accepts only
 * Simulation mode, and queries all relationships of that type, selecting their physical id. It
 * groups the ids into lists of the requested size. Each full batch, then any final partial one,
 * goes to an instance checker taken from the factory and run in Simulation mode, optionally
 * reporting only corruptions. The query and its iterator are closed whether or not a batch fails.
 * No transaction is opened here, and the method returns 0 on success or -1 after logging any
 * exception.
 */
import com.dassault_systemes.plm.config.checkers.infra.impl.ConfigCheckerToolsFactory;
import com.dassault_systemes.plm.config.checkers.infra.itf.IConfigCheckerTool;
import com.dassault_systemes.plm.config.checkers.infra.itf.IConfigCheckerTool.CfgToolMode;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

public class ConfigCheckerInstancesByType_mxJPO {
	
    public ConfigCheckerInstancesByType_mxJPO(Context context, String[] args) throws Exception {
        // Sets the JVM-wide system property logback reads to locate its configuration file.
        System.setProperty("logback.configurationFile", "logback.xml");
    }

    public int mxMain(Context context, String[] args) throws Exception {
    	ConfigTrace.TraceIn("ConfigCheckerTools", "mxMain");
    	
    	try {
    		// All five arguments are required; a null array or fewer than five fails before the
    		// query is built.
    		if(args == null || args.length < 5) {
                throw new Exception("Please provide : \n" 
                		+ "<Parameter 1> : The type of instances to check and \n"
    					+ "<Parameter 2> : Directory path that will contain the results of the tool execution \n"
    					+ "<Parameter 3> : Mode of tool execution - [Valid value is \"Simulation\"] \n" 
    					+ "<Parameter 4> : Number of objects to manage at a time \n" 
    					+ "<Parameter 5> : Display only corruptions or not - [Valid value is \"OnlyCorruptions\", or anything else]");
    		}
    		
    		String strType                 = args[0]; //Type of instances to treat
    		String strResultDirectoryPath  = args[1]; //Directory containing result file
            String strModeOfExecution      = args[2]; //Mode of execution, only Simulation is supported
            String strNbObjects            = args[3]; //Number of objects to manage at a time
            String strOnlyCorruptions      = args[4]; //Display only corruptions or not.
            
            ConfigTrace.Trace("ConfigCheckerTools", "Type of instances   : " + strType);
            ConfigTrace.Trace("ConfigCheckerTools", "Output directory    : " + strResultDirectoryPath);
            ConfigTrace.Trace("ConfigCheckerTools", "Mode of Execution   : " + strModeOfExecution);
            ConfigTrace.Trace("ConfigCheckerTools", "Number of objects   : " + strNbObjects);
            ConfigTrace.Trace("ConfigCheckerTools", "Display corruptions : " + strOnlyCorruptions);

            // Any mode other than Simulation, in any letter case, is rejected before the database
            // is queried.
            if(!"Simulation".equalsIgnoreCase(strModeOfExecution)) {
            	throw new Exception("Unexpected mode of execution found : " + strModeOfExecution + ", "
            			+ "Expected mode : Simulation");
            }
            
            // Query to find all physical ids of the instances of the specified type
            RelationshipQuery query = new RelationshipQuery();
            
            ConfigTrace.Trace("ConfigCheckerTools", "Type to check : " + strType);
            // The given type is used as a relationship type, so the instances are found as
            // relationships, not business objects.
            query.setRelationshipType(strType);
            
            StringList selectables = new StringList();
            // physicalid is the only value selected, and it is the only one read back from each
            // result.
            selectables.add("physicalid");
            
            RelationshipQueryIterator queryItr = null;
            try {
                // Initializing configuration objects
            	int iNbObjects = new Integer(strNbObjects);
	            List<String> listOfPhysicalIds = new ArrayList<String>();
	            // manage 'iNbObjects' at a time
                queryItr = query.getIterator(context, selectables, (short) 1, null, false);
                // Results are consumed one at a time from the iterator, and the list never holds
                // more than one batch of ids.
                while(queryItr.hasNext()) {
                    RelationshipWithSelect relationship = (RelationshipWithSelect) queryItr.next();
                    String instancePhysicalId = (String) relationship.getSelectData("physicalid");
                    listOfPhysicalIds.add(instancePhysicalId);
                    
                    // Determine how many physical ids are treated at a time
                    if(listOfPhysicalIds.size() >= iNbObjects) {
                    	// A checker is fetched from the factory for each batch, and each one is
                    	// given the same output directory.
                    	IConfigCheckerTool tool = ConfigCheckerToolsFactory.getConfigCheckerTool("ConfigCheckerInstances");
                        tool.setInputDataWithInstances(context, listOfPhysicalIds, strResultDirectoryPath);
                        // Only the text OnlyCorruptions, in any case, calls
                        // setDisplayOnlyCorruptions; any other value leaves that call out.
                        if(strOnlyCorruptions != null && strOnlyCorruptions.equalsIgnoreCase("OnlyCorruptions")) {
                        	tool.setDisplayOnlyCorruptions(true);
                        }
                        
                        tool.execute(context, CfgToolMode.CFG_SIMULATION_MODE);
                        // The list is emptied only after execute returns, and the same list object
                        // then collects the next batch.
                        listOfPhysicalIds.clear();
                    }
                }
                
                // Execute tool with the remaining physical ids
                if(listOfPhysicalIds.size() > 0) {
                    IConfigCheckerTool tool = ConfigCheckerToolsFactory.getConfigCheckerTool("ConfigCheckerInstances");
                    tool.setInputDataWithInstances(context, listOfPhysicalIds, strResultDirectoryPath);
                    
                    if(strOnlyCorruptions != null && strOnlyCorruptions.equalsIgnoreCase("OnlyCorruptions")) {
                    	tool.setDisplayOnlyCorruptions(true);
                    }
                    
                    tool.execute(context, CfgToolMode.CFG_SIMULATION_MODE);
                    listOfPhysicalIds.clear();
                }
            } 
            catch (Exception e) {
                query.close(context);
                // Rethrown to the outer handler, which logs the message and returns -1.
                throw e;
            } 
            finally {
                // The iterator stays null if getIterator itself failed, hence the test before
                // closing it.
                if (null != queryItr) {
                    queryItr.close();
                }
                query.close(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ConfigTrace.Trace("ConfigCheckerTools", "ERROR : " + e.getMessage());
            // Reports failure to the caller; batches already executed before the failure are not
            // undone by this method.
            return -1;
        } finally {
            ConfigTrace.TraceOut("ConfigCheckerTools");
        }
        
        return 0;
    }
}
