/*
 * Builds and sends the SOAP synchronize request, which logs a web user in and uploads records
 * created on the device, then turns the response into a WebUserDTO. createRequest reads the
 * device-created wearer assignments and unique item flags from the database and nests them in one
 * parameter object with the app version, user name, encrypted password and device id.
 * performTaskInBackground, run by the inherited async-task machinery, sends that request with one
 * retry and throws on a SOAP fault. It converts a normal response inside a database transaction.
 * The parsed user comes back through the webUserDTO field: the transaction lambda sets it and
 * parseSOAPResponse reads it.
 */
package abs.itemdispense.webservices;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.UniqueItemFlagDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WebUserDTO;
import abs.itemdispense.util.ABSCripto;
import abs.itemdispense.util.Utils;
import abs.itemdispense.webservice.AbstractProgressableAsyncTask;
import abs.itemdispense.webservice.IWebServiceBasic;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import java.io.EOFException;
import java.net.SocketException;
import java.util.List;
import java.util.ListIterator;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SynchronizeWebService extends AbstractProgressableAsyncTask<SoapObject, WebUserDTO> {
    private static final String TAG = SynchronizeWebService.class.getName();
    /**
     * Used to switch the progress text during the background step; may be null when synchronizing
     * without a screen.
     */
    private Context sourceActivity;
    /**
     * Written by getWebUserFromSoap inside the transaction and read by parseSOAPResponse once the
     * transaction returns. The local of the same name in performTaskInBackground is a separate
     * variable.
     */
    private WebUserDTO webUserDTO;

    public SynchronizeWebService(Context sourceActivity) {
        super(IWebServiceBasic.WS_SYNCHRONIZE_DATA, sourceActivity);
        this.sourceActivity = sourceActivity;
        requesterContext = sourceActivity;
    }

    /**
     * The password is encrypted before sending. Any exception from encryption or from the database
     * reads propagates, so a caller that builds this inline never reaches executeTask.
     */
    public SoapObject createRequest(String appVersion, String absWebUserName, String absPassword) throws Exception {
        SoapObject paramsSoapObject = new SoapObject(IWebServiceBasic.WS_NAMESPACE, wsMethodName);

        SoapObject dtoSoapObj = new SoapObject();
        dtoSoapObj.addAttribute("AV", appVersion);
        dtoSoapObj.addAttribute("WU", absWebUserName);
        dtoSoapObj.addAttribute("WP", ABSCripto.encryptPassword(absPassword));
        dtoSoapObj.addAttribute("DID", ItemDispenseApp.getDeviceID());

        // The wearer assignment list is added before the unique item flag list, so it comes first
        // inside the parameter object.
        setListOfWearerAssignment(dtoSoapObj);
        setListOfUniqueItemFlag(dtoSoapObj);

        // The whole payload goes under a single property named arg1 of the method element.
        paramsSoapObject.addProperty("arg1", dtoSoapObj);
        return paramsSoapObject;
    }

    @Override
    protected WebUserDTO performTaskInBackground(SoapObject request) throws Exception {
        WebUserDTO webUserDTO = null;
        // SOAP 1.2 envelope; implicitTypes stops ksoap2 from writing type attributes for the
        // elements.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.setOutputSoapObject(request);
        envelope.implicitTypes = true;

        // Uses the login timeout, not the test timeout used by TestConnectionWebService.
        HttpTransportSE transport = new HttpTransportSE(ItemDispenseApp.getWsdlUrl(), IWebServiceBasic.WS_LOGIN_TIMEOUT);
        // debug makes the transport keep the raw response text, so responseDump can be logged
        // below.
        transport.debug = true;

        ItemDispenseLog.d(TAG, "Start TIME of web service CALL: " + Utils.getTsLong());

        // A failed first call is retried exactly once, whatever the exception. If the retry also
        // fails, its exception leaves this method and the task fails.
        try {
            transport.call(IWebServiceBasic.WS_NAMESPACE + wsMethodName, envelope);
        } catch (EOFException | SocketException e) {
            transport.call(IWebServiceBasic.WS_NAMESPACE + wsMethodName, envelope);
        } catch (Exception e) {
            transport.call(IWebServiceBasic.WS_NAMESPACE + wsMethodName, envelope);
        }
        ItemDispenseLog.d(TAG, "END TIME of web service CALL - TRANSFER TIME: " + Utils.getTsLong());
        ItemDispenseLog.d(TAG, "HTTP RESPONSE:\n" + transport.responseDump);

        // Three outcomes: a normal body is parsed and saved; a fault becomes an Exception carrying
        // the fault message; any other body leaves the result null.
        if (envelope.bodyIn instanceof SoapObject) {
            final SoapObject wsResponse = (SoapObject) envelope.bodyIn;

            ItemDispenseLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + Utils.getTsLong());
            if (sourceActivity != null) {
                // Switches the progress text for the parsing and saving phase; skipped when there
                // is no context.
                setMessage(sourceActivity.getResources().getString(R.string.msgSavingData));
            }
            webUserDTO = parseSOAPResponse(wsResponse);
            ItemDispenseLog.d(TAG, "End TIME of parsing + saving DATA in DB" + Utils.getTsLong());
        } else if (envelope.bodyIn instanceof SoapFault) {
            SoapFault soapFault = (SoapFault) envelope.bodyIn;
            throw new Exception(soapFault.getMessage());
        }
        return webUserDTO;
    }

    private WebUserDTO parseSOAPResponse(SoapObject wsResponse) throws Exception {
        // callInTransaction commits if the lambda returns and rolls back if it throws, so whatever
        // getDTOFromSoap writes is kept or discarded as a whole. Its exception then propagates to
        // the task.
        TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
                () -> getWebUserFromSoap(wsResponse)
        );
        return webUserDTO;
    }

    /**
     * Returns Void so it can serve as the Callable that callInTransaction needs; the real result
     * goes into the field.
     */
    private Void getWebUserFromSoap(SoapObject wsResponse) {
        webUserDTO = WebUserDTO.getDTOFromSoap(wsResponse, "synchronizeDataItemResponse");
        return null;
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

    private void setListOfUniqueItemFlag(SoapObject dtoSoapObj) {
        List<UniqueItemFlagDTO> uniqueItemFlagDTOList = DatabaseHelper.getInstance().getUniqueItemFlagDbManager()
                .getAllUIFlagsCreatedOnDevice();

        // A null list adds no uniqueItemFlagList property at all, while an empty list adds an
        // empty one.
        if (uniqueItemFlagDTOList != null) {
            ListIterator<UniqueItemFlagDTO> uniqueItemFlagDTOListIterator = uniqueItemFlagDTOList.listIterator();
            final SoapObject uniqueItemFlagListSoapObj = new SoapObject();

            while (uniqueItemFlagDTOListIterator.hasNext()) {
                final UniqueItemFlagDTO uniqueItemFlag = uniqueItemFlagDTOListIterator.next();
                // Null entries are skipped. Each missing reference or date leaves out its
                // attribute, but MF is always sent.
                if (uniqueItemFlag != null) {
                    final SoapObject uniqueItemFlagSoapObj = new SoapObject();
                    if (uniqueItemFlag.getUniqueItem() != null) {
                        uniqueItemFlagSoapObj.addAttribute("ID", uniqueItemFlag.getUniqueItem().getId());
                    }
                    if (uniqueItemFlag.getFlag() != null) {
                        uniqueItemFlagSoapObj.addAttribute("FD", uniqueItemFlag.getFlag().getId());
                    }
                    if (uniqueItemFlag.getRaisedDate() != null) {
                        uniqueItemFlagSoapObj.addAttribute("RD", uniqueItemFlag.getRaisedDate());
                    }
                    if (uniqueItemFlag.getClosedDate() != null) {
                        uniqueItemFlagSoapObj.addAttribute("CD", uniqueItemFlag.getClosedDate());
                    }
                    uniqueItemFlagSoapObj.addAttribute("MF", uniqueItemFlag.isAssignedFromMandatoryFlags());

                    uniqueItemFlagListSoapObj.addProperty("uniqueItemFlag", uniqueItemFlagSoapObj);
                }
            }
            dtoSoapObj.addProperty("uniqueItemFlagList", uniqueItemFlagListSoapObj);
        }
    }

    private void setListOfWearerAssignment(SoapObject dtoSoapObj) {
        List<WearerAssignmentDTO> wearerAssignmentDTOList = DatabaseHelper.getInstance().getWearerAssignmentDbManager()
                .getAllWearerAssignmentCreatedOnDevice();

        ListIterator<WearerAssignmentDTO> wearerAssignmentDTOListIterator = wearerAssignmentDTOList.listIterator();
        final SoapObject wearerAssignmentListSoapObj = new SoapObject();

        while (wearerAssignmentDTOListIterator.hasNext()) {
            final WearerAssignmentDTO wearerAssignmentDTO = wearerAssignmentDTOListIterator.next();
            if (wearerAssignmentDTO != null) {
                final SoapObject wearerAssignmentSoapObj = getWearerAssignmentObject(wearerAssignmentDTO);
                wearerAssignmentListSoapObj.addProperty("wearerAssignment", wearerAssignmentSoapObj);
            }
        }
        // Added even for an empty list, so the request always contains a wearerAssignmentList
        // element.
        dtoSoapObj.addProperty("wearerAssignmentList", wearerAssignmentListSoapObj);
    }

    /**
     * Sends only the ids of referenced entities, and each null field omits its attribute. Example:
     * an assignment with no soiled collection date is sent without SD.
     */
    private SoapObject getWearerAssignmentObject(WearerAssignmentDTO wearerAssignmentDTO) {
        final SoapObject wearerAssignmentSoapObj = new SoapObject();

        if (wearerAssignmentDTO.getId() != null) {
            wearerAssignmentSoapObj.addAttribute("ID", wearerAssignmentDTO.getId());
        }
        if (wearerAssignmentDTO.getWearerEmployment() != null) {
            wearerAssignmentSoapObj.addAttribute("WID", wearerAssignmentDTO.getWearerEmployment().getId());
        }
        if (wearerAssignmentDTO.getUniqueItem() != null) {
            wearerAssignmentSoapObj.addAttribute("UD", wearerAssignmentDTO.getUniqueItem().getId());
        }
        if (wearerAssignmentDTO.getIssueDistributionPoint() != null) {
            wearerAssignmentSoapObj.addAttribute("DD", wearerAssignmentDTO.getIssueDistributionPoint().getId());
        }
        if (wearerAssignmentDTO.getCleanIssueDate() != null) {
            wearerAssignmentSoapObj.addAttribute("CD", wearerAssignmentDTO.getCleanIssueDate());
        }
        if (wearerAssignmentDTO.getSoiledCollectionDate() != null) {
            wearerAssignmentSoapObj.addAttribute("SD", wearerAssignmentDTO.getSoiledCollectionDate());
        }
        return wearerAssignmentSoapObj;
    }
}
