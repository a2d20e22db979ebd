/*
 * Builds a business partner card from a form, edits an existing card, or attaches a contact person
 * to one. Which of these happens depends on whether a card is passed and whether add_cp_to_bp is
 * 1. The constructor binds the views, fills them from the given card and loads the spinners from
 * local Room tables. Each spinner listener writes its choice into a field, and get_bpCard_details
 * later reads those fields together with the text fields and a discount kept in SharedPreferences.
 * Save checks input against permission flags, then starts Task_Add_Card, Task_Add_Contact_Person
 * or the inner Task_Update_Card. card_added takes an add outcome by state and may chain a
 * contact-person add before showing a summary alert.
 */
package il.co.quatevo.ux;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.PaymentTerms;
import il.co.quatevo.old_lib.objects.PriceListListObject;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.tasks.bp_card.Task_Add_Card;
import il.co.quatevo.old_lib.tasks.bp_card.Task_Add_Contact_Person;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is also its own dismiss handler type: onDismiss undoes the state the constructor
 * places on a BPActivity host.
 */
public class AddNewBP_Dialog extends Dialog implements DialogInterface.OnDismissListener {


    /**
     * A new one is made on each save click and read later by card_added, which retitles, checks or
     * dismisses it. card_added's state 0 path calls setTitle on it without a null check, so a save
     * click must come first.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned in initialize_sales_man_spinner and used by Task_Update_Card to write the edited
     * card to the local table, so that initializer must have run before an update finishes. The
     * price-list and group initializers use their own local handlers instead.
     */
    private GeneralRoomHandler generalRoomHandler;
    private LinearLayout layout_drawer;
    private Activity mActivity;
    private LinearLayout btn_layout_details_info;
    private LinearLayout btn_layout_address;
    private LinearLayout btn_layout_contact_person;
    private LinearLayout btn_layout_payment_terms;
    private ImageButton bp_toggle_drawer;
    private LinearLayout layout_details;
    private LinearLayout layout_address;
    private LinearLayout layout_contact_person;
    private LinearLayout layout_payment_terms;
    private EditText card_code, card_address,
            card_company_id, card_zip_code, card_shipping_address,
            card_city, card_email, card_phone, card_additional_phone, card_fax,
            card_note, card_credit_line, card_free_text,card_bp_name;
    private SeekBar seek_bar_discount;
    private TextView card_discount,tv_header_card_name;
    private ImageButton button_dismiss;
    private ImageButton button_save;
    /**
     * The "Temp_values" store holds the discount under "temp_discount_progress". It is the only
     * path from the seek bar to get_bpCard_details.
     */
    private SharedPreferences temp_pref;
    private SharedPreferences.Editor editor;
    /**
     * Static, so one value is shared by every instance of this dialog and outlives each dialog. 0
     * stands for the placeholder entry, meaning no price list.
     */
    private static int priceListCode;
    private Spinner payment_terms_spinner;
    /**
     * Only set_payment_terms installs the listener that writes this, so it stays 0 unless the
     * payment-terms tab was opened and its list loaded.
     */
    private int payment_group_num;
    /**
     * "C" is the default card type; the type spinner sets it to "L", and from "L" back to "C".
     */
    private String card_type = "C";
    private ArrayList<SalesMan> users_list;
    /**
     * Starts as an empty SalesMan rather than null, so get_bpCard_details copies an SlpCode even
     * when no entry past the first was picked.
     */
    private SalesMan selected_sales_man;
    private LinearLayout layout_card_type_lead;
    private Spinner card_or_lead_spinner;
    /**
     * 0 until the group spinner reports a selection.
     */
    private int bp_group_code;
    private SharedPreferences mPermissionsPreferences;
    private Spinner card_sales_man_spinner;
    private EditText cp_name;
    private EditText cp_position;
    private EditText cp_address;
    private EditText cp_mail;
    private EditText cp_mobile;
    private EditText cp_fax;
    private EditText cp_phone_1;
    private EditText cp_phone_2;
    private EditText cp_note;
    /**
     * In contact-only mode these hold the code and name of the card a contact is attached to.
     * card_added replaces cardCode with a newly created card's code. CardCode, further down, is a
     * separate field that differs only in case.
     */
    private String cardCode;
    private String cardName;
    private Spinner bp_group_spinner;
    /**
     * The card given to the constructor: null when creating a new card, otherwise the card being
     * edited or receiving a contact person.
     */
    private BPCard payment_terms_card;
    private Spinner card_price_list_spinner;

    /**
     * add_cp_to_bp equal to 1 opens contact-only mode, which reads the card's code and name and so
     * needs a non-null card. Any other value edits the given card, or creates a new one when the
     * card is null.
     */
    public AddNewBP_Dialog(Activity mActivity, BPCard payment_terms_card, final int add_cp_to_bp) {
        super(mActivity, R.style.CustomDialogStyle);
        this.mActivity = mActivity;
        this.payment_terms_card = payment_terms_card;
        // initializeViews must run before anything below, since it binds every view field and
        // loads mPermissionsPreferences, which the lead-type check reads.
        setContentView(R.layout.add_new_bp_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initializeViews();

        // Stores the card on a BPActivity host and resets its action; onDismiss clears both again.
        if (mActivity instanceof BPActivity){
            ((BPActivity) mActivity).bpCard = payment_terms_card;
            ((BPActivity) mActivity).action = 0;
        }

        // Contact-only mode hides the drawer toggle and the card details and shows only the
        // contact form.
        if (add_cp_to_bp == 1){
            bp_toggle_drawer.setVisibility(View.GONE);
            layout_details.setVisibility(View.GONE);
            layout_contact_person.setVisibility(View.VISIBLE);
            cardCode = payment_terms_card.getCardCode();
            cardName = payment_terms_card.getCardName();
            tv_header_card_name.setText(cardName);
        }

        if (payment_terms_card != null){
            if (add_cp_to_bp != 1) {
                // The code field is locked so an edited card keeps its key. card_type takes the
                // card's own type, so saving keeps that type unless the type spinner changes it.
                card_code.setText(payment_terms_card.getCardCode());
                card_code.setEnabled(false);
                card_type = payment_terms_card.getCardType();
                card_address.setText(payment_terms_card.getAddress());
                card_company_id.setText(payment_terms_card.getCompany_ID());
                card_zip_code.setText(payment_terms_card.getZipCode());
                card_shipping_address.setText(payment_terms_card.getMailAddres());
                card_city.setText(payment_terms_card.getCity());
                card_email.setText(payment_terms_card.getEMail());
                card_phone.setText(payment_terms_card.getPhone1());
                card_additional_phone.setText(payment_terms_card.getPhone2());
                card_fax.setText(payment_terms_card.getFax());
                card_note.setText(payment_terms_card.getNotes());
                card_credit_line.setText(String.valueOf(payment_terms_card.getCreditLimit()));
                card_free_text.setText(payment_terms_card.getFree_Text());
                card_bp_name.setText(payment_terms_card.getCardName());
                // Keeps the existing code for get_bpCard_details. When auto numbering is on, the
                // code field shows a label instead of the code, so this field is used in its
                // place.
                CardCode = payment_terms_card.getCardCode();
                // Hiding the contact tab when editing means contacts are added only with a new
                // card or in contact-only mode.
                btn_layout_contact_person.setVisibility(View.GONE);
            }
        }

        // Each initializer fills its control and preselects the given card's value. With a null
        // card the discount is reset to 0 and the sales man defaults to the slpCode from settings.
        initialize_discount_seek_bar(payment_terms_card);
        initialize_price_list_spinner(payment_terms_card);
        initialize_sales_man_spinner(payment_terms_card);
        initialize_bp_group_spinner(payment_terms_card);
        // The card/lead choice exists only with the lead permission. Without it, card_type stays
        // "C" for a new card or keeps the edited card's type.
        if (mPermissionsPreferences.getBoolean("enable_sales_opportunity_lead",false)){
            initialize_card_type_spinner(payment_terms_card);
        }

        // Save takes one of three paths: add a contact (contact-only mode), update the given card,
        // or add a new card. Each path first builds its object and stops if the builder returned
        // null, since the builder has already marked the bad field.
        button_save.setOnClickListener(v -> {
            SharedPreferences appPref = mActivity.getSharedPreferences("settings_preferences",Context.MODE_PRIVATE);
            boolean isDemoVersion = appPref.getBoolean("demo_version",false);
            // The demo flag blocks every save path before any progress dialog or task is created.
            if (isDemoVersion){
                Toast.makeText(mActivity,mActivity.getResources().getString(R.string.demo_version_no_permission_massage),Toast.LENGTH_LONG).show();
                return;
            }
            // For a card update this one is created but never shown, since Task_Update_Card shows
            // its own progress dialog.
            progressDialog = new ProgressDialog(mActivity);
            if (add_cp_to_bp == 1){
                ContactPerson cp = getCp_details();
                if (cp != null){
                    // Runs on the thread pool. The progress dialog is made non-cancelable, so it
                    // stays until something dismisses it, such as card_added's state 2 branch.
                    new Task_Add_Contact_Person(mActivity,cp,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    progressDialog.setTitle(mActivity.getString(R.string.bp_dialog_attaching_contact));
                    progressDialog.setMessage(mActivity.getString(R.string.bp_dialog_please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }else {
                if (payment_terms_card != null){
                    SharedPreferences perms = mActivity.getSharedPreferences("permissions_preferences",Context.MODE_PRIVATE);
                    // enable_bp_edit defaults to true, so editing is allowed unless the flag is
                    // stored as false.
                    if (perms.getBoolean("enable_bp_edit",true)){
                        BPCard updated_bpCard = get_bpCard_details();
                        if (updated_bpCard != null){
                            // This dialog closes at once while the update runs. Task_Update_Card
                            // builds its progress and alert dialogs on the activity, so they still
                            // appear after this one is gone.
                            new Task_Update_Card(updated_bpCard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            this.dismiss();
                        }
                    }else {
                        Toast.makeText(mActivity,
                                mActivity.getResources().getString(R.string.permissions_settings_activity_no_pemission_msg),
                                Toast.LENGTH_LONG).show();
                    }
                }else {
                    BPCard bpCard = get_bpCard_details();
                    if (bpCard != null) {
                        // The progress dialog is shown before the task starts and is passed into
                        // it, so it can be updated or dismissed later. Unlike the contact path, it
                        // stays cancelable.
                        progressDialog.setTitle(mActivity.getString(R.string.bp_dialog_adding_customer));
                        progressDialog.setMessage(mActivity.getString(R.string.bp_dialog_please_wait));
                        progressDialog.show();
                        new Task_Add_Card(mActivity, progressDialog, bpCard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        button_dismiss.setOnClickListener(view -> {
            this.dismiss();
        });

        // Auto numbering shows a gray label in place of the code and disables the field. This runs
        // after the card fields are filled, so it also covers an edited card's code. The series
        // number written first is replaced at once by the label; get_bpCard_details reads that
        // number again from preferences.
        if (mPermissionsPreferences.getBoolean("enable_bp_auto_numbering",false)){
            int auto_number = mPermissionsPreferences.getInt("bp_series_number_auto",0);
            card_code.setText(String.valueOf(auto_number));
            card_code.setText(mActivity.getString(R.string.bp_dialog_auto_numbering));
            card_code.setTextColor(Color.LTGRAY);
            card_code.setEnabled(false);
        }

    }

    /**
     * Set only when editing. Under auto numbering it becomes the built card's code, so a new
     * auto-numbered card carries a null code alongside its series number.
     */
    private String CardCode;
    /**
     * Returns a BPCard built from the form, or null after marking the first failing field. Checks
     * run in order: name, code (unless auto numbering), credit line, then the five force_enter
     * flags. For example, with both the name and the email empty, only the name gets an error.
     */
    private BPCard get_bpCard_details() {
        String card_name = card_bp_name.getText().toString().trim();
        String card_code_ = card_code.getText().toString().trim();
        String CompanyID = card_company_id.getText().toString().trim();
        String Shipping_Address = card_shipping_address.getText().toString().trim();
        String City = card_city.getText().toString().trim();
        String Address = card_address.getText().toString().trim();
        String Credit_Line = card_credit_line.getText().toString().trim();
        String E_Mail = card_email.getText().toString().trim();
        String Fax = card_fax.getText().toString().trim();
        String Free_txt = card_free_text.getText().toString().trim();
        String Notes = card_note.getText().toString().trim();
        String Phone_1 = card_phone.getText().toString().trim();
        String Phone_2 = card_additional_phone.getText().toString().trim();
        String Zip_code = card_zip_code.getText().toString().trim();

        BPCard bpCard = new BPCard();

        if (card_name.isEmpty()){
            card_bp_name.setError(mActivity.getResources().getString(R.string.required_field_error_massage));
            return null;
        }

        // With auto numbering, the series number goes on the card and the code comes from
        // CardCode; without it, the code field must not be empty.
        if (mPermissionsPreferences.getBoolean("enable_bp_auto_numbering",false)){
            int auto_number = mPermissionsPreferences.getInt("bp_series_number_auto",0);
            bpCard.setSeries(auto_number);
            bpCard.setCardCode(CardCode);
        }else {
            if (card_code_.isEmpty()){
                card_code.setError(mActivity.getResources().getString(R.string.required_field_error_massage));
                return null;
            }
        }

        // The flag is read again because under auto numbering the field holds the label text,
        // which must not become the code.
        if (!mPermissionsPreferences.getBoolean("enable_bp_auto_numbering",false)){
            bpCard.setCardCode(card_code.getText().toString().trim());
        }

        bpCard.setCardName(card_name);

        // An empty shipping address is not set at all, while fax, notes and the other plain fields
        // are set even when empty.
        if (!Shipping_Address.isEmpty()){
            bpCard.setMailAddres(Shipping_Address);
        }

        bpCard.setCardType(card_type);

        // A credit line that is not a valid double marks the field with an error and no card is
        // built. For example, "1,000" fails Double.parseDouble.
        try {
            if (!Credit_Line.isEmpty()){
                bpCard.setCreditLimit(Double.parseDouble(Credit_Line));
            }
        }catch (Exception e){
            e.printStackTrace();
            card_credit_line.setError(mActivity.getResources().getString(R.string.required_field_error_massage));
            return null;
        }

        bpCard.setFax(Fax);
        bpCard.setFree_Text(Free_txt);
        bpCard.setNotes(Notes);
        bpCard.setPhone2(Phone_2);
        bpCard.setZipCode(Zip_code);

        // An edited card keeps its ValidFor value when it has one; a new card, or a card without a
        // value, gets "Y".
        if (payment_terms_card != null && payment_terms_card.ValidFor != null){
            bpCard.ValidFor = payment_terms_card.ValidFor;
        }else {
            bpCard.ValidFor = "Y";
        }

        // Example: editing a card whose terms are "3" without opening the payment tab leaves
        // payment_group_num at 0, so the built card keeps "3". A new card in the same situation
        // gets no terms group at all.
        if (payment_group_num != 0){
            bpCard.setPaymentTermsGroupNum(String.valueOf(payment_group_num));
        }else {
            if (payment_terms_card != null){
                bpCard.setPaymentTermsGroupNum(payment_terms_card.getPaymentTermsGroupNum());
            }
        }

        // The discount is read from the stored preference, not from the seek bar. That preference
        // is written when the user releases the bar, set to the card's discount when the dialog
        // opens for an existing card, and reset to 0 when the dialog opens for a new card.
        String discount = String.valueOf(temp_pref.getInt("temp_discount_progress",0));
        bpCard.setDiscount(discount);

        // This is 0 when the placeholder entry was selected.
        bpCard.setPriceListNum(priceListCode);

        bpCard.setGroup_Code(bp_group_code);

        if (selected_sales_man != null){
            bpCard.setSlpCode(selected_sales_man.getSlpCode());
        }

        // Each force_enter flag makes one field required. On failure the field gets an error and
        // the tab button that holds it flashes red, since that tab may not be the one showing.
        // Company ID and phone flash the details tab; email, street and city flash the address
        // tab.
        if (mPermissionsPreferences.getBoolean("force_enter_customer_id",false)){
            if (CompanyID.isEmpty()){
                card_company_id.setError(mActivity.getResources().getString(R.string.required_field_error_massage));
                showErrorLayout(btn_layout_details_info);
                return null;
            }else {
                bpCard.setCompany_ID(CompanyID);
            }
        }else {
            bpCard.setCompany_ID(CompanyID);
        }

        if (mPermissionsPreferences.getBoolean("force_enter_customer_email",false)){
            if (E_Mail.isEmpty()){
                card_email.setError(mActivity.getResources().getString(R.string.required_field_error_massage));
                showErrorLayout(btn_layout_address);
                return null;
            }else {
                bpCard.setEMail(E_Mail);
            }
        }else {
            bpCard.setEMail(E_Mail);
        }

        if (mPermissionsPreferences.getBoolean("force_enter_customer_street",false)){
            if (Address.isEmpty()){
                card_address.setError(mActivity.getResources().getString(R.string.required_field_error_massage));
                showErrorLayout(btn_layout_address);
                return null;
            }else {
                bpCard.setAddress(Address);
            }
        }else {
            bpCard.setAddress(Address);
        }

        if (mPermissionsPreferences.getBoolean("force_enter_customer_city",false)){
            if (City.isEmpty()){
                card_city.setError(mActivity.getResources().getString(R.string.required_field_error_massage));
                showErrorLayout(btn_layout_address);
                return null;
            }else {
                bpCard.setCity(City);
            }
        }else {
            bpCard.setCity(City);
        }

        if (mPermissionsPreferences.getBoolean("force_enter_customer_phone",false)){
            if (Phone_1.isEmpty()){
                card_phone.setError(mActivity.getResources().getString(R.string.required_field_error_massage));
                showErrorLayout(btn_layout_details_info);
                return null;
            }else {
                bpCard.setPhone1(Phone_1);
            }
        }else {
            bpCard.setPhone1(Phone_1);
        }

        // Only an edited card carries its inactive flag forward; a new card keeps BPCard's
        // default.
        if (payment_terms_card != null){
            bpCard.setBpNotActive(payment_terms_card.isBpNotActive());
        }

        return bpCard;
    }

    /**
     * Fades the layout's background from getSolidColor() to red and back again. ArgbEvaluator
     * blends each colour channel separately, where a plain int evaluator would pass through
     * unrelated colours. One REVERSE repeat of a 1000 ms run gives two seconds in all.
     */
    private void showErrorLayout(LinearLayout layout) {
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(layout, "backgroundColor", layout.getSolidColor(), Color.RED);
        colorAnimation.setDuration(1000);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.setRepeatCount(1);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.start();
    }

    /**
     * Returns null and marks the name field when the name is empty; every other field may be
     * empty. The card code is attached only when cardCode is known, which is in contact-only mode
     * or after card_added has stored a new card's code.
     */
    private ContactPerson getCp_details() {

        ContactPerson contactPerson = null;
        String CNTCT_Name = cp_name.getText().toString().trim();
        String CNTCT_Address = cp_address.getText().toString().trim();
        String CNTCT_Mail = cp_mail.getText().toString().trim();
        String CNTCT_Mobile = cp_mobile.getText().toString().trim();
        String CNTCT_Fax = cp_fax.getText().toString().trim();
        String CNTCT_Phone_1 = cp_phone_1.getText().toString().trim();
        String CNTCT_Phone_2 = cp_phone_2.getText().toString().trim();
        String CNTCT_Notes = cp_note.getText().toString().trim();
        String position = cp_position.getText().toString().trim();

        if (CNTCT_Name.isEmpty()){
            cp_name.setError(mActivity.getResources().getString(R.string.required_field_error_massage));
        }else {
            contactPerson = new ContactPerson();
            contactPerson.setName(CNTCT_Name);
            contactPerson.setAddress(CNTCT_Address);
            contactPerson.setE_mail(CNTCT_Mail);
            contactPerson.setCellolar(CNTCT_Mobile);
            contactPerson.setFax(CNTCT_Fax);
            contactPerson.setTel1(CNTCT_Phone_1);
            contactPerson.setTel2(CNTCT_Phone_2);
            contactPerson.setNotes1(CNTCT_Notes);
            contactPerson.setPosition(position);
            // The creation date is taken from AppUtils at the moment the contact is built.
            contactPerson.setCreateDate(AppUtils.getTodayDate());
            if (cardCode != null){
                contactPerson.setCardCode(cardCode);
            }
        }

        return contactPerson;
    }

    /**
     * Binds every view field, loads mPermissionsPreferences, and wires the drawer toggle and the
     * four tab buttons. The constructor relies on this running before anything else.
     */
    private void initializeViews() {

        layout_drawer = findViewById(R.id.layout_drawer);
        btn_layout_details_info = findViewById(R.id.btn_layout_details_info);
        btn_layout_address = findViewById(R.id.btn_layout_address);
        btn_layout_contact_person = findViewById(R.id.btn_layout_contact_person);
        btn_layout_payment_terms = findViewById(R.id.btn_layout_payment_terms);
        layout_details = findViewById(R.id.layout_details);
        layout_address = findViewById(R.id.layout_address);
        layout_contact_person = findViewById(R.id.layout_contact_person);
        layout_payment_terms = findViewById(R.id.layout_payment_terms);
        layout_card_type_lead = findViewById(R.id.layout_card_type_lead);

        card_code = findViewById(R.id.card_code);
        card_address = findViewById(R.id.card_address);
        card_company_id = findViewById(R.id.card_company_id);
        card_zip_code = findViewById(R.id.card_zip_code);
        card_shipping_address = findViewById(R.id.card_shipping_address);
        card_city = findViewById(R.id.card_city);
        card_email = findViewById(R.id.card_email);
        card_phone = findViewById(R.id.card_phone);
        card_additional_phone = findViewById(R.id.card_additional_phone);
        card_fax = findViewById(R.id.card_fax);
        card_note = findViewById(R.id.card_note);
        card_credit_line = findViewById(R.id.card_credit_line);
        card_discount = findViewById(R.id.card_discount);
        tv_header_card_name = findViewById(R.id.tv_header_card_name);
        card_free_text = findViewById(R.id.card_free_text);
        card_bp_name = findViewById(R.id.card_bp_name);

        button_dismiss = findViewById(R.id.button_bp_dialog_dismiss);
        button_save = findViewById(R.id.button_bp_dialog_save);
        bp_toggle_drawer = findViewById(R.id.bp_toggle_drawer);

        cp_name = findViewById(R.id.cp_name);
        cp_address = findViewById(R.id.cp_address);
        cp_mail = findViewById(R.id.cp_mail);
        cp_mobile = findViewById(R.id.cp_mobile);
        cp_fax = findViewById(R.id.cp_fax);
        cp_phone_1 = findViewById(R.id.cp_phone_1);
        cp_phone_2 = findViewById(R.id.cp_phone_2);
        cp_note = findViewById(R.id.cp_note);
        cp_position = findViewById(R.id.cp_position);

        payment_terms_spinner = findViewById(R.id.payment_terms_spinner);

        mPermissionsPreferences = mActivity.getSharedPreferences("permissions_preferences",Context.MODE_PRIVATE);

        // Shows or hides the card/lead row under the same flag the constructor uses to decide
        // whether to fill its spinner.
        if (mPermissionsPreferences.getBoolean("enable_sales_opportunity_lead",false)){
            layout_card_type_lead.setVisibility(View.VISIBLE);
        }else {
            layout_card_type_lead.setVisibility(View.GONE);
        }

        // The open state lives in the listener's own flag rather than in the view. It starts
        // false, so the first tap shows the drawer and the next tap hides it.
        bp_toggle_drawer.setOnClickListener(new View.OnClickListener() {
            boolean toggle = false;
            @Override
            public void onClick(View v) {
                if (toggle){
                    layout_drawer.setVisibility(View.GONE);
                }else {
                    layout_drawer.setVisibility(View.VISIBLE);
                }
                toggle = !toggle;
            }
        });

        // Each tab button shows its own section and hides the other three, so exactly one section
        // is visible after a tap.
        btn_layout_details_info.setOnClickListener(view -> {
            layout_details.setVisibility(View.VISIBLE);
            layout_contact_person.setVisibility(View.GONE);
            layout_address.setVisibility(View.GONE);
            layout_payment_terms.setVisibility(View.GONE);
        });

        btn_layout_address.setOnClickListener(view -> {
            layout_address.setVisibility(View.VISIBLE);
            layout_details.setVisibility(View.GONE);
            layout_contact_person.setVisibility(View.GONE);
            layout_payment_terms.setVisibility(View.GONE);
        });

        btn_layout_contact_person.setOnClickListener(view -> {
            layout_contact_person.setVisibility(View.VISIBLE);
            layout_details.setVisibility(View.GONE);
            layout_address.setVisibility(View.GONE);
            layout_payment_terms.setVisibility(View.GONE);
        });

        btn_layout_payment_terms.setOnClickListener(view -> {
            layout_payment_terms.setVisibility(View.VISIBLE);
            layout_contact_person.setVisibility(View.GONE);
            layout_details.setVisibility(View.GONE);
            layout_address.setVisibility(View.GONE);
            // Every opening of the payment tab fetches the list again, using AsyncTask's serial
            // executor. The new adapter discards any earlier choice, and an edited card's terms
            // are then preselected again.
            new Task_Get_Payment_Terms(mActivity).execute();
        });

    }

    /**
     * The stored discount is what saving reads. An edited card's integer discount is written to
     * it, a new card resets it to 0, and releasing the bar overwrites it.
     */
    private void initialize_discount_seek_bar(BPCard payment_terms_card) {
        seek_bar_discount = (SeekBar) findViewById(R.id.seek_bar_discount);
        temp_pref = mActivity.getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        editor = temp_pref.edit();
        int discount_percent = 0;
        if (temp_pref.contains("temp_discount_progress")){
            discount_percent = temp_pref.getInt("temp_discount_progress",0);
        }
        if (payment_terms_card != null){
            // The label shows the card's raw text. The listener is attached only afterwards, so
            // setProgress does not rewrite that text. If the text is not an integer, e.g. "12.5",
            // parseInt throws, and the bar and the stored value keep their earlier state.
            card_discount.setText(payment_terms_card.getDiscount() + " % ");
            try {
                seek_bar_discount.setProgress(Integer.parseInt(payment_terms_card.getDiscount()));
                editor.putInt("temp_discount_progress",seek_bar_discount.getProgress()).apply();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }else {
            editor.putInt("temp_discount_progress",0).apply();
        }

        seek_bar_discount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // When Progress value changed.
            @Override
            public void onProgressChanged(SeekBar prog_bar_discount, int progress_value, boolean fromUser) {
                // Set Progress component text by current integer value.
                card_discount.setText(String.valueOf(progress_value) + " % ");
            }
            // When user start move the Progress Bar .
            @Override
            public void onStartTrackingTouch(SeekBar prog_bar_discount) {

            }
            // When user stop move the progress bar.
            @Override
            public void onStopTrackingTouch(SeekBar prog_bar_discount) {
                // Only releasing the bar stores the value, and commit() writes it synchronously.
                // Moving the bar without releasing it changes only the label.
                int progress = prog_bar_discount.getProgress();
                editor.putInt("temp_discount_progress",progress).commit();
            }
        });
    }

    /**
     * Fills the price-list spinner from the local table with a placeholder at position 0. The
     * listener keeps priceListCode in step with the selection, and the edited card's list is
     * preselected.
     */
    private void initialize_price_list_spinner(BPCard payment_terms_card) {

        GeneralRoomHandler generalRoomHandler=new GeneralRoomHandler(mActivity.getApplication());

        card_price_list_spinner = findViewById(R.id.card_price_list_spinner);

        ArrayList<PriceListListObject> list = (ArrayList<PriceListListObject>) generalRoomHandler.getPriceListListTable();
        // The size is taken before the placeholder is added, so 0 here means the table is empty
        // and preselection is skipped.
        int index_bp = list.size();

        // The placeholder's code is empty; selecting it sets priceListCode to 0 without parsing
        // anything.
        PriceListListObject listObject = new PriceListListObject("","ללא מחירון");

        list.add(0,listObject);

        ArrayAdapter<PriceListListObject> adapter = new ArrayAdapter<PriceListListObject>(mActivity, android.R.layout.simple_list_item_1, list);
        card_price_list_spinner.setAdapter(adapter);
        card_price_list_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0){
                    priceListCode = 0;
                }else {
                    PriceListListObject listObject = list.get(position);
                    // Codes of the other entries are parsed as int, so a non-numeric code throws
                    // NumberFormatException here.
                    priceListCode = Integer.parseInt(listObject.getPriceListCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (payment_terms_card != null){
            if (index_bp != 0){
                // Codes are compared as strings. Example: a card with PriceListNum 2 selects the
                // entry with code "2". A card with 0 matches nothing, because the placeholder's
                // code is empty, so the spinner stays on the placeholder.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getPriceListCode().equals(
                            String.valueOf(payment_terms_card.getPriceListNum()))){
                        card_price_list_spinner.setSelection(i);
                        break;
                    }
                }
            }
        }

    }

    /**
     * There is no placeholder here: every position is a real group, and bp_group_code takes the
     * chosen group's code.
     */
    private void initialize_bp_group_spinner(BPCard payment_terms_card) {
        GeneralRoomHandler generalRoomHandler=new GeneralRoomHandler(mActivity.getApplication());
        final ArrayList<BPGroup> bpGroup_list = (ArrayList<BPGroup>) generalRoomHandler.getBPGroupTable();
        bp_group_spinner = findViewById(R.id.bp_group_spinner);
        ArrayAdapter bp = new ArrayAdapter(mActivity, android.R.layout.simple_list_item_1, bpGroup_list);
        bp_group_spinner.setAdapter(bp);

        bp_group_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BPGroup object = bpGroup_list.get(position);
                bp_group_code = object.getGroupCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (payment_terms_card != null){
            if (bpGroup_list.size() != 0){
                for (int i = 0; i < bpGroup_list.size(); i++) {
                    // Preselects the entry whose group code equals the card's; with no match, the
                    // spinner keeps its first entry.
                    if (payment_terms_card.getGroup_Code() == bpGroup_list.get(i).getGroupCode()){
                        bp_group_spinner.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    private void initialize_sales_man_spinner(BPCard payment_terms_card) {
        card_sales_man_spinner = (Spinner) findViewById(R.id.card_sales_man_spinner);
        selected_sales_man = new SalesMan();
        generalRoomHandler=new GeneralRoomHandler(mActivity.getApplication());
        users_list = new ArrayList<>();
        // The list comes straight from the handler; the empty ArrayList created just before is
        // replaced at once.
        users_list = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
        ArrayAdapter<SalesMan> salesManArrayAdapter = new ArrayAdapter<SalesMan>(getContext(), android.R.layout.simple_spinner_item,users_list);
        salesManArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        card_sales_man_spinner.setAdapter(salesManArrayAdapter);

        // An edited card preselects its own sales man. A new card preselects the entry matching
        // slpCode in settings, which defaults to -1 and then matches no entry unless some SlpCode
        // is -1.
        if (payment_terms_card != null){
            for (int i = 0; i < users_list.size(); i++) {
                if (payment_terms_card.getSlpCode() == users_list.get(i).getSlpCode()){
                    card_sales_man_spinner.setSelection(i);
                    break;
                }
            }
        }else {
            if (users_list != null){
                SharedPreferences shp = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                int slpCodeSharedPrefrences = shp.getInt("slpCode",-1);
                for (int i = 0; i < users_list.size(); i++) {
                    if (slpCodeSharedPrefrences == users_list.get(i).getSlpCode()){
                        card_sales_man_spinner.setSelection(i);
                        break;
                    }
                }
            }
        }

        card_sales_man_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored, so picking the first entry never changes
                // selected_sales_man. It keeps the empty SalesMan or the last other pick.
                if (position != 0){
                    selected_sales_man = users_list.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void initialize_card_type_spinner(BPCard payment_terms_card) {
        card_or_lead_spinner = (Spinner) findViewById(R.id.card_or_lead_spinner);
        ArrayList<String> list = new ArrayList<>();
        list.add(0,mActivity.getString(R.string.bp_dialog_card_type_card));
        list.add(1,mActivity.getString(R.string.bp_dialog_card_type_lead));
        ArrayAdapter<String> cardTypeArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,list);
        cardTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        card_or_lead_spinner.setAdapter(cardTypeArrayAdapter);

        if (payment_terms_card != null){
            String cardType = payment_terms_card.getCardType();
            // getCardType must not be null here, since equals is called on it. Any type other than
            // "C" or "L" leaves the spinner on its first entry.
            if (cardType.equals("C")){
                card_or_lead_spinner.setSelection(0);
            }
            if (cardType.equals("L")){
                card_or_lead_spinner.setSelection(1);
            }
        }

        card_or_lead_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 sets "L". Position 0 sets "C" only when the current type is "L", so
                // an edited card with some other type, e.g. "S", keeps that type while the first
                // entry is shown.
                if (position == 1){
                    card_type = "L";
                }else if ("L".equals(card_type)){
                    card_type = "C";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * state picks the branch, and any other value does nothing. cardCode is replaced first, so a
     * contact built here carries the new card's code. Each finishing branch refreshes the host
     * through a cast, so the host must be a BPActivity.
     */
    public void card_added(String Card_name, ContactPerson contactPerson_to_card, String CardCode, int state) {
        cardCode = CardCode;
        Resources resources = mActivity.getResources();
        switch (state){
            case 0:
                // When the contact form has a name, state 0 chains a contact add and keeps the
                // progress dialog open with a new title. This call passes false where contact-only
                // mode passes true. With no name, getCp_details also marks the empty name field,
                // and the null result ends the flow with the card-only message.
                if (cardCode != null){
                    ContactPerson cp = getCp_details();
                    if (cp != null){
                        new Task_Add_Contact_Person(mActivity,cp,false).execute();
                        progressDialog.setTitle(mActivity.getString(R.string.bp_dialog_adding_contact));
                    }else {
                        // Finishing here happens only while the progress dialog is still showing.
                        if (progressDialog != null
                                && progressDialog.isShowing()){
                            progressDialog.dismiss();
                            String bp_message = resources.getString(R.string.add_new_bp_dialog_success,Card_name,CardCode);
                            show_alert_dialog(R.drawable.ic_person_black_24dp,mActivity.getString(R.string.add_new_bp_dialog_title),bp_message);
                            ((BPActivity)mActivity).refresh();
                        }
                    }
                }
                break;

            case 1:
                // contactPerson_to_card must not be null, because its name goes into the message.
                // Both success texts appear in one alert, separated by a newline.
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                    String bp_message = resources.getString(R.string.add_new_bp_dialog_success,Card_name,CardCode);
                    String cp_message = resources.getString(R.string.add_new_contact_person_dialog_success,contactPerson_to_card.getName(),Card_name);
                    show_alert_dialog(R.drawable.ic_person_black_24dp,mActivity.getString(R.string.add_new_bp_dialog_title),bp_message + "\n" + cp_message);
                    ((BPActivity)mActivity).refresh();
                }
                break;

            case 2:
                // Uses the cardName field set in contact-only mode rather than the Card_name
                // argument. It is the only branch that also closes this dialog.
                if (progressDialog != null && progressDialog.isShowing()){
                    String cp_message = resources.getString(R.string.add_new_contact_person_dialog_success,contactPerson_to_card.getName(),cardName);
                    show_alert_dialog(R.drawable.ic_person_black_24dp,mActivity.getString(R.string.add_new_cp_dialog_title),cp_message);
                    ((BPActivity)mActivity).refresh();
                    progressDialog.dismiss();
                    this.dismiss();
                }
                break;

        }

    }

    /**
     * A plain alert on the activity with one OK button that only closes it. It does not depend on
     * this dialog, so it still shows after this dialog is dismissed.
     */
    private void show_alert_dialog(int icon, String title, String msg){
        new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Receives the parsed list with the "none" item first, and installs a new adapter and listener
     * on each call.
     */
    public void set_payment_terms(final ArrayList<PaymentTerms> paymentTermsList) {
        ArrayAdapter<PaymentTerms> paymentTermsArrayAdapter = new ArrayAdapter<PaymentTerms>(mActivity, android.R.layout.simple_spinner_item,paymentTermsList);
        paymentTermsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payment_terms_spinner.setAdapter(paymentTermsArrayAdapter);
        payment_terms_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "none" entry inserted by Task_Get_Payment_Terms. Choosing it
                // sets payment_group_num to 0, and 0 there means the card's own terms are
                // used when the card is built.
                if (position != 0){
                    PaymentTerms paymentTerms = paymentTermsList.get(position);
                    payment_group_num = paymentTerms.getGroupNum();
                }else {
                    payment_group_num = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Preselects the edited card's terms. getPaymentTermsGroupNum must hold integer text,
        // since parseInt throws on null or non-numeric text.
        if (payment_terms_card != null){
            int PaymentTermsGroupNum = Integer.parseInt(payment_terms_card.getPaymentTermsGroupNum());
            for (int i = 0; i < paymentTermsList.size(); i++) {
                if (PaymentTermsGroupNum == paymentTermsList.get(i).getGroupNum()){
                    payment_terms_spinner.setSelection(i);
                    break;
                }
            }
        }
    }


    /**
     * Resets the host BPActivity's open flag, action and card, undoing what the constructor set; a
     * host of any other type is left alone.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mActivity instanceof BPActivity){
            ((BPActivity) mActivity).isAddDialogOpen = false;
            ((BPActivity) mActivity).action = 0;
            ((BPActivity) mActivity).bpCard = null;
        }
    }

    /**
     * Fetches payment terms over HTTPS in the background and hands the parsed list to
     * set_payment_terms on the main thread. The string "Fail" marks every failure, and such a
     * result is dropped without a message.
     */
    public class Task_Get_Payment_Terms extends AsyncTask<String, Integer, String> {

        private String SERVER_URL;
        private String TOKEN;
        private Activity activity;

        public Task_Get_Payment_Terms(Activity activity){
            this.activity = activity;
            // The base URL and token come from the "Parameters" store, falling back to
            // Const_Lib.SERVER_DEMO_URL and a built-in token. The endpoint name is appended
            // directly, so the base URL must already end with the path separator.
            SharedPreferences parametersPreferences = activity.getSharedPreferences("Parameters",Context.MODE_PRIVATE);
            SERVER_URL = parametersPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = parametersPreferences.getString("TOKEN_API","easySale");
        }

        @Override
        protected String doInBackground(String... strings) {

            HttpsURLConnection mHttpsURLConnection = null;
            try {
                // Certificate setup must succeed before any connection is opened.
                boolean success = Const_Lib.prepareSecurityCertificate(activity);

                if (!success){
                    return "Fail";
                }

                URL url = null;
                url = new URL(SERVER_URL + "PaymentTermsList");
                mHttpsURLConnection = (HttpsURLConnection)url.openConnection();
                mHttpsURLConnection.setDoOutput(true);
                // is output buffer writer
                mHttpsURLConnection.setRequestMethod("POST");

                mHttpsURLConnection.setRequestProperty("Content-Type", "application/json");
                mHttpsURLConnection.setRequestProperty("Accept", "application/json");
                // 240000 ms is four minutes, for both the connect and the read timeout.
                mHttpsURLConnection.setConnectTimeout(240000);
                mHttpsURLConnection.setReadTimeout(240000);

                // The request body is only the token, wrapped in a JSON object.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Token",TOKEN);
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream os = mHttpsURLConnection.getOutputStream();
                os.write(jsonObject.toString().getBytes());
                os.flush();


                int HttpResult =mHttpsURLConnection.getResponseCode();
                if(HttpResult == HttpsURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            mHttpsURLConnection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which leaves a JSON body intact.
                    while ((line = br.readLine())!= null) {
                        sb.append(line);
                    }

                    // The finally block disconnects again on every path; this call is just the
                    // first one on success.
                    mHttpsURLConnection.disconnect();

                    return sb.toString();
                }else{
                    return "Fail";
                }
            } catch (IOException e) {
                return "Fail";
            } finally {
                if (mHttpsURLConnection != null) {
                    mHttpsURLConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // A failed fetch is dropped quietly, and the spinner keeps whatever it held before.
            if (s.equals("Fail")){
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                // This endpoint wraps its status in an "Error" object. A nonzero ErrorCode shows
                // the server's message instead of a list.
                int ErrorCode = jsonObject.getJSONObject("Error").getInt("ErrorCode");
                if (ErrorCode != 0){
                    String ErrorMessage = jsonObject.getJSONObject("Error").getString("ErrorMessage");
                    show_alert_dialog(R.drawable.ic_info_outline_black_24dp,"ErrorCode: " + ErrorCode,ErrorMessage);
                    return;
                }
                JSONArray PaymentTermsList = jsonObject.getJSONArray("PaymentTermsList");
                ArrayList<PaymentTerms> paymentTermsList = new ArrayList<>();

                // The "none" item goes first so that position 0 in set_payment_terms means no
                // terms were chosen.
                PaymentTerms paymentTerms = new PaymentTerms(mActivity.getString(R.string.add_new_bp_payment_terms_list_none));
                paymentTermsList.add(0,paymentTerms);
                for (int i = 0; i < PaymentTermsList.length(); i++) {
                    PaymentTerms payment_terms_object = new PaymentTerms();
                    payment_terms_object.setGroupNum(PaymentTermsList.getJSONObject(i).getInt("GroupNum"));
                    payment_terms_object.setPymntGroup(PaymentTermsList.getJSONObject(i).getString("PymntGroup"));
                    paymentTermsList.add(payment_terms_object);
                }
                set_payment_terms(paymentTermsList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts the edited card to the BPUpdate endpoint behind its own progress dialog. On success it
     * writes the card to the local table and refreshes a BPActivity host.
     */
    public class Task_Update_Card extends AsyncTask<String, Integer, String> {

        private ProgressDialog mDialog;
        private BPCard bpCard;

        private String SERVER_URL;
        private String TOKEN;

        public Task_Update_Card(BPCard bpCard) {
            this.bpCard = bpCard;

            SharedPreferences parametersPreferences = mActivity.getSharedPreferences("Parameters",Context.MODE_PRIVATE);
            SERVER_URL = parametersPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = parametersPreferences.getString("TOKEN_API","easySale");
        }

        @Override
        protected void onPreExecute() {
            mDialog = new ProgressDialog(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mDialog.setMessage(mActivity.getString(R.string.bp_dialog_updaing_card));
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpsURLConnection mHttpsURLConnection = null;
            try {

                boolean success = Const_Lib.prepareSecurityCertificate(mActivity);

                if (!success){
                    return "Fail";
                }

                URL url = null;
                url = new URL(SERVER_URL + "BPUpdate");
                mHttpsURLConnection = (HttpsURLConnection)url.openConnection();
                mHttpsURLConnection.setDoOutput(true);
                // is output buffer writer
                mHttpsURLConnection.setRequestMethod("POST");

                mHttpsURLConnection.setRequestProperty("Content-Type", "application/json");
                mHttpsURLConnection.setRequestProperty("Accept", "application/json");
                mHttpsURLConnection.setConnectTimeout(240000);
                mHttpsURLConnection.setReadTimeout(240000);

                OutputStream os = mHttpsURLConnection.getOutputStream();
                // The body is built by BPCard.createJSONObject using the token.
                os.write(bpCard.createJSONObject(TOKEN).toString().getBytes());
                os.flush();

                int HttpResult =mHttpsURLConnection.getResponseCode();
                if(HttpResult == HttpsURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            mHttpsURLConnection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine())!= null) {
                        sb.append(line);
                    }

                    mHttpsURLConnection.disconnect();

                    return sb.toString();
                }else{
                    return "Fail";
                }
            } catch (IOException e) {
                return "Fail";
            } finally {
                if (mHttpsURLConnection != null) {
                    mHttpsURLConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            String ErrorMessage = "";
            int ErrorCode = 0;

            // A failed request must not be treated as a successful update
            if ("Fail".equals(s)) {
                ErrorCode = -1;
            }

            // Example: for "Fail", ErrorCode is set to -1, then parsing "Fail" as JSON throws and
            // the exception is swallowed. So -1 survives, and the error alert shows with an empty
            // message. Unlike the payment-terms endpoint, this response carries ErrorCode and
            // ErrorMessage at the top level.
            try {
                JSONObject jsonObject = new JSONObject(s);
                ErrorCode = jsonObject.getInt("ErrorCode");
                ErrorMessage = jsonObject.getString("ErrorMessage");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ErrorCode == 0){
                // The success alert appears only if the local update also returns true; a false
                // return shows nothing.
                if (generalRoomHandler.updateSingleBPCard(bpCard)){
                    String alert = mActivity.getResources().getString(R.string.update_bp_dialog_success,bpCard.getCardName(),bpCard.getCardCode());
                    show_alert_dialog(R.drawable.ic_person_black_24dp,mActivity.getString(R.string.update_bp_dialog_title),alert);
                    if (mActivity instanceof BPActivity){
                        ((BPActivity) mActivity).refresh();
                    }
                }
            }else {
                show_alert_dialog(R.drawable.ic_info_outline_black_24dp,"ErrorCode " + ErrorCode,"ErrorMessage:\n" + ErrorMessage);
            }



        }
    }

}
