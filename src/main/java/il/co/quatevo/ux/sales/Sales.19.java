package il.co.quatevo.ux.sales;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.cardview.widget.CardView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.ContactPersonList;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.VisitCard;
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
import il.co.quatevo.ux.reports.TrackReportActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Sales is the callback target for each task it starts, and also acts as a drag listener, date
 * listener and dismiss listener.
 */
public class Sales extends SalesHelper implements View.OnDragListener,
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
		DatePickerDialog.OnDateSetListener, DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog,
		FreeTextFragment.On_Add_Free_Text_Item,
		Task_Get_Item_Alternative_Items.Post_Run_Callback,
		AlternativeItemsAdapter.On_Alternative_Item_Clicked,
		Task_Get_Document_UDF_List.Post_Run_Callback,
		Task_Service_Call_Relationship_Add.Post_Run_Callback,
		BPDetails_Dialog.OnBPDetails_Dialog,
		Task_Update_Visit_Card.Post_Run_Callback, TaskGetEmployeeList.Callback,
		DialogInterface.OnDismissListener, Task_Get_ItemsCost.GetItemsPrice,
		Dialog_ExpandedSearch.FethExpandItemSearch,
		Dialog_ExpandedSearch.FethExpandBPSearch {

	private GeneralRoomHandler generalRoomHandler;
	private VisitCard new_visit_card;
	private ArrayAdapter<DocumentType> adapter;
	private ProgressBar progress_update_visit_card;
	private ImageView save_visit_card_dialog;
	private Dialog dialog;
	private VisitCard mVisitCard;

	/**
	 * Dialog for reviewing and updating the visit card after a sales document. A null deliveryId
	 * means the document was not created.
	 */
	class VisitCardDialog extends Dialog {
		private Spinner spinner_visit_card_agent;
		private Spinner spinner_visit_card_status;
		private TextView text_visit_card_name;
		private EditText text_visit_card_address;
		private EditText text_visit_card_comment;
		private LinearLayout visit_card_layout_select_date;
		private LinearLayout visit_card_layout_select_time;
		private Spinner spinner_visit_card_result;
		private ImageView close_visit_card_dialog;
		private String mResult;
		private String mStatus;
		private ArrayList<SalesMan> sales_man_list;

		private Activity mActivity;
		private VisitCard visitCard;
		private TextView text_visit_card_date;
		private TextView text_visit_card_time;
		private TextView text_view_doc_comment;
		private TextView go_to_visits_list;
		private CardView card_view_doc_comment;
		private SalesMan selectedSaleMan;

		public VisitCardDialog(Activity activity, VisitCard visitCard,
				final String deliveryId, int docNumber) {
			super(activity, R.style.CustomDialogStyle);
			mActivity = activity;
			this.visitCard = visitCard;
			setContentView(R.layout.dialog_visit_card_from_sales);
			// Keeps the soft keyboard hidden when the dialog opens, even though it contains
			// EditTexts.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// This must run after setContentView, because findViewById only finds views once the
			// layout is set. It must also run after this.visitCard is assigned, because
			// initDialogView reads its status.
			initDialogView();

			// fillAgents:
			sales_man_list = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
			// All spinners, texts and listeners are filled only when the list is non-null.
			// Otherwise the dialog opens with empty views and no handlers.
			if (sales_man_list != null) {
				ArrayAdapter<SalesMan> spinnerArrayAdapter = new ArrayAdapter<SalesMan>(mActivity,
						android.R.layout.simple_list_item_1, sales_man_list);
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_visit_card_agent.setAdapter(spinnerArrayAdapter);
				for (int i = 0; i < sales_man_list.size(); ++i) {
					// Matches by slpCode. If no salesman matches, the spinner keeps position 0.
					if (visitCard.getSlpCode() == sales_man_list.get(i).getSlpCode()) {
						spinner_visit_card_agent.setSelection(i);
						break;
					}
				}
				spinner_visit_card_agent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {
						// selectedSaleMan is assigned only here, and the save handler reads its
						// slpCode and slpName.
						selectedSaleMan = sales_man_list.get(arg2);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				// fillStatus:
				String[] statusArray = { activity.getString(R.string.dialog_visit_card_status_spinner_open),
						activity.getString(R.string.dialog_visit_card_status_spinner_close) };
				ArrayAdapter<String> spinnerArrayAdapterStatus = new ArrayAdapter<String>(mActivity,
						android.R.layout.simple_list_item_1, statusArray);
				spinnerArrayAdapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_visit_card_status.setAdapter(spinnerArrayAdapterStatus);
				// The status starts at position 1, "close". mStatus is set only by the listener
				// below: position 0 maps to "O" and 1 maps to "C".
				spinner_visit_card_status.setSelection(1);
				spinner_visit_card_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
						switch (pos) {
						case 0:
							mStatus = "O";
							break;
						case 1:
							mStatus = "C";
							break;
						default:
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				// fillResults:
				ArrayAdapter<VisitCard.ResultList> spinnerArrayAdapterResult = new ArrayAdapter<VisitCard.ResultList>(mActivity,
						android.R.layout.simple_list_item_1, visitCard.getResultListArrayList());
				spinnerArrayAdapterResult.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_visit_card_result.setAdapter(spinnerArrayAdapterResult);
				for (int i = 0; i < mVisitCard.getResultListArrayList().size(); ++i) {
					if (mVisitCard.getResult().equals(mVisitCard.getResultListArrayList().get(i).getResultName())) {
						spinner_visit_card_result.setSelection(i);
						break;
					}
				}
				spinner_visit_card_result.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
						// The chosen result is written into visitCard straight away, before save
						// is pressed, so closing the dialog keeps the change on that object.
						mResult = visitCard.getResultListArrayList().get(pos).getResultName();
						visitCard.setResult(mResult);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				// fillName + Date + Time + Address + Comment:
				text_visit_card_name.setText(visitCard.getCardName());
				text_visit_card_date.setText(visitCard.getDate());
				text_visit_card_time.setText(convertTime(visitCard.getTime()));
				text_visit_card_address.setText(visitCard.getAddress());
				text_visit_card_comment.setText(visitCard.getComment());
				
				card_view_doc_comment.setVisibility(View.VISIBLE);
				// With no deliveryId the document comment shows a failure message. Otherwise a
				// line break is inserted after every ".", so each sentence shows on its own line.
				if (deliveryId == null) {
					text_view_doc_comment.setText(getString(R.string.dialog_visit_card_failed_to_create_document) + ".\n"
							);
				} else {
					String temp_comment = visitCard.getDocComment().replace(".", ".\n");
					text_view_doc_comment.setText(temp_comment);
				}

				// time_listener:
				visit_card_layout_select_time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Calendar c = Calendar.getInstance();
						// The picker opens at the current time, not the card's time, and uses
						// 24-hour mode.
						TimePickerDialog mTimePicker = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
								String curTime = "";
								String minutes = String.valueOf(selectedMinute);
								String hours = String.valueOf(selectedHour);
								// Hours and minutes are zero-padded, so 9 and 5 become "09:05",
								// the same shape convertTime returns.
								if (selectedHour < 10) {
									hours = "0" + hours;
								}
								if (selectedMinute < 10) {
									minutes = "0" + minutes;
								}
								curTime = hours + ":" + minutes;
								text_visit_card_time.setText(curTime);
							}
						},
								c.get(Calendar.HOUR_OF_DAY),
								c.get(Calendar.MINUTE), true);
						mTimePicker.show();
					}
				});

				// date_listener:
				visit_card_layout_select_date.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker opens at today's date. The result is written as dd/MM/yyyy
						// with zero-padded day and month.
						final Calendar myCalendar = Calendar
								.getInstance();
						DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								myCalendar.set(Calendar.YEAR, year);
								myCalendar.set(Calendar.MONTH, monthOfYear);
								myCalendar.set(Calendar.DAY_OF_MONTH,
										dayOfMonth);
								String myFormat = "dd/MM/yyyy";
								SimpleDateFormat sdf = new SimpleDateFormat(
										myFormat);
								text_visit_card_date.setText(sdf
										.format(myCalendar.getTime()));
							}
						};
						new DatePickerDialog(Sales.this, date,
								myCalendar.get(Calendar.YEAR),
								myCalendar.get(Calendar.MONTH),
								myCalendar.get(Calendar.DAY_OF_MONTH))
								.show();
					}
				});

				close_visit_card_dialog.setOnClickListener(view -> {
					dismiss();
				});
				

				save_visit_card_dialog.setOnClickListener(view -> {
					// If no token is stored under "Parameters", the default "easySale" is used.
					String tokenApi = getSharedPreferences("Parameters", MODE_PRIVATE).getString("TOKEN_API", "easySale");
					
					String deviceId = visitCard.getDeviceId();
					String address = text_visit_card_address.getText().toString().trim();
					String cardCode = visitCard.getCardCode();
					String cardName = visitCard.getCardName();
					String comment = text_visit_card_comment.getText().toString().trim();
					String date = text_visit_card_date.getText().toString();
					int visitCode = visitCard.getDocEntry();
					int visitId = visitCard.getId();
					double lat = visitCard.getLat();
					double lon = visitCard.getLon();
					String result = mResult;
					int slpCode = selectedSaleMan.getSlpCode();
					String slpName = selectedSaleMan.getSlpName();
					String status = mStatus;
					String time = text_visit_card_time.getText().toString();
					// Empty closing fields are sent as null rather than as empty strings.
					String closingAddress = visitCard.getClosingAddress().isEmpty() ? null : visitCard.getClosingAddress();
					String closingTime = visitCard.getClosingTime().isEmpty() ? null : visitCard.getClosingTime();
					String closingDate = visitCard.getClosingDate().isEmpty() ? null : visitCard.getClosingDate();

					String docEntry = null;
					String docDueDate = null;
					String docComment = null;

					// docEntry and docDueDate are sent only when a deliveryId exists. docDueDate
					// carries the deliveryId itself.
					if (deliveryId != null) {
						docEntry = String.valueOf(docNumber);
						docDueDate = deliveryId;
					}

					// This reads the displayed text, so it includes the line breaks added above,
					// or the failure message.
					docComment = text_view_doc_comment.getText().toString().trim();

					// Kept in a Sales field, so it is the last card built by save.
					new_visit_card = new VisitCard(deviceId, tokenApi, address, cardCode, cardName, comment, date,
							visitCode, visitId, lat, lon, result, slpCode, slpName, null, status, time, docDueDate,
							docEntry, docComment, visitCard.getResultListArrayList(), closingAddress, closingTime,
							closingDate);

					// The save button is hidden and the progress bar shown before the task starts,
					// so the same card cannot be submitted twice from this button.
					save_visit_card_dialog.setVisibility(View.GONE);
					progress_update_visit_card.setVisibility(View.VISIBLE);
					// This runs on the thread pool, so the update does not wait behind other
					// AsyncTasks on the serial executor.
					new Task_Update_Visit_Card(mActivity, new_visit_card).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				});

			}
		}

		private void initDialogView() {
			// save_visit_card_dialog and progress_update_visit_card are fields of Sales, not of
			// this dialog, so each new dialog replaces them.
			save_visit_card_dialog = (ImageView) findViewById(R.id.save_visit_card_dialog);
			progress_update_visit_card = (ProgressBar) findViewById(R.id.progress_update_visit_card);
			close_visit_card_dialog = (ImageView) findViewById(R.id.close_visit_card_dialog);
			go_to_visits_list = (TextView) findViewById(R.id.go_to_visits_list);
			text_visit_card_date = (TextView) findViewById(R.id.text_visit_card_date);
			text_visit_card_time = (TextView) findViewById(R.id.text_visit_card_time);
			text_visit_card_name = (TextView) findViewById(R.id.text_visit_card_name);
			text_visit_card_comment = (EditText) findViewById(R.id.text_visit_card_comment);
			text_visit_card_address = (EditText) findViewById(R.id.text_visit_card_address);
			card_view_doc_comment = (CardView) findViewById(R.id.card_view_doc_comment);
			text_view_doc_comment = (TextView) findViewById(R.id.text_view_doc_comment);
			visit_card_layout_select_time = (LinearLayout) findViewById(R.id.visit_card_layout_select_time);
			visit_card_layout_select_date = (LinearLayout) findViewById(R.id.visit_card_layout_select_date);
			spinner_visit_card_agent = (Spinner) findViewById(R.id.spinner_visit_card_agent);
			spinner_visit_card_status = (Spinner) findViewById(R.id.spinner_visit_card_status);
			spinner_visit_card_result = (Spinner) findViewById(R.id.spinner_visit_card_result);
			save_visit_card_dialog.setVisibility(View.GONE);

			// Opening the visits list also finishes this Sales activity.
			go_to_visits_list.setOnClickListener(view -> {
				startActivity(new Intent(Sales.this, TrackReportActivity.class));
				finish();
			});

			// a closed visit card is shown read-only
			if (visitCard.getStatus().equals("C")) {
				save_visit_card_dialog.setVisibility(View.GONE);
				visit_card_layout_select_time.setEnabled(false);
				visit_card_layout_select_date.setEnabled(false);
				spinner_visit_card_agent.setEnabled(false);
				spinner_visit_card_status.setEnabled(false);
				spinner_visit_card_result.setEnabled(false);
				text_visit_card_comment.setEnabled(false);
				text_visit_card_address.setEnabled(false);
			}
		}

		// turns a time stored as HHmm into HH:mm
		private String convertTime(String time) {
			if (time.contains(":")) {
				return time;
			}
			// A value without a colon is read as an HHmm number. For example, "930" gives 9 hours
			// and 30 minutes, so "09:30", and "1445" gives "14:45". Text that is neither numeric
			// nor contains a colon throws NumberFormatException.
			int timeValue = Integer.parseInt(time);
			int hours = timeValue / 100;
			// Subtracting hours*100 leaves the last two digits as minutes. The % 60 keeps the
			// result below 60, so 1475 gives "14:15".
			int minutes = (timeValue - hours * 100) % 60;
			return String.format("%02d", hours) + ":" + String.format("%02d", minutes);
		}

	}
	
	/**
	 * Holds the views of the additional document options dialog: general, UDF and address
	 * sections.
	 */
	public class DialogDocumentAdditionalOptions extends Dialog {
		private Button btnSelectTerritory;
		private ContactPersonList contactPersonList;
		private Spinner ownerSpinner;
		private Spinner  shipTypeListSpinner, projectSpinner, contacts_spiner, 
		additional_options_dialog_bill_spinner, additional_options_dialog_ship_spinner;
		private LinearLayout general_btn, udf_btn, address_view_btn, navigation_buttons_layout,
		general_layout, udf_layout, addresses_layout;
		private EditText sales_additional_options_address_to_bill_et, 
		sales_additional_options_address_to_ship_et;
		private ImageButton save_btn;
		private TextView posting_date_tv, delivery_date_tv;
	}
}
