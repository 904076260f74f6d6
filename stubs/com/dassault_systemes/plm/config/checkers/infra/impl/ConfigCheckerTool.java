package com.dassault_systemes.plm.config.checkers.infra.impl;

import com.dassault_systemes.plm.config.checkers.infra.itf.IConfigCheckerTool;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Stand-in for the server's configuration checker tools, which check and repair configuration data
 * inside the server. It keeps its input, and execute appends to {@code <output directory>/<name>.txt}
 * one line with the name, the mode and the flags, then the ids it was given, one a line.
 */
class ConfigCheckerTool implements IConfigCheckerTool {
    private final String name;
    private List<String> physicalIds;
    private String outputDirectory;
    private boolean withInstances;
    private boolean singleLevel;
    private boolean onlyCorruptions;

    ConfigCheckerTool(String name) {
        this.name = name;
    }

    public void setInputData(Context context, List<String> physicalIds, String outputDirectory) {
        setInputData(context, physicalIds, outputDirectory, false);
    }

    public void setInputData(Context context, List<String> physicalIds, String outputDirectory, boolean singleLevel) {
        this.physicalIds = new ArrayList<String>(physicalIds);
        this.outputDirectory = outputDirectory;
        this.singleLevel = singleLevel;
    }

    public void setInputDataWithInstances(Context context, List<String> physicalIds, String outputDirectory) {
        setInputData(context, physicalIds, outputDirectory, false);
        withInstances = true;
    }

    public void setDisplayOnlyCorruptions(boolean onlyCorruptions) {
        this.onlyCorruptions = onlyCorruptions;
    }

    /** Writes into the directory as given, so a directory that does not exist fails. */
    public void execute(Context context, CfgToolMode mode) throws Exception {
        try (PrintWriter report = new PrintWriter(new FileWriter(outputDirectory + "/" + name + ".txt", true))) {
            report.println(name + " " + mode + " withInstances=" + withInstances + " singleLevel=" + singleLevel
                    + " onlyCorruptions=" + onlyCorruptions);
            for (String physicalId : physicalIds) {
                report.println(physicalId);
            }
        }
    }
}
