/*
 * Edits the To, CC and BCC addresses for one card code and prefills them from the stored last_cnt
 * row whose cardCode matches. On OK it saves them to the database and to shared preferences, then
 * hands them to the hosting activity, which must implement OnEmailDetailsDialog. Each search
 * button opens a second picker dialog. The picker lists either the card code's contacts from the
 * database or the device's contacts, filtered as the user types. The static set_email fills a
 * field by type code and closes that picker, so it works on the fields of the most recently built
 * dialog. Device contacts are read once on a background task and cached in a static list that
 * later pickers reuse.
 */
package il.co.quatevo.services;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.R;
import il.co.quatevo.adapters.DeviceContactsAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.QuateVo.entities.last_cnt;
import il.co.quatevo.objects.DeviceContacts;
import il.co.quatevo.old_lib.objects.ContactPerson;

import java.util.ArrayList;

public class EmailDetailsDialog extends Dialog {

    /**
     * Set from the activity in the constructor and called once, when OK is pressed.
     */
    private OnEmailDetailsDialog callback;
    /**
     * Request code sent with the READ_CONTACTS request; the answer is delivered to the activity,
     * not to this dialog.
     */
    private static final int PERMISSION_READ_CONTACT = 99;
    /**
     * Type codes that tell the picker and set_email which of the three fields to fill.
     */
    private static final int EDIT_TEXT_MAIL_TO = 1 , EDIT_TEXT_MAIL_CC = 2 , EDIT_TEXT_MAIL_BCC = 3;
    /**
     * Static, so each new instance's constructor overwrites them and set_email always writes into
     * the latest dialog's fields.
     */
    private static EditText ed_mail_to , ed_cc_mail , ed_bcc_mail;
    private ImageButton btn_search_contacts_to , btn_search_contacts_cc , btn_search_contacts_bcc;
    private View view;
    /**
     * Ends true when no stored row has a cardCode equal to Card_code, false when one matched.
     */
    private boolean is_insert;

    private Activity activity;

    private GeneralRoomHandler generalRoomHandler;
    /**
     * Row saved on OK; the constructor copies the matched row's signature fields into it, and the
     * OK handler sets the addresses and cardCode.
     */
    private last_cnt contact_and_signature;
    private ArrayList<last_cnt> mDatast;
    private String email_normal, email_cc , email_bcc , Card_code;


    @FunctionalInterface
    public interface OnEmailDetailsDialog{
        void OnEmailDetailsDialog_Dissmised(String mail , String mail_cc , String mail_bcc , String cardCode);
    }

    private ArrayList<ContactPerson> contacts_arrayList;
    //list of all contact from sap
    private ArrayList<DeviceContacts> sap_list;
    //list of contacts from device
    private static ArrayList<DeviceContacts> contact_list;
    //list of contacts that typing by the user
    private ArrayList<DeviceContacts> temp_search;

    private RecyclerView recycler_contact_list ;
    private RecyclerView.Adapter mAdapter;
    private TextView not_found_contacts;
    private SearchView searchbox_contact_list;
    private LinearLayout selected_sap_contacts , selected_device_contacts;
    /**
     * Chooses which list the search box filters; the two tab clicks set it, and it keeps its value
     * across pickers opened from this dialog.
     */
    private boolean is_from_sap=false;
    private ImageButton contact_close_dialog;
    private ProgressDialog progress;
    /**
     * Static picker dialog; each show_contact_list_dialog call replaces it, and set_email
     * dismisses whichever one is current.
     */
    private static Dialog dialog;
    /**
     * Type code saved before the async device load, so onPostExecute builds its adapter for the
     * field that opened the picker.
     */
    private int e_type;

    /**
     * Card_code both chooses the stored row used for prefilling and is saved with the result; the
     * activity cast throws ClassCastException if the activity lacks the interface.
     */
    public EmailDetailsDialog(Activity activity , String Card_code) {
        super(activity, R.style.CustomDialogStyle);

        this.activity = activity;
        this.Card_code = Card_code;
        callback = (OnEmailDetailsDialog)activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = getLayoutInflater().inflate(R.layout.gmail_settings_dialog_layout,null);
        setContentView(view);


        FloatingActionButton ok_btn= findViewById(R.id.button_ssd_ok);
        FloatingActionButton cancel_btn= findViewById(R.id.button_ssd_cancle);
        Switch send_automatically_switch=findViewById(R.id.ssd_send_automatically_switch);
        ed_mail_to = findViewById(R.id.gmail_settings_dialog_to_email_ed);
        ed_cc_mail = findViewById(R.id.gmail_settings_dialog_cc_email_ed);
        ed_bcc_mail = findViewById(R.id.gmail_settings_dialog_bcc_email_ed);
        btn_search_contacts_to = findViewById(R.id.search_contact_ed_to);
        btn_search_contacts_cc = findViewById(R.id.search_contact_ed_cc);
        btn_search_contacts_bcc = findViewById(R.id.search_contact_ed_bcc);

        SharedPreferences sh = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        boolean send_auto = sh.getBoolean("send_gmail_auto",true);
        // The switch is restored before its change listener is attached, so restoring it neither
        // writes the value back nor opens the fixed-recipient prompt; a missing key counts as on.
        send_automatically_switch.setChecked(send_auto);


        generalRoomHandler = new GeneralRoomHandler(this.activity.getApplication());
        contact_and_signature = new last_cnt();
        mDatast = new ArrayList<>();
        // The handler's list replaces the empty one created above.
        mDatast = (ArrayList<last_cnt>) generalRoomHandler.getLastContactAndSignature();

        // Takes the first row whose cardCode equals Card_code and skips rows with a null cardCode;
        // for example, with rows of null, "C1" and "C2" and Card_code "C2", is_insert is true,
        // true, then false at the third row, and the loop stops.
        if (mDatast.size() != 0){
            for (int i = 0; i < mDatast.size(); i++) {
                if (mDatast.get(i).cardCode != null) {
                    if (mDatast.get(i).cardCode.equals(Card_code)) {
                        ed_mail_to.setText(mDatast.get(i).email);
                        ed_cc_mail.setText(mDatast.get(i).emailBC);
                        ed_bcc_mail.setText(mDatast.get(i).emailBCC);
                        //save the othre values for dont lose the data that exist in them before this update
                        contact_and_signature.signedName = mDatast.get(i).signedName;
                        contact_and_signature.signedPhone = mDatast.get(i).signedPhone;
                        contact_and_signature.signedID = mDatast.get(i).signedID;
                        contact_and_signature.signedNote = mDatast.get(i).signedNote;

                        is_insert = false;
                        break;
                    } else {
                        is_insert = true;
                    }
                } else {
                    is_insert = true;
                }
            }
        } else {
            is_insert = true;
        }

        contacts_arrayList = new ArrayList<>();

        // The list was created empty just above, so this load through getAllContacts(0) always
        // runs.
        if (contacts_arrayList.isEmpty()) {
            contacts_arrayList = (ArrayList<ContactPerson>) generalRoomHandler.getAllContacts(0);
        }


        // Each button passes its own type code, so a picked contact lands in the matching field.
        btn_search_contacts_to.setOnClickListener(v -> 
                show_contact_list_dialog(EDIT_TEXT_MAIL_TO)
        );

        btn_search_contacts_cc.setOnClickListener(v ->
                show_contact_list_dialog(EDIT_TEXT_MAIL_CC)
        );

        btn_search_contacts_bcc.setOnClickListener(v ->
                show_contact_list_dialog(EDIT_TEXT_MAIL_BCC)
        );

        // The new state is saved at once on every toggle; only switching on also prompts for a
        // fixed recipient.
        send_automatically_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences shared_pref = getContext().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared_pref.edit();
            SharedPreferences shp = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor shp_editor = shp.edit() ;
            shp_editor.putBoolean("send_gmail_auto",isChecked);
            shp_editor.apply();

            if(isChecked) //when switched on, ask for a fixed recipient.
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AlertDialogTheme);
                final EditText edittext = new EditText(getContext());
                builder.setTitle("הכנס נמען קבוע");
                // The prompt starts with the stored fixed recipient, or is blank if none was
                // saved.
                String d = shared_pref.getString("prefered_fixed_mail","");
                edittext.setText(d);
                builder.setView(edittext);

                // OK stores the trimmed text even when it is empty; Cancel leaves the stored value
                // unchanged.
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String edit = edittext.getText().toString().trim();
                    editor.putString("prefered_fixed_mail",edit).apply();
                });

                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }
        });

        ok_btn.setOnClickListener(v -> {

            // The trimmed values go to the database row and the callback, while the preferences
            // below get the raw, untrimmed text.
            email_normal = ed_mail_to.getText().toString().trim();
            email_cc = ed_cc_mail.getText().toString().trim();
            email_bcc = ed_bcc_mail.getText().toString().trim();

            contact_and_signature.email = email_normal;
            contact_and_signature.emailBC = email_cc;
            contact_and_signature.emailBCC = email_bcc;
            contact_and_signature.cardCode = Card_code;

            // The saved row carries Card_code, the three addresses and the signature fields copied
            // in the constructor; those fields stay as constructed when no row matched.
            generalRoomHandler.insert_last_contact_and_signature(contact_and_signature);
            SharedPreferences settings = this.activity.getSharedPreferences("settings_preferences",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor= settings.edit();
            String email_to = ed_mail_to.getText().toString();
            String cc_mail = ed_cc_mail.getText().toString();
            // Putting null removes the key, so an empty CC or BCC clears any earlier value; the
            // check runs on the untrimmed text, so a field holding only spaces is stored as
            // spaces.
            editor.putString("gmail_recipient_cc", cc_mail.isEmpty() ? null : cc_mail);
            String bcc_mail = ed_bcc_mail.getText().toString();
            editor.putString("gmail_recipient_bcc", bcc_mail.isEmpty() ? null : bcc_mail);
            // The To address is stored even when it is empty.
            editor.putString("gmail_recipient", email_to);
            editor.apply();

            // The activity gets the trimmed addresses and card code before the dialog closes.
            callback.OnEmailDetailsDialog_Dissmised(email_normal , email_cc , email_bcc , Card_code);
            dismiss();

        });

        cancel_btn.setOnClickListener(v -> {
            dismiss();
        });

    }

    /**
     * Writes email into the static field that matches type; any other type changes no field but
     * still closes the current picker.
     */
    public static void set_email(String email , int type) {
        switch (type)
        {
            case EDIT_TEXT_MAIL_TO:
                ed_mail_to.setText(email);
                break;

            case EDIT_TEXT_MAIL_CC:
                ed_cc_mail.setText(email);
                break;

            case EDIT_TEXT_MAIL_BCC:
                ed_bcc_mail.setText(email);
                break;
        }

        // dialog is null until a picker has been opened; errors from dismissing it are only
        // printed.
        try{
            if (dialog != null) {
                dialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh picker on every call and reassigns the shared view fields to it; email_type
     * is captured by the listeners and passed to every adapter, so picks go to the right field.
     */
    private void show_contact_list_dialog(int email_type){
        dialog = new Dialog(activity ,R.style.CustomDialogStyle);
        dialog.setContentView(R.layout.dialog_contact_list);
        not_found_contacts = dialog.findViewById(R.id.not_found_contacts);
        contact_close_dialog=dialog.findViewById(R.id.contact_close_dialog);
        recycler_contact_list = dialog.findViewById(R.id.recycler_contact_list);
        recycler_contact_list.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recycler_contact_list.setLayoutManager(mLayoutManager);
        selected_sap_contacts = dialog.findViewById(R.id.selected_sap_contacts);
        selected_device_contacts = dialog.findViewById(R.id.selected_device_contacts);

        // Device tab: shows the search box and makes searches filter the device list.
        selected_device_contacts.setOnClickListener(view -> {
            searchbox_contact_list.setVisibility(View.VISIBLE);
            is_from_sap = false;
            // requestPermissions returns at once and the user's answer reaches the activity later,
            // so the check below sees the state from before the answer; the list loads on a tap
            // made after the grant.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACT);
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACT);
                }
            }
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // The first load reads the contacts in the background and fills the static cache;
                // later taps, in this or later dialogs, reuse the cache.
                if (contact_list == null) {
                    e_type = email_type;
                    new Task_Show_Contact_List().execute();//Read the user contact list in background.
                } else {
                    // A null query means the adapter gets no search text to highlight.
                    mAdapter = new DeviceContactsAdapter(activity, contact_list, null,email_type,false);
                    recycler_contact_list.setAdapter(mAdapter);
                    recycler_contact_list.setVisibility(View.VISIBLE);
                    not_found_contacts.setVisibility(View.GONE);
                    selected_device_contacts.setBackgroundColor(Color.LTGRAY);
                    selected_sap_contacts.setBackgroundColor(Color.WHITE);
                }
            }
        });

        // Database tab: rebuilds sap_list on every tap from getContactsEmailByCardCode(0,
        // Card_code), keeping each entry's name and email.
        selected_sap_contacts.setOnClickListener(view -> {
            is_from_sap = true;
            sap_list = new ArrayList<>();
            ArrayList<ContactPerson> mDataset = (ArrayList<ContactPerson>) generalRoomHandler.getContactsEmailByCardCode(0,Card_code);
            if(mDataset.size() != 0) {
                searchbox_contact_list.setVisibility(View.VISIBLE);
                for (int i = 0; i < mDataset.size(); i++) {
                    String name = mDataset.get(i).getName();
                    String mail = mDataset.get(i).getE_mail();
                    sap_list.add(new DeviceContacts(name, mail, false));
                }
                mAdapter = new DeviceContactsAdapter(activity, sap_list, null,email_type,false);
                recycler_contact_list.setAdapter(mAdapter);
                recycler_contact_list.setVisibility(View.VISIBLE);
                not_found_contacts.setVisibility(View.GONE);
            } else{
                // With no entries for this card code, the search box is hidden and the not-found
                // message is shown.
                searchbox_contact_list.setVisibility(View.INVISIBLE);
                not_found_contacts.setVisibility(View.VISIBLE);
                recycler_contact_list.setVisibility(View.GONE);
            }
            selected_sap_contacts.setBackgroundColor(Color.LTGRAY);
            selected_device_contacts.setBackgroundColor(Color.WHITE);
        });
        //close the dialog
        contact_close_dialog.setOnClickListener(v -> {
            // Closes only the picker; the address dialog stays open.
            dialog.dismiss();
        });

        // Assigned after the tab listeners are registered but before show, so the field is already
        // set by the time any tab can be tapped.
        searchbox_contact_list = dialog.findViewById(R.id.searchbox_contact_list);
        // Not focusable, so opening the picker does not put focus in the search box.
        searchbox_contact_list.setFocusable(false);
        searchbox_contact_list.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens on every change, so a submit needs no extra work.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                //now search into the contact and add to temp search if the name contain some character that we writing
                temp_search = new ArrayList<>();
                // Case-insensitive substring match on name or email; for example, the query "Co"
                // matches the name "Jacob" because "jacob" contains "co". An empty query matches
                // every entry.
                if (is_from_sap){
                    for(int i = 0; i< sap_list.size(); i++){
                        if(sap_list.get(i).getContact_name().toLowerCase().contains(query.toLowerCase()) ||
                                sap_list.get(i).getContact_email().toLowerCase().contains(query.toLowerCase())){
                            temp_search.add(sap_list.get(i));
                        }
                    }
                } else if (contact_list != null) {
                    for(int i = 0; i< contact_list.size(); i++){
                        if(contact_list.get(i).getContact_name().toLowerCase().contains(query.toLowerCase()) ||
                                contact_list.get(i).getContact_email().toLowerCase().contains(query.toLowerCase())){
                            temp_search.add(contact_list.get(i));
                        }
                    }
                }
                //insert the new list after search the contact(we send the search query to the adapter for seperat betwin color text and no color text)
                mAdapter = new DeviceContactsAdapter(activity, temp_search,query,email_type,false);
                // The adapter is rebuilt on each keystroke with the query, so every keystroke
                // rebuilds the list.
                recycler_contact_list.setAdapter(mAdapter);
                //if the serach is empty that show the massage
                if (temp_search.isEmpty()) {
                    not_found_contacts.setVisibility(View.VISIBLE);
                }
                else {
                    not_found_contacts.setVisibility(View.GONE);
                }
                // Returning false keeps SearchView's default handling in place.
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Reads the device contacts off the UI thread and then shows them in the current picker.
     */
    private class Task_Show_Contact_List extends AsyncTask<Object, Object, Void> {

        /**
         * Filled on the worker thread; the static cache gets the list only in onPostExecute, after
         * loading has finished.
         */
        private final ArrayList<DeviceContacts> loaded_list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background read starts, and closed in
            // onPostExecute.
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getString(R.string.dialog_contact_list_loading_message));
            progress.show();
        }
        @Override
        protected Void doInBackground(Object... voids) {
            // The list is filled below. onPostExecute publishes it and attaches an adapter that
            // holds it.
            ContentResolver cr = activity.getContentResolver();
            // Queries all contacts, then for each one runs a second query for email rows with that
            // CONTACT_ID.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    Cursor email_cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                    // Only the first email row is kept, and contacts without email are skipped; a
                    // contact with two addresses gives one entry, and a contact with none gives no
                    // entry.
                    if (email_cursor != null && email_cursor.moveToFirst()) {
                        String email = email_cursor.getString(email_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        loaded_list.add(new DeviceContacts(name, email , false));
                    }
                    // Each per-contact cursor is closed inside the loop, so cursors do not pile up
                    // over a long contact list.
                    if (email_cursor != null) {
                        email_cursor.close();
                    }
                } while (cur.moveToNext());
            }
            if (cur != null) {
                cur.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread, so the cache and the views are updated there.
            contact_list = loaded_list;
            // Uses the type code saved before execute, because the click's email_type is not in
            // scope here.
            mAdapter = new DeviceContactsAdapter(activity, contact_list, null,e_type,false);
            recycler_contact_list.setAdapter(mAdapter);
            recycler_contact_list.setVisibility(View.VISIBLE);
            not_found_contacts.setVisibility(View.GONE);
            selected_device_contacts.setBackgroundColor(Color.LTGRAY);
            selected_sap_contacts.setBackgroundColor(Color.WHITE);
            // The progress dialog closes only after the adapter is attached.
            progress.dismiss();
        }
    }

}
