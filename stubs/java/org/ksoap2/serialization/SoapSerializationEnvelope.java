/*
 * Stand-in for kSOAP2's SoapSerializationEnvelope: the envelope whose body is a SoapObject.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * kSOAP2 omits xsi:type attributes when this is true; this stub's transport never writes them.
     */
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
