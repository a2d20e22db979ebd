/*
 * Shows a log of documents queued for automatic sending, one row per Send_later record. Each row
 * gives document type, partner name taken from the stored document JSON, send and create times,
 * document number and a status icon. Tapping a row that succeeded fetches the document's HTML;
 * tapping a failed row opens a dialog whose retry button runs, through tryAgain, the task that
 * matches the record's sendType. Rows with any other status do nothing on tap.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.Send_later;
import il.co.quatevo.old_lib.tasks.Task_Create_Document;
import il.co.quatevo.old_lib.tasks.Task_Create_Document_CopyTo;
import il.co.quatevo.old_lib.tasks.Task_Doc_Draft_Modify;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Update_Document;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogAutoSendAdapter extends RecyclerView.Adapter<LogAutoSendAdapter.LogAutoSendView> {

    private Activity mActivity;
    private List<Send_later> mDataSet;
    /**
     * Shared instance that maps document type codes to the names shown in rows and dialog titles.
     */
    DocumentType documentType = DocumentType.getInstance();

    public LogAutoSendAdapter(Activity activity, List<Send_later> myDataSet){
        mActivity = activity;
        mDataSet = myDataSet;
    }

    /**
     * Holds the views of one log row; all of them are looked up once here and filled in by
     * onBindViewHolder.
     */
    public class LogAutoSendView extends RecyclerView.ViewHolder{
        TextView tvDocType;
        TextView tvBp;
        TextView tvCreateTime;
        TextView tvUpdateTime;
        TextView tvDocNum;
        ImageView ivStatus;

        public LogAutoSendView(View itemView){
            super(itemView);
            tvDocType = itemView.findViewById(R.id.doc_type);
            tvBp = itemView.findViewById(R.id.bp);
            tvCreateTime = itemView.findViewById(R.id.create_time);
            tvUpdateTime = itemView.findViewById(R.id.update_time);
            tvDocNum = itemView.findViewById(R.id.doc_number);
            ivStatus = itemView.findViewById(R.id.status_image);

        }
    }

    @Override
    public LogAutoSendView onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating from the stored Activity rather than the parent's context, with attachToRoot
        // false as RecyclerView needs.
        View v = LayoutInflater.from(mActivity)
                .inflate(R.layout.list_log_auto_send, viewGroup, false);

        return new LogAutoSendView(v);
    }

    @Override
    public void onBindViewHolder(LogAutoSendView logAutoSendView, int i) {

        // The record is captured by the click listener below, so each tap acts on the record bound
        // at that moment.
        Send_later item = mDataSet.get(i);
        String bp = "";
        // documentJson must contain a "Card" object with "CardName". If parsing fails, the error
        // is only printed and bp stays empty, so tvBp is cleared.
        try {
            JSONObject jsonBp = new JSONObject(item.documentJson);
            JSONObject jsonCard = jsonBp.getJSONObject("Card");
            bp = jsonCard.getString("CardName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logAutoSendView.tvBp.setText(bp);

        logAutoSendView.tvDocType.setText(documentType.getDocumentName(item.docType));
        // A docNum of 0 means no number, and a null createDate means no update time. In both cases
        // the view is cleared.
        if(item.docNum != 0)
            logAutoSendView.tvDocNum.setText(String.valueOf(item.docNum));
        else
            logAutoSendView.tvDocNum.setText("");
        // Send date and time are joined with one space and shown as the create time, even when
        // either part is null.
        logAutoSendView.tvCreateTime.setText(item.sendDate + " " + item.sendTime);
        if (item.createDate != null)
            logAutoSendView.tvUpdateTime.setText(item.createDate + " " + item.createTime);
        else
            logAutoSendView.tvUpdateTime.setText("");

        // Only the three statuses shown here set an icon; for any other status the image view
        // keeps whatever it last showed.
        if(item.status.equals("succeed")){
            logAutoSendView.ivStatus.setImageDrawable(mActivity.getDrawable(R.drawable.ic_checked));
        }else if(item.status.equals("waiting")){
            logAutoSendView.ivStatus.setImageDrawable(mActivity.getDrawable(R.drawable.ic_pending));

        }else if (item.status.equals("failed")){
            logAutoSendView.ivStatus.setImageDrawable(mActivity.getDrawable(R.drawable.ic_error));

        }
        // A copy is needed because bp is reassigned inside the try block, and the lambda can only
        // capture an effectively final variable.
        String finalBp = bp;

        // Replacing the listener on every bind keeps a recycled row from acting on its previous
        // record.
        logAutoSendView.itemView.setOnClickListener(v -> {
            if (item.status.equals("succeed")){
                new Task_Get_Document_HTML(mActivity, String.valueOf(item.docType),
                        String.valueOf(item.docNum)).execute("the_token", String.valueOf(item.docNum),
                        String.valueOf(item.docType));

            }else if (item.status.equals("failed")){
                // The title is built in the order prefix, document name, optional number, the
                // preposition, partner name, then a suffix; both prefix and suffix depend on
                // sendType.
                StringBuffer title = new StringBuffer();
                // send types: 1 create, 2 update, 3 draft modify, 4 create copy-to
                switch (item.sendType){
                    case 1:
                        title.append("הנפקת ");
                        break;
                    case 2:
                        title.append("עדכון ");
                        break;
                    case 3:
                        title.append("עדכון ");
                        break;
                    case 4:
                        title.append("הנפקת ");
                        break;
                }
                title.append(documentType.getDocumentName(item.docType));

               // Only update and draft-modify refer to an existing document, so only they append
               // the number.
               if (item.sendType == 2 || item.sendType == 3)
                   title.append(" " + item.docNum) ;

                title.append(" ל");
                title.append(finalBp);

                switch (item.sendType){
                    case 1:
                        title.append(" נכשלה");
                        break;
                    case 2:
                        title.append(" נכשל");
                        break;
                    case 3:
                        title.append(" נכשל");
                        break;
                    case 4:
                        title.append(" נכשלה");
                        break;
                }

                // The message shows the stored error text, and cancel simply closes the dialog.
                new AlertDialog.Builder(mActivity)

                        .setTitle(title.toString())
                        .setMessage("Error: " + item.error)
                        .setPositiveButton("נסה שנית", (dialog, which) -> {
                              tryAgain(item, i);
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();

            }
        });
    }

    /**
     * positionInDb is the adapter position i captured at bind time, passed on as is to the chosen
     * task.
     */
    private void tryAgain(Send_later item, int positionInDb) {
        switch (item.sendType){
            case 1:

                // SERIAL_EXECUTOR runs retries one at a time in the order they are started; a
                // sendType outside 1 to 4 starts no task.
                new Task_Create_Document(mActivity, true, positionInDb).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, item.documentJson);

                break;

            case 2:

                new Task_Update_Document(mActivity, positionInDb).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, item.documentJson);
                break;

            case 3:
                new Task_Doc_Draft_Modify(mActivity, positionInDb).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, item.documentJson);
                break;

            case 4:
                new Task_Create_Document_CopyTo(mActivity, positionInDb).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, item.documentJson);
                break;
        }
    }


    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One constant type, so every holder can be reused for any row.
        return 1;
    }
}
