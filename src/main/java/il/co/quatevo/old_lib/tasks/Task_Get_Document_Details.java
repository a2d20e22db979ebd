/*
 * Fetches one document's details from the server's DocumentDetails endpoint while a please-wait
 * dialog is shown, then merges the document's special lines into its item list and hands the
 * result back as JSON. The context is held through a WeakReference, so the dialog and the final
 * callback are skipped once it has been collected. doInBackground posts the token, device, FCM and
 * location data, the document identifiers and the chosen factor number. onPostExecute parses the
 * reply, inserts special lines with computed subtotals, and then either passes the re-serialized
 * DocumentDetails to the Callback or shows the server's error in an alert dialog.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.DocumentDetails;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Document_Details extends AsyncTask<String, Integer, String> {

    public interface Callback {

        void OnTaskFinished(String jsonDetails);
    }

    private ProgressDialog mProgressDialog;
    private WeakReference<Context> mWeakReference;

    private String SERVER_URL;
    private String TOKEN;

    /**
     * Supplies chosen_factor_num, which is sent as FactorNum and defaults to 0 when never stored.
     */
    private SharedPreferences mPermissionPreferences;

    private SalesMan mCurrentAgent;
    private Task_Get_Document_Details.Callback mListener;

    public Task_Get_Document_Details(Context context,
                                     SalesMan agent,
                                     Task_Get_Document_Details.Callback listener) {
        // Only a weak reference is kept, so this task does not hold the context alive while the
        // request runs.
        mWeakReference = new WeakReference<>(context);

        mCurrentAgent = agent;

        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);

        mListener = listener;

        mPermissionPreferences = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... urlAndParams) {
        HttpsURLConnection conn = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail";
            URL url = new URL(SERVER_URL + "/DocumentDetails");

            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject jsonParam = new JSONObject();

            try {
                jsonParam.put("Token", TOKEN);
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));
                // Arguments are positional: [0] is the target document, [1] the document number,
                // [2] the document type, and an optional [3] equal to "true" marks a draft.
                jsonParam.put("DocumentNumber", urlAndParams[1]);
                jsonParam.put("DocumentType", urlAndParams[2]);
                // org.json removes a key that is put with null, so without an agent SlpCode is
                // left out of the body.
                jsonParam.put("SlpCode", mCurrentAgent != null ? Integer.valueOf(mCurrentAgent.getSlpCode()) : null);

                // IsDraft is sent only when exactly four arguments are given and the fourth is
                // "true"; otherwise the key is absent rather than false.
                if (urlAndParams.length == 4 && urlAndParams[3].equals("true")) {
                    jsonParam.put("IsDraft", true);
                }

                jsonParam.put("FactorNum", mPermissionPreferences.getInt("chosen_factor_num", 0));
                jsonParam.put("TargetDocument", urlAndParams[0]);
            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }
            StringBuilder response;
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (conn.getInputStream())));
            response = new StringBuilder();

            String line;
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
            conn.disconnect();
            return response.toString();
        } catch (IOException e) {
            return "Fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed before the context check, so it closes even if the context is
        // gone.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        if (context == null)
            return;

        try {
            // Parsing as a JSONObject first means a "Fail" result, or a reply without an Error
            // object, throws JSONException and shows the failure toast.
            JSONObject jsonObject = new JSONObject(result);

            DocumentDetails details =  new Gson().fromJson(result, DocumentDetails.class);
            // Special lines are taken in list order. Each is inserted at AftLineNum + i + 1
            // because the i special lines already inserted shift later positions by i.
            if (details != null && details.doc.SpecialLines != null && !details.doc.SpecialLines.isEmpty()) {
                double lastSubTotal = 0;
                int lastIndex = 0;
                for (int i = 0; i < details.doc.SpecialLines.size(); i++) {
                    final DocumentDetails.Doc.ItemList item = new DocumentDetails.Doc.ItemList();
                    item.isSpecialLine = true;
                    item.AftLineNum = details.doc.SpecialLines.get(i).AftLineNum;
                    item.LineText = details.doc.SpecialLines.get(i).LineText;
                    item.LineType = details.doc.SpecialLines.get(i).LineType;
                    if (item.LineType.equals("S")) {
                        // A subtotal that has the same AftLineNum as the special line before it
                        // takes the running total instead of summing again, and is inserted right
                        // after that line.
                        if ((i > 0) && ((item.AftLineNum - details.doc.SpecialLines.get(i - 1).AftLineNum) == 0)) {
                            item.SubTotal = String.valueOf(lastSubTotal);
                            details.doc.item_list.add(item.AftLineNum + i + 1, item);
                            continue;
                        }
                        double subBot = 0;
                        for (int pos = lastIndex; pos < (item.AftLineNum + 1) + i; pos++) {
                            subBot += details.doc.item_list.get(pos).LineTotal;
                            lastSubTotal += details.doc.item_list.get(pos).LineTotal;
                        }
                        lastIndex = item.AftLineNum + 2;
                        item.SubTotal = String.valueOf(subBot);
                    }
                    details.doc.item_list.add(item.AftLineNum + i + 1, item);
                }
            }

            // Serialized after the merge, so the listener receives the item list with the special
            // lines included.
            String doc = new Gson().toJson(details);
            // Check Error
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                // Success
                if (mListener != null) {
                    mListener.OnTaskFinished(doc);
                }
            } else {
                // A non-zero ErrorCode shows the server's response in an alert, and the listener
                // is not called.
                AppUtils.showJsonAlertDialog(context, jsonObject, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "failed to get document details", Toast.LENGTH_LONG).show();
        }
    }

}
