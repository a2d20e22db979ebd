package il.co.quatevo.ux.sales;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.old_lib.objects.BPAddresses;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.Project;
import il.co.quatevo.old_lib.objects.ShipTypeList;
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
import java.util.ArrayList;
import java.util.Objects;

public class Sales extends SalesHelper implements  View.OnDragListener,Task_Create_Document.Post_Run_Callback,Task_Create_Document_CopyTo.Post_Run_Callback,Task_Update_Document.Post_Run_Callback,Task_Doc_Draft_Modify.Post_Run_Callback,
                                                   Task_Set_Currency.Post_Run_Callback,Task_Get_Currency.Post_Run_Callback,Task_Get_Document_HTML.Post_Run_Callback,Task_Get_BP_Attachment_Files_List.Post_Run_Callback,
                                                   Task_Get_Item_Attachment_Files_List.Post_Run_Callback,Task_Get_Items_Serial_Numbers.Post_Run_Callback,Task_Get_Items_Batch_Numbers.Post_Run_Callback,DatePickerDialog.OnDateSetListener,DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog,
                                                   FreeTextFragment.On_Add_Free_Text_Item,Task_Get_Item_Alternative_Items.Post_Run_Callback,AlternativeItemsAdapter.On_Alternative_Item_Clicked,Task_Get_Document_UDF_List.Post_Run_Callback,Task_Service_Call_Relationship_Add.Post_Run_Callback,
                                                   BPDetails_Dialog.OnBPDetails_Dialog,Task_Update_Visit_Card.Post_Run_Callback,TaskGetEmployeeList.Callback, DialogInterface.OnDismissListener, Task_Get_ItemsCost.GetItemsPrice, Dialog_ExpandedSearch.FethExpandItemSearch, Dialog_ExpandedSearch.FethExpandBPSearch {


	protected ArrayList<Employee> mEmployeeArrayList;
	ArrayList<Item> destList;
	protected Employee mSelectedEmployee;
	private BPAddresses mShipAddress;
	private BPAddresses mBillAddress;
	private ShipTypeList.List mSelectedShipTypeList;
	private Project.List mSelectedProject;
	/**
	 * Dialog for owner, project, shipping type and addresses. Each spinner writes its choice back
	 * into the outer Sales fields, so choices outlive the dialog and are used to restore the shown
	 * selection the next time a list is set.
	 */
	public class DialogDocumentAdditionalOptions extends Dialog  {


		private LinearLayout navigation_buttons_layout;
		private Spinner shipTypeListSpinner;
		private Spinner projectSpinner;
		private Spinner additional_options_dialog_ship_spinner;
		private Spinner additional_options_dialog_bill_spinner;
		private EditText sales_additional_options_address_to_ship_et;
		private EditText sales_additional_options_address_to_bill_et;
		private Spinner ownerSpinner;


		/**
		 * Hidden with GONE only when the out animation ends, so the buttons stay visible while
		 * they slide. When sliding in, they become VISIBLE only after the in animation finishes.
		 */
		public void toggleDrawer() {
			if (navigation_buttons_layout.getVisibility() == View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(Sales.this, R.anim.drawer_out);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						navigation_buttons_layout.setVisibility(View.GONE);
					}
				});
				navigation_buttons_layout.startAnimation(animation);
			} else {
				Animation animation = AnimationUtils.loadAnimation(Sales.this, R.anim.drawer_in);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						navigation_buttons_layout.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					@Override
					public void onAnimationEnd(Animation animation) {
						navigation_buttons_layout.setVisibility(View.VISIBLE);


					}
				});
				navigation_buttons_layout.startAnimation(animation);
			}
		}

		/**
		 * The parameter hides the outer field of the same name. The list passed in is changed in
		 * place by the "none" insertion below.
		 */
		public void setEmployeeList(final java.util.ArrayList<Employee> mEmployeeArrayList){

			// Make sure the list starts with a "none" entry
			if(mEmployeeArrayList.isEmpty() || mEmployeeArrayList.get(0).getEmployeeID() != 0) {
				Employee dummy = new Employee();
				dummy.setEmployeeID(0);
				dummy.setFirstName(getString(R.string.common_none));
				dummy.setLastName("");
				mEmployeeArrayList.add(0, dummy);
			}

			final ArrayAdapter<Employee> employeeAdapter = new ArrayAdapter<Employee>(Sales.this,android.R.layout.simple_list_item_1, mEmployeeArrayList);
			employeeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			ownerSpinner.setAdapter(employeeAdapter);

			// Matching is by employee ID, not by object, because the stored selection may come
			// from an earlier list. When nothing matches, the spinner stays on position 0, the
			// "none" entry.
			if(mSelectedEmployee != null){
				for (int i = 0; i <mEmployeeArrayList.size() ; i++) {
					if(mSelectedEmployee.getEmployeeID() == mEmployeeArrayList.get(i).getEmployeeID()){
						ownerSpinner.setSelection(i);
						break;
					}
				}
			}

			// Set after setSelection, so when the spinner reports its current entry the field is
			// reassigned to whatever is shown. If the old ID was not found, that is the "none"
			// entry with ID 0.
			ownerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mSelectedEmployee = mEmployeeArrayList.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		}




		public void setProjectList(final Project project) {

			final ArrayAdapter<Project.List> originsAdapter = new ArrayAdapter<Project.List>(Sales.this,android.R.layout.simple_list_item_1, project.List);
			originsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			projectSpinner.setAdapter(originsAdapter);
			// Restores the earlier project by PrjCode string equality. A missing code leaves the
			// first project shown, which the listener below then stores.
			if(mSelectedProject != null){
				for (int i = 0; i <project.List.size() ; i++) {
				   if(mSelectedProject.PrjCode.equals(project.List.get(i).PrjCode)){
					   projectSpinner.setSelection(i);
					   break;
				   }
				}
			}
			projectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mSelectedProject = project.List.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}

		public void setShipTypeList(final ShipTypeList shipTypeList) {

			final ArrayAdapter<ShipTypeList.List> originsAdapter = new ArrayAdapter<ShipTypeList.List>(Sales.this,android.R.layout.simple_list_item_1, shipTypeList.List);
			originsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			shipTypeListSpinner.setAdapter(originsAdapter);
			// Restores the earlier shipping type by TrnspCode. With no match, the first entry
			// stays shown and becomes the stored choice.
			if(mSelectedShipTypeList != null){
				for (int i = 0; i <shipTypeList.List.size() ; i++) {
					if(mSelectedShipTypeList.TrnspCode == shipTypeList.List.get(i).TrnspCode){
						shipTypeListSpinner.setSelection(i);
						break;
					}
				}
			}
			shipTypeListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mSelectedShipTypeList = shipTypeList.List.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}

		/**
		 * Addresses of any type other than "1" or "2" appear in neither spinner.
		 */
		private void set_address_list(final ArrayList<BPAddresses> final_bp_addresses_list) {
			int i;
			final ArrayList<BPAddresses> ship_arr = new ArrayList<BPAddresses>();
			final ArrayList<BPAddresses> bill_arr = new ArrayList<BPAddresses>();

			// Address type "2" is shipping, "1" is billing; each list starts with a headline entry
			BPAddresses headline = new BPAddresses(getString(R.string.bp_details_dialog_shipping_address));
			ship_arr.add(0, headline);
			for (i = 0; i < final_bp_addresses_list.size(); i++) {
				if (final_bp_addresses_list.get(i).getAddressType().equals("2")) {
					ship_arr.add(final_bp_addresses_list.get(i));
				}
			}

			headline = new BPAddresses(getString(R.string.bp_details_dialog_billing_address));
			bill_arr.add(0, headline);
			for (i = 0; i < final_bp_addresses_list.size(); i++) {
				if (final_bp_addresses_list.get(i).getAddressType().equals("1")) {
					bill_arr.add(final_bp_addresses_list.get(i));
				}
			}

			ArrayAdapter<BPAddresses> ship_addresses_spinner_adapter = new ArrayAdapter<BPAddresses>(Sales.this, android.R.layout.simple_spinner_item, ship_arr);
			ship_addresses_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			additional_options_dialog_ship_spinner.setAdapter(ship_addresses_spinner_adapter);
			additional_options_dialog_ship_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// The headline entry clears the chosen address but leaves the text field
					// holding the last address written.
					if (pos == 0) {
						mShipAddress = null;
					} else {
						// Parts are joined by single spaces in this order. For example, street
						// "Herzl", number "5", city "Haifa", zip "3100" and country "IL" give
						// "Herzl 5 Haifa 3100 IL".
						sales_additional_options_address_to_ship_et.setText(String.format("%s %s %s %s %s",
																 ship_arr.get(pos).getStreet(),
																 ship_arr.get(pos).getStreetNo(),
																 ship_arr.get(pos).getCity(),
																 ship_arr.get(pos).getZipCode(),
																 ship_arr.get(pos).getCountry()));
						mShipAddress = ship_arr.get(pos);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {


				}
			});

			ArrayAdapter<BPAddresses> bill_addresses_spinner_adapter = new ArrayAdapter<BPAddresses>(Sales.this, android.R.layout.simple_spinner_item, bill_arr);
			bill_addresses_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			additional_options_dialog_bill_spinner.setAdapter(bill_addresses_spinner_adapter);
			additional_options_dialog_bill_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Same rule as shipping: position 0 is the headline and clears the billing
					// choice without clearing the text field.
					if (pos == 0) {
						mBillAddress = null;
					} else {
						sales_additional_options_address_to_bill_et.setText(String.format("%s %s %s %s %s",
																 bill_arr.get(pos).getStreet(),
																 bill_arr.get(pos).getStreetNo(),
																 bill_arr.get(pos).getCity(),
																 bill_arr.get(pos).getZipCode(),
																 bill_arr.get(pos).getCountry()));
						mBillAddress = bill_arr.get(pos);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		}

	}

	/**
	 * Each construction starts a batch-number fetch for every item in destList. The activity is
	 * passed to the task and implements its Post_Run_Callback.
	 */
	private class BatchNumbersAlertDialog extends Dialog  {

		public BatchNumbersAlertDialog(Context context) {

			super(context);
			// The window feature has to be requested before setContentView. Android throws if it
			// is requested after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.batch_numbers_alert_dialog_layout);
			// Throws at once if the dialog has no window, rather than failing later on a null
			// window.
			Objects.requireNonNull(getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// destList must be set before this dialog is built. Codes keep destList order, one per
			// item, and an empty list sends an empty array to the task.
			String[] items_codes_string_array = new String[destList.size()];
			for(int i = 0; i < destList.size();i++)
			{
				items_codes_string_array[i] = destList.get(i).getItemCode();
			}
			new Task_Get_Items_Batch_Numbers(Sales.this).execute(items_codes_string_array);

		}
	}
}
