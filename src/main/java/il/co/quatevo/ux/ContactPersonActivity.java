/*
 * Lists contact persons from the local Room database, limited to contacts of accessible cards when
 * the permissions preference disable_access_to_all_customers is set. A search action filters the
 * shown list by contact or card name, and a menu action or openContactDialog opens
 * Dialog_Contact_Person to add or edit one. When the add or update task finishes, its callback
 * parses the JSON reply, shows the server error if any, otherwise saves the contact locally,
 * closes the dialog and reloads the list through setContactPersonAdapter.
 */
package il.co.quatevo.ux;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.ContactPersonActivityAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.tasks.Task_Update_Contact_Person;
import il.co.quatevo.old_lib.tasks.bp_card.Task_Add_Contact_Person;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactPersonActivity extends BaseActivity implements Task_Add_Contact_Person.Post_Run_Callback,
        Task_Update_Contact_Person.Post_Run_Callback {

    private RecyclerView contacts_recycler_view;
    /**
     * contacts_arrayList holds all loaded contacts, currentContactArr those shown and searched,
     * temp_search the current search hits.
     */
    private ArrayList<ContactPerson> contacts_arrayList, temp_search, currentContactArr;
    private ArrayList<BPCard> bpCardList;
    /**
     * Maps card code to card, used to keep only contacts whose card is accessible.
     */
    private HashMap<String,BPCard> hashMap;
    private ContactPersonActivityAdapter contacts_adapter;
    /**
     * The dialog opened last; the task callbacks dismiss it after a successful save.
     */
    private Dialog_Contact_Person dialog_contact_person;
    private TextView cp_empty_result,cp_count_result;
    private GeneralRoomHandler generalRoomHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Constants.setUiElements(ContactPersonActivity.this,
                getLayoutInflater().inflate(R.layout.contact_person_activity_layout, null), Constants.ACTIVITY_ID_Customers_Contacts));
        Constants.initializeDrawer(ContactPersonActivity.this);

        generalRoomHandler = new GeneralRoomHandler(getApplication());

        setContactPersonAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_p_activity_menu, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke: keeps contacts whose name or card name contains the
                // text, ignoring case, and rebuilds the adapter with the query text; an empty
                // query matches every contact.
                temp_search = currentContactArr;
                temp_search = new ArrayList<>();

                for(ContactPerson cp : currentContactArr){
                    if(cp.getName().toLowerCase().contains(newText.toLowerCase()) ||
                            cp.getCardName().toLowerCase().contains(newText.toLowerCase())){
                        temp_search.add(cp);
                    }
                    contacts_adapter = new ContactPersonActivityAdapter(ContactPersonActivity.this,
                            temp_search, contacts_recycler_view,newText);
                    contacts_recycler_view.setAdapter(contacts_adapter);
                }
                // The empty-result label and the count reflect only the current hits.
                if (temp_search.isEmpty()){
                    cp_empty_result.setVisibility(View.VISIBLE);
                }else {
                    cp_empty_result.setVisibility(View.GONE);
                }
                cp_count_result.setText(getString(R.string.search_total_results, temp_search.size()));

                // Returning false leaves default handling to the SearchView.
                return false;
            }
        });

        // collapse the search view and clear the query once it loses focus
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    item.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.button_add_contact) {
            // Passes no contact, unlike openContactDialog, which passes the one being edited.
            dialog_contact_person = new Dialog_Contact_Person(ContactPersonActivity.this, null);
            dialog_contact_person.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void on_Add_Contact_Person_Finished(String result, ContactPerson newContactPerson, boolean isSaveAsOffline) {
        // The literal "Fail" marks a failed task; otherwise the reply is JSON with an Error object
        // holding ErrorCode and ErrorMessage, and a nonzero code is shown as an alert.
        if (!result.equals("Fail")) {
            try {
                JSONObject o = new JSONObject(result);
                int errorCode = o.getJSONObject("Error").getInt("ErrorCode");
                String errorMessage = o.getJSONObject("Error").getString("ErrorMessage");

                if (errorCode != 0) {
                    AppUtils.showAlertDialog(ContactPersonActivity.this, R.drawable.ic_info_outline_black_24dp,
                            "ErrorCode: " + errorCode, errorMessage);
                } else {
                    // The new contact's code comes back as a string and is parsed into the local
                    // object before it is saved.
                    String createdContactPersonId = o.getString("CntctCode");

                    newContactPerson.setContactCode(Integer.parseInt(createdContactPersonId));

                    // The success alert, closing the dialog and reloading happen only if the local
                    // save succeeds; otherwise nothing is shown.
                    if(generalRoomHandler.insertOrUpdateContactsPerson(newContactPerson)) {
                        String textResId = getResources().
                                getString(R.string.add_new_contact_person_dialog_success,
                                        newContactPerson.getName(), newContactPerson.getCardName());
                        AppUtils.showAlertDialog(ContactPersonActivity.this, R.drawable.ic_person_black_24dp,
                                getString(R.string.add_new_cp_dialog_title), textResId);

                        dialog_contact_person.dismiss();

                        setContactPersonAdapter();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed; the user sees no message and the dialog stays
                // open.
                e.printStackTrace();
            }
        } else {
            AppUtils.showAlertDialog(ContactPersonActivity.this, R.drawable.ic_info_outline_black_24dp,
                    getString(R.string.add_new_cp_dialog_title), getString(R.string.contact_person_save_failed));
        }
    }

    /**
     * Reloads contacts from the database and resets the list to the unfiltered view, with a fresh
     * count and no search text.
     */
    private void setContactPersonAdapter(){
        contacts_recycler_view = (RecyclerView) findViewById(R.id.contact_person_recycler_view);

        currentContactArr = new ArrayList<>();
        contacts_arrayList = new ArrayList<>();

        SharedPreferences permissions = getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        Boolean disableAccessToAllCustomers = permissions.getBoolean("disable_access_to_all_customers", false);

        // Restricted access: the cards returned by getAllCards(0) form the allowed set and
        // contacts are kept by matching card code.
        if (disableAccessToAllCustomers){
            bpCardList = (ArrayList<BPCard>) generalRoomHandler.getAllCards(0);
            if (bpCardList != null && !bpCardList.isEmpty()) {
                hashMap = new HashMap<>();
                for(BPCard card : bpCardList){
                    hashMap.put(card.getCardCode(), card);
                }
            }

            if (contacts_arrayList.isEmpty()){
                contacts_arrayList = (ArrayList<ContactPerson>) generalRoomHandler.getAllContacts(0);
            }

            // If no card map was built, no contact passes and the shown list stays empty.
            if (!contacts_arrayList.isEmpty() && hashMap != null){
                for (ContactPerson cp :contacts_arrayList){
                    String cardCode = cp.getCardCode();
                    if (hashMap.containsKey(cardCode)) {
                        currentContactArr.add(cp);
                    }
                }
            }
        }else {
            contacts_arrayList = (ArrayList<ContactPerson>) generalRoomHandler.getAllContacts(0);
            // Unrestricted access shares one list object for all and shown contacts.
            currentContactArr = contacts_arrayList;
        }

        contacts_recycler_view.setHasFixedSize(true);

        // Tablets get a three-column grid, phones a single column.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            contacts_recycler_view.setLayoutManager(new GridLayoutManager(ContactPersonActivity.this, 3));
        }else {
            contacts_recycler_view.setLayoutManager(new LinearLayoutManager(ContactPersonActivity.this));
        }


        cp_empty_result = findViewById(R.id.cp_empty_result);
        cp_count_result = findViewById(R.id.cp_count_result);
        cp_count_result.setText(getString(R.string.search_total_results, currentContactArr.size()));

        // Passed no query text, as no search is active after a reload.
        contacts_recycler_view.setAdapter(new ContactPersonActivityAdapter(ContactPersonActivity.this,
                currentContactArr, contacts_recycler_view, null));

    }

    /**
     * Opens the dialog for an existing contact and keeps it so the update callback can close it.
     */
    public void openContactDialog(ContactPerson cp) {
        dialog_contact_person = new Dialog_Contact_Person(ContactPersonActivity.this, cp);
        dialog_contact_person.show();
    }

    @Override
    public void on_Update_Contact_Person_Finished(String result, ContactPerson contactPerson) {
        // Unlike the add reply, this JSON has ErrorCode and ErrorMessage at its top level.
        if (result.equals("Fail")) {
            AppUtils.showAlertDialog(ContactPersonActivity.this, R.drawable.ic_info_outline_black_24dp,
                    getString(R.string.update_cp_dialog_title), getString(R.string.contact_person_update_failed));
        } else {
            try {
                JSONObject o = new JSONObject(result);
                int errorCode = o.getInt("ErrorCode");
                String errorMessage = o.getString("ErrorMessage");
                if (errorCode != 0) {
                    AppUtils.showAlertDialog(ContactPersonActivity.this, R.drawable.ic_info_outline_black_24dp,
                            "ErrorCode: " + errorCode, errorMessage);
                } else {

                    // Only a successful local save closes the dialog, reloads the list and shows
                    // the toast.
                    if (generalRoomHandler.insertOrUpdateContactsPerson(contactPerson)){
                        dialog_contact_person.dismiss();

                        setContactPersonAdapter();
                        Toast.makeText(this, getString(R.string.update_cp_dialog_contact_updated ),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Here a parse failure is reported to the user with the same alert as a failed
                // task.
                AppUtils.showAlertDialog(ContactPersonActivity.this, R.drawable.ic_info_outline_black_24dp,
                        getString(R.string.update_cp_dialog_title), getString(R.string.contact_person_update_failed));

            }
        }
    }

}
