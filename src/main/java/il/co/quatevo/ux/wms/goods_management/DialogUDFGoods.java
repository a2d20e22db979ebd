/*
 * Shows a list of DocumentUDF objects, passed as the "mDataSetUDF" argument, in a dialog whose
 * whole view is built in code: a white action bar with save, title and close above a RecyclerView
 * driven by UDFDocumentAdapter. onCreate unpacks the list, and onViewCreated builds the layout and
 * attaches the adapter. The list is written to the saved-state bundle and read back from it, so it
 * outlives recreation. Both buttons only dismiss the dialog.
 */
package il.co.quatevo.ux.wms.goods_management;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.UDFDocumentAdapter;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DialogUDFGoods extends DialogFragment {

    /**
     * Must be a Serializable ArrayList, because it is cast to ArrayList for the adapter and to
     * Serializable when saved.
     */
    private List<DocumentUDF> mDataSetUDF;
    private Context mContext;
    private RecyclerView mRecyclerView;

    public static DialogUDFGoods getInstance() {
        return new DialogUDFGoods();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();

        // Unpack arguments
        if (getArguments() != null) {
            // Unchecked cast. A missing key leaves the list null, and then no adapter is set.
            mDataSetUDF = (List<DocumentUDF>) getArguments().getSerializable("mDataSetUDF");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An empty LinearLayout is the root; initializeView casts the view back to LinearLayout
        // and fills it.
        return new LinearLayout(mContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize view
        initializeView(view);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        if (mDataSetUDF != null) {
            setUDFAdapter(mDataSetUDF);
        }
    }

    /*****************************************************************************************

     *  @param view view
     ****************************************************************************************/
    private void initializeView(@NonNull View view) {
        LinearLayout rootLayout = (LinearLayout) view;
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout actionBarLayout = new LinearLayout(mContext);
        actionBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        actionBarLayout.setBackground(new ColorDrawable(Color.WHITE));
        // The 2dp elevation sets the bar above the list.
        actionBarLayout.setElevation(AppUtils.dp(mContext, 2f));

        // Root layout >> Action bar >> save button
        ImageButton saveBtn = new ImageButton(mContext);
        saveBtn.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(mContext, 50), AppUtils.dp2px(mContext, 50)));
        saveBtn.setImageResource(R.drawable.ic_save_black_24dp);

        // Root layout >> Action bar >> title textview
        TextView titleTxtView = new TextView(mContext);
        // Weight 1 lets the title take the width left between the two 50dp buttons and centre its
        // text there.
        titleTxtView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        titleTxtView.setGravity(Gravity.CENTER);
        titleTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTxtView.setLines(1);
        titleTxtView.setMaxLines(1);
        titleTxtView.setText(getString(R.string.service_calls_activity_drawer_btn_udf));

        // Root layout >> Action bar >> close button
        ImageButton cancelBtn = new ImageButton(mContext);
        cancelBtn.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(mContext, 50), AppUtils.dp2px(mContext, 50)));
        cancelBtn.setImageResource(R.drawable.ic_close_black_24dp);

        // Added in this order, so save and close sit at opposite ends of the bar with the title
        // between them.
        actionBarLayout.addView(saveBtn);
        actionBarLayout.addView(titleTxtView);
        actionBarLayout.addView(cancelBtn);

        TypedValue resolvedAttr = new TypedValue();
        // Each button gets the theme's borderless selectable background for touch feedback,
        // resolved from the button's own context.
        saveBtn.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, resolvedAttr, true);
        saveBtn.setBackgroundResource(resolvedAttr.resourceId);

        TypedValue resolvedAttr2 = new TypedValue();
        cancelBtn.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, resolvedAttr2, true);
        cancelBtn.setBackgroundResource(resolvedAttr2.resourceId);

        // On cancel click
        cancelBtn.setOnClickListener(v -> dismiss());

        // On save click
        saveBtn.setOnClickListener(v -> save());

        // Root layout >> udf recycler view
        mRecyclerView = new RecyclerView(new ContextThemeWrapper(mContext, R.style.ScrollbarRecyclerView));
        // Fixed size tells RecyclerView that content changes do not alter the list's own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // The bar is added first so it stays above the list.
        rootLayout.addView(actionBarLayout);
        rootLayout.addView(mRecyclerView);

    }

    private void setUDFAdapter(List<DocumentUDF> documentUDFList) {
        // The cast requires an ArrayList; any other List type throws ClassCastException here.
        mRecyclerView.setAdapter(new UDFDocumentAdapter(getActivity(), (ArrayList<DocumentUDF>) documentUDFList, false));
    }

    private void save() {
        // Save only dismisses and copies nothing back, so it behaves like close.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
    }

    /*****************************************************************************************

     * @param outState out state
     ****************************************************************************************/
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saving the list lets onViewStateRestored rebuild the adapter after recreation.
        outState.putSerializable("mDataSetUDF",  (Serializable) mDataSetUDF);
        super.onSaveInstanceState(outState);
    }

    /*****************************************************************************************

     * @param savedInstanceState saved instance
     ****************************************************************************************/
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // A restored list replaces the argument list.
            mDataSetUDF = (List<DocumentUDF>) savedInstanceState.getSerializable("mDataSetUDF");

        }

        // This also runs on first display, after onViewCreated, so the adapter is set a second
        // time with the same list.
        if (mDataSetUDF != null) {
            setUDFAdapter(mDataSetUDF);
        }
    }



}
