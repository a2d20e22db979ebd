/*
 * Reacts to connectivity changes while a scheduled job runs. The job registers a connectivity
 * receiver, and each report of a live connection starts a license check and sends the documents
 * that the store returns as waiting. Each waiting document goes, by its send type, to one of four
 * document tasks, with its list index passed along as the request ID. The matching callback reads
 * the server's JSON reply, marks the record succeeded or failed, stamps the current date and time,
 * saves the record and shows a notification. When two preference flags are on, each document first
 * goes through a user-queries step: one HTTPS request per item, whose replies rewrite the
 * document's item and UDF lists before it is sent. The docList field links the positions in
 * callbacks to records, so it must be loaded before any task reports back.
 */
package il.co.quatevo.license;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import il.co.quatevo.R;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.Send_later;
import il.co.quatevo.old_lib.objects.UserQuery;
import il.co.quatevo.old_lib.objects.UserQuery.UserQueryObject;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.saved_documents.database.SDDBHandler;
import il.co.quatevo.old_lib.tasks.Task_Create_Document;
import il.co.quatevo.old_lib.tasks.Task_Create_Document_CopyTo;
import il.co.quatevo.old_lib.tasks.Task_Doc_Draft_Modify;
import il.co.quatevo.old_lib.tasks.Task_Update_Document;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.LogAutoSendActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job service that listens for connectivity changes and, once connected, checks the license and
 * sends the documents that are waiting to be sent.
 */
public class NetworkSchedulerService extends JobService implements
        ConnectivityReceiver.ConnectivityReceiverListener, Task_Create_Document.Post_Run_Callback,
        Task_Update_Document.Post_Run_Callback, Task_Doc_Draft_Modify.Post_Run_Callback, Task_Create_Document_CopyTo.Post_Run_Callback {

    private static final String TAG = NetworkSchedulerService.class.getSimpleName();

    /**
     * Created once in onCreate with this service as its listener. It is registered in onStartJob
     * and unregistered in onStopJob, so connection reports only arrive while a job is running.
     */
    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Store of waiting documents. It is loaded when a connection is reported and used by every
     * callback to save the updated record.
     */
    private SDDBHandler handler;
    /**
     * Waiting documents from the latest connected report. Every task gets its index in this list
     * as its request ID, and every callback looks the record up by that index, so replacing the
     * list while tasks are still running changes which record a callback updates.
     */
    private List<Send_later> docList;
    /**
     * Holds the build-queries permission flag. Both preference fields are read only on a connected
     * report.
     */
    private SharedPreferences mPermissionsPreferences;
    private SharedPreferences mSettingsPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
        // The receiver gets this service as its callback target, which is how
        // onNetworkConnectionChanged is reached.
        mConnectivityReceiver = new ConnectivityReceiver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // If the process is killed, the system will not restart the service for this command. The
        // work is driven by the job instead.
        return START_NOT_STICKY;

    }


    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob" + mConnectivityReceiver);
        // Listens for the system connectivity broadcast. On each change, the receiver calls back
        // into onNetworkConnectionChanged.
        registerReceiver(mConnectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        // Returning true tells the JobScheduler that the job keeps running after this method
        // returns, so the receiver stays registered until the job is stopped.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob");
        // Pairs with the registration in onStartJob. The receiver must not be unregistered twice,
        // so the order of start and stop matters.
        unregisterReceiver(mConnectivityReceiver);
        // Returning true asks the JobScheduler to reschedule the job.
        return true;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            // TaskCheckLicense runs on the thread pool, so it runs in parallel with the document
            // sends, which use the serial executor.
            new TaskCheckLicense().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.getDeviceID(this),
                    null);
            Log.i(TAG, "connected");
            // The preferences and the store are fetched again on each connected report, before any
            // send, because the callbacks and replaceItemsInDocument depend on handler and
            // docList.
            mPermissionsPreferences = getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
            mSettingsPreferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
            handler = SDDBHandler.getInstance(this);
            // A null or empty result skips all sending.
            docList = handler.getWaitingDocuments();
            if (docList != null && !docList.isEmpty()) {
                // Both flags must be true to take the user-queries path. With either one missing
                // or false, each document is sent directly with its stored JSON.
                if (mPermissionsPreferences.getBoolean("enable_build_queries", false) && mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
                    prepareUserQueries();
                } else {
                    // The index i becomes the request ID. It is also the notification ID and the
                    // position the callback uses to find the record.
                    for (int i = 0; i < docList.size(); i++) {
                        sendDocument(docList.get(i), i);
                    }
                }
            }
        } else {
            Log.i(TAG, "not connected");
        }
    }

    /**
     * Handles the reply to a create-document request. Here the error code and message sit inside a
     * nested "Error" object, and on success the new DocumentNumber is stored on the record. A
     * reply that is not valid JSON, or lacks these keys, only prints the stack trace: the record
     * is not saved and no notification is shown.
     */
    @Override
    public void on_Create_Document_Finished(String response, int position) {
        try {
            JSONObject jo = new JSONObject(response);
            int Errorcode = jo.getJSONObject("Error").getInt("ErrorCode");
            String ErrorMessage = jo.getJSONObject("Error").getString("ErrorMessage");
            if (Errorcode != 0) {
                docList.get(position).error = ErrorMessage;
                docList.get(position).status = "failed";
                createTitleAndMessage(false, 1, docList.get(position).docType, 0, position);
            } else {
                int DocumentNumber = jo.getInt("DocumentNumber");
                docList.get(position).error = "";
                docList.get(position).status = "succeed";
                docList.get(position).docNum = DocumentNumber;
                createTitleAndMessage(true, 1, docList.get(position).docType, DocumentNumber, position);
            }
            // Formatting the time in one pattern and splitting it at the space gives the day part
            // ("dd/MM/yyyy") as createDate and the clock part, such as "14:07", as createTime.
            String pattern = "dd/MM/yyyy HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            String date = simpleDateFormat.format(new Date());
            docList.get(position).createDate = date.split(" ")[0];
            docList.get(position).createTime = date.split(" ")[1];
            // Persists status, error, number and timestamp. This is the only point where the
            // outcome reaches the store.
            handler.updateWaitingDocument(docList.get(position));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply to an update request. Unlike the create reply, ErrorCode and ErrorMessage
     * are read at the top level of the JSON, not from an "Error" object. The document number is
     * not read from the reply, so the number already on the record is used in the notification.
     */
    @Override
    public void on_Update_Document_Finished(String response, int position) {
        try {
            JSONObject jo = new JSONObject(response);
            int Errorcode = jo.getInt("ErrorCode");
            String ErrorMessage = jo.getString("ErrorMessage");
            if (Errorcode != 0) {
                docList.get(position).error = ErrorMessage;
                docList.get(position).status = "failed";
                createTitleAndMessage(false, 2, docList.get(position).docType, docList.get(position).docNum, position);
            } else {
                docList.get(position).error = "";
                docList.get(position).status = "succeed";
                createTitleAndMessage(true, 2, docList.get(position).docType, docList.get(position).docNum, position);
            }
            String pattern = "dd/MM/yyyy HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            String date = simpleDateFormat.format(new Date());
            docList.get(position).createDate = date.split(" ")[0];
            docList.get(position).createTime = date.split(" ")[1];
            handler.updateWaitingDocument(docList.get(position));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply to a draft-modify request. It reads the nested "Error" object like a
     * create reply, keeps the existing document number, and uses operation type 3 so the
     * notification text includes the draft marker.
     */
    @Override
    public void on_Doc_Draft_Modify_Finished(String response, int position) {
        try {
            JSONObject jo = new JSONObject(response);
            int Errorcode = jo.getJSONObject("Error").getInt("ErrorCode");
            String ErrorMessage = jo.getJSONObject("Error").getString("ErrorMessage");
            if (Errorcode != 0) {
                docList.get(position).error = ErrorMessage;
                docList.get(position).status = "failed";
                createTitleAndMessage(false, 3, docList.get(position).docType, docList.get(position).docNum, position);
            } else {
                docList.get(position).error = "";
                docList.get(position).status = "succeed";
                createTitleAndMessage(true, 3, docList.get(position).docType, docList.get(position).docNum, position);
            }
            String pattern = "dd/MM/yyyy HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            String date = simpleDateFormat.format(new Date());
            docList.get(position).createDate = date.split(" ")[0];
            docList.get(position).createTime = date.split(" ")[1];
            handler.updateWaitingDocument(docList.get(position));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply to a copy-to request. On success the server returns both the new
     * DocumentNumber and DocumentType. These overwrite the record's own values, and the
     * notification names the new type and number rather than the source document.
     */
    @Override
    public void on_Create_Document_CopyTo_Finished(String response, int position) {
        try {
            JSONObject jo = new JSONObject(response);
            int Errorcode = jo.getJSONObject("Error").getInt("ErrorCode");
            String ErrorMessage = jo.getJSONObject("Error").getString("ErrorMessage");
            if (Errorcode != 0) {
                docList.get(position).error = ErrorMessage;
                docList.get(position).status = "failed";
                createTitleAndMessage(false, 4, docList.get(position).docType, docList.get(position).docNum, position);
            } else {
                int DocumentNumber = jo.getInt("DocumentNumber");
                int DocumentType = jo.getInt("DocumentType");
                docList.get(position).error = "";
                docList.get(position).status = "succeed";
                docList.get(position).docNum = DocumentNumber;
                docList.get(position).docType = DocumentType;
                createTitleAndMessage(true, 4, DocumentType, DocumentNumber, position);
            }
            String pattern = "dd/MM/yyyy HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            String date = simpleDateFormat.format(new Date());
            docList.get(position).createDate = date.split(" ")[0];
            docList.get(position).createTime = date.split(" ")[1];
            handler.updateWaitingDocument(docList.get(position));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the notification text from the operation type, which follows the send-type numbering
     * (1 create, 2 update, 3 draft modify, 4 copy-to). For example, a successful operation 3
     * gives: document name, space, the draft marker, the number, then the "updated" suffix. On
     * failure, only operations 2 and 3 build a message; operations 1 and 4 set a title only.
     * requestID is passed through so each document keeps its own notification.
     */
    private void createTitleAndMessage(boolean isSuccess, int operationType, int documentType, int docNum, int requestID) {
        StringBuilder titleToShow = new StringBuilder();
        StringBuilder msgToShow = new StringBuilder();
        DocumentType documentTypList = DocumentType.getInstance();

        if (isSuccess) {
            msgToShow.append(documentTypList.getDocumentName(documentType))
                    .append(" ");
            // Only draft modifications get the extra word between the document name and its
            // number.
            if(operationType == 3) {
                msgToShow.append("טיוטא ");
            }
                    msgToShow.append(docNum);
            switch (operationType) {
                case 3:
                case 2:
                    titleToShow.append("התעודה עודכנה בהצלחה");
                    msgToShow.append(" עודכנה בהצלחה");
                    break;

                case 4:
                    titleToShow.append("התעודה הונפקה בהצלחה");
                    msgToShow.append(" הונפקה בהצלחה");
                    break;

                case 1:
                    titleToShow.append("התעודה הונפקה בהצלחה");
                    msgToShow.append(" הונפקה בהצלחה");
                    break;
            }
        } else {
            // The failure titles for operations 1 and 4 are the same text, and so are the titles
            // for 2 and 3.
            switch (operationType) {
                case 3:
                case 2:
                    titleToShow.append("עדכון התעודה נכשל");
                    msgToShow.append("עדכון ").append(documentTypList.getDocumentName(documentType)).append(" ").append(docNum).append(" נכשל");
                    break;

                case 4:
                    titleToShow.append("הנפקת התעודה נכשלה");
                    break;

                case 1:
                    titleToShow.append("הנפקת התעודה נכשלה");
                    break;
            }
        }
        // Tapping the notification opens the auto-send log screen.
        Intent launchIntent = new Intent(getApplicationContext(), LogAutoSendActivity.class);
        showNotification(this, titleToShow.toString(), msgToShow.toString(), launchIntent, requestID);
    }

    private void showNotification(Context context, String title, String message, Intent intent, int requestID) {

        // requestID is the request code, so documents at different positions get separate
        // PendingIntents. FLAG_ONE_SHOT lets each one be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,requestID, intent, PendingIntent.FLAG_ONE_SHOT);

        // The builder and the channel created below must use the same channel ID, or the
        // notification is not posted on Oreo and later.
        String CHANNEL_ID = "channel_name";
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context,CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_es_mipmap)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo a notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a second one, so this runs
            // safely for every notification.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // The position is also the notification ID. A later notification for the same index, such
        // as one from a later connection, replaces the earlier one instead of adding another.
        notificationManager.notify(requestID, notification.build());
        Log.d("showNotification", "showNotification: " + requestID);
    }

    /**
     * Chooses the task by doc.sendType: 1 create, 2 update, 3 draft modify, 4 copy-to. Any other
     * value sends nothing, and no callback runs. Every task gets this service as its callback and
     * the stored document JSON. The serial executor runs the sends one after another.
     */
    private void sendDocument(Send_later doc, int requestID) {
        switch (doc.sendType) {
            case 4:
                Task_Create_Document_CopyTo taskCreateDocumentCopyto = new Task_Create_Document_CopyTo(NetworkSchedulerService.this, requestID);
                taskCreateDocumentCopyto.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, doc.documentJson);
                break;
            case 1:
                Task_Create_Document task_create_document = new Task_Create_Document(NetworkSchedulerService.this, true, requestID);
                task_create_document.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, doc.documentJson);
                break;
            case 2:
                Task_Update_Document task_update_document = new Task_Update_Document(NetworkSchedulerService.this, requestID);
                task_update_document.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, doc.documentJson);
                break;

            case 3:
                Task_Doc_Draft_Modify task_doc_draft_modify = new Task_Doc_Draft_Modify(NetworkSchedulerService.this, requestID);
                task_doc_draft_modify.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, doc.documentJson);
                break;
        }

    }

    /**
     * For each waiting document, it parses the items and UDF lines from the stored JSON and builds
     * one UserQuery per item. It then starts a TaskGetAllItemsBuiltQueries for the document, whose
     * result rewrites and sends it. A JSONException on one document skips that document only.
     */
    private void prepareUserQueries() {
        for (int i = 0; i < docList.size(); i++) {
            try {
                ArrayList<UserQuery> UserQueriesList = new ArrayList<>();
                UserQuery object = null;
                ArrayList<Item> item_list = new ArrayList<>();

                // The stored JSON must contain "item_list", "udf_item_list" and a "Card" object
                // with "CardCode". If any is missing, a JSONException skips this document.
                JSONObject document_json = new JSONObject(docList.get(i).documentJson);
                JSONArray items_array1 = document_json.getJSONArray("item_list");
                for (int j = 0; j < items_array1.length(); j++) {
                    Item items = new Item();
                    // A parse failure returns from the whole method, not just this document.
                    if (!items.parceJSONForSendLater(items_array1.get(j).toString())) {
                        return;
                    }
                    items.setUdfObjects(new ArrayList<DocumentUDFLines>());
                    item_list.add(items);
                }

                // attach each UDF line to the item of its line number
                JSONArray items_udf_array2 = document_json.getJSONArray("udf_item_list");
                for (int j = 0; j < items_udf_array2.length(); j++) {
                    DocumentUDFLines items_udf = new DocumentUDFLines();
                    items_udf.parcelJSONObject(items_udf_array2.get(j).toString());
                    // The UDF line number is used directly as a zero-based index into the parsed
                    // items. For example, line number 2 attaches to the third item.
                    item_list.get(items_udf.getLineNum()).getUdfObjects().add(items_udf);
                }

                JSONObject card = document_json.getJSONObject("Card");
                String CardCode = card.getString("CardCode");
                int docType = docList.get(i).docType;

                // Queries keep the item order, which lets the replies be matched back to items by
                // index.
                for (int j = 0; j < item_list.size(); j++) {
                    object = createUserQuery(item_list.get(j), CardCode, docType);
                    UserQueriesList.add(object);
                }
                // The index i travels with the task, so replaceItemsInDocument and the send
                // callback find the same record.
                new TaskGetAllItemsBuiltQueries(this, UserQueriesList, i).execute();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the query for one item. The net price is the list price when the discount is 0.
     * Otherwise it is price / 100 * (100 - discount). For example, price "50" with discount 20
     * gives 50 / 100 * 80 = 40.0, stored as "40.0". The net price string is then parsed back to a
     * double for Price. Each of the item's UDF lines is copied field by field into the query's UDF
     * list.
     */
    private UserQuery createUserQuery(Item item, String CardCode, int docType) {
        if (item.getDiscountPrecent() == 0)
            item.setItemNetoPrice(item.getItemPrice());
        else
            item.setItemNetoPrice(String.valueOf(Double.parseDouble(item.getItemPrice()) / 100 * (100 - item.getDiscountPrecent())));
        UserQuery userQuery = new UserQuery();

        UserQuery UserQueryUserQueryObject = new UserQuery();
        // UserQueryObject is an inner class, so it needs an enclosing UserQuery instance to be
        // created. That instance is separate from the userQuery returned below.
        UserQueryObject UserQueryuserQueryObject = UserQueryUserQueryObject.new UserQueryObject();
        UserQueryuserQueryObject.CardCode = CardCode;
        UserQueryuserQueryObject.DocType = docType;

        UserQueryuserQueryObject.ItemCode = item.getItemCode();
        UserQueryuserQueryObject.Price = Double.parseDouble(item.getItemNetoPrice());
        UserQueryuserQueryObject.Quantity = Double.parseDouble(item.getQuantity());
        UserQueryuserQueryObject.DiscPresent = item.getDiscountPrecent();

        // The list is always set, even when empty, so the request body builder below always
        // includes UserQueryObject for queries made here.
        List<UserQueryObject.UDF_Item_List> UDF_item_list = new ArrayList<>();
        if (item.getUdfObjects() != null)
            for (int i = 0; i < item.getUdfObjects().size(); i++) {
                UserQueryObject.UDF_Item_List UDF_Item_ListTemp = new UserQuery().new UserQueryObject().new UDF_Item_List();
                UDF_Item_ListTemp.CategoryName = item.getUdfObjects().get(i).getCategoryName();
                UDF_Item_ListTemp.DefaultValue = item.getUdfObjects().get(i).getDefaultValue();
                UDF_Item_ListTemp.Description = item.getUdfObjects().get(i).getDescription();
                UDF_Item_ListTemp.FieldID = item.getUdfObjects().get(i).getFieldID();
                UDF_Item_ListTemp.Name = item.getUdfObjects().get(i).getName();
                UDF_Item_ListTemp.Table = item.getUdfObjects().get(i).getTable();
                UDF_Item_ListTemp.Type = item.getUdfObjects().get(i).getType();
                UDF_Item_ListTemp.LineNum = item.getUdfObjects().get(i).getLineNum();
                UDF_item_list.add(UDF_Item_ListTemp);
            }
        UserQueryuserQueryObject.UDF_Item_List = UDF_item_list;
        userQuery.UserQueryObject = UserQueryuserQueryObject;
        return userQuery;
    }

    /**
     * Sends each UserQuery of one document to the server in the background, one after another. It
     * returns the successful replies as a JSON array string, which onPostExecute hands to
     * replaceItemsInDocument with the document's position. The queries come from the constructor;
     * the varargs parameter of doInBackground is not used.
     */
    public class TaskGetAllItemsBuiltQueries extends AsyncTask<UserQuery, Integer, String> {
        private WeakReference<Context> mWeakReference;
        private String SERVER_URL;
        private String TOKEN;
        private ArrayList<UserQuery> mUserQueriesList;
        private int mPosition;

        public TaskGetAllItemsBuiltQueries(Context context, ArrayList<UserQuery> UserQueriesList, int position) {
            // A weak reference keeps the task from holding the service alive. If the context is
            // gone, the calls below get null.
            mWeakReference = new WeakReference<>(context);
            // The server URL and token are read once, on the thread that creates the task.
            SERVER_URL = AppUtils.getServerURL(context);
            TOKEN = AppUtils.getToken(context);
            mUserQueriesList = UserQueriesList;
            mPosition = position;
        }

        /**
         * Only replies whose "Error.ErrorCode" is 0 are kept. A "Fail" string or malformed JSON
         * fails to parse and is dropped. The list's toString joins the kept JSON object strings as
         * "[a, b]", which is valid JSON array text. With no successful reply it is "[]".
         */
        @Override
        protected String doInBackground(UserQuery... params) {
            String userQueryResponse;
            ArrayList<String> jObjectList = new ArrayList<>();
            for (int i = 0; i < mUserQueriesList.size(); i++) {
                userQueryResponse = getUserQueryResponse(mUserQueriesList.get(i));
                JSONObject jObject;
                // Starts as non-zero so a reply without a readable code counts as a failure.
                int errorCode = 1;
                try {
                    jObject = new JSONObject(userQueryResponse);
                    JSONObject errorObject = jObject.getJSONObject("Error");
                    errorCode = errorObject.getInt("ErrorCode");
                    if (errorCode == 0) {
                        jObjectList.add(userQueryResponse);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jObjectList.toString();
        }

        /**
         * POSTs one query to SERVER_URL + "UserQueries" and returns the whole reply body as a
         * single string, with the lines concatenated. It returns "Fail" if the certificate setup
         * fails, if the body cannot be built, on any IOException, or on any status other than 200.
         */
        private String getUserQueryResponse(UserQuery userQuery) {
            HttpsURLConnection connection;
            try {
                if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                    return "Fail";
                }
                connection = (HttpsURLConnection) new URL(SERVER_URL + "UserQueries").openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/json");
                connection.setRequestProperty("Accept", "application/json");
                // Both the connect and read timeouts are 240000 ms, four minutes each.
                connection.setConnectTimeout(240000);
                connection.setReadTimeout(240000);


                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("Token", TOKEN);
                    jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                    jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                    jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));
                    // UserQueryObject is added only when the query, its object and its UDF list
                    // are all non-null. Otherwise the body carries only the token, device ID, FCM
                    // token and location.
                    if (userQuery != null && userQuery.UserQueryObject != null && userQuery.UserQueryObject.UDF_Item_List != null) {
                        JSONObject items_json = new JSONObject();

                        items_json.put("CardCode", userQuery.UserQueryObject.CardCode);
                        items_json.put("DocType", userQuery.UserQueryObject.DocType);
                        items_json.put("ItemCode", userQuery.UserQueryObject.ItemCode);
                        items_json.put("Price", userQuery.UserQueryObject.Price);
                        items_json.put("Quantity", userQuery.UserQueryObject.Quantity);
                        items_json.put("DiscPresent", userQuery.UserQueryObject.DiscPresent);
                        jsonParam.put("UserQueryObject", items_json);
                        // The UDF list is serialized with Gson and parsed into a JSONArray. It is
                        // added after items_json is placed in jsonParam, which still works because
                        // jsonParam holds a reference to the same object.
                        JSONArray items_array = new JSONArray(new Gson().toJson(userQuery.UserQueryObject.UDF_Item_List));
                        items_json.put("UDF_Item_List", items_array);
                    }
                } catch (JSONException e) {
                    return "Fail";
                }
                OutputStream os = connection.getOutputStream();
                os.write(jsonParam.toString().getBytes());
                os.flush();
                // Any other status code falls through to the final "Fail".
                if (connection.getResponseCode() == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            connection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String output;
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                    connection.disconnect();
                    return sb.toString();
                }
            } catch (IOException e) {
                return "Fail";
            }
            return "Fail";
        }

        /**
         * Runs on the main thread after the background work, so the rewrite and the send of this
         * document start from there.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            replaceItemsInDocument(result, mPosition);
        }
    }

    /**
     * Parses the document's items again from its stored JSON, then applies the reply at index j to
     * the item at index j. It takes the net price, quantity, discount, list price (PriceBefDi) and
     * a line total of Quantity * Price. For example, 3 * 40.0 gives a line total of "120.0". The
     * item and UDF lists are replaced only when at least one reply has ErrorCode 0; otherwise the
     * document is sent with its original JSON. In every case that reaches the end without an
     * exception, the document is sent.
     */
    public void replaceItemsInDocument(String buildUserQueriesResult, int position) {
        try {
            JSONObject document_json1 = new JSONObject(docList.get(position).documentJson);
            JSONArray items_array1 = document_json1.getJSONArray("item_list");

            ArrayList<Item> item_list = new ArrayList<>();

            for (int j = 0; j < items_array1.length(); j++) {
                Item items = new Item();
                if (!items.parceJSONForSendLater(items_array1.get(j).toString())) {
                    return;
                }
                items.setUdfObjects(new ArrayList<DocumentUDFLines>());
                item_list.add(items);
            }
            // This is the array text built in doInBackground. "[]" means no reply passed, so the
            // loop below is skipped.
            JSONArray userQueryResponse = new JSONArray(buildUserQueriesResult);


            JSONArray item_array = new JSONArray();
            JSONArray udf_array = new JSONArray();

            for (int j = 0; j < userQueryResponse.length(); j++) {
                JSONObject jObject = (JSONObject) userQueryResponse.get(j);
                JSONObject errorObject = jObject.getJSONObject("Error");
                int errorCode = errorObject.getInt("ErrorCode");
                if (errorCode == 0) {

                    UserQuery temp_userquery1 = new Gson().fromJson(jObject.toString(), UserQuery.class);
                    // skip responses that carry no user query object
                    if (temp_userquery1 != null && temp_userquery1.UserQueryObject != null) {

                        item_list.get(j).setItemNetoPrice(String.valueOf(temp_userquery1.UserQueryObject.Price));
                        item_list.get(j).setQuantity(String.valueOf(temp_userquery1.UserQueryObject.Quantity));
                        item_list.get(j).setDiscountPrecent(temp_userquery1.UserQueryObject.DiscPresent);
                        item_list.get(j).setItemPrice(String.valueOf(temp_userquery1.UserQueryObject.PriceBefDi));
                        // The line total is computed here from the returned quantity and net
                        // price, not taken from the server.
                        item_list.get(j).setLineTotal(String.valueOf(temp_userquery1.UserQueryObject.Quantity * temp_userquery1.UserQueryObject.Price));
                        item_array.put(item_list.get(j).createRequestJSONObjectForSendLater());

                        if (temp_userquery1.UserQueryObject.UDF_Item_List != null) {
                            for (int k = 0; k < temp_userquery1.UserQueryObject.UDF_Item_List.size(); k++) {

                                DocumentUDFLines udf_item = new DocumentUDFLines();
                                UserQueryObject.UDF_Item_List udfItem = temp_userquery1.UserQueryObject.UDF_Item_List.get(k);

                                udf_item.setCategoryName(udfItem.CategoryName);

                                // A "db_Alpha" value that parses as a number is reformatted to one
                                // decimal place in the default locale. For example, "7" becomes
                                // "7.0", or "7,0" in a locale with a decimal comma. A non-numeric
                                // value is kept as it is.
                                if (udfItem.Type.equals("db_Alpha")) {
                                    try {
                                        float value = Float.parseFloat(udfItem.DefaultValue);
                                        udf_item.setDefaultValue(String.format(Locale.getDefault(), "%.1f", value));
                                    } catch (Exception e) {
                                        udf_item.setDefaultValue(udfItem.DefaultValue);
                                    }
                                } else {
                                    udf_item.setDefaultValue(udfItem.DefaultValue);
                                }
                                udf_item.setDescription(udfItem.Description);
                                udf_item.setFieldID(udfItem.FieldID);
                                udf_item.setName(udfItem.Name);
                                udf_item.setTable(udfItem.Table);
                                udf_item.setType(udfItem.Type);
                                udf_item.setLineNum(udfItem.LineNum);

                                udf_array.put(udf_item.createJSONObject());
                            }
                        }
                    }

                    // These replacements run again for each successful reply. Each time they put
                    // back the same growing arrays, so the final JSON holds every item and UDF
                    // line gathered across all successful replies.
                    document_json1.remove("item_list");
                    document_json1.remove("udf_item_list");
                    document_json1.put("item_list", item_array);
                    document_json1.put("udf_item_list", udf_array);
                }
            }
            // The rewritten JSON is stored on the in-memory record before sending, so the send
            // task uses the updated items. The store sees the change when the send callback saves
            // the record.
            docList.get(position).documentJson = document_json1.toString();
            sendDocument(docList.get(position),position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
