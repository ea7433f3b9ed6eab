/*
 * Holds the property-name keys used to look up configuration values; the private constructor keeps
 * the class from being instantiated.
 */
package abs.itemdispense.dao;

/**
 * Configuration properties names
 * 
 */
public class ConfigurationName {

    private ConfigurationName() {
        // empty constructor
    }

    public static final String IDASOILEDFLAGREQUIRED = "IDASOILEDFLAGREQUIRED";
    public static final String SETTINGSPASSWORDIDA = "SETTINGSPASSWORDIDA";

}
