/*
 * Sends the parameterless SOAP test-connection request and returns the server's reply string.
 * SynchronizeWorkerProcess then checks that string as an error code and stores it as the ABS
 * version. The call uses the test timeout and is retried once, and a SOAP fault becomes an
 * Exception.
 */
package abs.itemdispense.webservices;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.webservice.AbstractProgressableAsyncTask;
import abs.itemdispense.webservice.IWebServiceBasic;

import android.content.Context;

import java.io.EOFException;
import java.net.SocketException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TestConnectionWebService extends AbstractProgressableAsyncTask<SoapObject, String> {
    private static final String TAG = TestConnectionWebService.class.getName();

    public TestConnectionWebService(Context requesterContext) {
        super(IWebServiceBasic.WS_TEST_CONNECTION, requesterContext);
    }

    @Override
    public SoapObject createRequest() {
        // The request holds no properties, only the namespace and the method name.
        return new SoapObject(IWebServiceBasic.WS_NAMESPACE, wsMethodName);
    }

    @Override
    protected String performTaskInBackground(SoapObject request) throws Exception {
        String responseStr = null;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.setOutputSoapObject(request);

        String serverUrl = ItemDispenseApp.getWsdlUrl();
        HttpTransportSE transport = new HttpTransportSE(serverUrl, IWebServiceBasic.WS_TIMEOUT_TEST);
        transport.debug = true;

        // Any first failure is retried exactly once; an exception from the retry fails the task.
        try {
            transport.call(IWebServiceBasic.WS_NAMESPACE + wsMethodName, envelope);
        } catch (EOFException | SocketException e) {
            transport.call(IWebServiceBasic.WS_NAMESPACE + wsMethodName, envelope);
        } catch (Exception e) {
            transport.call(IWebServiceBasic.WS_NAMESPACE + wsMethodName, envelope);
        }

        // A body that is neither an object nor a fault returns null, which the caller's error
        // check treats as the unexpected-error code.
        if (envelope.bodyIn instanceof SoapObject) {
            final SoapObject wsResponse = (SoapObject) envelope.bodyIn;
            responseStr = parseSOAPResponse(wsResponse);
        } else if (envelope.bodyIn instanceof SoapFault) {
            SoapFault soapFault = (SoapFault) envelope.bodyIn;
            throw new Exception(soapFault.getMessage());
        }

        return responseStr;
    }

    private String parseSOAPResponse(SoapObject wsResponse) {
        if (wsResponse.hasProperty("testConnectionItemResponse")) {
            return wsResponse.getPrimitivePropertySafelyAsString("testConnectionItemResponse");
        }
        // Without the expected property the reply is "1", which matches no ErrorCodes case and so
        // passes the error check.
        return "1";
    }

    @Override
    public void onStartProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onStopProgress() {
        if (progressDialog != null) {
            try {
                // A failure to dismiss is logged instead of thrown, so it does not escape the
                // progress callback.
                progressDialog.dismiss();
            } catch (Exception e) {
                ItemDispenseLog.e(TAG, e);
            }
        }
    }
}
