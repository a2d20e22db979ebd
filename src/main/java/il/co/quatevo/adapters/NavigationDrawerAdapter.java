/*
 * Backs the app's navigation drawer list and turns taps on its rows into screen changes, dialogs
 * or in-place expansion of group rows. The adapter binds each DrawerItem in the shared list to a
 * row showing its name, icon and, for group heads, an expand or collapse arrow. Each row's click
 * handler switches on the tapped item's id. A group head calls expandMinimizeHead, which splices
 * its children into the same list or removes them, then notifies the RecyclerView. Other ids start
 * an Activity, often with an action string the target reads, or open a dialog. Only the group head
 * path changes the list after construction.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.Login;
import il.co.quatevo.R;
import il.co.quatevo.credit_cards.CreditCardsActivity;
import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.DrawerItem;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.ContactPersonActivity;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.LogAutoSendActivity;
import il.co.quatevo.ux.SavedDocumentsActivity;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.TimeClockActivity;
import il.co.quatevo.ux.calendar.CalendarActivity;
import il.co.quatevo.ux.calendar.CalendarActivityList;
import il.co.quatevo.ux.cash_register.CashRegisterActivity;
import il.co.quatevo.ux.google_maps.GoogleMapsActivity;
import il.co.quatevo.ux.production.ProductionActivity;
import il.co.quatevo.ux.receipts.ReceiptsActivity;
import il.co.quatevo.ux.reports.DebtAgingActivity;
import il.co.quatevo.ux.reports.ItemsSalesReportActivity;
import il.co.quatevo.ux.reports.LoadingAndDistributionActivity;
import il.co.quatevo.ux.reports.OpenDocumentsActivity;
import il.co.quatevo.ux.reports.PersonalReportsActivity;
import il.co.quatevo.ux.reports.ReceiptCopyActivity;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.reports.TrackReportActivity;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.sales.SerialNumbersDetailsActivity;
import il.co.quatevo.ux.sales_opportunities.SalesOpportunitiesActivity;
import il.co.quatevo.ux.service.ServiceActivity;
import il.co.quatevo.ux.settings.AgentSettings;
import il.co.quatevo.ux.settings.SettingsToolsDialog;
import il.co.quatevo.ux.settings.SystemSettings;
import il.co.quatevo.ux.settings.permission_settings.PermissionsSettingsActivity;
import il.co.quatevo.ux.wms.PickListActivity;
import il.co.quatevo.ux.wms.StockTransferActivity;
import il.co.quatevo.ux.wms.StockTransferCopyListActivity;
import il.co.quatevo.ux.wms.StockWarehouseReportActivity;
import il.co.quatevo.ux.wms.collection.CollectionActivity;
import il.co.quatevo.ux.wms.goods_management.ManagementGoodsActivity;
import il.co.quatevo.ux.wms.stock_counting.StockCountingActivity;

import java.util.List;

/**
 * The adapter works on the caller's list directly, so the drawer's visible rows and this list
 * always move together and every position refers to the current list contents.
 */
public class NavigationDrawerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows currently shown, heads plus any expanded children, in display order. Expanding and
     * collapsing inserts into and removes from this list, so its size and order change at runtime.
     */
    private List<DrawerItem> mDataSet;
    /**
     * Hosting screen. It is the context for inflating dialogs, reading preferences and starting
     * every target Activity, and some branches finish it first.
     */
    private Activity mActivity;
    /**
     * Holder whose arrow expandMinimizeHead redraws. It holds the most recently created holder
     * until a group head click sets it to the holder that was tapped.
     */
    private ViewHolder mViewHolder;

    //Constructor
    public NavigationDrawerAdapter(Activity activity, List<DrawerItem> dataSet) {
        // Keeps the list reference rather than a copy, so expansion edits made here are seen by
        // the caller's list too.
        this.mDataSet = dataSet;
        this.mActivity = activity;
    }

    /**
     * Ignores viewType and inflates one shared row layout for heads, children and plain items.
     * Rows differ only in what onBindViewHolder sets on them.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mViewHolder = new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.drawer_single_item, parent, false));

        return mViewHolder;
    }

    /**
     * Fills a row from the item at this position. Group heads get an arrow whose icon matches
     * their expanded state, child rows get an indented icon, and all other rows hide the arrow.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's own
        // ViewHolder type.
        ViewHolder mHolder = (ViewHolder) holder;
        DrawerItem item = mDataSet.get(position);

        mHolder.drawerName.setText(item.getName());
        mHolder.drawerImage.setImageDrawable(item.getImage());

        // An arrow is shown only when the item both claims children and actually has a child list.
        // A head that says it has children but carries a null list is drawn like a plain row.
        if (item.getHas_children() && item.getChild_list() != null) {
            mHolder.expandHeadImage.setVisibility(View.VISIBLE);

            // The item's own flag picks the icon, so rebinding after notifyItemChanged in
            // expandMinimizeHead shows the arrow for the new state.
            if(!item.get_is_expanded_to_view_child()) {
                mHolder.expandHeadImage.setImageDrawable(item.getExpand_image());
            } else{
                mHolder.expandHeadImage.setImageDrawable(item.getMinimize_image());
            }
        } else {
            // Child rows are told apart by type, not by position, so a child is indented wherever
            // it lands in the list.
            if (item.getType() == Constants.DRAWER_ITEM_TYPE_Child) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are plain pixel values (left 48, right 24) rather than dp, so the indent
                // on screen depends on screen density.
                param.setMargins(48,0,24,0);

                mHolder.drawerImage.setLayoutParams(param);

                // Children never expand, so their arrow view is removed from layout entirely
                // instead of just being made invisible.
                mHolder.expandHeadImage.setVisibility(View.GONE);
            } else {
                mHolder.expandHeadImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts only the rows now in the list, so the count grows when a head expands and shrinks
     * when it collapses.
     */
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Returns the item's type constant, such as the child type tested in onBindViewHolder, so the
     * RecyclerView pools recycled rows by that type.
     */
    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position).getType();
    }

    /**
     * Inner rather than static, because its click handler reads the adapter's list and activity
     * and calls expandMinimizeHead.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView drawerName;
        ImageView drawerImage;
        ImageView expandHeadImage;

        /**
         * Looks up the three views once per row and attaches one click listener. That listener
         * reads the row's current position each time it runs, so it stays correct when rows shift
         * after an expansion.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            drawerName = itemView.findViewById(R.id.drawer_name);
            drawerImage = itemView.findViewById(R.id.drawer_photo);
            expandHeadImage = itemView.findViewById(R.id.drawer_expand);

            itemView.setOnClickListener(v -> {
                // Uses the layout position at click time. Insertions or removals above this row
                // since it was bound do not make it act on the wrong item.
                int position = getLayoutPosition();
                Intent intent;

                // Dispatch is by the item's id, not its position or type. Each id has one branch,
                // and an id with no case is ignored silently.
                switch (mDataSet.get(position).getId()) {
                    // Group headers: expand or collapse their children
                    case Constants.DRAWER_ITEM_Sales:
                    case Constants.DRAWER_ITEM_Customers:
                    case Constants.DRAWER_ITEM_Items:
                    case Constants.DRAWER_ITEM_Reports:
                    case Constants.DRAWER_ITEM_Settings:
                    case Constants.DRAWER_ITEM_Activities:
                    case Constants.DRAWER_ITEM_Service:
                    case Constants.DRAWER_ITEM_Receipts_head:
                    case Constants.DRAWER_ITEM_Purchases:
                    case Constants.DRAWER_ITEM_PRODUCTION:
                    case Constants.DRAWER_ITEM_Documents_Log:
                    case Constants.DRAWER_ITEM_WMS_MAIN:
                        // Points the shared holder field at this row before the call, because
                        // expandMinimizeHead redraws the arrow through that field, not through the
                        // holder passed by the RecyclerView.
                        mViewHolder = ViewHolder.this;
                        expandMinimizeHead(position);
                        break;
                    case Constants.DRAWER_ITEM_Customers_customers:
                        mActivity.startActivity(new Intent(mActivity, BPActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Customers_ContactPerson:
                        mActivity.startActivity(new Intent(mActivity, ContactPersonActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Sales_opportunities:
                        mActivity.startActivity(new Intent(mActivity, SalesOpportunitiesActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_ServiceCall:
                    case Constants.DRAWER_ITEM_ServiceEquipment:
                        // If the drawer is opened from a ServiceActivity, that screen is finished
                        // first, so the new ServiceActivity replaces it instead of being stacked
                        // on top of it.
                        if (mActivity instanceof ServiceActivity) {
                            mActivity.finish();
                        }
                        // Both service items open the same Activity and differ only by the action
                        // string. For example, the ServiceCall id gives "SERVICE_CALL" and the
                        // ServiceEquipment id gives "EQUIPMENT_CARD".
                        mActivity.startActivity(
                                new Intent(mActivity, ServiceActivity.class)
                                .setAction((mDataSet.get(position).getId()) == Constants.DRAWER_ITEM_ServiceCall ?
                                        "SERVICE_CALL" : "EQUIPMENT_CARD"));
                        break;
                    case Constants.DRAWER_ITEM_Sales_Quotation:
                    case Constants.DRAWER_ITEM_Sales_Orders:
                    case Constants.DRAWER_ITEM_Sales_Delivery_Notes:
                    case Constants.DRAWER_ITEM_Sales_Invoices:
                    case Constants.DRAWER_ITEM_Sales_Returns:
                    case Constants.DRAWER_ITEM_Sales_A_R_Credit:
                    case Constants.DRAWER_ITEM_Sales_RESERVE:
                    case Constants.DRAWER_ITEM_Sales_RETURN_REQUEST:
                        // All eight sales document items share one Sales screen. A Sales screen
                        // that is already showing is finished first, so switching document type
                        // does not stack screens.
                        if (mActivity instanceof Sales) {
                            mActivity.finish();
                        }
                        // setActionByID has a case for each of the eight ids that reach this line,
                        // so the action string it sets is never null here.
                        mActivity.startActivity(new Intent(mActivity, Sales.class)
                                .setAction(setActionByID(mDataSet.get(position).getId())));
                        break;

                    case Constants.DRAWER_ITEM_CASH_REGISTER:
                        // Uses the is_tablet boolean resource, whose value comes from the resource
                        // qualifiers, to decide whether the cash register may open on this device.
                        if (mActivity.getResources().getBoolean(R.bool.is_tablet)) {
                            mActivity.startActivity(new Intent(mActivity,
                                    CashRegisterActivity.class));
                        } else {
                            // On non-tablets nothing is started. A dialog explains that the cash
                            // register works only on tablets, and its OK button just dismisses the
                            // dialog.
                            new AlertDialog.Builder(mActivity,
                                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    .setMessage(mActivity.getString(R.string.cash_register_work_only_tablet))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }

                        break;
                    case Constants.DRAWER_ITEM_Receipts:
                        mActivity.startActivity(new Intent(mActivity, ReceiptsActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Purchases_Order:
                        // The purchase documents reuse the Sales screen with their own action
                        // strings and, like sales items, finish a Sales screen that is already
                        // showing.
                        if (mActivity instanceof Sales)
                            mActivity.finish();
                        mActivity.startActivity(new Intent(mActivity, Sales.class)
                                .setAction("ACTION_PURCHASES_ORDER"));
                        break;
                    case Constants.DRAWER_ITEM_Purchases_quotations:
                        if (mActivity instanceof Sales)
                            mActivity.finish();
                        mActivity.startActivity(new Intent(mActivity, Sales.class)
                                .setAction("ACTION_PURCHASES_QUOTATION"));
                        break;
                    case Constants.DRAWER_ITEM_Purchases_Request:
                        if (mActivity instanceof Sales)
                            mActivity.finish();
                        mActivity.startActivity(new Intent(mActivity, Sales.class)
                                .setAction("ACTION_PURCHASES_REQUEST"));
                        break;
                    case Constants.DRAWER_ITEM_Purchases_goods_receipt_po:
                        if (mActivity instanceof Sales)
                            mActivity.finish();
                        mActivity.startActivity(new Intent(mActivity, Sales.class)
                                .setAction("ACTION_PURCHASES_GOODS_RECEIPT_PO"));
                        break;
                    // Goods receipt and goods issue share ManagementGoodsActivity, told apart by
                    // action string. An open instance is finished first.
                    case Constants.DRAWER_ITEM_GOODS_RECEIPT:
                        if (mActivity instanceof ManagementGoodsActivity) {
                            mActivity.finish();
                        }
                        mActivity.startActivity(new Intent(mActivity, ManagementGoodsActivity.class)
                                .setAction("ACTION_GOODS_RECEIPT"));
                        break;
                    case Constants.DRAWER_ITEM_GOODS_ISSUE:
                        if (mActivity instanceof ManagementGoodsActivity) {
                            mActivity.finish();
                        }
                        mActivity.startActivity(new Intent(mActivity, ManagementGoodsActivity.class)
                                .setAction("ACTION_GOODS_ISSUE"));
                        break;
                    case Constants.DRAWER_ITEM_SN_ITEMS:
                        mActivity.startActivity(new Intent(mActivity, SerialNumbersDetailsActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Personal_Report_Activity:
                        mActivity.startActivity(new Intent(mActivity, PersonalReportsActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Reports_loading_adn_distribution:
                        mActivity.startActivity(new Intent(mActivity, LoadingAndDistributionActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Reports_Open_documents:
                        mActivity.startActivity(new Intent(mActivity, OpenDocumentsActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Reports_receipt_copy:
                        mActivity.startActivity(new Intent(mActivity, ReceiptCopyActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Track_Report:
                        mActivity.startActivity(new Intent(mActivity, TrackReportActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Reports_Debt_Aging:
                        mActivity.startActivity(new Intent(mActivity, DebtAgingActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Reports_items_sales:
                        mActivity.startActivity(new Intent(mActivity, ItemsSalesReportActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Reports_agent:
                        // These report items open the same Reports screen. The "fragment_name"
                        // extra carries the item's own id constant so Reports can choose what to
                        // show.
                        intent = new Intent(mActivity, Reports.class);
                        intent.putExtra("fragment_name", Constants.DRAWER_ITEM_Reports_agent);
                        mActivity.startActivity(intent);
                        break;
                    case Constants.DRAWER_ITEM_Reports_karteset:
                        intent = new Intent(mActivity, Reports.class);
                        intent.putExtra("fragment_name", Constants.DRAWER_ITEM_Reports_karteset);
                        mActivity.startActivity(intent);
                        break;
                    case Constants.DRAWER_ITEM_Reports_documentCopy:
                        intent = new Intent(mActivity, Reports.class);
                        intent.putExtra("fragment_name", Constants.DRAWER_ITEM_Reports_documentCopy);
                        mActivity.startActivity(intent);
                        break;
                    case Constants.DRAWER_ITEM_Reports_sap_query:
                        intent = new Intent(mActivity, Reports.class);
                        intent.putExtra("fragment_name", Constants.DRAWER_ITEM_Reports_sap_query);
                        mActivity.startActivity(intent);
                        break;
                    case Constants.DRAWER_ITEM_Help:
                        // Builds the tools dialog and hands it the host's saved document before
                        // showing it.
                        SettingsToolsDialog mSettingsToolsDialog = new SettingsToolsDialog(mActivity);
                        // Requires the hosting activity to be a BaseActivity. Any other host fails
                        // this cast when Help is tapped.
                        mSettingsToolsDialog.fetchSavedDocuments(((BaseActivity)mActivity).mSavedDocument);
                        mSettingsToolsDialog.show();
                        break;
                    case Constants.DRAWER_ITEM_Reports_draftCopy:
                        // Like documentCopy, draftCopy opens Reports with the documentCopy
                        // fragment, but it adds the ACTION_DRAFT_COPY action so the screen can
                        // tell drafts apart. A Reports screen already open is finished first.
                        if (mActivity instanceof Reports) {
                            mActivity.finish();
                        }
                        intent = new Intent(mActivity, Reports.class).setAction("ACTION_DRAFT_COPY");
                        intent.putExtra("fragment_name", Constants.DRAWER_ITEM_Reports_documentCopy);
                        mActivity.startActivity(intent);
                        break;
                    case Constants.DRAWER_ITEM_Calendar_Activity:
                        mActivity.startActivity(new Intent(mActivity, CalendarActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Calendar_Activity_List:
                        mActivity.startActivity(new Intent(mActivity, CalendarActivityList.class));
                        break;
                    case Constants.DRAWER_ITEM_Geographics:
                        mActivity.startActivity(new Intent(mActivity, GoogleMapsActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Time_Clock:
                        mActivity.startActivity(new Intent(mActivity, TimeClockActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Credit_cards:
                        // Credit card transactions are gated by a flag in "settings_preferences"
                        // that defaults to false, so the screen opens only once that setting is
                        // turned on.
                        if (mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                                .getBoolean("enable_credit_card_transactions",false)) {
                            intent = new Intent(mActivity, CreditCardsActivity.class);

                            mActivity.startActivity(intent);
                        } else {
                            // When the flag is off or never set, a long toast shows the
                            // no-permission message and nothing else happens.
                            Toast.makeText(mActivity,
                                    mActivity.getString(R.string.permissions_settings_activity_no_pemission_msg),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                        break;
                    case Constants.DRAWER_ITEM_PRODUCTION_ORDER:
                        // Production order and receipt from production share ProductionActivity,
                        // told apart by action string. An open ProductionActivity is finished
                        // first so only one stays.
                        if (mActivity instanceof ProductionActivity) {
                            mActivity.finish();
                        }
                        mActivity.startActivity(new Intent(mActivity, ProductionActivity.class)
                                .setAction("PRODUCTION_ORDER"));
                        break;
                    case Constants.DRAWER_ITEM_RECEIPT_FROM_PRODUCTION:
                        if (mActivity instanceof ProductionActivity) {
                            mActivity.finish();
                        }
                        mActivity.startActivity(new Intent(mActivity, ProductionActivity.class)
                                .setAction("RECEIPT_FROM_PRODUCTION"));
                        break;
                    case Constants.DRAWER_ITEM_STOCK_TRANSFER:
                        if (mActivity instanceof StockTransferActivity) {
                            mActivity.finish();
                        }
                        mActivity.startActivity(new Intent(mActivity, StockTransferActivity.class)
                                .setAction("STOCK_TRANSFER"));
                        break;
                    case Constants.DRAWER_ITEM_STOCK_TRANSFER_REQUEST:
                        if (mActivity instanceof StockTransferActivity) {
                            mActivity.finish();
                        }
                        mActivity.startActivity(new Intent(mActivity, StockTransferActivity.class)
                                .setAction("STOCK_TRANSFER_REQUEST"));
                        break;
                    case Constants.DRAWER_ITEM_MANAGE_ITEMS:
                        mActivity.startActivity(new Intent(mActivity, ItemsCatalogActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_STOCK_TRANSFER_COPY_LIST:
                        mActivity.startActivity(new Intent(mActivity, StockTransferCopyListActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_STOCK_WAREHOUSE_REPORT:
                        mActivity.startActivity(new Intent(mActivity, StockWarehouseReportActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_COLLECTION:
                        if (mActivity instanceof CollectionActivity) {
                            mActivity.finish();
                        }
                        mActivity.startActivity(new Intent(mActivity, CollectionActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_STOCK_COUNTING:
                        mActivity.startActivity(new Intent(mActivity, StockCountingActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_PICK_LIST:
                        mActivity.startActivity(new Intent(mActivity, PickListActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Settings_system:
                        mActivity.startActivity(new Intent(mActivity, SystemSettings.class));
                        break;
                    case Constants.DRAWER_ITEM_Settings_agnet:
                        // Agent settings are behind a manager password dialog built from the
                        // shared password layout, with its default title bar removed.
                        Dialog m_nDialog = new Dialog(mActivity);
                        m_nDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        m_nDialog.setContentView(mActivity.getLayoutInflater().inflate(R.layout.permissions_pasword_dialog,
                                null));

                        FloatingActionButton ok_button = m_nDialog.findViewById(R.id.permission_password_dialog_ok);
                        FloatingActionButton cancle_button = m_nDialog.findViewById(R.id.permission_password_dialog_cancle);
                        EditText password_et = m_nDialog.findViewById(R.id.permission_password_dialog_password_et);
                        // Masks the typed characters.
                        password_et.setTransformationMethod(new PasswordTransformationMethod());

                        // Compares the input with "manager_password" from
                        // "permissions_preferences", which has a fallback if that key was never
                        // stored. A match opens AgentSettings.
                        ok_button.setOnClickListener(v1 -> {
                            SharedPreferences sp = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

                            if (password_et.getText().toString().equals(sp.getString("manager_password",
                                    "955"))) {
                                Intent intent2 = new Intent(mActivity, AgentSettings.class);
                                mActivity.startActivity(intent2);
                            }
                            // The dialog closes whether the password matched or not, and a wrong
                            // entry gives no message.
                            m_nDialog.dismiss();
                        });
                        cancle_button.setOnClickListener(v12 -> m_nDialog.dismiss());

                        m_nDialog.show();
                        break;
                    // Same password dialog and check as agent settings, but a match opens the
                    // permissions settings screen instead.
                    case Constants.DRAWER_ITEM_Settings_permissions:
                        Dialog mDialogPermissions = new Dialog(mActivity);
                        mDialogPermissions.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mDialogPermissions.setContentView(mActivity.getLayoutInflater().inflate(R.layout.permissions_pasword_dialog,
                                null));

                        FloatingActionButton mButtonOK= mDialogPermissions.findViewById(R.id.permission_password_dialog_ok);
                        FloatingActionButton mButtonCANCEL = mDialogPermissions.findViewById(R.id.permission_password_dialog_cancle);
                        EditText mEditTextPassword = mDialogPermissions.findViewById(R.id.permission_password_dialog_password_et);
                        mEditTextPassword.setTransformationMethod(new PasswordTransformationMethod());

                        // Reads the stored password again on each OK press, so a password changed
                        // while the app runs is used on the next attempt.
                        mButtonOK.setOnClickListener(v1 -> {
                            SharedPreferences sp = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

                            if (mEditTextPassword.getText().toString().equals(sp.getString("manager_password",
                                    "955"))) {
                                Intent intent2 = new Intent(mActivity, PermissionsSettingsActivity.class);
                                mActivity.startActivity(intent2);
                            }
                            mDialogPermissions.dismiss();
                        });
                        //Cancel button - close the dialog
                        mButtonCANCEL.setOnClickListener(v12 -> mDialogPermissions.dismiss());

                        mDialogPermissions.show();
                        break;
                    // Exit asks for confirmation in a custom dialog. Only the exit button goes on,
                    // and cancel just closes the dialog.
                    case Constants.DRAWER_ITEM_Exit:
                        Dialog mDialog = new Dialog(mActivity);
                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mDialog.setContentView(mActivity.getLayoutInflater()
                                .inflate(R.layout.exit_app_dialog, null));

                        FloatingActionButton mButtonExit = mDialog.findViewById(R.id.button_exit_dialog_exit);
                        FloatingActionButton mButtonCancel = mDialog.findViewById(R.id.button_exit_dialog_cancel);

                        // Rather than finishing the app here, it starts Login with an "exit_app"
                        // flag set to true, which leaves the shutdown to Login.
                        mButtonExit.setOnClickListener(v1 -> {
                            Intent intent2 = new Intent(mActivity, Login.class);
                            intent2.putExtra("exit_app", true);
                            // With FLAG_ACTIVITY_CLEAR_TOP, if Login is already in the task, the
                            // activities above it are finished and Login gets this intent.
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mActivity.startActivity(intent2);

                            mDialog.dismiss();
                        });
                        mButtonCancel.setOnClickListener(v12 -> mDialog.dismiss());

                        mDialog.show();
                        break;
                    case Constants.DRAWER_ITEM_Synchronize:
                        mActivity.startActivity(new Intent(mActivity, Syncronize_.class));
                        break;
                    case Constants.DRAWER_ITEM_Log_auto_send:
                        mActivity.startActivity(new Intent(mActivity,
                                LogAutoSendActivity.class));
                        break;
                    case Constants.DRAWER_ITEM_Saved_Documents:
                        mActivity.startActivity(new Intent(mActivity,
                                SavedDocumentsActivity.class));
                        break;
                }
            });
        }
    }

    /**
     * Toggles a group head between expanded and collapsed. It splices the head's child-type
     * entries into the list right after the head or removes them, fires the matching range
     * notification, flips the arrow and the item's flag, then rebinds the head.
     */
    private void expandMinimizeHead(int position) {
        // Items without children are left alone, so calling this for a plain row changes nothing.
        if (mDataSet.get(position).getHas_children()) {
            int num_of_childs;

            // The item's own flag, not the list contents, decides which way to toggle, so the flag
            // must match whether the children are really in the list.
            if (mDataSet.get(position).get_is_expanded_to_view_child()) {
                num_of_childs = 0;
                // The first slot after the head is the index of the first entry equal to the head,
                // plus one. This equals position + 1 when the head appears once in the list.
                int trackPosition = mDataSet.indexOf(mDataSet.get(position))+1;

                // Removes one list entry for each child-type entry in the child list. This relies
                // on the children sitting right after the head, in the same count that expanding
                // inserted.
                for (int i = 0; i < mDataSet.get(position).getChild_list().size(); i++) {
                    if (mDataSet.get(position).getChild_list().get(i).getType() == Constants.DRAWER_ITEM_TYPE_Child) {
                        // Each removal shifts the rest of the list left, so the same index is
                        // removed every time. For example, with the head at 2 and three children,
                        // index 3 is removed three times, clearing the old slots 3, 4 and 5.
                        mDataSet.remove(trackPosition);
                        num_of_childs++;
                    }
                }

                // Redraws the arrow through the shared holder field. The click handler sets that
                // field to the tapped row just before calling here.
                mViewHolder.expandHeadImage.setImageDrawable(
                        ContextCompat.getDrawable(mActivity, R.drawable.ic_arrow_drop_down));
                // Reports exactly the removed range, such as (3, 3) in the example above, so the
                // RecyclerView animates it without a full reload.
                notifyItemRangeRemoved(trackPosition,num_of_childs);

                // The flag is cleared only after the list and notification are done. The rebind at
                // the end then picks the expand icon in onBindViewHolder.
                mDataSet.get(position).set_is_expanded_to_view_child(false);
            } else {
                // origPos keeps the first insertion slot. trackPosition then moves forward so the
                // inserted count can be taken as the difference at the end.
                int origPos = mDataSet.indexOf(mDataSet.get(position))+1;
                int trackPosition = origPos;

                // Only child-type entries are inserted, so any other entry in the child list is
                // skipped and never shown under the head.
                for (int i = 0; i < mDataSet.get(position).getChild_list().size(); i++) {
                    if (mDataSet.get(position).getChild_list().get(i).getType() == Constants.DRAWER_ITEM_TYPE_Child) {
                        // Inserts the child list's own objects, not copies, so the row's children
                        // keep their order and can later be removed by position.
                        mDataSet.add(trackPosition, mDataSet.get(position).getChild_list().get(i));

                        // Moves forward after each insertion so the children keep their order. For
                        // example, with the head at 2 and three children, they land at 3, 4 and 5
                        // and trackPosition ends at 6.
                        trackPosition++;
                    }
                }

                mViewHolder.expandHeadImage.setImageDrawable(
                        ContextCompat.getDrawable(mActivity, R.drawable.ic_arrow_drop_up));
                // For the example, the call is notifyItemRangeInserted(3, 6 - 3), which covers
                // exactly the three new rows.
                notifyItemRangeInserted(origPos,trackPosition-origPos);

                // Setting the flag lets the next tap on this head take the collapse branch, and
                // lets onBindViewHolder draw the minimize icon.
                mDataSet.get(position).set_is_expanded_to_view_child(true);
            }

            // Rebinds the head row itself so its arrow icon matches the flag that was just set.
            notifyItemChanged(position);
        }
    }

    /**
     * Maps each sales document id to the action string Sales reads to pick the document type. Two
     * of the constants use mixed case, so the exact spelling has to match what Sales expects.
     */
    private String setActionByID(int id) {
        switch (id) {
            case Constants.DRAWER_ITEM_Sales_Orders:
                return "ACTION_SALES_ORDERS";
            case Constants.DRAWER_ITEM_Sales_Quotation:
                return "ACTION_SALES_QUOTATION";
            case Constants.DRAWER_ITEM_Sales_Delivery_Notes:
                return "ACTION_SALES_DELIVERY_NOTES";
            case Constants.DRAWER_ITEM_Sales_Invoices:
                return "ACTION_SALES_INVOICES";
            case Constants.DRAWER_ITEM_Sales_A_R_Credit:
                return "ACTION_Sales_A_R_Credit";
            case Constants.DRAWER_ITEM_Sales_Returns:
                return "ACTION_SALES_RETURNS";
            case Constants.DRAWER_ITEM_Sales_RETURN_REQUEST:
                return "ACTION_Sales_RETURN_REQUEST";
            case Constants.DRAWER_ITEM_Sales_RESERVE:
                return "ACTION_Sales_RESERVE";
            // Ids other than the eight sales document ids return null. The only caller passes just
            // those eight, so this branch is not reached from the drawer.
            default:
                return null;
        }
    }
}
