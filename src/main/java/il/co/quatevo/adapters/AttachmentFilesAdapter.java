/*
 * Lists file attachments as rows, each with an icon chosen by file extension and a label of date,
 * name and extension. The holder builds the row in code inside the bare LinearLayout that
 * onCreateViewHolder supplies. Tapping a row starts TaskGetAttachedFile on the AsyncTask thread
 * pool, passing the attachment's entry, line, name and extension. getItemViewType returns
 * CONTENT_VIEW for every position.
 */
package il.co.quatevo.adapters;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.FileAttachment;
import il.co.quatevo.old_lib.tasks.TaskGetAttachedFile;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;

public class AttachmentFilesAdapter extends RecyclerView.Adapter<AttachmentFilesAdapter.ViewHolder> {

    public static final int SECTION_VIEW = 0;
    public static final int CONTENT_VIEW = 1;
    private ArrayList<FileAttachment> mDataSet;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        ImageView fileImage;

        public ViewHolder(View v) {
            super(v);
            // The cast holds because onCreateViewHolder always passes a LinearLayout.
            LinearLayout linearLayout = (LinearLayout) v;
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TypedValue value = new TypedValue();
            v.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            linearLayout.setBackgroundResource(value.resourceId);

            TextView tv = new TextView(v.getContext());
            tv.setTextColor(Color.BLACK);
            // This is the older two-argument setTextAppearance, which takes a Context and a style
            // resource.
            tv.setTextAppearance(v.getContext(), android.R.style.TextAppearance_Medium);
            tv.setGravity((Gravity.START | Gravity.CENTER_VERTICAL));
            tv.setMaxLines(2);
            // A long label is cut at two lines and ends with an ellipsis.
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // The text is added after the icon, so its MATCH_PARENT width fills the space to the
            // right of the icon.
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.fileName = tv;

            ImageView imageView = new ImageView(v.getContext());
            // CENTER draws the icon at its own size without scaling, with 16dp of padding around
            // it.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            int _16dp = AppUtils.dp2px(v.getContext(), 16);
            imageView.setPadding(_16dp, _16dp, _16dp, _16dp);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.fileImage = imageView;


            // The icon is added first, so it sits at the start of the row and the label follows
            // it.
            linearLayout.addView(imageView);
            linearLayout.addView(tv);

            v.setOnClickListener(view -> {

                // The attachment is read at tap time from the current adapter position.
                FileAttachment fileAttachment = mDataSet.get(getAdapterPosition());

                // The task receives five strings in a fixed order: the literal "token", the entry,
                // the line, the name and the extension. THREAD_POOL_EXECUTOR lets several
                // downloads run in parallel instead of queuing on the serial default executor.
                new TaskGetAttachedFile(view.getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"token",
                                String.valueOf(fileAttachment.getAbsEntry()),
                                String.valueOf(fileAttachment.getLine()),
                                fileAttachment.getFileName(),
                                fileAttachment.getFileExt()});

            });

        }

    }

    public AttachmentFilesAdapter(ArrayList<FileAttachment> dataSet) {
        this.mDataSet = dataSet;
    }

    @NonNull
    @Override
    public AttachmentFilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentFilesAdapter.ViewHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentFilesAdapter.ViewHolder holder, int position) {

        FileAttachment fileAttachment = mDataSet.get(position);
        // For date D, name "report" and extension "pdf", the label reads "D report.pdf".
        String fileName = String.format("%s %s.%s", fileAttachment.getDate(), fileAttachment.getFileName(), fileAttachment.getFileExt());
        holder.fileName.setText(fileName);
        // The extension is mapped to a drawable resource id, which setImageResource displays.
        holder.fileImage.setImageResource(Constants.getImageByFileExt(fileAttachment.getFileExt()));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports CONTENT_VIEW, so all rows share one holder layout.
        return CONTENT_VIEW;
    }
}
