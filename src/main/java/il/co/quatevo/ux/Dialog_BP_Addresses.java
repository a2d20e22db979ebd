/*
 * A dialog for adding or editing a business partner's address. The constructor fills the fields
 * from the given address in edit mode, builds the address-type spinner and wires the save button.
 * Save copies the trimmed inputs into a new BPAddresses. It requires a spinner choice other than
 * the prompt and, when adding, a non-empty id, then starts an add or update task with the given
 * address's card code and closes. The close button dismisses without sending anything.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BPAddresses;
import il.co.quatevo.old_lib.tasks.bp_card.Task_BPAddress_Add;
import il.co.quatevo.old_lib.tasks.bp_card.Task_BPAddress_Update;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom dialog handle the logic of editing an existing Address or a new
 * created Address
 */
public class Dialog_BP_Addresses extends Dialog {

	private Activity mActivity;
	/**
	 * The spinner position of the address type: 0 is the prompt, 1 billing, 2 shipping. Edit mode
	 * parses it from the address, and save reads it back from the spinner.
	 */
	private int address_type;
	private EditText
			edit_selected_address_street, edit_selected_address_street_no, edit_selected_address_id,
			edit_selected_address_city, edit_selected_address_block,
			edit_selected_address_building, edit_selected_address_zip_code;

	private ImageView edit_selected_address_save, edit_selected_address_close;
	private TextView edit_selected_address_default;
	private Spinner spinner_address_type;
	private CheckBox cb_address_default;
	private LinearLayout address_id_layout;

	/**
	 * Default dialog constructor
	 *
	 * @param context   Activity context
	 * @param addresses BPAddresses Object to hold BP details
	 * @param set_mode  0 to add a new address, 1 to edit an existing one
	 */
	public Dialog_BP_Addresses(Activity context, final BPAddresses addresses, final int set_mode) {
		// setContentView must come before initialize_views, because findViewById looks up views in
		// this content.
		super(context, R.style.CustomDialogStyle);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mActivity = context;
		setContentView(R.layout.dialog_edit_selected_address);
		initialize_views();
		switch (set_mode) {
			case 0:
				// Add mode only checks the default box; all fields start empty.
				cb_address_default.setChecked(true);
				break;

			case 1:
				// Edit mode hides the id input and shows the id in a text view instead.
				address_id_layout.setVisibility(View.GONE);
				edit_selected_address_default.setText(addresses.getAddressId());
				edit_selected_address_street.setText(addresses.getStreet());
				edit_selected_address_street_no.setText(addresses.getStreetNo());
				edit_selected_address_city.setText(addresses.getCity());
				edit_selected_address_block.setText(addresses.getBlock());
				edit_selected_address_building.setText(addresses.getBuilding());
				edit_selected_address_zip_code.setText(addresses.getZipCode());
				cb_address_default.setChecked(addresses.is_default());
				// Integer.parseInt throws NumberFormatException if the stored type is not a whole
				// number.
				address_type = Integer.parseInt(addresses.getAddressType());
				break;
		}

		// Runs after the switch, so in edit mode the parsed address_type is already known and can
		// be preselected.
		initialize_spinner(); // init SPINNER input

		edit_selected_address_save.setOnClickListener(v -> {
			BPAddresses selected_addresses = new BPAddresses();
			String AddressId, Street, StreetNo, City, Block, Building, ZipCode;

			// Get values from USER INPUT
			AddressId = edit_selected_address_default.getText().toString().trim();
			Street = edit_selected_address_street.getText().toString().trim();
			StreetNo = edit_selected_address_street_no.getText().toString().trim();
			City = edit_selected_address_city.getText().toString().trim();
			Block = edit_selected_address_block.getText().toString().trim();
			Building = edit_selected_address_building.getText().toString().trim();
			ZipCode = edit_selected_address_zip_code.getText().toString().trim();

			// SET the values to a new object, to send it to the server
			selected_addresses.setAddressId(AddressId);
			selected_addresses.setCardCode(selected_addresses.getCardCode());
			selected_addresses.setCardName(selected_addresses.getCardName());
			selected_addresses.setStreet(Street);
			selected_addresses.setStreetNo(StreetNo);
			selected_addresses.setCity(City);
			selected_addresses.setBlock(Block);
			selected_addresses.setBuilding(Building);
			selected_addresses.setZipCode(ZipCode);
			selected_addresses.set_default(cb_address_default.isChecked());

			address_type = spinner_address_type.getSelectedItemPosition();
			// Position 0 means the prompt is still selected: a snackbar is shown, the dialog stays
			// open and nothing is sent.
			if (address_type == 0) {
				// USER NOT SELECTED AN ADDRESS TYPE SO SHOW SNACK BAR
				Snackbar snackbar = Snackbar.make(address_id_layout, mActivity.getString(R.string.bp_addresses_select_address_type),
						Snackbar.LENGTH_LONG);
				View sbView = snackbar.getView();
				// snackbar_text is the Material Snackbar's message view; its text is made white.
				TextView textView = sbView.findViewById(R.id.snackbar_text);
				textView.setTextColor(Color.WHITE);
				snackbar.setActionTextColor(Color.WHITE);
				snackbar.show();
			} else {
				// The type is stored as the position as text, so shipping becomes "2".
				selected_addresses.setAddressType(String.valueOf(address_type));
				switch (set_mode) {
					case 0:
						// Add mode requires the id. A blank value puts an error on the field, and
						// returning keeps the dialog open without sending.
						if (edit_selected_address_id.getText().toString().trim().isEmpty()) {
							edit_selected_address_id.setError(mActivity.getString(R.string.required_field_error_massage));
							return;
						}

						// In add mode this id replaces the one read from the text view.
						selected_addresses.setAddressId(edit_selected_address_id.getText().toString().trim());
						Task_BPAddress_Add task_add = new Task_BPAddress_Add(mActivity, selected_addresses);
						// The card code comes from the address passed to the constructor.
						task_add.execute("the_token", addresses.getCardCode());
						break;

					case 1:
						Task_BPAddress_Update task_update = new Task_BPAddress_Update(mActivity, selected_addresses);
						task_update.execute("the_token", addresses.getCardCode());
						break;
				}
				// The dialog closes as soon as the task starts, without waiting for its result.
				this.dismiss();
			}

		});
	}

	/**
	 * Set adapter and selection for SPINNER
	 */
	private void initialize_spinner() {
		spinner_address_type = findViewById(R.id.spinner_address_type);
		// The order of entries sets the type codes, with index 0 as the prompt.
		List<String> categories = new ArrayList<>();
		categories.add(mActivity.getString(R.string.bp_details_dialog_select_billing_address));
		categories.add(mActivity.getString(R.string.bp_details_dialog_billing_address));
		categories.add(mActivity.getString(R.string.bp_details_dialog_shipping_address));

		ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, categories);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_address_type.setAdapter(adapter);

		// For 0 the spinner keeps its first item, the prompt.
		if (address_type != 0)
			spinner_address_type.setSelection(address_type);
	}

	/**
	 * Initializing all the views and the close button listener
	 */
	private void initialize_views() {
		edit_selected_address_save = findViewById(R.id.edit_selected_address_save);
		edit_selected_address_close = findViewById(R.id.edit_selected_address_close);
		edit_selected_address_default = findViewById(R.id.edit_selected_address_default);
		edit_selected_address_street = findViewById(R.id.edit_selected_address_street);
		edit_selected_address_street_no = findViewById(R.id.edit_selected_address_street_no);
		edit_selected_address_city = findViewById(R.id.edit_selected_address_city);
		edit_selected_address_block = findViewById(R.id.edit_selected_address_block);
		edit_selected_address_building = findViewById(R.id.edit_selected_address_building);
		edit_selected_address_zip_code = findViewById(R.id.edit_selected_address_zip_code);
		edit_selected_address_id = findViewById(R.id.edit_selected_address_id);
		address_id_layout = findViewById(R.id.address_id_layout);
		cb_address_default = findViewById(R.id.cb_address_default);
		// Closing here sends nothing.
		edit_selected_address_close.setOnClickListener(v -> this.dismiss());
	}

}
