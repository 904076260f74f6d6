package com.dassault_systemes.plm.config.checkers.infra.itf;

import java.util.List;

import matrix.db.Context;

/**
 * Stand-in for the interface of the server's configuration checker tools.
 */
public interface IConfigCheckerTool {
    enum CfgToolMode { CFG_SIMULATION_MODE, CFG_REPAIR_MODE }

    void setInputData(Context context, List<String> physicalIds, String outputDirectory) throws Exception;

    void setInputData(Context context, List<String> physicalIds, String outputDirectory, boolean singleLevel)
            throws Exception;

    void setInputDataWithInstances(Context context, List<String> physicalIds, String outputDirectory)
            throws Exception;

    void setDisplayOnlyCorruptions(boolean onlyCorruptions);

    void execute(Context context, CfgToolMode mode) throws Exception;
}
