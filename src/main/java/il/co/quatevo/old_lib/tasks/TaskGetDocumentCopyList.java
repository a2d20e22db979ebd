/*
 * Posts a document-list query as JSON over HTTPS to the server's DocumentList endpoint on a
 * background thread, and passes the raw reply to the Callback when its Error.ErrorCode is 0. In
 * multiple-document mode, set by setMultipleDocuments before execute, it sends one request per
 * entry of documentList with that entry as DocType. It keeps each reply's Doc_list array and
 * merges them into one reply that carries ErrorCode 0. The wait dialog shown in onPreExecute,
 * unless hideDialog(true) was called first, becomes a progress bar with a cancel button in that
 * mode and moves one step per finished request. Network, HTTP status and request-building failures
 * come back as the string "Fail", which onPostExecute turns into a toast.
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
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetDocumentCopyList extends AsyncTask<DocumentListRequest, Integer, String> {
    /**
     * Receives the reply string on success; when null, a successful reply is dropped without
     * notice.
     */
    private Callback mListener;
    /**
     * The context is held weakly so the task does not keep it alive, and every use reads it again.
     */
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;

    /**
     * When true, onPreExecute and onProgressUpdate skip all dialog work, so no dialog is ever
     * created.
     */
    private boolean mHideDialog;
    private boolean isMultipleDocuments = false;
    /**
     * Document type codes; each one becomes the DocType of its own request, sent in array order.
     */
    private int[] documentList;

    public TaskGetDocumentCopyList(Context context, Callback mListener) {
        mWeakReference = new WeakReference<>(context);
        this.mListener = mListener;
    }

    /**
     * Must be called before execute(), because onPreExecute and doInBackground read these fields.
     * Multiple mode is used only when the flag is true and the array has at least one entry; an
     * empty array falls back to a single request using params.DocType.
     */
    public void setMultipleDocuments(boolean isMultipleDocuments, int[] documentList) {
        this.isMultipleDocuments = isMultipleDocuments;
        this.documentList = documentList;
    }

    public void hideDialog(boolean hide) {
        mHideDialog = hide;
    }

    @Override
    protected void onPreExecute() {
        if (mHideDialog)
            return;

        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);

            // In multiple mode the cancel button calls cancel(true), which makes isCancelled()
            // true for the loop in doInBackground. The bar stays indeterminate until the first
            // request finishes.
            if (isMultipleDocuments && documentList.length > 0) {
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.cancel),
                        (dialogInterface, i) -> cancel(true));
                mProgressDialog.setOnCancelListener(dialogInterface -> cancel(true));
            }

            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            // The back key cannot dismiss the dialog, so in multiple mode the cancel button is the
            // only way to stop the batch.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (mHideDialog)
            return;

        // On the first update the bar switches from indeterminate to a count of finished requests
        // against the max set in doInBackground.
        if (mProgressDialog.isIndeterminate()) {
            mProgressDialog.setIndeterminate(false);
        }

        // values[0] is the number of finished requests, i + 1 from the loop.
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected String doInBackground(DocumentListRequest... documentListRequests) {
        if (isMultipleDocuments && documentList.length > 0) {
            List<JSONArray> jDocList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();

            try {

                // The max is the number of types, so documentList {13, 17} gives max 2 and
                // progress 1, then 2.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setMax(documentList.length);
                }

                for (int i = 0; i < documentList.length; i++) {
                    // The flag is checked before each request, so a cancel made during a request
                    // takes effect once that request returns. After a cancel AsyncTask calls
                    // onCancelled instead of onPostExecute, which is why the dialog is dismissed
                    // here.
                    if (isCancelled()) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            try {
                                mProgressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    // A "Fail" reply is not JSON, so this throws, the loop ends and "Fail" is
                    // returned.
                    JSONObject jDoc = new JSONObject(getDocumentList(documentList[i], documentListRequests));
                    // Each reply must carry a Doc_list array, or getJSONArray throws and the whole
                    // batch returns "Fail"; each reply's own Error object is not checked.
                    jDocList.add(jDoc.getJSONArray("Doc_list"));
                    publishProgress(i + 1);
                }

                // Arrays are merged in request order, so replies with 2 and 3 documents give one
                // Doc_list of 5. The added ErrorCode 0 is what lets onPostExecute treat the merged
                // reply as a success.
                JSONArray jConcatArray = concatArray(jDocList);
                jsonObject.put("Error", new JSONObject().put("ErrorCode", 0));
                jsonObject.put("Doc_list", jConcatArray);

                return jsonObject.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "Fail";
        }

        // Single mode sends the request's own DocType.
        return getDocumentList(documentListRequests);
    }

    /**
     * Single-mode entry point; the docType 0 passed on is ignored, because outside multiple mode
     * DocType comes from params.
     */
    private String getDocumentList(DocumentListRequest... documentListRequests) {
        return getDocumentList(0, documentListRequests);
    }

    /**
     * Builds the JSON body from the first request object only, POSTs it, and returns the response
     * body as one string, or "Fail".
     */
    private String getDocumentList(int docType, DocumentListRequest... documentListRequests) {
        DocumentListRequest params = documentListRequests[0];
        HttpsURLConnection conn = null;

        try {

            // Certificate preparation must succeed before any connection is opened.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            URL url = new URL(AppUtils.getServerURL(mWeakReference.get()) + "DocumentList");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // Connect and read timeouts are 240000 ms each.
            conn.setConnectTimeout(240000); //4 minutes
            conn.setReadTimeout(240000);

            JSONObject js = new JSONObject();
            try {
                js.put("Token", params.Token);
                js.put("DeviceId", params.DeviceId);
                js.put("FCM_Token", params.FCM_Token);
                js.put("Location", params.Location);
                js.put("CardCode", params.CardCode);
                js.put("DocStatus", params.DocStatus);

                // In multiple mode DocType is the loop's current type, not the value stored in
                // params.
                if (isMultipleDocuments && documentList.length > 0)
                    js.put("DocType", docType);
                else
                    js.put("DocType", params.DocType);

                js.put("FromDocDate", params.FromDocDate);
                js.put("FromDueDate", params.FromDueDate);
                js.put("GroupCode", params.GroupCode);

                js.put("IsDraft", params.IsDraft);
                js.put("NumAtCard", params.NumAtCard);

                if (params.OrderBy != null)
                    js.put("OrderBy", params.OrderBy);

                js.put("TillDocDate", params.TillDocDate);
                js.put("TillDueDate", params.TillDueDate);

                // A salesperson code of "-1" is sent as null; Android's JSONObject.put removes the
                // key for a null value, so no slpCode is sent.
                js.put("slpCode", params.slpCode != null && params.slpCode.equals("-1") ? null : params.slpCode);
                js.put("Top", params.Top);

                // Only UDFs with a non-empty default value that differs from the localized
                // udf_none text are sent.
                if (params.UDFVal != null && !params.UDFVal.isEmpty()) {
                    List<DocumentUDF> documentUDFArrayList = params.UDFVal;
                    JSONArray jsonArray = new JSONArray();
                    for (int dl = 0; dl < documentUDFArrayList.size(); dl++) {
                        JSONObject udfval_json = new JSONObject();
                        if (!documentUDFArrayList.get(dl).getDefaultValue().isEmpty() &&
                                !documentUDFArrayList.get(dl).getDefaultValue().equals(mWeakReference.get().getString(R.string.udf_none))) {

                            // When the UDF has table entries, DefaultValue is written only if an
                            // entry matches its value, field ID and table. With no match, the UDF
                            // is still sent, just without DefaultValue.
                            if (documentUDFArrayList.get(dl).getTableMainArrayList().size() > 0) {
                                for (UDF1TableMain mUDF1TableMain : documentUDFArrayList.get(dl).getTableMainArrayList()) {
                                    if (documentUDFArrayList.get(dl).getDefaultValue().equals(mUDF1TableMain.getFldValue()) &&
                                            documentUDFArrayList.get(dl).getFieldID() == mUDF1TableMain.getFieldID() &&
                                            documentUDFArrayList.get(dl).getTable().equals(mUDF1TableMain.getTable())) {
                                        udfval_json.put("DefaultValue", mUDF1TableMain.getFldValue());
                                        break;
                                    }
                                }
                            } else {
                                udfval_json.put("DefaultValue", documentUDFArrayList.get(dl).getDefaultValue());
                            }

                            udfval_json.put("Description", documentUDFArrayList.get(dl).getDescription());
                            udfval_json.put("FieldID", documentUDFArrayList.get(dl).getFieldID());
                            udfval_json.put("Name", documentUDFArrayList.get(dl).getName());
                            udfval_json.put("Table", documentUDFArrayList.get(dl).getTable());
                            udfval_json.put("Type", documentUDFArrayList.get(dl).getType());
                            jsonArray.put(udfval_json);
                        }
                    }
                    // UDFVal is sent only when the list is non-empty, but it can be an empty array
                    // if every UDF was filtered out.
                    js.put("UDFVal", jsonArray);
                }

            } catch (JSONException e) {
                return "Fail";
            }

            // Writing the body sends the request; getBytes() uses the platform default charset.
            OutputStream os = conn.getOutputStream();
            os.write(js.toString().getBytes());
            os.flush();

            // Any status other than 200 returns "Fail" without reading the body, so the server's
            // error text is not shown.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                conn.disconnect();
                return "Fail";
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (conn.getInputStream())));

            StringBuilder output = new StringBuilder();
            String line;
            // Lines are joined without newlines, which leaves a single-line JSON reply intact.
            while ((line = br.readLine()) != null) {
                output.append(line);
            }
            conn.disconnect();

            return output.toString();

        } catch (Exception e) {
            // Every exception, runtime ones included, ends in "Fail", with the connection closed
            // when one was opened.
            e.printStackTrace();
            if (conn != null)
                conn.disconnect();
        }

        return "Fail";
    }

    /**
     * Merges all given arrays into one, skipping null ones.
     */
    private JSONArray concatArray(List<JSONArray> jsonArrays) throws JSONException {
        JSONArray combined = new JSONArray();
        for (JSONArray jsonArray : jsonArrays) {
            if (jsonArray == null)
                continue;

            for (int j = 0; j < jsonArray.length(); j++) {
                // Elements are copied in order, so [a, b] and [c] give [a, b, c].
                combined.put(jsonArray.get(j));
            }
        }
        return combined;
    }

    /**
     * "Fail" shows a toast and the callback is not called. A reply without an Error object fails
     * parsing, which is only logged.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The dialog is dismissed before any other check, so it closes on every outcome.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If the context is gone, nothing is shown and the callback is not called.
        Context context = mWeakReference.get();
        if (context == null)
            return;

        if ("Fail".equals(result)) {
            AppUtils.showToast(context, "Unable to load documents");
            return;
        }

        try {

            JSONObject jMain = new JSONObject(result);
            JSONObject jError = jMain.getJSONObject("Error");

            // ErrorCode 0 hands the raw reply string to the listener; any other code shows the
            // server's JSON in an alert dialog.
            if (jError.getInt("ErrorCode") == 0) {
                if (mListener != null) {
                    mListener.onTaskFinished(result);
                }

            } else {
                AppUtils.showJsonAlertDialog(context, jMain, true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is the full reply string, containing Error and Doc_list.
     */
    public interface Callback {
        void onTaskFinished(String result);
    }
}
