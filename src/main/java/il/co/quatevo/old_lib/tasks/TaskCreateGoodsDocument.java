/*
 * Sends a goods document to the server's GoodsCreate endpoint as an HTTPS POST on a background
 * thread, and hands the raw response text to a Callback. The caller passes a CreateGoodsRequest
 * and a List<DocumentUDF> to execute. doInBackground flattens the header, its lines, the item UDFs
 * of every line and the document-level UDF list into one JSON body, posts it, and returns either
 * the response body or the string "Fail". onPreExecute shows a progress dialog that the user
 * cannot dismiss, and onPostExecute closes it before calling OnTaskFinished.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.CreateGoodsRequest;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskCreateGoodsDocument extends AsyncTask<Object, Integer, String>
{
    /**
     * Receives the result on the UI thread; when it is null the result is simply dropped.
     */
    private Callback mListener;
    /**
     * Held weakly so a finished screen can be collected while the request is in flight; every
     * get() below may return null.
     */
    private WeakReference<Context> mWeakReference;
    private String SERVER_URL;
    private String TOKEN;
    /**
     * Created only if the context is still alive in onPreExecute, so it can stay null for the
     * whole task.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Receives either the concatenated response body or the literal "Fail".
     */
    public interface Callback {
        void OnTaskFinished(String result);
    }

    public TaskCreateGoodsDocument(Context context, Callback listener)
    {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;
        // The URL and token are read once here, so later changes to them are not seen by a task
        // that already exists.
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute()
    {
        // If the context is gone, no dialog is shown; the checks in onPostExecute cover that case.
        Context context = mWeakReference.get();
        if(context != null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Blocks touch and back dismissal while the post runs; the dialog is closed only in
            // onPostExecute.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(Object... objects)
    {
        StringBuilder sb;
        // execute must receive the request first and the UDF list second; these casts sit outside
        // the try, so wrong arguments are not turned into "Fail".
        CreateGoodsRequest jSonObject = (CreateGoodsRequest)objects[0];
        List<DocumentUDF> list = (List<DocumentUDF>) objects[1];
        // Gathers copies of the item UDFs from all lines into one flat list, sent at top level;
        // each entry keeps its LineNum to tie it back to its line.
        List <CreateGoodsRequest.Lines.UdfItemList> udfItemList = new ArrayList<>();
        HttpsURLConnection connection = null;

        try{
            // Certificate set-up must succeed before any connection is opened; otherwise the task
            // ends with "Fail" and sends nothing.
            if(!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
            {
                return "Fail";
            }
            // The endpoint name is appended directly, so the stored base URL must already end with
            // a slash.
            URL url = new URL(SERVER_URL + "GoodsCreate");
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            // 4 * 60 * 1000 = 240,000 ms, four minutes for connecting and another four for each
            // read.
            connection.setConnectTimeout(4 * 60 * 1000);
            connection.setReadTimeout(4 * 60 * 1000);

            JSONObject jsonRequest = new JSONObject();
            // Any exception raised while the body is built, whether a JSON error or a runtime
            // exception from the request objects, returns "Fail" before anything is written.
            try{
                jsonRequest.put("Token", TOKEN);
                jsonRequest.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonRequest.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonRequest.put("Location", AppUtils.getLocation(mWeakReference.get()));
                jsonRequest.put("Comment", jSonObject.Comment);
                jsonRequest.put("DocDate", jSonObject.DocDate);
                jsonRequest.put("GroupNumber", jSonObject.GroupNumber);
                jsonRequest.put("JmMemo", jSonObject.JmMemo);
                jsonRequest.put("ObjectType", jSonObject.ObjectType);
                jsonRequest.put("Reference2", jSonObject.Reference2);
                jsonRequest.put("TaxDate", jSonObject.TaxDate);

                JSONArray jsonArray_Lines = new JSONArray();

                // When Lines is null, neither "Lines" nor "UdfItemList" is added to the body.
                if(jSonObject.Lines != null)
                {
                    for(int i = 0; i < jSonObject.Lines.size(); i++)
                    {
                        CreateGoodsRequest.Lines lines = jSonObject.Lines.get(i);
                        JSONObject line_JSON = new JSONObject();
                        line_JSON.put("BaseType", lines.BaseType);
                        line_JSON.put("Department", lines.Department);
                        line_JSON.put("ItemCode", lines.ItemCode);
                        line_JSON.put("ItemName", lines.ItemName);
                        line_JSON.put("LineTotal", lines.LineTotal);
                        line_JSON.put("Location", lines.Location);
                        line_JSON.put("ProductLine", lines.ProductLine);
                        line_JSON.put("Quantity", lines.Quantity);
                        line_JSON.put("WhsCode", lines.WhsCode);
                        line_JSON.put("OcrCode", lines.OcrCode);
                        line_JSON.put("Project", lines.Project);

                        // Lines are appended in list order, so index i in the JSON array matches
                        // Lines.get(i).
                        jsonArray_Lines.put(line_JSON);

                        // items UDF
                        for (int j = 0; j < jSonObject.Lines.get(i).UdfItemList.size(); j++) {
                            // Copies the eight fields into a new object instead of adding the
                            // request's own instance to the list.
                            CreateGoodsRequest.Lines.UdfItemList udfItem = new CreateGoodsRequest.Lines.UdfItemList();
                            udfItem.CategoryName = jSonObject.Lines.get(i).UdfItemList.get(j).CategoryName;
                            udfItem.DefaultValue = jSonObject.Lines.get(i).UdfItemList.get(j).DefaultValue;
                            udfItem.Description = jSonObject.Lines.get(i).UdfItemList.get(j).Description;
                            udfItem.FieldID = jSonObject.Lines.get(i).UdfItemList.get(j).FieldID;
                            udfItem.Name = jSonObject.Lines.get(i).UdfItemList.get(j).Name;
                            udfItem.Table = jSonObject.Lines.get(i).UdfItemList.get(j).Table;
                            udfItem.Type = jSonObject.Lines.get(i).UdfItemList.get(j).Type;
                            udfItem.LineNum = jSonObject.Lines.get(i).UdfItemList.get(j).LineNum;
                            udfItemList.add(udfItem);
                        }
                    }

                    jsonRequest.put("Lines", jsonArray_Lines);

                    // Gson turns the list into JSON text, which is parsed back into a JSONArray so
                    // it nests as an array and not a quoted string; two lines with 2 and 1 UDFs
                    // give 3 entries.
                    jsonRequest.put("UdfItemList", new JSONArray((new Gson()).toJson(udfItemList)));

                }

                JSONArray jsonArray_Udf1 = new JSONArray();
                // Udf_List is added only when the list is non-null and non-empty.
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject udf1_JSON = new JSONObject();
                        // When the field has lookup entries, DefaultValue is sent only if an entry
                        // matches its value, FieldID and Table. For a default "A" with entries "A"
                        // and "B", "A" is sent; for a default "C", no DefaultValue key is sent.
                        // Without entries, the default is sent as is.
                        if (list.get(i).getTableMainArrayList().size() > 0) {
                            for (UDF1TableMain udf1TableMain : list.get(i).getTableMainArrayList()) {
                                if (list.get(i).getDefaultValue().equals(udf1TableMain.getFldValue()) && list.get(i).getFieldID() == udf1TableMain.getFieldID() && list.get(i).getTable().equals(udf1TableMain.getTable())) {
                                    udf1_JSON.put("DefaultValue", udf1TableMain.getFldValue());
                                    // The first matching entry wins.
                                    break;
                                }
                            }
                        } else {
                            udf1_JSON.put("DefaultValue", list.get(i).getDefaultValue());
                        }
                        udf1_JSON.put("CategoryName", list.get(i).getCategoryName());
                        udf1_JSON.put("Description", list.get(i).getDescription());
                        udf1_JSON.put("FieldID", list.get(i).getFieldID());
                        udf1_JSON.put("Name", list.get(i).getName());
                        udf1_JSON.put("Table", list.get(i).getTable());
                        udf1_JSON.put("Type", list.get(i).getType());
                        jsonArray_Udf1.put(udf1_JSON);
                    }
                    jsonRequest.put("Udf_List", jsonArray_Udf1);
                }

            }
            catch (Exception e)
            {
                return "Fail";
            }

            // The body is encoded with the platform default charset.
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonRequest.toString().getBytes());
            outputStream.flush();

            // getResponseCode sends the request and waits for the status; anything but 200,
            // including other 2xx codes, becomes "Fail".
            int HttpResult = connection.getResponseCode();
            if(HttpResult == HttpsURLConnection.HTTP_OK)
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                sb = new StringBuilder();
                String line;
                // readLine strips line endings, so a response that spans several lines is joined
                // without newlines.
                while((line = br.readLine()) != null)
                {
                    sb.append(line);
                }

                connection.disconnect();
            } else {
                return "Fail";
            }

        }
        catch(IOException e)
        {
            return "Fail";
        }
        finally
        {
            // Runs on every path, including the early "Fail" returns and IOExceptions, so the
            // connection is released after the task.
            if(connection != null)
            {
                connection.disconnect();
            }
        }

        // Reached only after a 200 response, where sb was assigned.
        return sb.toString();
    }

    private JSONArray createItemUDF(CreateGoodsRequest.Lines lines, int i) {
        JSONArray jsonArray_Udf2 = new JSONArray();
        if (lines.UdfItemList != null && lines.UdfItemList.get(i) != null && lines.UdfItemList.size() > 0) {
            for (int c = 0; c < lines.UdfItemList.size(); c++) {
                try {
                    JSONObject udf2_JSON = new JSONObject();
                    if (!lines.UdfItemList.get(i).DefaultValue.isEmpty()) {
                        udf2_JSON.put("DefaultValue", lines.UdfItemList.get(i).DefaultValue);
                        udf2_JSON.put("CategoryName", lines.UdfItemList.get(i).CategoryName);
                        udf2_JSON.put("Description", lines.UdfItemList.get(i).Description);
                        udf2_JSON.put("FieldID", lines.UdfItemList.get(i).FieldID);
                        udf2_JSON.put("Name", lines.UdfItemList.get(i).Name);
                        udf2_JSON.put("Table", lines.UdfItemList.get(i).Table);
                        udf2_JSON.put("Type", lines.UdfItemList.get(i).Type);
                        udf2_JSON.put("LineNum", lines.UdfItemList.get(i).LineNum);
                        jsonArray_Udf2.put(udf2_JSON);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray_Udf2;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        // Both checks are needed because the dialog is never created when the context was gone at
        // start.
        if(mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }

        if(mListener != null)
        {
            mListener.OnTaskFinished(result);
        }
    }
}
