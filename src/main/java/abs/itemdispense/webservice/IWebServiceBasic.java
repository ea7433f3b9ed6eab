/*
 * Holds shared web service constants: the namespace, names for a data synchronization operation
 * and a connection test, and timeouts in milliseconds.
 */
package abs.itemdispense.webservice;

public class IWebServiceBasic {

    public static final String WS_NAMESPACE = "http://absws4mobile.webservices.absgroup/";

    public static final String WS_SYNCHRONIZE_DATA = "synchronizeDataItemDispApp";
    public static final String WS_TEST_CONNECTION = "testConnectionItemDispApp";

    public static final int WS_LOGIN_TIMEOUT        = 600000; //600 seg = 10min
    public static final int WS_TIMEOUT_TEST         = 10000; // 10 seg

    private IWebServiceBasic() {
        //Static class
    }
}
