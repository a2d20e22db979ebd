/*
 * Lists item groups as rows built in code. On a tap it hands the chosen group to whichever host
 * activity created the adapter, then closes the dialog that holds the list. Negative group codes
 * mark special rows: -1 is styled blue, and -2 to -4 are styled orange. The -2 row carries a gear
 * that unfolds a panel of special-price checkboxes saved to shared preferences. The -4 row carries
 * a refresh icon that re-imports filter queries into the local database. A regular group's code is
 * translated to its index in the group list loaded from the local database in the constructor, and
 * that index is what most hosts receive.
 */
package il.co.quatevo.adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.ItemGroupList;
import il.co.quatevo.old_lib.objects.Property;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.retrofit.methods.doc.RetrofitFilterQueryController;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.cash_register.CashRegisterActivity;
import il.co.quatevo.ux.sales.DialogItemGroup;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.wms.StockTransferActivity;
import il.co.quatevo.ux.wms.StockWarehouseReportActivity;

import java.util.ArrayList;
import java.util.List;

public class ItemGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    /**
     * Rows currently shown. The list reference is held as given and replaced wholesale by
     * setDataSet.
     */
    private List<ItemGroup> mDataSet;

    private GeneralRoomHandler generalRoomHandler;
    private SharedPreferences mSettingsPreferences;
    /**
     * Loaded once at construction and used only to turn a regular group code into its index.
     * Groups stored later are not seen until a new adapter is built.
     */
    private ItemGroupList itemGroupList;
    /**
     * May be null. When present, a completed tap dismisses it, and its view anchors the snackbar
     * for the -3 case.
     */
    private DialogItemGroup dialogItemGroup;

    /**
     * mSettingsPreferences must be assigned here before RecyclerView asks for the first holder,
     * because every ViewHolder constructor calls createBPSpecialPriceView, which reads it. The
     * cast requires selectItemGroupsList to return an ArrayList at runtime; otherwise it throws
     * ClassCastException.
     */
    public ItemGroupAdapter(Activity activity, List<ItemGroup> itemGroups, DialogItemGroup dialogItemGroup) {
        mActivity = activity;
        mDataSet = itemGroups;
        this.dialogItemGroup = dialogItemGroup;

        itemGroupList = new ItemGroupList();
        itemGroupList.setItemGroupsList((ArrayList<ItemGroup>) new GeneralRoomHandler(mActivity.getApplication()).selectItemGroupsList());
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
    }

    /**
     * Builds the row tree in code as a vertical layout. A horizontal header line (gear, refresh,
     * name) sits above the collapsible special-price panel.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainLayout;
        LinearLayout groupLayout;
        LinearLayout toggleSpecialPriceSettingsLayout;
        TextView groupName;
        ImageView specialPriceSettings;
        ImageView itemQueriesRefresh;

        public ViewHolder(View itemView) {
            super(itemView);

            mainLayout = (LinearLayout) itemView;
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            groupLayout = new LinearLayout(itemView.getContext());
            groupLayout.setOrientation(LinearLayout.HORIZONTAL);

            //BP special price settings
            toggleSpecialPriceSettingsLayout = new LinearLayout(itemView.getContext());
            // The panel is made once per holder, so its checkbox states reflect the preferences as
            // they were when this holder was created; binding does not re-read them.
            LinearLayout bpSpecialPriceView = createBPSpecialPriceView();
            toggleSpecialPriceSettingsLayout.addView(bpSpecialPriceView);

            int dp8 = AppUtils.dp2px(itemView.getContext(), 8);
            int dp16 = AppUtils.dp2px(itemView.getContext(), 16);

            groupName = new TextView(itemView.getContext());
            groupName.setPadding(dp16, dp8, dp16, dp8);
            groupName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            // MATCH_PARENT with weight 1 lets the name take whatever width the two icons leave.
            // Right gravity pins the text to the right edge.
            groupName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            groupName.setGravity(Gravity.RIGHT);

            specialPriceSettings = new ImageView(itemView.getContext());
            specialPriceSettings.setImageResource(R.drawable.ic_settings_black_24dp);
            specialPriceSettings.setPadding(dp16, dp8, dp16, dp8);

            specialPriceSettings.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            itemQueriesRefresh = new ImageView(itemView.getContext());
            itemQueriesRefresh.setImageResource(R.drawable.ic_refresh_black_24dp);
            itemQueriesRefresh.setPadding(dp16, dp8, dp16, dp8);

            itemQueriesRefresh.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Theme ripple backgrounds: the bounded one covers the whole header line, and the
            // borderless one is used only for the gear icon.
            TypedValue outValue = new TypedValue();
            itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            groupLayout.setBackgroundResource(outValue.resourceId);

            TypedValue outValue2 = new TypedValue();
            itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue2, true);
            specialPriceSettings.setBackgroundResource(outValue2.resourceId);

            // The icons are added before the name, so they sit at the start of the line and the
            // name fills the rest.
            groupLayout.addView(specialPriceSettings);
            groupLayout.addView(itemQueriesRefresh);
            groupLayout.addView(groupName);

            mainLayout.addView(groupLayout);
            mainLayout.addView(toggleSpecialPriceSettingsLayout);

            // The listener is on the whole row. The gear and refresh icons get their own listeners
            // in onBindViewHolder, so taps on them do not reach this one.
            itemView.setOnClickListener(view -> {

                // The holder can be detached from the data while a change is in flight; skipping
                // then avoids indexing mDataSet with -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                // Starts as the group code; after the switch it holds the value handed to the host
                // activity.
                int selectedType = mDataSet.get(getAdapterPosition()).getItmsGrpCod();
                switch (selectedType) {

                    // Properties are fetched fresh from the database on every tap. With none
                    // stored, a snackbar is shown and the method returns without selecting
                    // anything or closing the dialog.
                    case -3:       //needs item properties
                        ArrayList<Property> properties = (ArrayList<Property>) new GeneralRoomHandler(mActivity.getApplication()).getAllItemProperties();
                        if (properties == null || properties.isEmpty()) {
                            if (dialogItemGroup != null && dialogItemGroup.getView() != null)
                                AppUtils.showSnackBar(dialogItemGroup.getView(), mActivity.getString(R.string.item_catalog_groups_dialog_no_item_properties));
                            return;
                        }
                        break;
                    case -1:
                    case -2: //special price group
                    case -4: //item query group
                        break;
                    // Example: with stored codes [100, 105, 110], tapping 105 passes 1. A code
                    // absent from the stored list is passed through unchanged.
                    default:   //regular group: pass its index in the stored group list
                        if (itemGroupList != null) {
                            for (int i = 0; i < itemGroupList.getItemGroupsList().size(); ++i) {
                                if (selectedType == itemGroupList.getItemGroupsList().get(i).getItmsGrpCod()) {
                                    selectedType = i;
                                    break;
                                }
                            }
                        }
                }

                // Each instanceof check is independent. An activity of none of these types gets no
                // selection, though the dialog is still dismissed.
                if (mActivity instanceof Sales)
                    ((Sales) mActivity).setSelectedItemGroup(selectedType);

                if (mActivity instanceof StockTransferActivity)
                    ((StockTransferActivity) mActivity).setSelectedItemGroup(selectedType);

                if (mActivity instanceof ItemsCatalogActivity)
                    ((ItemsCatalogActivity) mActivity).setSelectedItemGroup(selectedType);

                if (mActivity instanceof CashRegisterActivity)
                    ((CashRegisterActivity) mActivity).setSelectedItemGroup(selectedType);

                // Unlike the others, this host receives the ItemGroup object at the tapped
                // position rather than the mapped number.
                if (mActivity instanceof StockWarehouseReportActivity)
                    ((StockWarehouseReportActivity) mActivity).setSelectedItemGroup(mDataSet.get(getAdapterPosition()));

                if (dialogItemGroup != null)
                    dialogItemGroup.dismiss();
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A bare LinearLayout; the ViewHolder constructor sets its orientation, size and children.
        return new ViewHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        ItemGroup itemGroup = mDataSet.get(position);
        viewHolder.groupName.setText(itemGroup.getItmsGrpNam());

        // Reset before the switch because holders are recycled; otherwise a bold colored special
        // row would leave its style on a regular group later bound to the same holder.
        viewHolder.groupName.setTextColor(0xFF000000);
        viewHolder.groupName.setTypeface(null, Typeface.NORMAL);
        switch (itemGroup.getItmsGrpCod()) {
            case -1:
                viewHolder.groupName.setTextColor(0xFF007DC0);
                viewHolder.groupName.setTypeface(null, Typeface.BOLD);
                break;

            case -2:
            case -3:
            case -4:
                viewHolder.groupName.setTextColor(0xFFF09400);
                viewHolder.groupName.setTypeface(null, Typeface.BOLD);
                break;
        }

        // The panel is collapsed on every bind, so an open panel closes when its row is rebound.
        viewHolder.toggleSpecialPriceSettingsLayout.setVisibility(LinearLayout.GONE);
        viewHolder.specialPriceSettings.setVisibility(itemGroup.getItmsGrpCod() == -2
                ? View.VISIBLE : View.GONE);

        viewHolder.itemQueriesRefresh.setVisibility(itemGroup.getItmsGrpCod() == -4
                ? View.VISIBLE : View.GONE);

        // Listeners are replaced on every bind so they capture this holder's views.
        viewHolder.specialPriceSettings.setOnClickListener(view -> {
            // Animates from the current rotation by another 90 degrees, so repeated taps keep
            // turning the gear: 0, 90, 180 and so on.
            ObjectAnimator.ofFloat(viewHolder.specialPriceSettings, "rotation", viewHolder.specialPriceSettings.getRotation(), viewHolder.specialPriceSettings.getRotation() + 90).start();
            viewHolder.toggleSpecialPriceSettingsLayout.setVisibility(viewHolder.toggleSpecialPriceSettingsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });

        viewHolder.itemQueriesRefresh.setOnClickListener(view -> {
            // The stored queries are deleted only once the response arrives, right before it is
            // inserted. The toast appears only if the insert reports success.
            RetrofitFilterQueryController retrofitFilterQueryController = new RetrofitFilterQueryController(mActivity, response -> {
                generalRoomHandler.deleteFilterQueries();
                if (generalRoomHandler.insertFilterQueries(response.getFilterQueryList()))
                    AppUtils.showToast(mActivity, "ייבוא שאילתות בוצע בהצלחה");
            });
            // Each tap builds and starts a new controller. The local table is touched only inside
            // the response callback above.
            retrofitFilterQueryController.start();
        });
    }

    /**
     * Replaces the list reference and redraws every row; there is no item-level diff.
     */
    public void setDataSet(List<ItemGroup> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so any recycled holder can show any row.
        return 1;
    }

    /**
     * Builds the panel of special-price options. Each checkbox writes its state straight to
     * settings_preferences with apply. Initial states are set before the listeners are attached,
     * so building the panel writes nothing.
     */
    private LinearLayout createBPSpecialPriceView() {
        LinearLayout llBPSpecialPrice = new LinearLayout(mActivity);
        llBPSpecialPrice.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        llBPSpecialPrice.setOrientation(LinearLayout.VERTICAL);

        int dp16 = AppUtils.dp2px(mActivity, 16);
        llBPSpecialPrice.setPadding(dp16, dp16, dp16, dp16);

        TextView tvBPSpecialPriceTitle = new TextView(mActivity);
        tvBPSpecialPriceTitle.setText(mActivity.getString(R.string.sales_dialog_special_price_title));
        tvBPSpecialPriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        CheckBox cbBPSpecialPrice = new CheckBox(mActivity);
        cbBPSpecialPrice.setText(mActivity.getString(R.string.sales_dialog_special_price_checkbox));

        CheckBox cbNoPrice = new CheckBox(mActivity);
        cbNoPrice.setText(mActivity.getString(R.string.sales_dialog_special_price_no_price));

        CheckBox cbShowInItemList = new CheckBox(mActivity);
        cbShowInItemList.setText(mActivity.getString(R.string.sales_dialog_special_price_show_in_item_list));

        llBPSpecialPrice.addView(tvBPSpecialPriceTitle);
        llBPSpecialPrice.addView(cbBPSpecialPrice);
        llBPSpecialPrice.addView(cbNoPrice);
        llBPSpecialPrice.addView(cbShowInItemList);

        // The special-price checkbox is bound to the send_no_zero_item_quantity key, which
        // defaults to checked when never saved.
        cbBPSpecialPrice.setChecked(mSettingsPreferences.getBoolean("send_no_zero_item_quantity", true));
        cbBPSpecialPrice.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("send_no_zero_item_quantity", isChecked).apply());

        cbNoPrice.setChecked(mSettingsPreferences.getBoolean("do_not_show_item_zero_price", true));
        cbNoPrice.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("do_not_show_item_zero_price", isChecked).apply());

        // The unsaved default differs by host: unchecked in Sales, checked in
        // ItemsCatalogActivity. In any other host the box starts unchecked whatever the stored
        // value is.
        if (mActivity instanceof Sales)
            cbShowInItemList.setChecked(mSettingsPreferences.getBoolean("show_in_item_list", false));
        else if (mActivity instanceof ItemsCatalogActivity)
            cbShowInItemList.setChecked(mSettingsPreferences.getBoolean("show_in_item_list", true));

        cbShowInItemList.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("show_in_item_list", isChecked).apply());

        // In the catalog, only the title and the no-price option stay visible.
        if (mActivity instanceof ItemsCatalogActivity) {
            cbBPSpecialPrice.setVisibility(View.GONE);
            cbShowInItemList.setVisibility(View.GONE);
        }

        return llBPSpecialPrice;
    }
}
