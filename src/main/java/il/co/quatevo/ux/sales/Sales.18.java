package il.co.quatevo.ux.sales;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionButton;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.FileAttachmentList;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.Project;
import il.co.quatevo.old_lib.objects.ShipTypeList;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.Task_Create_Document;
import il.co.quatevo.old_lib.tasks.Task_Create_Document_CopyTo;
import il.co.quatevo.old_lib.tasks.Task_Doc_Draft_Modify;
import il.co.quatevo.old_lib.tasks.Task_Get_BP_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Currency;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Alternative_Items;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_ItemsCost;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Batch_Numbers;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Serial_Numbers;
import il.co.quatevo.old_lib.tasks.Task_Set_Currency;
import il.co.quatevo.old_lib.tasks.Task_Update_Document;
import il.co.quatevo.old_lib.tasks.Task_Update_Visit_Card;
import il.co.quatevo.old_lib.tasks.service_call.Task_Service_Call_Relationship_Add;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Document_UDF_List;
import il.co.quatevo.ux.Dialog_ExpandedSearch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Sales extends SalesHelper implements
        View.OnDragListener,
        Task_Create_Document.Post_Run_Callback,
        Task_Create_Document_CopyTo.Post_Run_Callback,
        Task_Update_Document.Post_Run_Callback,
        Task_Doc_Draft_Modify.Post_Run_Callback,
        Task_Set_Currency.Post_Run_Callback,
        Task_Get_Currency.Post_Run_Callback,
        Task_Get_Document_HTML.Post_Run_Callback,
        Task_Get_BP_Attachment_Files_List.Post_Run_Callback,
        Task_Get_Item_Attachment_Files_List.Post_Run_Callback,
        Task_Get_Items_Serial_Numbers.Post_Run_Callback,
        Task_Get_Items_Batch_Numbers.Post_Run_Callback,
        DatePickerDialog.OnDateSetListener,
        DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog,
        FreeTextFragment.On_Add_Free_Text_Item,
        Task_Get_Item_Alternative_Items.Post_Run_Callback,
        AlternativeItemsAdapter.On_Alternative_Item_Clicked,
        Task_Get_Document_UDF_List.Post_Run_Callback,
        Task_Service_Call_Relationship_Add.Post_Run_Callback,
        BPDetails_Dialog.OnBPDetails_Dialog,
        Task_Update_Visit_Card.Post_Run_Callback,
        TaskGetEmployeeList.Callback,
        DialogInterface.OnDismissListener,
        Task_Get_ItemsCost.GetItemsPrice,
        Dialog_ExpandedSearch.FethExpandItemSearch,
        Dialog_ExpandedSearch.FethExpandBPSearch{

        ArrayList<Item> destList;
        RecyclerView reciteRecycler;
        ReceiptItemAdapter reciteRecyclerAdapter;
        private BPCard passedBp;
        private List<DocumentUDFLines> itemUdfObjectsEmpty;
        private EditText ed_document_global_discount;
        Double document_global_discount;
        public static LastDocument lastDocument;
        private Fragment mFragment;
        private int customerPriceListCode = 1;
        public String current_date;
        public static boolean isCardSelected;
        private ContactPerson selectedContactPerson;
        private FloatingActionButton fab_send_document,
                fab_generate_draft,
                fab_modify_draft,
                fab_update_document;
        private List<DocumentType> documentTypeList;
        private boolean isDuplicate = false;
        private String bp_code;
        private GeneralRoomHandler generalRoomHandler;
        private TextView tn;
        private TextView tSP;
        private boolean isSuppliersModuleEnabled = false;
        protected ArrayList<Employee> mEmployeeArrayList;
        protected Employee mSelectedEmployee;
        private Project mProject;
        private Project.List mSelectedProject;
        private ShipTypeList mShipTypeList;
        private ShipTypeList.List mSelectedShipTypeList;
        private Territories mSelectedTerritory;


        @Override
        public void onBPDetails_Dialog_Dismissed(BPCard bpCard) {
            selectedContactPerson = null;

            /*
             * check if same bp to not erase current order
             * if user click on the same bp continue
             * */
            if (!isDuplicate && passedBp != null && passedBp.getCardCode() != null && !passedBp.getCardCode().equals(bpCard.getCardCode()) && destList != null && !destList.isEmpty()) {
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setMessage(getString(R.string.sales_replace_bp_warning))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                // Returns before passedBp is touched, so the current card and its lines stay as
                // they were.
                return;
            }
            passedBp = bpCard;

            BPartnersFragment bPartnersFragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName());
            if (bPartnersFragment != null) bPartnersFragment.refresh();
            // True only on a fresh start, never when the activity is rebuilt from saved state.
            isCardSelected = mSavedInstanceState == null;
            int customerPriceListNumber = bpCard.getPriceListNum();
            tn.setText(bpCard.getCardName());
            tSP.setText(generalRoomHandler.getPriceListName(String.valueOf(customerPriceListNumber)).getPriceListName());
            ed_document_global_discount.setText(passedBp.getDiscount());
            customerPriceListCode = customerPriceListNumber;

            updatePricesByBP(String.valueOf(customerPriceListNumber));

            // Must follow the tSP update above, since the price list name is read back from that
            // view.
            lastDocument.setBpCard(bpCard, tSP.getText().toString());
            // Documents opened from a visit card are marked not restorable.
            if (getIntent().hasExtra("bp_card_from_visit_card")) {
                lastDocument.setRestorable(false);

            } else {
                lastDocument.setRestorable(true);
            }

            show_bp_payment_notifications_Dialog(passedBp);
            replaceToItemFragment();
            setBottomSheetSate(4);

            // The stored document is updated only when an existing one is being edited, meaning
            // $_id is non-zero.
            if (mDocumentDetails != null && $_id != 0) {
                update(passedBp);
            }
        }

        /**
         * Falls back to a new, unattached catalog fragment when none with that tag exists.
         */
        public void setSelectedItemGroup(int slection) {
            ItemsCatalogFragment catalogFragment = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
            if (catalogFragment == null) catalogFragment = new ItemsCatalogFragment();
            catalogFragment.getGroupItemsList(slection);
        }

        /**
         * Falls back to a new, unattached partner fragment when none with that tag exists.
         */
        public void setSelectedBPGroup(int slection, ArrayList<BPGroup> bpGroups) {
            BPartnersFragment bpartnersFragment = ((BPartnersFragment) getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName()));
            if (bpartnersFragment == null) bpartnersFragment = new BPartnersFragment();
            bpartnersFragment.getBpGroupList(slection, bpGroups);
        }

        /**
         * Shown only when the payment notifications setting is on, which it is not by default.
         */
        public void show_bp_payment_notifications_Dialog(BPCard card) {
            if (mSettingsPreferences.getBoolean("show_payment_notifications", false)) {
                DialogBPNotificationPayment dialogBPNotificationPayment = new DialogBPNotificationPayment(this);
                Bundle b = new Bundle();
                b.putSerializable("bpCard", card);
                dialogBPNotificationPayment.setArguments(b);
                dialogBPNotificationPayment.setStyle(DialogBPNotificationPayment.STYLE_NORMAL, R.style.CustomDialogStyle);
                dialogBPNotificationPayment.show(getSupportFragmentManager(), "dialog");
            }
        }

        @Override
        public void on_Get_BP_Attachment_Files_List_Finished(String responseString) {
            BPDetails_Dialog.setAttachmentFileList(responseString);
        }

        @Override
        public void on_Get_Item_Attachment_Files_List_Finished(String responseString) {
            FileAttachmentList fileAttachmentList = new FileAttachmentList();
            // Attachments are set only when the response parses.
            if (fileAttachmentList.parcelJSONObject(responseString))
                ItemDetails_Dialog.setAttachmentFiles(fileAttachmentList.getAttachmentsList());
        }

        /**
         * Runs only when foreign currency support is enabled in settings.
         */
        private void checkForForeignCurrencySupport() {
            int year, month, day;
            if (mSettingsPreferences.getBoolean("enable_support_foreign_currency", false)) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
                day = c.get(Calendar.DAY_OF_MONTH);
                // The month is zero-based in Calendar, hence the +1. Parts are not zero-padded:
                // day 5 of month 3 gives "5/3/" plus the year. The stored date is compared as an
                // exact string, so it must be written in the same format.
                current_date = day + "/" + month + "/" + year;
                String last_update_date = mSettingsPreferences.getString("last_updated_currency_date", null);

                // refresh the rates once a day
                if (last_update_date == null || last_update_date.isEmpty() || !last_update_date.equals(current_date)) {
                    new Task_Get_Currency(this).execute(new String[]{"token"});
                }
            }
        }

        /**
         * Converts a foreign-currency line total by dividing by its rate. For example, 350 at a
         * rate of 3.5 becomes 100. A rate of 0, or a missing currency, or the local currency
         * leaves the total unchanged. The local currency defaults to "ILS" when unset.
         */
        public void fixItemPricesByCurrency(Item item) {
            // Preferences may not be loaded yet when this is called, so they are read here on
            // demand.
            if (mSettingsPreferences == null)
                mSettingsPreferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
            String local_currency = mSettingsPreferences.getString("local_currency", "ILS");
            try {
                double lineTotal = Double.parseDouble(item.getLineTotal());
                if (item.getCurrency() != null && !item.getCurrency().isEmpty() && !item.getCurrency().equals(local_currency)) {
                    double currencyRate = item.getCurrencyRate();
                    lineTotal = (currencyRate != 0.0d ? lineTotal / currencyRate : lineTotal);
                }
                item.setLineTotal(String.valueOf(lineTotal));

            } catch (Exception e) {
                e.getCause();
            }
        }

        /**
         * A free-text line has no price list (code "0"), no discount, and empty barcode, group,
         * image, store and tax fields. Its net price equals its entered price.
         */
        @Override
        public void on_Add_Free_Text_Item(Item itemModel) {
            getDestList();
            itemModel.setPriceListCode(String.valueOf(0));
            itemModel.setItemNetoPrice(itemModel.getItemPrice());
            itemModel.setDiscountPrecent(0.0);
            itemModel.setItemBarCode("");
            itemModel.setAtcEntry(0);
            itemModel.setItemGroupId("");
            itemModel.setItemImageLink("");
            itemModel.setItemStoreNumber("");
            itemModel.setTaxCode("");
            destList.add(itemModel);

            reciteRecyclerAdapter.setDataSet(destList);

            // The global discount field must hold a parseable number here, because Double.valueOf
            // throws on other text.
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
            if (document_global_discount != null)
                updateDocumentTotal(destList, document_global_discount);
            else
                updateDocumentTotal(destList, 0.0);
            // Mirrors the line into lastDocument with a zero discount.
            if (lastDocument != null) lastDocument.addItem(itemModel, "0.0", itemModel.getItemPrice());
        }

        /**
         * A search query goes to the business partner list if it is attached, otherwise to the
         * item catalog. Any other intent restarts this screen from scratch.
         */
        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            Intent queryIntent = intent;

            String queryAction = queryIntent.getAction();

            if (Intent.ACTION_SEARCH.equals(queryAction)) {
                String sq = queryIntent.getStringExtra(SearchManager.QUERY);
                BPartnersFragment bPartnersFragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName());
                if (bPartnersFragment != null && bPartnersFragment.isAdded()) {
                    bPartnersFragment.doSearch(sq, true);
                } else {
                    ItemsCatalogFragment itemsCatalogFragment = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
                    if (itemsCatalogFragment != null && itemsCatalogFragment.isAdded()) {
                        itemsCatalogFragment.doSearch(sq, true);
                    }
                }
            } else {
                finish();
                startActivity(new Intent(this, Sales.class));
            }
        }

        /**
         * Keys here must match those read in onRestoreInstanceState. The UDF list is stored only
         * when set, so on restore it stays null otherwise.
         */
        @Override
        protected void onSaveInstanceState(Bundle outState) {
            outState.putLong("$_id", $_id);
            outState.putSerializable("mSelectedEmployee", mSelectedEmployee);
            outState.putSerializable("mEmployeeArrayList", mEmployeeArrayList);
            outState.putSerializable("mProject", mProject);
            outState.putSerializable("mSelectedProject", mSelectedProject);
            outState.putSerializable("mShipTypeList", mShipTypeList);
            outState.putSerializable("mSelectedShipTypeList", mSelectedShipTypeList);
            outState.putSerializable("mSelectedTerritory", mSelectedTerritory);
            outState.putSerializable("mDocumentTypeList", (Serializable) documentTypeList);

            outState.putString("bp_code", bp_code);

            if (itemUdfObjectsEmpty != null)
                outState.putSerializable("mItemUdfObjectsEmpty", (Serializable) itemUdfObjectsEmpty);

            // Saved under its simple class name, the same tag used when the fragment is added.
            if (mFragment != null && mFragment.isAdded()) {
                getSupportFragmentManager().putFragment(outState, mFragment.getClass().getSimpleName(), mFragment);
            }

            // Called last so all extras are in the bundle before the base class saves its own
            // state.
            super.onSaveInstanceState(outState);
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
            if (savedInstanceState != null) {
                mSelectedEmployee = (Employee) savedInstanceState.getSerializable("mSelectedEmployee");
                mEmployeeArrayList = (ArrayList<Employee>) savedInstanceState.getSerializable("mEmployeeArrayList");
                mSelectedProject = (Project.List) savedInstanceState.getSerializable("mSelectedProject");
                mProject = (Project) savedInstanceState.getSerializable("mProject");
                mSelectedShipTypeList = (ShipTypeList.List) savedInstanceState.getSerializable("mSelectedShipTypeList");
                mShipTypeList = (ShipTypeList) savedInstanceState.getSerializable("mShipTypeList");
                itemUdfObjectsEmpty = (List<DocumentUDFLines>) savedInstanceState.getSerializable("mItemUdfObjectsEmpty");
                mSelectedTerritory = (Territories) savedInstanceState.getSerializable("mSelectedTerritory");
                documentTypeList = (List<DocumentType>) savedInstanceState.getSerializable("mDocumentTypeList");
                bp_code = savedInstanceState.getString("bp_code");
            }
        }

        /**
         * The tag and back-stack name are the class's simple name, which is what the
         * findFragmentByTag lookups in this class rely on. A failed commit, such as one after
         * state is saved, is caught and only logged.
         */
        public void replaceToItemFragment() {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                mFragment = ItemsCatalogFragment.newInstance();
                transaction.replace(R.id.content_sales, mFragment, ItemsCatalogFragment.class.getSimpleName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(ItemsCatalogFragment.class.getSimpleName());
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void replaceToBPFragment() {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                mFragment = new BPartnersFragment();
                Bundle bpartner_bundle = new Bundle();
                // Tells the partner list whether the suppliers module is on.
                bpartner_bundle.putBoolean("suppliers_module_key", isSuppliersModuleEnabled);
                mFragment.setArguments(bpartner_bundle);
                transaction.replace(R.id.content_sales, mFragment, BPartnersFragment.class.getSimpleName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(BPartnersFragment.class.getSimpleName());
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Fills SubTotal on each "S" special line. The first "S" in a run holds the sum of the
         * lines since the previous subtotal, and j then skips past that "S" line so it is never
         * summed. Each later "S" directly after another "S" holds finalSum, the running total of
         * all lines summed so far. Example: A=10, B=20, S, C=5, S, S gives 30, 5 and 35. Every
         * summed line total must parse as a double.
         */
        private void updateAllSubSumLines() {
            double sum = 0;
            double finalSum = 0;
            for (int i = 0, j = 0; i < destList.size(); i++) {
                if (destList.get(i).isSpecialLine && destList.get(i).LineType.equals("S")) {
                    if (i > 0 && destList.get(i - 1).isSpecialLine && destList.get(i - 1).LineType.equals("S")) {
                        destList.get(i).SubTotal = String.valueOf(finalSum);
                    } else {
                        sum = 0;
                        for (; j < i; j++) {
                            sum += Double.parseDouble(destList.get(j).getLineTotal());
                            finalSum += Double.parseDouble(destList.get(j).getLineTotal());
                        }
                        j = i + 1;
                        destList.get(i).SubTotal = String.valueOf(sum);
                    }
                }
            }
            if (reciteRecycler.getAdapter() != null)
                ((ReceiptItemAdapter) reciteRecycler.getAdapter()).setDataSet(destList);
        }

        /**
         * Each button is checked for null, since any of them may not be set.
         */
        private void setAllFabEnabled(Boolean isEnable) {
            if (fab_send_document != null) fab_send_document.setEnabled(isEnable);
            if (fab_generate_draft != null) fab_generate_draft.setEnabled(isEnable);
            if (fab_update_document != null) fab_update_document.setEnabled(isEnable);
            if (fab_modify_draft != null) fab_modify_draft.setEnabled(isEnable);
        }

        @Override
        public void on_Get_Items_Serial_Numbers_Finished(String mSerial_Numbers) {

        }

        /**
         * Codes that tell which send path is used: create, update, draft modify or copy-to.
         */
        public static class SendType {
            public static final int CREATE_DOCUMENT = 1;
            public static final int UPDATE_DOCUMENT = 2;
            public static final int DRAFT_MODIFY = 3;
            public static final int COPY_TO = 4;
        }


}
