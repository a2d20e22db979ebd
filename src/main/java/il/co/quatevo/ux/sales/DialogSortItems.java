/*
 * Shows a dialog that lists the ways an item list can be sorted and reports the row the user taps.
 * The constructor reads the current sort id from the "CurrentDoc" preferences and builds the
 * option list. onCreate then builds a header and a RecyclerView whose adapter draws one row per
 * option and highlights the row whose id matches the stored one. Tapping a row passes that
 * option's Type to the Callback and closes the dialog. The most-purchased row also has a gear icon
 * that opens a month picker, which writes its value straight to the "settings_preferences" file.
 */
package il.co.quatevo.ux.sales;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DialogSortItems extends AlertDialog {

    /**
     * Options in display order; adapter positions index into this list, so the order here is the
     * order on screen.
     */
    private List<Sort> mDataSet;
    private Context mContext;
    private Callback mListener;
    /**
     * Holds the most-purchased month setting, which the picker reads when it is built and writes
     * on every change.
     */
    private SharedPreferences mSettingsPreferences;
    private SharedPreferences mCurrentDocumentPreferences;
    /**
     * Stored sort id, compared with Sort.Type.id rather than with list position. NO_SORT has id 8
     * but sits at position 0, so positions and ids do not line up.
     */
    private int mSortType;

    /**
     * Pairs a display label with its sort Type. The constructor is private, so only the dialog
     * creates entries. The adapter reads the private fields directly, which Java allows for nested
     * classes.
     */
    public static class Sort {

        private Sort(String sortName, DialogSortItems.Sort.Type sortCode) {
            this.sortName = sortName;
            this.sortCode = sortCode;
        }

        /**
         * Each constant carries an explicit id because that int is what gets saved to and read
         * from preferences.
         */
        public enum Type {
            NAME(0), ITEM_CODE(1), BARCODE(2), INVENTORY(3), ITEM_PRICE_HIGH_TO_LOW(4),
            ITEM_PRICE_LOW_TO_HIGH(5), ITEM_GROUP(6), MOST_PURCHASED(7), NO_SORT(8);
            public final int id;
            Type(int id) {
                this.id = id;
            }
        }

        private String sortName;
        private DialogSortItems.Sort.Type sortCode;
    }

    public interface Callback {
        void onClick(Sort.Type sortType);
    }

    public DialogSortItems(Context context, Callback listener) {
        super(context);
        mContext = context;
        mListener = listener;

        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mCurrentDocumentPreferences = context.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        // Falls back to NAME's id (0) when no sort has been saved yet, so on first use the name
        // row is highlighted.
        mSortType = mCurrentDocumentPreferences.getInt("sort_preferences", Sort.Type.NAME.id);

        mDataSet = new ArrayList<>();
        // NO_SORT is listed first even though its id is the highest.
        mDataSet.add(new Sort(mContext.getString(R.string.dialog_no_sort), Sort.Type.NO_SORT));
        mDataSet.add(new Sort(mContext.getString(R.string.dialog_sort_by_name), Sort.Type.NAME));
        mDataSet.add(new Sort(mContext.getString(R.string.dialog_sort_by_item_code), Sort.Type.ITEM_CODE));
        mDataSet.add(new Sort(mContext.getString(R.string.dialog_sort_by_barcode), Sort.Type.BARCODE));
        mDataSet.add(new Sort(mContext.getString(R.string.dialog_sort_by_inventory), Sort.Type.INVENTORY));
        mDataSet.add(new Sort(mContext.getString(R.string.dialog_sort_by_price_from_top_to_bottom), Sort.Type.ITEM_PRICE_HIGH_TO_LOW));
        mDataSet.add(new Sort(mContext.getString(R.string.dialog_sort_by_price_from_bottom_to_top), Sort.Type.ITEM_PRICE_LOW_TO_HIGH));
        mDataSet.add(new Sort(mContext.getString(R.string.dialog_sort_by_group), Sort.Type.ITEM_GROUP));
        // The most-purchased option is added only when the dialog belongs to a Sales screen. The
        // list then has nine entries instead of eight.
        if (mContext instanceof Sales) mDataSet.add(new Sort(mContext.getString(R.string.dialog_sort_by_most_purchased), Sort.Type.MOST_PURCHASED));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view is set before super.onCreate, which installs the dialog content. A view set
        // after that point would not be shown.
        setView(createViews());
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // Calling super last lets the view and the soft-input mode take effect when the dialog
        // builds its content.
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the whole dialog body: a white, slightly raised header row above the option list. It
     * also wires the close button to dismiss the dialog.
     */
    private LinearLayout createViews() {
        final LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //head layout
        final LinearLayout line1_1 = new LinearLayout(mContext);
        line1_1.setOrientation(LinearLayout.HORIZONTAL);
        line1_1.setElevation(AppUtils.dp(mContext, 2));
        line1_1.setBackgroundColor(Color.WHITE);
        line1_1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //close circle button
        final ImageButton close = new ImageButton(mContext);
        close.setScaleType(ImageView.ScaleType.CENTER);
        close.setBackground(new ColorDrawable(Color.TRANSPARENT));
        close.setImageResource(R.drawable.ic_close_black_24dp);
        close.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        // 50dp square touch target, converted to pixels for the layout params.
        close.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(mContext, 50), AppUtils.dp2px(mContext, 50)));

        //title
        final TextView title = new TextView(mContext);
        title.setText(mContext.getString(R.string.common_sort_by));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        title.setLines(1);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        // Weight 1 makes the title take all the width left over by the two 50dp buttons, so it
        // stays centred between them.
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        //image button
        final ImageButton image = new ImageButton(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setBackground(new ColorDrawable(Color.TRANSPARENT));
        close.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        image.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(mContext, 50), AppUtils.dp2px(mContext, 50)));

        //Ripple
        TypedValue outValue_1 = new TypedValue();
        // Resolves the theme's borderless ripple. setBackgroundResource then replaces the
        // transparent ColorDrawable set above, so the close button shows touch feedback.
        close.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue_1, true);
        close.setBackgroundResource(outValue_1.resourceId);

        //add to head
        line1_1.addView(image);
        line1_1.addView(title);
        line1_1.addView(close);

        // recycler view
        Context rvContext = new ContextThemeWrapper(mContext, R.style.ScrollbarRecyclerView);
        final RecyclerView recyclerView = new RecyclerView(rvContext);
        // The list never changes size while the dialog is open, so a fixed size is declared.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));
        recyclerView.setAdapter(new SortItemsAdapter());

        //add everything to main layout
        linearLayout.addView(line1_1);
        linearLayout.addView(recyclerView);

        //close the dialog
        close.setOnClickListener(v -> dismiss());

        return linearLayout;
    }

    /**
     * Binds mDataSet to rows. It uses a single view type and reads mSortType to decide which row
     * to highlight.
     */
    private class SortItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Each row is a vertical layout. The top line holds the gear icon and label; below it sits
         * a most-purchased picker panel that is hidden by default.
         */
        private class ViewHolder extends RecyclerView.ViewHolder{
            private LinearLayout mainLayout;
            private LinearLayout linearLayout;
            private TextView sortName;
            private ImageView mostPurchasedSettings;
            private LinearLayout toggleMostPurchasedSettingsLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                this.mainLayout = (LinearLayout) itemView;
                this.mainLayout.setOrientation(LinearLayout.VERTICAL);
                this.mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                this.linearLayout = new LinearLayout(mContext);
                this.linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                this.linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                this.toggleMostPurchasedSettingsLayout = new LinearLayout(itemView.getContext());
                // Every holder builds its own picker panel, even rows that never show it.
                // Visibility is controlled on bind.
                this.toggleMostPurchasedSettingsLayout.addView(createMostPurchasedSettingsView());

                final int topBottomPadding = AppUtils.dp2px(mContext, 8);
                final int startEndPadding = AppUtils.dp2px(mContext, 16);

                this.sortName = new TextView(mContext);
                this.sortName.setPadding(startEndPadding, topBottomPadding, startEndPadding, topBottomPadding);
                this.sortName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                this.sortName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                // Text is pushed to the right edge, with the gear icon placed before it in the
                // same horizontal line.
                this.sortName.setGravity(Gravity.RIGHT);

                this.mostPurchasedSettings = new ImageView(mContext);
                this.mostPurchasedSettings.setImageResource(R.drawable.ic_settings_black_24dp);
                this.mostPurchasedSettings.setPadding(startEndPadding, topBottomPadding, startEndPadding, topBottomPadding);
                this.mostPurchasedSettings.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
                this.mostPurchasedSettings.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                //Ripple
                TypedValue outValue = new TypedValue();
                linearLayout.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                // Bounded ripple over the whole line, so tapping a row gives visible feedback.
                linearLayout.setBackgroundResource(outValue.resourceId);

                TypedValue outValue1 = new TypedValue();
                mostPurchasedSettings.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue1, true);
                mostPurchasedSettings.setBackgroundResource(outValue1.resourceId);

                this.linearLayout.addView(this.mostPurchasedSettings);
                this.linearLayout.addView(this.sortName);

                this.mainLayout.addView(this.linearLayout);
                this.mainLayout.addView(this.toggleMostPurchasedSettingsLayout);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A bare LinearLayout is passed in; the ViewHolder constructor sets its orientation,
            // params and children.
            final ViewHolder holder = new ViewHolder(new LinearLayout(parent.getContext()));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder view = (ViewHolder) holder;
            Sort docHolder = mDataSet.get(position);
            view.sortName.setText(docHolder.sortName);
            // Marks the current sort: the matching row gets orange bold text, every other row dark
            // gray. Both branches set colour and typeface so a recycled row does not keep the
            // previous highlight.
            if (mSortType == docHolder.sortCode.id) {
                view.sortName.setTextColor(0xfff09400);
                view.sortName.setTypeface(null, Typeface.BOLD);
            } else {
                view.sortName.setTextColor(Color.DKGRAY);
                view.sortName.setTypeface(null);
            }
            // The picker panel is collapsed on every bind, so a recycled row never opens already
            // expanded.
            view.toggleMostPurchasedSettingsLayout.setVisibility(View.GONE);
            view.mostPurchasedSettings.setVisibility(docHolder.sortCode == Sort.Type.MOST_PURCHASED ? View.VISIBLE : View.GONE);
            // Each tap rotates the gear 90 degrees from its current angle, so rotation keeps
            // adding up: 0 to 90 to 180. The same tap toggles the picker between VISIBLE and GONE.
            view.mostPurchasedSettings.setOnClickListener((v) -> {
                ObjectAnimator.ofFloat(view.mostPurchasedSettings, "rotation",view.mostPurchasedSettings.getRotation(),
                        view.mostPurchasedSettings.getRotation() + 90).start();
                view.toggleMostPurchasedSettingsLayout.setVisibility(view.toggleMostPurchasedSettingsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            });
            view.itemView.setOnClickListener(view1 -> {
                // The callback is optional. The dialog closes whether or not a listener was
                // supplied.
                if (mListener != null) mListener.onClick(docHolder.sortCode);
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        private static final int ITEM_VIEW_TYPE = 1;

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so one constant view type is enough.
            return ITEM_VIEW_TYPE;
        }

        /**
         * Builds a NumberPicker of twelve entries: one single-month label, then "2 …" through "12
         * …" months.
         */
        private LinearLayout createMostPurchasedSettingsView() {
            List<String> months = new ArrayList<>();
            months.add(0, mContext.getString(R.string.item_details_dialog_history_month));
            for (int i = 2; i <= 12; ++i) {
                months.add(String.format("%s %s", i, mContext.getString(R.string.item_details_dialog_history_months)));
            }
            NumberPicker numberPicker = new NumberPicker(getContext());
            numberPicker.setMinValue(1);
            // Picker values run from 1 to 12, and displayed labels map by value minus the minimum.
            // For example, value 3 shows the third label, which is "3" months.
            numberPicker.setMaxValue(months.size());
            numberPicker.setDescendantFocusability(numberPicker.FOCUS_BLOCK_DESCENDANTS);
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setDisplayedValues(months.toArray(new String[0]));
            // A stored 0 (the default) or an out-of-range value is ignored, and the picker stays
            // at its minimum value of 1.
            int setValue = mSettingsPreferences.getInt("item_most_purchased_value", 0);
            if (setValue > 0 && setValue <= months.size()) numberPicker.setValue(setValue);
            numberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
                // Every scroll of the wheel saves the new value (1–12) right away; apply writes it
                // in the background.
                mSettingsPreferences.edit().putInt("item_most_purchased_value", newVal).apply();
            });
            final LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            linearLayout.addView(numberPicker);
            return linearLayout;
        }
    }
}
