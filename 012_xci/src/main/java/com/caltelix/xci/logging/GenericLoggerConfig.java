/*
 * Base for logger setups: subclasses configure logging and print environment details, sharing a
 * default layout pattern.
 */
package com.caltelix.xci.logging;

public abstract class GenericLoggerConfig {
    public static final String LOG_PATTERN_DEFAULT = "%d{yyyy-MM-dd HH:mm:ss,SSS} %-5p [%16t] %-20.20c - %m%n";
    public abstract void configure();
    public abstract void printEnvInformation();
}
