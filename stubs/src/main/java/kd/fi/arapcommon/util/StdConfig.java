// Stand-in for the sibling AR/AP library: system configuration values (JVM system properties here).
package kd.fi.arapcommon.util;

public class StdConfig {

    /**
     * The configured value, or null when it is unset.
     */
    public static String get(String key) {
        return System.getProperty(key);
    }
}
