/*
 * Stand-in for kSOAP2's SoapEnvelope (the real library is not served by a registry): holds the
 * SOAP version and the bodies that HttpTransportSE sends and receives.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public int version;
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
