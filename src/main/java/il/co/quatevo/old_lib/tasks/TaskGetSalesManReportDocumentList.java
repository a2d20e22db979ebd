/*
 * Fetches a salesperson's document list from the server on a background thread and hands the JSON
 * text to a Callback on the UI thread. In single mode one POST is sent with the request's own
 * DocType. When setMultipleDocuments was called with a non-empty type array, one POST is sent per
 * type, and the "Doc_list" arrays are merged into one envelope shaped like a single reply. A
 * progress dialog shown in onPreExecute is updated per type and dismissed in onPostExecute.
 * onPostExecute inspects Error.ErrorCode and either invokes the callback or shows an alert.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.DocumentListRequest;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetSalesManReportDocumentList extends AsyncTask<DocumentListRequest, Integer, String> {

    /**
     * Held weakly so the running task does not keep a closed screen alive; every use re-reads it
     * and may get null.
     */
    private WeakReference<Context> mWeakReference;
    private Callback mListener;
    private ProgressDialog mProgressDialog;

    /**
     * This flag and documentList are read in onPreExecute, doInBackground and getDocumentList, so
     * setMultipleDocuments must be called before execute() for multi mode to take effect.
     */
    private boolean isMultipleDocuments = false;
    private int[] documentList;


    public interface Callback {
        public void onTaskFinished(String result);
    }

    public TaskGetSalesManReportDocumentList(Context context, Callback callback)
    {
        mWeakReference = new WeakReference<Context>(context);
        mListener = callback;
    }

    /**
     * The array holds the DocType values to request, in order; their results are merged in that
     * same order.
     */
    public void setMultipleDocuments(boolean isMultipleDocuments, int[] DocTypes){
        this.isMultipleDocuments = isMultipleDocuments;
        this.documentList = DocTypes;
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context == null) return;

        mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);

        // Only multi mode gets a horizontal bar and a cancel button, because only there is
        // progress countable; single mode keeps the plain spinner.
        if (isMultipleDocuments && documentList.length > 0) {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setIndeterminate(true);
            // cancel(true) only flags and interrupts the task; the loop in doInBackground notices
            // it before the next request.
            mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.cancel), (dialog, which) -> TaskGetSalesManReportDocumentList.this.cancel(true));
            mProgressDialog.setOnCancelListener(dialog -> TaskGetSalesManReportDocumentList.this.cancel(true));
        }

        mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
        // With this set, the back key and outside touches cannot close the dialog, so in multi
        // mode the cancel button is the only way out.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // The first update switches the bar from indeterminate to determinate, so it shows real
        // progress only after the first type has returned.
        if (mProgressDialog.isIndeterminate()) {
            mProgressDialog.setIndeterminate(false);
        }

        // values[0] is the number of types already fetched, counted against the max set in
        // doInBackground.
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected String doInBackground(DocumentListRequest... params) {

        // Same test as in onPreExecute, so the dialog style and the request path always agree.
        if (isMultipleDocuments && documentList.length > 0) {
            List<JSONArray> JSONArrayDocList = new ArrayList<>();
            JSONObject joRet = new JSONObject();

            try {
                // Max is the number of types; with types {13, 15, 17}, the bar moves to 1/3, 2/3
                // and 3/3 as each reply arrives.
                mProgressDialog.setMax(documentList.length);

                for (int i = 0; i < documentList.length; i++) {
                    // Checked before each request, so an in-flight request finishes first; after a
                    // cancel, AsyncTask calls onCancelled rather than onPostExecute, so the
                    // returned null never reaches the callback.
                    if (isCancelled()) {
                        mProgressDialog.dismiss();
                        return null;
                    }

                    String result = getDocumentList(documentList[i], params);
                    // A failed request returns "Fail", which is not JSON; the constructor throws
                    // and control jumps to the catch, leaving joRet empty.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArrayDocList.add(jsonObject.getJSONArray("Doc_list"));

                    publishProgress(i+1);
                }

                // Concat all JSONArrays
                JSONArray JSONArrayDocMAIN = concatArray(JSONArrayDocList);

                // A synthetic success envelope is built so onPostExecute and the callback treat
                // the merged result exactly like a single server reply.
                joRet.put("Error", new JSONObject().put("ErrorCode", 0));
                joRet.put("Doc_list", JSONArrayDocMAIN);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If any type failed, this is "{}"; onPostExecute then finds no "Error" object and
            // calls neither the callback nor the alert.
            return joRet.toString();
        }
        else {
            return getDocumentList(params);
        }
    }

    /**
     * The 0 is never sent, since getDocumentList only uses documentType in multi mode.
     */
    private String getDocumentList(DocumentListRequest... params) {
        return getDocumentList(0, params);
    }

    private String getDocumentList(int documentType, DocumentListRequest... params) {

        // Only the first request object is used; in multi mode the same one is resent for every
        // type, with only DocType replaced.
        DocumentListRequest request = params[0];
        HttpsURLConnection httpsURLConnection = null;
        OutputStream writer = null;
        BufferedReader br = null;

        try {
            // Without a prepared certificate no connection is attempted and "Fail" is returned.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) return "Fail";

            URL url = new URL(AppUtils.getServerURL(mWeakReference.get()) + "SalesManReportDocumentList");
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setDoOutput(true);                       // indicates POST method
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, that is four minutes each for connecting and for
            // reading.
            httpsURLConnection.setConnectTimeout(240000);
            httpsURLConnection.setReadTimeout(240000);

            // create JSONObject from param
            JSONObject postParams = new JSONObject();
            try {
                postParams.put("Token", request.Token);
                postParams.put("DeviceId", request.DeviceId);
                postParams.put("FCM_Token", request.FCM_Token);
                postParams.put("Location", request.Location);
                postParams.put("CardCode", request.CardCode);
                postParams.put("DocStatus", request.DocStatus);
                // if this is multiple documents update the Document type
                if (isMultipleDocuments && documentList.length > 0)
                    postParams.put("DocType", documentType);
                else
                    postParams.put("DocType", request.DocType);

                postParams.put("FromDocDate", request.FromDocDate);
                postParams.put("FromDueDate", request.FromDueDate);
                postParams.put("GroupCode", request.GroupCode);
                postParams.put("IsDraft", request.IsDraft);
                postParams.put("NumAtCard", request.NumAtCard);
                postParams.put("OrderBy", request.OrderBy);
                postParams.put("TillDocDate", request.TillDocDate);
                postParams.put("TillDueDate", request.TillDueDate);

                // A slpCode of "-1" stands for no salesperson filter; org.json's put with a null
                // value removes the key, so "slpCode" is omitted from the body entirely.
                if(request.slpCode != null &&  request.slpCode.equals("-1"))
                {
                    postParams.put("slpCode",null);
                }
                else
                {
                    postParams.put("slpCode", request.slpCode);
                }

                postParams.put("Top", request.Top);
                postParams.put("Project", request.Project);

                // UDFVal is attached only for a non-empty list, but it can still go out as an
                // empty array if every entry is filtered below.
                if(request.UDFVal != null && request.UDFVal.isEmpty() == false)
                {
                    List<DocumentUDF> documentUDFList = request.UDFVal;

                    JSONArray JSONArrayDocMAIN = new JSONArray();

                    for (int i = 0; i < documentUDFList.size(); i++)
                    {
                        JSONObject udfObject = new JSONObject();

                        // Entries whose default value is empty or equals the localized "none" text
                        // are skipped and never sent.
                        if(documentUDFList.get(i).getDefaultValue().isEmpty() == false && documentUDFList.get(i).getDefaultValue().equals(mWeakReference.get().getString(R.string.udf_none)) == false)
                        {
                            // With table rows, DefaultValue is set only if a row matches on value,
                            // field ID and table; with no match the object is still sent, but
                            // without DefaultValue.
                            if (documentUDFList.get(i).getTableMainArrayList().size() > 0) {
                                for (UDF1TableMain udf1TableMain : documentUDFList.get(i).getTableMainArrayList()) {
                                    if (documentUDFList.get(i).getDefaultValue().equals(udf1TableMain.getFldValue()) && documentUDFList.get(i).getFieldID() == udf1TableMain.getFieldID() && documentUDFList.get(i).getTable().equals(udf1TableMain.getTable())) {
                                        udfObject.put("DefaultValue", udf1TableMain.getFldValue());
                                        break;
                                    }
                                }
                            } else {
                                // Without table rows, the stored default value is sent as it is.
                                udfObject.put("DefaultValue", documentUDFList.get(i).getDefaultValue());
                            }

                            udfObject.put("Description", documentUDFList.get(i).getDescription());
                            udfObject.put("FieldID", documentUDFList.get(i).getFieldID());
                            udfObject.put("Name", documentUDFList.get(i).getName());
                            udfObject.put("Table", documentUDFList.get(i).getTable());
                            udfObject.put("Type", documentUDFList.get(i).getType());

                            JSONArrayDocMAIN.put(udfObject);
                        }
                    }

                    postParams.put("UDFVal", JSONArrayDocMAIN);
                }
            } catch (JSONException e) {
                return "Fail";
            }

            // write output stream
            writer = httpsURLConnection.getOutputStream();
            writer.write(postParams.toString().getBytes());
            writer.flush();

            // read response, if not HTTP_OK, return FAIL
            int responseCode = httpsURLConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {

                switch (responseCode)
                {
                    // On 404 the same body is reposted to the "DocumentList" endpoint; its status
                    // is not checked, but getInputStream throws IOException on an error status,
                    // which the outer catch turns into "Fail".
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        // Call the old service
                        writer.close();
                        httpsURLConnection.disconnect();
                        URL url_old = new URL(AppUtils.getServerURL(mWeakReference.get()) + "DocumentList");
                        httpsURLConnection = (HttpsURLConnection) url_old.openConnection();
                        httpsURLConnection.setDoOutput(true);                       // indicates POST method
                        httpsURLConnection.setRequestMethod("POST");
                        httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                        httpsURLConnection.setRequestProperty("Accept", "application/json");
                        httpsURLConnection.setConnectTimeout(240000);
                        httpsURLConnection.setReadTimeout(240000);

                        writer = httpsURLConnection.getOutputStream();
                        writer.write(postParams.toString().getBytes());
                        writer.flush();
                        break;
                    default:
                        // Any other non-200 status returns "fail"; like "Fail", it is not JSON, so
                        // onPostExecute swallows the parse error and shows nothing.
                        return "fail";
                }
            }

            // get data from response as string
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators; this is harmless for JSON, which does not
            // depend on line breaks.
            br = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
            while ((line = br.readLine()) != null) { sb.append(line); }

            httpsURLConnection.disconnect();

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "Fail";
        } finally {
            // The finally block closes the reader and writer and disconnects on every path,
            // including early returns and the 404 reconnect.
            if (br != null) try { br.close(); } catch (Exception ignored) {}
            if (writer != null) try { writer.close(); } catch (Exception ignored) {}
            if (httpsURLConnection != null) httpsURLConnection.disconnect();
        }
    }

    /**
     * Copies elements of each array in list order and skips null arrays; for example [a, b] and
     * [c] give [a, b, c].
     */
    private JSONArray concatArray(List<JSONArray> JSONArrayDocList) throws JSONException {
        JSONArray result = new JSONArray();

        for (JSONArray arr: JSONArrayDocList){
            if(arr == null) continue;

            for (int i = 0; i < arr.length(); i++)
            {
                result.put(arr.get(i));
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);

        // The dialog is dismissed before the context check, so it closes even when the screen is
        // gone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        if (context == null) return;

        try {
            JSONObject jsonObject = new JSONObject(string);
            // The callback gets the whole raw string only when ErrorCode is 0; a non-zero code
            // shows the server's error alert, and non-JSON input is only logged.
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                if (mListener != null) {
                    mListener.onTaskFinished(string);
                }
            } else {
                AppUtils.showJsonAlertDialog(context, jsonObject, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
