/*
 * Shows a dialog listing item UDF entries fetched by a network task, lets the user tick some, and
 * stores the ticked names in a private file that the static readFromFile reads back. onViewCreated
 * builds the whole view in code: a header, a loading EmptyView and a RecyclerView holding an empty
 * ItemUDFListAdapter. onViewStateRestored, which runs after it, either reuses a saved list or
 * starts the fetch. Every list then goes through setAdapter on the UI thread, which marks each
 * entry whose name is in the file, so earlier choices reappear ticked. Saving writes one name per
 * line and closes the dialog.
 */
package il.co.quatevo.pdf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.EmptyView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.ItemUDFListAdapter;
import il.co.quatevo.old_lib.objects.UDFList;
import il.co.quatevo.old_lib.objects.UDFObject;
import il.co.quatevo.old_lib.tasks.udf.TaskGetItemUDF;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DialogUDFPDF extends DialogFragment {

    /**
     * Set in onCreate and used by every view builder, so the views must not be built before
     * onCreate has run.
     */
    private Context             mContext;
    private SharedPreferences   mSettingsPreferences;
    private EmptyView           mEmptyView;
    private RecyclerView        mRecyclerView;
    private TaskGetItemUDF      mTaskGetItemsUDF;
    /**
     * Last list fetched from the task. It is kept in the saved state so a recreated dialog can
     * skip the network call.
     */
    private List<UDFObject>     mDataSet;
    /**
     * Names read from the config file. It is cleared and refilled on each setAdapter call, so
     * lookups reflect the file as it is at that moment.
     */
    private HashSet<String>     mHashSet = new HashSet<>();

    public static DialogUDFPDF getInstance() {
        return new DialogUDFPDF();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A bare container; initializeViews casts it back to LinearLayout and adds all children to
        // it.
        return new LinearLayout(mContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preferences for the app
        mSettingsPreferences = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        initializeViews(view);

        // Hides the soft keyboard when the dialog opens.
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

        final ImageView imgSave = new ImageButton(mContext);
        imgSave.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(mContext, 50), AppUtils.dp2px(mContext, 50)));

        imgSave.setImageResource(R.drawable.ic_save_black_24dp);

        final TextView title = new TextView(mContext);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        title.setLines(1);
        title.setMaxLines(1);
        title.setSingleLine(true);
        title.setText(getString(R.string.service_calls_activity_drawer_btn_udf));

        final ImageView imgClose = new ImageButton(mContext);
        imgClose.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(mContext, 50), AppUtils.dp2px(mContext, 50)));
        imgClose.setImageResource(R.drawable.ic_close_black_24dp);

        header.addView(imgSave);
        header.addView(title);
        header.addView(imgClose);

        final TypedValue rippleAttrV = new TypedValue();
        imgSave.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, rippleAttrV, true);
        imgSave.setBackgroundResource(rippleAttrV.resourceId);

        final TypedValue rippleAttrV2 = new TypedValue();
        imgClose.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, rippleAttrV2, true);
        imgClose.setBackgroundResource(rippleAttrV2.resourceId);

        // When the close button is pressed...
        imgClose.setOnClickListener(view1 -> dismiss());

        // When the save button is pressed...
        imgSave.setOnClickListener(view12 -> save());

        // The themed wrapper applies the ScrollbarRecyclerView style to a RecyclerView built in
        // code instead of inflated.
        mRecyclerView = new RecyclerView(new ContextThemeWrapper(mContext, R.style.ScrollbarRecyclerView));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts empty until data arrives. save and setAdapter both cast the adapter to
        // ItemUDFListAdapter, so it must stay that type.
        mRecyclerView.setAdapter(new ItemUDFListAdapter(new ArrayList<>()));

        mEmptyView = new EmptyView(mContext);
        mEmptyView.setImageResources(0);
        mEmptyView.setText(getString(R.string.global_loading));
        int padding = AppUtils.dp2px(mContext, 16);
        int paddingVertical = AppUtils.dp2px(mContext, 32);
        mEmptyView.setPadding(padding, paddingVertical, padding, paddingVertical);

        mainLayout.addView(header);
        // The EmptyView sits above the list and shows loading text until setAdapter either hides
        // it or switches it to a message.
        mainLayout.addView(mEmptyView);
        mainLayout.addView(mRecyclerView);
    }

    /**
     * Collects the names of ticked entries from the adapter's current list, one per line. For
     * example, with A and C ticked out of [A, B, C] it writes "A\nC\n". MODE_PRIVATE replaces the
     * file, so saving with nothing ticked leaves it empty. A write failure is only logged, and the
     * dialog closes in every case.
     */
    void save() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            final List<UDFObject> list = ((ItemUDFListAdapter) mRecyclerView.getAdapter()).getDataSet();
            if (list != null) {
                final StringBuilder stringBuilder = new StringBuilder();

                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelected()) {
                        stringBuilder.append(String.format("%s\n", list.get(i).getName()));
                    }
                }

                try {
                    final OutputStreamWriter configStreamWriter = new OutputStreamWriter(mContext.openFileOutput("pdf_udf_config.txt", Context.MODE_PRIVATE));
                    configStreamWriter.write(stringBuilder.toString());
                    configStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        dismiss();
    }

    /**
     * Returns one entry per line, with the line breaks dropped by readLine, so "A\nC\n" reads back
     * as [A, C]. If the file has never been saved, the list is empty, and on a read error it holds
     * the lines read so far.
     */
    public static List<String> readFromFile(Context context) {
        List<String> stringList = new ArrayList<>();

        try {
            final InputStream inputStream = context.openFileInput("pdf_udf_config.txt");

            if ( inputStream != null ) {
                final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                final BufferedReader bufferedReader = new BufferedReader(inputStreamReader );

                String receiveString;

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringList.add(receiveString);
                }

                inputStream.close();

                return stringList;
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException ignored) {

        }

        return stringList;
    }

    // Get list of UDF properties for the items
    void getUDFList() {
        if (AppUtils.isDeviceOnline(mContext)) {
            mTaskGetItemsUDF = new TaskGetItemUDF(mContext, response -> {
                try {
                    final UDFList udfList = new UDFList();
                    if (udfList.parcelJSONObject(response)) {
                        mDataSet = udfList.getList();
                        setAdapter(mDataSet);
                    } else {
                        setAdapter(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setAdapter(null);
                }
            });

            // The task is kept in a field so onDismiss can cancel it. The thread pool executor
            // lets it run alongside other AsyncTasks instead of waiting in the serial queue.
            mTaskGetItemsUDF.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setImageResources(R.drawable.ic_info_outline_black_24dp);
            mEmptyView.setText(getString(R.string.sales_no_internet_connection_snack_bar));
            mEmptyView.startAnimation();
        }
    }

    /**
     * Posts its work to the UI thread because it is called from the task callback as well as from
     * lifecycle code.
     */
    private void setAdapter(List<UDFObject> dataSet) {
        ApplicationLoader.runOnUIThread(() -> {
            // A null list skips the adapter update but still reaches the empty-message branch
            // below.
            if (mRecyclerView != null && mRecyclerView.getAdapter() != null && dataSet != null) {

                mHashSet.clear();
                mHashSet.addAll(readFromFile(mContext));

                // Every entry's flag is overwritten from the file, including stale flags in a
                // restored list. For example, if the file holds "Color" and the list is [Color,
                // Size], Color becomes selected and Size does not.
                for (int i = 0; i < dataSet.size(); i++) {
                    dataSet.get(i).setSelected(
                            mHashSet.contains(dataSet.get(i).getName())
                    );
                }

                final ItemUDFListAdapter adapter = (ItemUDFListAdapter) mRecyclerView.getAdapter();
                adapter.setDataSet(dataSet);

                // The layout animation is rescheduled each time so the new rows animate in from
                // the bottom.
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mRecyclerView.getContext(), R.anim.layout_animation_from_bottom);
                mRecyclerView.setLayoutAnimation(controller);
                mRecyclerView.scheduleLayoutAnimation();
            }

            // Both an empty list and null show the no-content message.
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

        // Cancels only a task that is still running, so a finished task is left alone.
        if (mTaskGetItemsUDF != null && mTaskGetItemsUDF.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskGetItemsUDF.cancel(true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // If the fetch has not finished yet, null is stored, and onViewStateRestored fetches
        // again.
        outState.putSerializable("mDataSet", (Serializable) mDataSet);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            mDataSet = (List<UDFObject>) savedInstanceState.getSerializable("mDataSet");
        }

        // A restored list still passes through setAdapter, so its ticks are recomputed from the
        // file.
        if (mDataSet != null) {
            setAdapter(mDataSet);
        } else {
            getUDFList();
        }
    }
}
