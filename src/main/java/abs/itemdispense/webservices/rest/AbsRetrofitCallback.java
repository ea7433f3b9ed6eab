/*
 * Wraps a Retrofit request with a progress dialog and routes its outcome. The dialog is shown when
 * the callback is constructed and dismissed when Retrofit reports back. A successful response goes
 * to the subclass's onSuccessResponse, an HTTP error shows a toast, and a transport failure goes
 * to ErrorCodes unless the subclass opted out.
 */
package abs.itemdispense.webservices.rest;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.customviews.MaterialProgressDialog;
import abs.itemdispense.util.CustomToast;
import abs.itemdispense.webservices.ErrorCodes;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AbsRetrofitCallback <T> implements Callback<T> {
    /**
     * Stays false with the two-argument constructor. It only affects onFailure, not HTTP error
     * codes.
     */
    private boolean ignoreGeneralErrorMessage;

    public abstract void onSuccessResponse(T dto);

    private MaterialProgressDialog progressDialog;

    protected AbsRetrofitCallback(Context context, String message) {
        // A null context leaves progressDialog null, which is why both result handlers check it
        // before dismissing.
        if (context != null) {
            progressDialog = new MaterialProgressDialog(context, message);
            progressDialog.show();
        }
    }

    protected AbsRetrofitCallback(Context context, String message, boolean ignoreGeneralErrorMessage) {
        if (context != null) {
            progressDialog = new MaterialProgressDialog(context, message);
            progressDialog.show();
        }
        this.ignoreGeneralErrorMessage = ignoreGeneralErrorMessage;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Covers codes 200 to 299. The body is passed on as is and may be null.
        if (response.isSuccessful()) {
            onSuccessResponse(response.body());
        } else {
            // Example: 401 shows the invalid-user message, 404 the connection message, and 500
            // falls through to the unexpected message; onSuccessResponse is not called for any of
            // them.
            if (response.code() == 401)
                CustomToast.showShort(ItemDispenseApp.getContext(), R.string.CODE_LOGIN_INVALID_SYSTEM_USER);
            else if (response.code() == 404)
                CustomToast.showShort(ItemDispenseApp.getContext(), R.string.CODE_TEST_CONNECTION_NOT_OK);
            else
                CustomToast.showShort(ItemDispenseApp.getContext(), R.string.CODE_UNEXPECTED);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (!ignoreGeneralErrorMessage)
            ErrorCodes.showConnectionErrorsOnTaskFail(t);
    }
}
