/*
 * Shows a contact person in a dialog that works in three modes: view, add and edit. Passing a
 * ContactPerson opens view mode, with read-only fields and tap-to-act rows for the address, mail
 * and phone numbers. Passing null opens add mode, where the user picks a business-partner card
 * through DialogSelectBPCard and types the details. The edit button switches view mode to edit
 * mode, and the save button then builds a fresh ContactPerson from the fields and runs either
 * Task_Update_Contact_Person or Task_Add_Contact_Person depending on isEditContact.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.tasks.Task_Update_Contact_Person;
import il.co.quatevo.old_lib.tasks.bp_card.Task_Add_Contact_Person;
import il.co.quatevo.old_lib.utils.AppUtils;

public class Dialog_Contact_Person extends Dialog {

    private Activity mActivity;
    private ImageButton person_dialog_dismiss;
    private ImageButton person_dialog_save;
    private ImageButton person_dialog_edit;
    private TextView dialog_header_add_contact;
    private EditText cp_name,cp_address,cp_mail,cp_mobile,cp_fax,cp_phone_1
            ,cp_phone_2,cp_note,cp_position;
    /**
     * Holds the contact being shown in view mode, and is replaced by a newly built object each
     * time save is pressed.
     */
    private ContactPerson person;
    /**
     * Save requires this card. It is set by the card picker, or rebuilt from the displayed card
     * text when edit mode starts.
     */
    private BPCard selected_bpCard;
    private TextView bp_card_code,bp_card_name;
    private ImageView layout_address,layout_mail,layout_mobile,layout_phone_1,layout_phone_2;
    private LinearLayout select_bp_card;
    /**
     * Stays false until the edit button succeeds, and decides whether save updates an existing
     * contact or adds a new one.
     */
    private boolean  isEditContact;
    /**
     * Captured from the shown person at construction so that an update keeps the original contact
     * code, because save builds a new ContactPerson that has no code.
     */
    private int contactPersonCode;
    private ImageView mWhatsappMobile, mWhatsappPhone1, mWhatsappPhone2;

    /**
     * Views must be looked up by initialize_views before either branch below touches them, so the
     * content view is set first.
     */
    public Dialog_Contact_Person(Activity activity, ContactPerson person) {
        super(activity,R.style.CustomDialogStyle);
        mActivity = activity;
        setContentView(R.layout.dialog_contact_person);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initialize_views();
        if (person != null){
            this.person = person;
            contactPersonCode = person.getContactCode();
            // View mode hides save, and shows edit only when the host is ContactPersonActivity, so
            // other hosts get a read-only dialog.
            person_dialog_save.setVisibility(View.INVISIBLE);
            if (mActivity instanceof ContactPersonActivity)
                person_dialog_edit.setVisibility(View.VISIBLE);
            // Locks the card picker so the contact's card cannot be changed until edit mode
            // re-enables it.
            select_bp_card.setEnabled(false);

            cp_name.setText(person.getName());
            cp_address.setText(person.getAddress());
            cp_mail.setText(person.getE_mail());
            cp_mobile.setText(person.getCellolar());
            cp_fax.setText(person.getFax());
            cp_phone_1.setText(person.getTel1());
            cp_phone_2.setText(person.getTel2());
            cp_note.setText(person.getNotes1());
            cp_position.setText(person.getPosition());
            bp_card_name.setText(person.getCardName());
            bp_card_code.setText(person.getCardCode());

            cp_name.setEnabled(false);
            cp_address.setEnabled(false);
            cp_mail.setEnabled(false);
            cp_mobile.setEnabled(false);
            cp_fax.setEnabled(false);
            cp_phone_1.setEnabled(false);
            cp_phone_2.setEnabled(false);
            cp_note.setEnabled(false);
            cp_position.setEnabled(false);

            // Each action row and its messaging button is hidden when its value is empty, so a tap
            // never starts an intent with a blank address or number.
            if (person.getAddress().isEmpty()){
                layout_address.setVisibility(View.GONE);
            }
            if (person.getE_mail().isEmpty()){
                layout_mail.setVisibility(View.GONE);
            }
            if (person.getCellolar().isEmpty()){
                layout_mobile.setVisibility(View.GONE);
                mWhatsappMobile.setVisibility(View.GONE);
            }
            if (person.getTel1().isEmpty()){
                layout_phone_1.setVisibility(View.GONE);
                mWhatsappPhone1.setVisibility(View.GONE);
            }
            if (person.getTel2().isEmpty()){
                layout_phone_2.setVisibility(View.GONE);
                mWhatsappPhone2.setVisibility(View.GONE);
            }

            // The contact code fills the format argument of the header string.
            dialog_header_add_contact.setText(mActivity.getString(R.string.contact_person_dialog_header,
                    person.getContactCode()));
        }
        else {
            // In add mode there is nothing to act on yet, so every action row and messaging button
            // is hidden.
            dialog_header_add_contact.setText(mActivity.getString(R.string.contact_person_menu_add_new));
            layout_address.setVisibility(View.GONE);
            layout_mail.setVisibility(View.GONE);
            layout_mobile.setVisibility(View.GONE);
            layout_phone_1.setVisibility(View.GONE);
            layout_phone_2.setVisibility(View.GONE);
            mWhatsappMobile.setVisibility(View.GONE);
            mWhatsappPhone1.setVisibility(View.GONE);
            mWhatsappPhone2.setVisibility(View.GONE);
        }


    }

    /**
     * Binds every view and wires all click handlers once. The handlers read the fields' current
     * text at tap time, so they reflect edits made later.
     */
    private void initialize_views() {
        person_dialog_dismiss = findViewById(R.id.person_dialog_dismiss);
        person_dialog_save = findViewById(R.id.person_dialog_save);
        person_dialog_edit = findViewById(R.id.person_dialog_edit);
        select_bp_card = findViewById(R.id.select_bp_card);
        bp_card_code= findViewById(R.id.bp_card_code);
        bp_card_name= findViewById(R.id.bp_card_name);
        dialog_header_add_contact= findViewById(R.id.dialog_header_add_contact);
        cp_name= findViewById(R.id.cp_name);
        cp_address= findViewById(R.id.cp_address);
        cp_mail= findViewById(R.id.cp_mail);
        cp_mobile= findViewById(R.id.cp_mobile);
        cp_fax= findViewById(R.id.cp_fax);
        cp_phone_1= findViewById(R.id.cp_phone_1);
        cp_phone_2= findViewById(R.id.cp_phone_2);
        cp_note= findViewById(R.id.cp_note);
        cp_position= findViewById(R.id.cp_position);
        layout_address= findViewById(R.id.layout_address);
        layout_mail= findViewById(R.id.layout_mail);
        layout_mobile= findViewById(R.id.layout_mobile);
        layout_phone_1= findViewById(R.id.layout_phone_1);
        layout_phone_2= findViewById(R.id.layout_phone_2);
        mWhatsappMobile = findViewById(R.id.whatsapp_btn_cp_mobile);
        mWhatsappPhone1 = findViewById(R.id.whatsapp_btn_cp_Phone_1);
        mWhatsappPhone2 = findViewById(R.id.whatsapp_btn_cp_Phone_2);


        // The picker's callback stores the chosen card and shows its name and code, which
        // satisfies the card check in save.
        select_bp_card.setOnClickListener(v -> {
            DialogSelectBPCard selectBPCard = new DialogSelectBPCard(mActivity,
                    bpCard -> {
                        selected_bpCard = bpCard;
                        bp_card_name.setText(selected_bpCard.getCardName());
                        bp_card_code.setText(selected_bpCard.getCardCode());
                    });
            selectBPCard.show();
        });
        
        
        // Opens navigation only if is_app_installed finds the app. Otherwise an info alert is
        // shown instead of an intent that could have no handler.
        layout_address.setOnClickListener(v -> {
            if (is_app_installed()){
                // The address is URI-encoded before it is appended, so "Main St 5" becomes
                // q=Main%20St%205 followed by &navigate=yes.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW
                        , Uri.parse("waze://?q=" + Uri.encode(cp_address.getText().toString()) + "&navigate=yes")));
            }
            else {
                String str_msg = mActivity.getString(R.string.waze_app_not_installed);
                show_alert_dialog(R.drawable.ic_info_outline_black_24dp, null, str_msg);
            }
        });
        
        // The message/rfc822 type limits the chooser to mail apps, and EXTRA_EMAIL takes an array,
        // here holding the single address.
        layout_mail.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("message/rfc822")
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{cp_mail.getText().toString()});
            mActivity.startActivity(Intent.createChooser(intent, null));
        });
        
        // ACTION_DIAL only fills in the dialer with the number and does not place the call. The
        // two phone rows below work the same way.
        layout_mobile.setOnClickListener(v -> {
            mActivity.startActivity(new Intent(Intent.ACTION_DIAL)
                    .setData(Uri.parse("tel:" + cp_mobile.getText().toString())));
        });
        
        layout_phone_1.setOnClickListener(v -> {
            mActivity.startActivity(new Intent(Intent.ACTION_DIAL)
                    .setData(Uri.parse("tel:" + cp_phone_1.getText().toString())));
        });
        
        layout_phone_2.setOnClickListener(v -> {
            mActivity.startActivity(new Intent(Intent.ACTION_DIAL)
                    .setData(Uri.parse("tel:" + cp_phone_2.getText().toString())));
        });
        
        person_dialog_dismiss.setOnClickListener(v -> {dismiss();});

        // Demo mode blocks saving entirely. Otherwise the card and the trimmed name are required,
        // and each failure marks the field with an error and returns, leaving the dialog open.
        person_dialog_save.setOnClickListener(v -> {
            SharedPreferences mPref = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
            boolean isDemoVersion = mPref.getBoolean("demo_version", false);
            if (isDemoVersion) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.demo_version_no_permission_massage), Toast.LENGTH_LONG).show();
                return;
            }
            
            person = new ContactPerson();
            // In edit mode this passes because the edit handler rebuilds selected_bpCard from the
            // displayed card.
            if (selected_bpCard == null){
                bp_card_name.setError(mActivity.getString(R.string.required_field_error_massage));
                bp_card_code.setError(mActivity.getString(R.string.required_field_error_massage));
                return;
            }
            // A name made only of spaces counts as empty because of the trim.
            if (cp_name.getText().toString().trim().isEmpty()){
                cp_name.setError(mActivity.getString(R.string.required_field_error_massage));
                return;
            }
            
            person.setCardName(selected_bpCard.getCardName());
            person.setCardCode(selected_bpCard.getCardCode());
            person.setName(cp_name.getText().toString().trim());
            person.setAddress(cp_address.getText().toString().trim());
            person.setE_mail(cp_mail.getText().toString().trim());
            person.setCellolar(cp_mobile.getText().toString().trim());
            person.setFax(cp_fax.getText().toString().trim());
            person.setTel1(cp_phone_1.getText().toString().trim());
            person.setTel2(cp_phone_2.getText().toString().trim());
            person.setNotes1(cp_note.getText().toString().trim());
            person.setPosition(cp_position.getText().toString().trim());

            // Update and add both run asynchronously with the same argument. Only an update
            // carries the contact code saved at construction.
            if(isEditContact){
                person.setContactCode(contactPersonCode);
                Task_Update_Contact_Person updateContactPerson = new Task_Update_Contact_Person(mActivity, person);
                updateContactPerson.execute("theToken");
                return;
            }
            Task_Add_Contact_Person task_add_contact_person =
                    new Task_Add_Contact_Person(mActivity, person, true);
            task_add_contact_person.execute("theToken");
        });

        // Edit is allowed unless the enable_cp_edit permission is explicitly false, since a
        // missing key defaults to true.
        person_dialog_edit.setOnClickListener(v -> {
            SharedPreferences permissions_preferences = mActivity.getSharedPreferences("permissions_preferences",
                    Context.MODE_PRIVATE);
            boolean isEnableEditClients =
                    permissions_preferences.getBoolean("enable_cp_edit"
                            , true);
            if (!isEnableEditClients) {
                Toast.makeText(mActivity, mActivity.getString(R.string.permissions_settings_activity_no_pemission_msg), Toast.LENGTH_SHORT).show();
                return;
            }

            isEditContact = true;
            person_dialog_save.setVisibility(View.VISIBLE);
            person_dialog_edit.setVisibility(View.INVISIBLE);

            cp_name.setEnabled(true);
            cp_address.setEnabled(true);
            cp_mail.setEnabled(true);
            cp_mobile.setEnabled(true);
            cp_fax.setEnabled(true);
            cp_phone_1.setEnabled(true);
            cp_phone_2.setEnabled(true);
            cp_note.setEnabled(true);
            cp_position.setEnabled(true);
            select_bp_card.setEnabled(true);
            // The action rows are hidden while editing, so taps go to the editable fields instead
            // of starting calls or mail.
            layout_address.setVisibility(View.GONE);
            layout_mail.setVisibility(View.GONE);
            layout_mobile.setVisibility(View.GONE);
            layout_phone_1.setVisibility(View.GONE);
            layout_phone_2.setVisibility(View.GONE);
            mWhatsappMobile.setVisibility(View.GONE);
            mWhatsappPhone1.setVisibility(View.GONE);
            mWhatsappPhone2.setVisibility(View.GONE);

            // Rebuilds a card from the shown code and name, with type "0", so save's card check
            // passes without reopening the picker.
            String cardCode = bp_card_code.getText().toString();
            String cardName = bp_card_name.getText().toString();
            String cardType = "0";
            selected_bpCard = new BPCard(cardCode, cardName, cardType);
        });

        // Each messaging button sends the trimmed number currently in its field.
        mWhatsappMobile.setOnClickListener(v -> AppUtils.openWhatsApp(mActivity, cp_mobile.getText().toString().trim()));
        mWhatsappPhone1.setOnClickListener(v -> AppUtils.openWhatsApp(mActivity, cp_phone_1.getText().toString().trim()));
        mWhatsappPhone2.setOnClickListener(v -> AppUtils.openWhatsApp(mActivity, cp_phone_2.getText().toString().trim()));
    }



    /**
     * Builds a single-OK alert. A null title leaves the alert without a title.
     */
    private void show_alert_dialog(int icon, String title, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setIcon(icon)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok,null);
        alertDialog.create().show();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the com.waze package is absent, and that
     * exception alone decides the result.
     */
    private boolean is_app_installed()
    {
        PackageManager packageManager = mActivity.getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo("com.waze", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
