package com.dassault_systemes.plm.config.checkers.infra.impl;

import com.dassault_systemes.plm.config.checkers.infra.itf.IConfigCheckerTool;

/**
 * Stand-in for the server's factory of configuration checker tools.
 */
public class ConfigCheckerToolsFactory {
    public static IConfigCheckerTool getConfigCheckerTool(String name) {
        return new ConfigCheckerTool(name);
    }
}
