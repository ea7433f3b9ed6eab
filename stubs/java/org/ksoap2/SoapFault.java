/*
 * Stand-in for kSOAP2's SoapFault: the fault that a SOAP 1.2 server answers, with its reason text.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultstring;

    public SoapFault(String faultstring) {
        super(faultstring);
        this.faultstring = faultstring;
    }
}
