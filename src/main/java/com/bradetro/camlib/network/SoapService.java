/*
 * Runs one SOAP 1.1 web-service call off the UI thread and reports the outcome to a
 * ResponseListener. onPreExecute may show a non-cancelable progress dialog. doInBackground checks
 * connectivity, then callWS builds a request from paired keys and values and posts it to url.
 * onPostExecute closes the dialog and calls onSuccess or onError with the caller's responseCode,
 * while the result field carries a no-network flag from the background step to the UI step.
 */
package com.bradetro.camlib.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bradetro.camlib.R;
import com.bradetro.camlib.utils.Helper;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class SoapService extends AsyncTask<Void, Void, String> {
    private Context context;
    private String[] keys;
    private String[] values;
    private String url;
    private String methodName;
    /**
     * Set in callWS to namespace + methodName; the same pair also names the request object.
     */
    private String SOAP_ACTION;
    private int responseCode;
    private ResponseListener iResponseCallBack;
    private ProgressDialog progressDialog;

    private AndroidHttpTransport androidHttpTransport;
    private SoapSerializationEnvelope envelope;
    private SoapObject request;
    private String namespace = "http://tempuri.org/";
    private String message;
    private boolean showPD;
    private final int ERROR_NETWORK = 1;
    /**
     * Stays 0 unless doInBackground found no network; onPostExecute reads it only to choose
     * between the two error messages.
     */
    private int result = 0;


    /**
     * Shows the progress dialog with the default string resource as its message.
     */
    public SoapService(Context context, ResponseListener iResponseCallBack, int responseCode, String url, String methodName, String[] keys, String[] values) {
        this(context, iResponseCallBack, responseCode, url, methodName, keys, values, true);
    }

    public SoapService(Context context, ResponseListener iResponseCallBack, int responseCode, String url, String methodName, String[] keys, String[] values, boolean showPD) {
        this(context, iResponseCallBack, responseCode, url, methodName, keys, values, showPD, null);
    }

    public SoapService(Context context, ResponseListener iResponseCallBack, int responseCode, String url, String methodName, String[] keys, String[] values, String message) {
        this(context, iResponseCallBack, responseCode, url, methodName, keys, values, true, message);
    }

    /**
     * keys and values are matched by index, so values needs at least keys.length entries.
     */
    public SoapService(Context context, ResponseListener iResponseCallBack, int responseCode, String url, String methodName, String[] keys, String[] values, boolean showPD, String message) {
        this.context = context;
        this.methodName = methodName;
        this.url = url;
        this.keys = keys;
        this.values = values;
        this.iResponseCallBack = iResponseCallBack;
        this.responseCode = responseCode;
        this.showPD = showPD;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (showPD) {
                // Created only when showPD is true; otherwise it stays null for onPostExecute.
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                if (message == null) {
                    progressDialog.setMessage(context.getString(R.string.default_message));
                } else {
                    progressDialog.setMessage(message);
                }
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected String doInBackground(Void... params) {
        if (Helper.isNetworkAvailable(context))
            return callWS();
        else {
            // Returning null makes onPostExecute report an error, and this flag picks the network
            // message.
            result = ERROR_NETWORK;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // Catches failures while closing the dialog, including a null dialog when showPD was
        // false, so the listener is still called.
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A non-null response goes to onSuccess, a missing listener only logs, and otherwise the
        // network flag selects the error text.
        if (iResponseCallBack != null && response != null) {
            iResponseCallBack.onSuccess(responseCode, response);
        } else if (iResponseCallBack == null)
            Log.e("Error", "Listener not implemented");
        else if (result == ERROR_NETWORK) {
            iResponseCallBack.onError(responseCode, "Network is not available");
        } else iResponseCallBack.onError(responseCode, "Unable to get data");
    }

    private String callWS() {
        try {
            SOAP_ACTION = namespace + methodName;
            request = new SoapObject(namespace, methodName);
            // A values array shorter than keys throws here, and the outer catch turns that into a
            // null result.
            for (int i = 0; i < keys.length; i++) {
                request.addProperty(keys[i], values[i].toString());
            }
            try {
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Makes ksoap2 serialize the envelope in the form .NET services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                androidHttpTransport = new AndroidHttpTransport(url);
                // Makes the transport keep dumps of the request and response.
                androidHttpTransport.debug = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // Every failure from here, including a null transport left by a failed setup
                // above, returns null and ends as "Unable to get data".
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The value of the response body is passed on as a string.
                return envelope.getResponse().toString();
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
