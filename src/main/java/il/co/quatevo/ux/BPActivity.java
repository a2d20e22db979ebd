/*
 * Hosts the customer list fragment and acts as the single callback target for the server tasks
 * started from its dialogs. Each finished task parses the server's JSON, writes the result to the
 * local Room database through GeneralRoomHandler, and then hands control back to the open
 * AddNewBP_Dialog or to static methods of BPDetails_Dialog. The add/edit dialog's state (open
 * flag, mode, card) is written into the saved instance state and reopened after the activity is
 * recreated. The list fragment is always looked up by its class's simple name, the same tag used
 * when it is added.
 */
package il.co.quatevo.ux;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.BPCardsAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.tasks.Task_Get_BP_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Update_Contact_Person;
import il.co.quatevo.old_lib.tasks.bp_card.Task_Add_Card;
import il.co.quatevo.old_lib.tasks.bp_card.Task_Add_Contact_Person;
import il.co.quatevo.old_lib.tasks.bp_card.Task_BPAddress_Add;
import il.co.quatevo.old_lib.tasks.bp_card.Task_BPAddress_Update;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.sales.BPartnersFragment;
import il.co.quatevo.ux.sales.DialogAttachImageOrFile;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customers screen: the business-partner list (BPartnersFragment) under the drawer. A card
 * opens BPDetails_Dialog; from here a customer can be added or edited (AddNewBP_Dialog), and a
 * contact person, an address or an attachment added to it. The server replies of those actions
 * come back here, are stored in the local database and the list is shown again.
 */
public class BPActivity extends BaseActivity implements Task_Add_Card.Post_Run_Callback,
        Task_Add_Contact_Person.Post_Run_Callback, Task_Update_Contact_Person.Post_Run_Callback,
        Task_BPAddress_Add.Post_Run_Callback, Task_BPAddress_Update.Post_Run_Callback,
        Task_Get_BP_Attachment_Files_List.Post_Run_Callback, Dialog_ExpandedSearch.FethExpandBPSearch {

    /**
     * Both ids start at Menu.FIRST, so they cannot clash with android.R.id.home, which
     * onOptionsItemSelected passes on to BaseActivity.
     */
    private static final int MENU_ITEM_ADD_BP = Menu.FIRST;
    private static final int MENU_ITEM_VIEW_MODE = Menu.FIRST + 1;

    /**
     * State of the open AddNewBP_Dialog (kept over a restart): its mode and the card it edits.
     */
    public int action;
    /**
     * Written to the saved state on every save together with action and isAddDialogOpen; onCreate
     * reads all three back.
     */
    public BPCard bpCard;
    /**
     * openAddDialog sets it to true, and onCreate reopens the dialog after a restart only when the
     * saved value is true.
     */
    public boolean isAddDialogOpen;

    /**
     * The last dialog opened by openAddDialog; the add-card and add-contact callbacks report to it
     * only when it is not null.
     */
    private AddNewBP_Dialog mAddNewBPDialog;
    private GeneralRoomHandler mGeneralRoomHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Constants.setUiElements(this,
                getLayoutInflater().inflate(R.layout.bp_activity, null), Constants.ACTIVITY_ID_Customers));
        setTitle(R.string.navigation_DRAWER_ITEM_NAME_Customers);
        Constants.initializeDrawer(this);

        // Every server reply handled below is stored through this handler.
        mGeneralRoomHandler = new GeneralRoomHandler(getApplication());

        // The fragment is added only on first creation; after a restart the fragment manager
        // brings the tagged fragment back itself, so replacing it again would throw away the
        // restored list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.bp_activity_content, new BPartnersFragment(), BPartnersFragment.class.getSimpleName())
                    .commit();
        } else if (savedInstanceState.getBoolean("isAddDialogOpen")) {
            // The saved card can be null, as when the dialog was opened from the add menu item
            // with mode 0.
            openAddDialog((BPCard) savedInstanceState.getSerializable("bpCard"), savedInstanceState.getInt("action"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isAddDialogOpen", isAddDialogOpen);
        outState.putInt("action", action);
        outState.putSerializable("bpCard", bpCard);
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this activity's window, so it is dismissed before the activity
        // goes away; otherwise Android reports a leaked window.
        if (mAddNewBPDialog != null && mAddNewBPDialog.isShowing()) {
            mAddNewBPDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ITEM_ADD_BP, Menu.NONE, R.string.add_new_bp_dialog_title)
                .setIcon(R.drawable.ic_person_black_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_ITEM_VIEW_MODE, Menu.NONE, R.string.bp_activity_view_mode)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_ADD_BP:
                // A null card with mode 0 opens the dialog for a new customer.
                openAddDialog(null, 0);
                return true;
            case MENU_ITEM_VIEW_MODE:
                BPartnersFragment fragment = getBPartnersFragment();
                // The fragment is missing only before it has been attached, and then the item does
                // nothing.
                if (fragment != null) fragment.openViewMode();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openAddDialog(BPCard card, int mode) {
        mAddNewBPDialog = new AddNewBP_Dialog(this, card, mode);
        // The dialog is its own dismiss listener, so it handles its own closing.
        mAddNewBPDialog.setOnDismissListener(mAddNewBPDialog);
        isAddDialogOpen = true;
        action = mode;
        mAddNewBPDialog.show();
    }

    private BPartnersFragment getBPartnersFragment() {
        // The tag must match the one given to replace in onCreate, or every lookup here returns
        // null.
        return (BPartnersFragment) getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName());
    }

    /**
     * Reloads the list from the local database.
     */
    public void refresh() {
        BPartnersFragment fragment = getBPartnersFragment();
        // isAdded keeps refreshList from running on a fragment that is no longer attached and has
        // no views.
        if (fragment != null && fragment.isAdded()) {
            fragment.refreshList();
        }
    }

    /**
     * From BPDetails_Dialog: add a contact person to this card (mode 1 of AddNewBP_Dialog).
     */
    public void add_new_cp_to_card(BPCard card, int mode) {
        openAddDialog(card, mode);
    }

    /**
     * From BPDetails_Dialog: attach an image or a file to this card.
     */
    @SuppressWarnings("deprecation")
    public void inflate_attach_image_dialog(String cardCode) {
        DialogAttachImageOrFile dialog = new DialogAttachImageOrFile();
        Bundle args = new Bundle();
        args.putInt("document_type", 7);
        args.putString("card_code", cardCode);
        dialog.setArguments(args);
        dialog.setStyle(android.app.DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        // DialogAttachImageOrFile is shown through the framework fragment manager
        // (getFragmentManager), not the support one, which is why the method carries the
        // deprecation suppression.
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * After an upload: reload the card's attachment list shown in BPDetails_Dialog.
     */
    public void refreshUploadedFile(String cardCode) {
        // THREAD_POOL_EXECUTOR runs the task in parallel rather than queueing it behind other
        // AsyncTasks on the default serial executor; the reply comes back in
        // on_Get_BP_Attachment_Files_List_Finished.
        new Task_Get_BP_Attachment_Files_List(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", cardCode);
    }

    public void setSelectedBPGroup(int groupCode, ArrayList<BPGroup> bpGroups) {
        BPartnersFragment fragment = getBPartnersFragment();
        if (fragment != null) {
            fragment.getBpGroupList(groupCode, bpGroups);
        }
    }

    @Override
    public void onFetchExpandBPSearch(ArrayList<BPCard> list) {
        BPartnersFragment fragment = getBPartnersFragment();
        if (fragment != null) {
            RecyclerView recyclerView = fragment.getRecyclerView();
            // Search results replace the fragment's adapter directly and are not stored; refresh()
            // brings back the list from the database.
            recyclerView.setAdapter(new BPCardsAdapter(this, list, null));
            fragment.getBp_count_result().setText(getString(R.string.search_total_results, list.size()));
        }
    }

    /**
     * The card was created on the server (Task_Add_Card calls back only without error): store it
     * with the code the server gave it, and let the dialog go on (state 0).
     */
    @Override
    public void on_Add_Card_Finished(String result, BPCard card) {
        // The card keeps its local code unless the reply holds a non-empty CardCode: a reply
        // {"CardCode":"C1002"} gives C1002, while a reply that is not JSON, or has no CardCode,
        // keeps the old code.
        String cardCode = card.getCardCode();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String newCode = jsonObject.optString("CardCode", "");
            if (!newCode.isEmpty()) cardCode = newCode;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        card.setCardCode(cardCode);
        mGeneralRoomHandler.insertSingleBpCard(card);

        if (mAddNewBPDialog != null) {
            // State 0 tells the dialog that the card itself was added; contact person replies
            // below use 1 or 2.
            mAddNewBPDialog.card_added(card.getCardName(), null, cardCode, 0);
        }
    }

    @Override
    public void on_Add_Contact_Person_Finished(String result, ContactPerson contactPerson, boolean is_only_contact) {
        // "Fail" is a plain string rather than JSON, so it is checked before parsing.
        if (result.equals("Fail")) {
            AppUtils.showAlertDialog(this, R.drawable.ic_info_outline_black_24dp,
                    getString(R.string.add_new_cp_dialog_title), getString(R.string.contact_person_save_failed));
            return;
        }
        try {
            JSONObject o = new JSONObject(result);
            // The error object must exist; a reply without it throws JSONException, the contact
            // person is neither coded nor stored, and the dialog is still told below that it was
            // added.
            int errorCode = o.getJSONObject("Error").getInt("ErrorCode");
            if (errorCode != 0) {
                AppUtils.showAlertDialog(this, R.drawable.ic_info_outline_black_24dp,
                        "ErrorCode: " + errorCode, o.getJSONObject("Error").getString("ErrorMessage"));
                return;
            }
            // CntctCode arrives as a string; text that is not a number ends in the
            // NumberFormatException branch, and the contact is not stored.
            contactPerson.setContactCode(Integer.parseInt(o.getString("CntctCode")));
            mGeneralRoomHandler.insertOrUpdateContactsPerson(contactPerson);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        if (mAddNewBPDialog != null) {
            // State 2 when the contact person was the only thing saved, 1 when it was added
            // together with a card.
            mAddNewBPDialog.card_added(contactPerson.getCardName(), contactPerson, contactPerson.getCardCode(), is_only_contact ? 2 : 1);
        }
    }

    @Override
    public void on_Update_Contact_Person_Finished(String result, ContactPerson contactPerson) {
        try {
            JSONObject o = new JSONObject(result);
            // Update replies carry ErrorCode and ErrorMessage at the top level, not under "Error".
            if (o.getInt("ErrorCode") != 0) {
                AppUtils.showAlertDialog(this, R.drawable.ic_info_outline_black_24dp,
                        "ErrorCode: " + o.getInt("ErrorCode"), o.getString("ErrorMessage"));
            } else if (mGeneralRoomHandler.insertOrUpdateContactsPerson(contactPerson)) {
                Toast.makeText(this, getString(R.string.update_cp_dialog_contact_updated), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            AppUtils.showAlertDialog(this, R.drawable.ic_info_outline_black_24dp,
                    getString(R.string.update_cp_dialog_title), getString(R.string.contact_person_update_failed));
        }
    }

    @Override
    public void on_BPAddress_Add_Finished(String result) {
        onAddressSaved(result);
    }

    @Override
    public void on_BPAddress_Update_Finished(String result) {
        onAddressSaved(result);
    }

    /**
     * Shows the server's answer over the address list of BPDetails_Dialog and reloads that list.
     */
    private void onAddressSaved(String result) {
        String message;
        try {
            JSONObject o = new JSONObject(result);
            // Accepts both reply layouts: {"Error":{"ErrorCode":5,"ErrorMessage":"x"}} shows "x",
            // {"ErrorCode":0} shows the saved text, and an error without ErrorMessage shows the
            // raw reply.
            JSONObject error = o.has("Error") ? o.getJSONObject("Error") : o;
            message = error.getInt("ErrorCode") == 0 ? getString(R.string.bp_activity_address_saved)
                    : error.optString("ErrorMessage", result);
        } catch (JSONException e) {
            message = getString(R.string.bp_activity_address_save_failed);
        }
        try {
            // If the static refresh throws a RuntimeException, the same message is shown as a long
            // toast instead.
            BPDetails_Dialog.refresh_address(message);
        } catch (RuntimeException e) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void on_Get_BP_Attachment_Files_List_Finished(String result) {
        // The raw JSON reply goes to BPDetails_Dialog unparsed.
        BPDetails_Dialog.setAttachmentFileList(result);
    }
}
