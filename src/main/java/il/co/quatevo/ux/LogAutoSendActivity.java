/*
 * Lists the saved send-later documents from SDDBHandler and receives the results of the retries
 * the adapter starts. Each retry callback carries the list position of its document;
 * onResendFinished parses the reply, sets the document's status, error, number and a new
 * timestamp, writes it back, and rebuilds the list from the database. The list is built again on
 * every onResume, so the mDocuments list that positions refer to is replaced each time. Opening a
 * sent document ends in on_Get_HTML_Finished, which starts DocumentHTML.
 */
package il.co.quatevo.ux;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.LogAutoSendAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.Send_later;
import il.co.quatevo.old_lib.saved_documents.database.SDDBHandler;
import il.co.quatevo.old_lib.tasks.Task_Create_Document;
import il.co.quatevo.old_lib.tasks.Task_Create_Document_CopyTo;
import il.co.quatevo.old_lib.tasks.Task_Doc_Draft_Modify;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Update_Document;
import il.co.quatevo.ux.sales.DocumentHTML;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log of the documents saved to be sent later (the Send_later table): each with its status. The
 * adapter opens a sent document or retries a failed one; the retry results come back here, are
 * stored, and the list is shown again.
 */
public class LogAutoSendActivity extends BaseActivity implements Task_Create_Document.Post_Run_Callback,
        Task_Update_Document.Post_Run_Callback, Task_Doc_Draft_Modify.Post_Run_Callback,
        Task_Create_Document_CopyTo.Post_Run_Callback, Task_Get_Document_HTML.Post_Run_Callback {

    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    /**
     * The list the adapter was built from; retry positions index into it, and setAdapter replaces
     * it.
     */
    private List<Send_later> mDocuments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_auto_send_activity);
        setTitle(R.string.DRAWER_ITEM_Log_auto_send);
        Constants.initializeDrawer(this);

        mRecyclerView = findViewById(R.id.log_auto_send_recycler_view);
        mEmptyView = findViewById(R.id.log_auto_send_empty);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume shows changes made on other screens, such as by DocumentHTML, when
        // the user comes back.
        setAdapter();
    }

    private void setAdapter() {
        mDocuments = SDDBHandler.getInstance(getApplicationContext()).getAllSendLaterDocuments();
        mRecyclerView.setAdapter(new LogAutoSendAdapter(this, mDocuments));
        // The empty text is shown only when the table has no rows.
        mEmptyView.setVisibility(mDocuments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the result of a retry on the document at this position and shows the list again.
     * Create, draft-modify and copy-to replies hold the error under "Error"; update replies hold it
     * at the top level.
     */
    private void onResendFinished(String response, int position, boolean errorAtTop) {
        // A position outside the current list is ignored; this can happen when the list has been
        // rebuilt since the retry was started.
        if (mDocuments == null || position < 0 || position >= mDocuments.size()) return;
        Send_later document = mDocuments.get(position);
        try {
            JSONObject jo = new JSONObject(response);
            JSONObject error = errorAtTop ? jo : jo.getJSONObject("Error");
            // A missing ErrorCode, or a missing "Error" object when errorAtTop is false, throws
            // JSONException and ends in the failed branch below.
            if (error.getInt("ErrorCode") != 0) {
                document.error = error.getString("ErrorMessage");
                document.status = "failed";
            } else {
                document.error = "";
                document.status = "succeed";
                // DocumentNumber is read only from the top level of the reply and only when
                // present; otherwise the old number stays.
                if (jo.has("DocumentNumber")) {
                    document.docNum = jo.getInt("DocumentNumber");
                }
            }
        } catch (JSONException e) {
            // A reply that is not JSON, such as a plain failure text, is kept as the error itself.
            document.error = response;
            document.status = "failed";
        }
        // The "dd/MM/yyyy HH:mm" text has exactly one space, so splitting it gives the date part
        // at index 0 and the time part at index 1.
        String[] date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date()).split(" ");
        document.createDate = date[0];
        document.createTime = date[1];
        // The document is written back before setAdapter reads the table again, so the new status
        // appears in the rebuilt list.
        SDDBHandler.getInstance(getApplicationContext()).updateWaitingDocument(document);
        setAdapter();
    }

    @Override
    public void on_Create_Document_Finished(String result, int position) {
        onResendFinished(result, position, false);
    }

    @Override
    public void on_Update_Document_Finished(String result, int position) {
        // Only update replies carry the error at the top level of the JSON.
        onResendFinished(result, position, true);
    }

    @Override
    public void on_Doc_Draft_Modify_Finished(String result, int position) {
        onResendFinished(result, position, false);
    }

    @Override
    public void on_Create_Document_CopyTo_Finished(String result, int position) {
        onResendFinished(result, position, false);
    }

    @Override
    public void on_Get_HTML_Finished(String path, String document_type, String document_number, String cardCode,
                                     String Docstatus, boolean isTargetDraft, boolean isDraft) {
        SharedPreferences docPref = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        // The file path goes through the "CurrentDoc" preferences under "document_url", not
        // through the intent.
        docPref.edit().putString("document_url", path).apply();
        Intent intent = new Intent(this, DocumentHTML.class);
        intent.putExtra("document_number", document_number);
        intent.putExtra("document_status", Docstatus);
        // The type goes in as an Integer extra, so document_type must be decimal text; anything
        // else throws NumberFormatException here.
        intent.putExtra("document_type", Integer.valueOf(document_type));
        intent.putExtra("isTargetDraft", isTargetDraft);
        intent.putExtra("is_draft", isDraft);
        intent.putExtra("print_action", 1);
        // The card code extra is added only when there is one.
        if (cardCode != null) {
            intent.putExtra("document_html_card_code", cardCode);
        }
        startActivity(intent);
    }
}
