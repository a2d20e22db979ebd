/*
 * Lists the PDF files found in the app's pdf folder on external storage and lets the user open or
 * delete each one. onViewCreated builds a header with a close button, a loading EmptyView and a
 * RecyclerView backed by the inner PDFListAdapter. onViewStateRestored then fills mDataSet from
 * the saved state or by scanning the folder, and setAdapter refreshes the rows and toggles the
 * empty message. The adapter reads mDataSet directly, so every change to that list must be
 * followed by a notify call. Opening a file hands its name to the hosting PDFViewerActivity and
 * closes the dialog.
 */
package il.co.quatevo.pdf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.EmptyView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.PDFViewerActivity;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class DialogViewPDFList extends DialogFragment {

    private Context             mContext;
    private EmptyView           mEmptyView;
    private RecyclerView        mRecyclerView;
    /**
     * Bare file names without a directory, shared by the dialog and the inner adapter. It stays
     * null if the folder could not be listed.
     */
    private List<String>        mDataSet;

    public static DialogViewPDFList getInstance() {
        return new DialogViewPDFList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new LinearLayout(mContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeViews(view);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
        }
    }

    private void initializeViews(View view) {

        final LinearLayout mainLayout = (LinearLayout) view;
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout header = new LinearLayout(mContext);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setBackground(new ColorDrawable(Color.WHITE));
        header.setElevation(AppUtils.dp(mContext, 2));

        final Space space = new Space(mContext);
        space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        final TextView title = new TextView(mContext);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        title.setLines(1);
        title.setMaxLines(1);
        title.setSingleLine(true);
        // The header shows no title text, only the close button.
        title.setText("");

        final ImageView imgClose = new ImageButton(mContext);
        imgClose.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(mContext, 50), AppUtils.dp2px(mContext, 50)));
        imgClose.setImageResource(R.drawable.ic_close_black_24dp);

        header.addView(space);
        header.addView(title);
        header.addView(imgClose);

        final TypedValue rippleAttrV2 = new TypedValue();
        imgClose.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, rippleAttrV2, true);
        imgClose.setBackgroundResource(rippleAttrV2.resourceId);

        // When the close button is pressed...
        imgClose.setOnClickListener(view1 -> dismiss());

        mRecyclerView = new RecyclerView(new ContextThemeWrapper(mContext, R.style.ScrollbarRecyclerView));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(AppUtils.dp2px(mContext, 8), AppUtils.dp2px(mContext, 8)));
        mRecyclerView.setAdapter(new PDFListAdapter());

        mEmptyView = new EmptyView(mContext);
        mEmptyView.setImageResources(0);
        mEmptyView.setText(getString(R.string.global_loading));
        int padding = AppUtils.dp2px(mContext, 16);
        int paddingVertical = AppUtils.dp2px(mContext, 32);
        mEmptyView.setPadding(padding, paddingVertical, padding, paddingVertical);

        mainLayout.addView(header);
        mainLayout.addView(mEmptyView);
        mainLayout.addView(mRecyclerView);
    }

    /**
     * The argument decides only which message is shown. The adapter always reads mDataSet, so this
     * call just tells it to redraw.
     */
    private void setAdapter(List<String> dataSet) {
        ApplicationLoader.runOnUIThread(() -> {
            if (mRecyclerView != null && mRecyclerView.getAdapter() != null && dataSet != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }

            if (dataSet != null && dataSet.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setImageResources(R.drawable.ic_sticker_check_outline_24dp);
                mEmptyView.setText("אין תוכן להצגה");
                mEmptyView.startAnimation();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("mDataSet", (Serializable) mDataSet);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            mDataSet = (List<String>) savedInstanceState.getSerializable("mDataSet");
        }


        if (mDataSet != null) {
            setAdapter(mDataSet);
        } else {
            // Path to folders defined for the app
            final String path    = Environment.getExternalStorageDirectory() +
                    "/Android/data/il.co.quatevo/files/pdf";

            // listFiles returns null when the path is missing or not a directory, which leaves
            // mDataSet null and shows the no-content message.
            final File[] files = new File(path).listFiles();

            if (files != null) {
                final String[] names = new String[files.length];
                for (int i =0; i<files.length; i++) {
                    names[i] = new File(files[i].toString()).getName();
                }

                // Wrapped in a LinkedList because the list from Arrays.asList has a fixed size,
                // and the filter below removes entries.
                mDataSet = new LinkedList<>(Arrays.asList(names));

                // Keep only PDF files and names without an extension
                for (int i = 0; i < mDataSet.size(); i++) {
                    final String fileName = mDataSet.get(i);
                    // Drops names shorter than 3 characters, and names with a dot whose text after
                    // the last dot is not exactly "pdf" (case-sensitive). For example, "a.pdf" and
                    // "scan" are kept, while "ab", "notes.txt" and "report.PDF" are removed.
                    if (fileName.length() < 3 || (fileName.contains(".") && !fileName.substring(fileName.lastIndexOf(".") + 1).equals("pdf"))) {
                        mDataSet.remove(i);
                        // Steps back so the entry that shifted into index i is checked too.
                        i--;
                    }
                }
            }
        }

        // Runs on both paths. A restored list is not rescanned, so files added or removed
        // meanwhile do not show until the dialog is created anew.
        setAdapter(mDataSet);
    }

    public class PDFListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_pdf_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).fileName.setText(mDataSet.get(position));
        }

        @Override
        public int getItemCount() {
            // Returns 0 while mDataSet is null, so the adapter can be attached before the folder
            // is scanned.
            return mDataSet == null ? 0 : mDataSet.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView    fileName;
            Button      viewButton;
            Button      deleteButton;

            public ViewHolder(View view) {
                super(view);

                fileName = (TextView) view.findViewById(R.id.file_name);
                viewButton = (Button) view.findViewById(R.id.view_pdf_button);
                deleteButton = (Button) view.findViewById(R.id.delete_pdf_button);

                // Rebuilds the absolute path from the stored name and removes the row only when
                // File.delete returns true, so a failed delete leaves the list unchanged. Any
                // exception is only logged. Emptying the list this way never goes through
                // setAdapter, so the no-content message is shown here directly.
                deleteButton.setOnClickListener(v -> {
                    try {
                        final String fileName = mDataSet.get(getAdapterPosition());

                        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                "/Android/data/il.co.quatevo/files/pdf/" +
                                fileName;

                        final File file = new File(path);

                        if (file.delete()) {
                            mDataSet.remove(getAdapterPosition());
                            notifyItemRemoved(getAdapterPosition());

                            if (mDataSet.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mEmptyView.setImageResources(R.drawable.ic_sticker_check_outline_24dp);
                                mEmptyView.setText("אין תוכן להצגה");
                                mEmptyView.startAnimation();
                            }
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                });

                // The hosting activity must be a PDFViewerActivity, because mContext is cast to
                // it. It receives only the file name, not the full path.
                viewButton.setOnClickListener(v -> {
                    // Call PDFViewerActivity
                    ((PDFViewerActivity) mContext).setAdapter(mDataSet.get(getAdapterPosition()));
                    dismiss();
                });
            }
        }
    }
}
