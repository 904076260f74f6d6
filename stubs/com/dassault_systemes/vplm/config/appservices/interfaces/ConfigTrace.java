package com.dassault_systemes.vplm.config.appservices.interfaces;

/**
 * Stand-in for the server's trace class: each trace is printed to standard output.
 */
public class ConfigTrace {
    public static void TraceIn(String traceName, String method) {
        System.out.println("[" + traceName + "] >> " + method);
    }

    public static void Trace(String traceName, String message) {
        System.out.println("[" + traceName + "] " + message);
    }

    public static void TraceOut(String traceName) {
        System.out.println("[" + traceName + "] <<");
    }
}
