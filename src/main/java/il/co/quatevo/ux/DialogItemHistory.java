/*
 * Shows an item's document history for one business partner in a dialog that cannot be cancelled,
 * with a settings panel whose choices are stored in the settings preferences: document types, time
 * period, number of documents and whether to include all partners. The constructor takes the
 * customer's history list and an all-partners list and looks up the partner card, then onCreate
 * builds everything through initializeViews. Turning on the all-partners switch starts a
 * background task whose JSON result rebuilds the all-partners list. The card-name switch then
 * swaps the history list between the customer-only and all-partners data. Tapping a row passes its
 * ItemHistory to the Callback, while a row's link button fetches document HTML and opens
 * DocumentHTML.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.ItemHistory;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Inventory_And_Price;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.DocumentHTML;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AlertDialog whose content view is inflated in onCreate; several views are kept as fields because
 * listeners set up in initializeViews reach them later.
 */
public class DialogItemHistory extends AlertDialog {
	
	private RecyclerView mItemHistoryRecyclerView;
	private RecyclerView mDocumentListRecyclerView;
	/**
	 * Customer-only history given by the caller; it is the list shown first and whenever the
	 * card-name switch is on.
	 */
	private List<ItemHistory> mDataSet;
	private Activity activity;

	private Button mDateRangeButton;
	private Button mDocumentsRangeButton;
	private List<DocumentType> mDocumentList;
	private SwitchCompat include_history_for_all_bp_switch;
	private SwitchCompat card_name_switch;
	/**
	 * All-partners history; it starts as the constructor argument and is replaced by
	 * updateHistoryWithAllBp each time the all-partners task returns.
	 */
	private ArrayList<ItemHistory> historyForAllBpArrayList;
	private BPCard bpCard;


	/**
	 * Settings preferences hold the user's history choices across openings; permission preferences
	 * are only read here, to block picking a row.
	 */
	private SharedPreferences
			mSettingsPreferences,
			mPermissionsPreferences;
	
	private String
			mCardCode,priceListNum,itemCode;

	/**
	 * Receives the tapped ItemHistory, typed as Object, just before the dialog dismisses itself.
	 */
	public interface Callback {
		void OnClick(Object object);
	}

	private DialogItemHistory.Callback mListener;

	/**
	 * The partner card is read through the Room handler inside the constructor, so the lookup runs
	 * on the calling thread; a null result hides the card-name switch later.
	 */
	public DialogItemHistory(Activity activity,
							 String cardCode,
							 String priceListNum,
							 String itemCode,
							 List<ItemHistory> ItemHistory,
							 ArrayList<ItemHistory> historyForAllBpArrayList ,
							 Callback l){
			super(activity);
			this.activity = activity;
			mCardCode = cardCode;
			this.priceListNum = priceListNum;
			this.itemCode = itemCode;
			this.mDataSet = ItemHistory;
			this.historyForAllBpArrayList = historyForAllBpArrayList;
			mListener = l;

		mPermissionsPreferences = activity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
		mSettingsPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
		GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
		bpCard = generalRoomHandler.getBPCard(cardCode);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			// setView must come before super.onCreate, because AlertDialog installs its content
			// during onCreate and a view set afterwards would not be shown.
			View view = getLayoutInflater().inflate(R.layout.dialog_item_history, null);
			initializeViews(view);
			setView(view);
			setCancelable(false);
			setCanceledOnTouchOutside(false);
			super.onCreate(savedInstanceState);
	}

	private void initializeViews(View view) {
		// bind history list
		mItemHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.dialog_item_history_recycler_view);
		mItemHistoryRecyclerView.setHasFixedSize(true);
		mItemHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		mItemHistoryRecyclerView.addItemDecoration(new CustomDividerDecoration());
		// The adapter keeps the list reference it is given, so swapping data later means setting a
		// new adapter, as the switches do.
		mItemHistoryRecyclerView.setAdapter(new ItemHistoryAdapter(mDataSet));

		// bind document list items
		Integer[] __docTypes = {DocumentType.QUOTATIONS, DocumentType.ORDERS, DocumentType.DELIVERY_NOTES, DocumentType.INVOICES, DocumentType.RETURNS, DocumentType.A_R_CREDIT};
		// Six document types are offered; all start checked, and the saved set below may then
		// uncheck some.
		mDocumentList = DocumentType.getInstance().getDocumentsList(__docTypes);

		for(DocumentType documentType : mDocumentList){
			documentType.checked = true;
		}
		mDocumentListRecyclerView = (RecyclerView) view.findViewById(R.id.item_history_by_docs_recycler);
		mDocumentListRecyclerView.setHasFixedSize(true);
		mDocumentListRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		mDocumentListRecyclerView.addItemDecoration(new CustomDividerDecoration());

		try {
			// A null set means the user never saved a choice, so every type stays checked; saved
			// entries are the type codes as decimal strings, matching saveHistoryDocumentSet.
			Set<String> selectedDocuments = mSettingsPreferences.getStringSet("item_history_selected_documents", null);
			if (selectedDocuments != null) {
				for (int position = 0; position < mDocumentList.size(); position++) {
					mDocumentList.get(position).checked = selectedDocuments.contains(String.valueOf(mDocumentList.get(position).documentType));
				}
			}
		} catch (Exception e) { e.printStackTrace(); }

		mDocumentListRecyclerView.setAdapter(new ItemHistoryDocumentAdapter());

		final LinearLayout layout_content = (LinearLayout) view.findViewById(R.id.layout_content);
		final LinearLayout layout_settings = (LinearLayout) view.findViewById(R.id.layout_settings);
		layout_settings.setVisibility(View.GONE);

		mDateRangeButton = (Button) view.findViewById(R.id.item_history_select_date_range);
		mDocumentsRangeButton = (Button) view.findViewById(R.id.item_history_select_document_range);

		mDateRangeButton.setOnClickListener(v -> openDateNumberPickerDialog());

		mDocumentsRangeButton.setOnClickListener(v -> openRangeNumberPickerDialog());

		final ImageButton settingsButton = (ImageButton) view.findViewById(R.id.item_history_settings);
		// Flips between the history content and the settings panel. card_name_switch is only
		// assigned further down, but this listener runs on a click after initializeViews has
		// finished, so it is set by then.
		settingsButton.setOnClickListener(v -> {
			if (layout_content.getVisibility() == View.VISIBLE) {
				layout_content.setVisibility(View.GONE);
				layout_settings.setVisibility(View.VISIBLE);
				settingsButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
				card_name_switch.setVisibility(View.GONE);
			} else {
				layout_content.setVisibility(View.VISIBLE);
				layout_settings.setVisibility(View.GONE);
				settingsButton.setImageResource(R.drawable.ic_settings_black_24dp);
				// The card-name switch is shown again only if all-partners history is enabled,
				// since it has nothing to toggle otherwise.
				if (mSettingsPreferences.getBoolean("include_history_for_all_bp",false)   )
					card_name_switch.setVisibility(View.VISIBLE);
				else card_name_switch.setVisibility(View.GONE);
			}
		});

		// Zero means no period was ever chosen and the button keeps its layout text. Stored values
		// are picker positions, not months: 1 is one month, 2 to 12 are that many months, and 13,
		// 14 and 15 stand for 18, 24 and 36 months, matching the labels built in
		// openDateNumberPickerDialog.
		int itemHistoryTimePeriod = mSettingsPreferences.getInt("item_history_time_period", 0);
		if (itemHistoryTimePeriod > 0) {
			if(itemHistoryTimePeriod==1 ) {
				mDateRangeButton.setText(String.format("%s (%s)", activity.getString(R.string.item_details_dialog_history_select_time_period), activity.getString(R.string.item_details_dialog_history_month)));
			} else	if(itemHistoryTimePeriod==13 ) {
				mDateRangeButton.setText(String.format("%s (%s)", activity.getString(R.string.item_details_dialog_history_select_time_period), String.format("%s %s",18, activity.getString(R.string.item_details_dialog_history_months))));
			} else if(itemHistoryTimePeriod==14 ) {
				mDateRangeButton.setText(String.format("%s (%s)", activity.getString(R.string.item_details_dialog_history_select_time_period)
						, String.format("%s %s",24, activity.getString(R.string.item_details_dialog_history_months))));
			} else if(itemHistoryTimePeriod==15 ) {
				mDateRangeButton.setText(String.format("%s (%s)", activity.getString(R.string.item_details_dialog_history_select_time_period)
						, String.format("%s %s",36, activity.getString(R.string.item_details_dialog_history_months))));
			} else {
				mDateRangeButton.setText(String.format("%s (%s)", activity.getString(R.string.item_details_dialog_history_select_time_period)
						, String.format("%s %s", itemHistoryTimePeriod, activity.getString(R.string.item_details_dialog_history_months))));
			}
		}

		// Same scheme for the document count, with the singular label for 1 and "n docs" for 2 to
		// 30.
		int itemHistoryNumOfDocuments =  mSettingsPreferences.getInt("item_history_num_of_documents", 0);
		if (itemHistoryNumOfDocuments > 0) {
			if(itemHistoryNumOfDocuments==1 ) {
				mDocumentsRangeButton.setText(String.format("%s (%s)", activity.getString(R.string.item_details_dialog_history_select_num_of_docs), activity.getString(R.string.item_details_dialog_history_doc)));
			} else
				mDocumentsRangeButton.setText(String.format("%s (%s)", activity.getString(R.string.item_details_dialog_history_select_num_of_docs)
						, String.format("%s %s", itemHistoryNumOfDocuments, activity.getString(R.string.item_details_dialog_history_docs))));
		}

		view.findViewById(R.id.dialog_dismiss).setOnClickListener(v -> {
			// Checkbox changes live only in mDocumentList until this button saves them; the dialog
			// cannot be cancelled, so this is the way it closes apart from picking a row.
			saveHistoryDocumentSet();
			dismiss();
		});

		// With no history rows the content panel would be empty, so the settings panel is shown
		// instead and the toggle button is hidden, leaving no way back to the empty list.
		if (mItemHistoryRecyclerView.getAdapter() != null && mItemHistoryRecyclerView.getAdapter().getItemCount() == 0) {
			layout_content.setVisibility(View.GONE);
			layout_settings.setVisibility(View.VISIBLE);
			settingsButton.setVisibility(View.GONE);
		}

		include_history_for_all_bp_switch = view.findViewById(R.id.include_history_for_all_bp_switch);
		include_history_for_all_bp_switch.setChecked( mSettingsPreferences.getBoolean("include_history_for_all_bp",false));
		include_history_for_all_bp_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// The task gets the item code, price list, card code and "true", and its result goes
			// to updateHistoryWithAllBp, which runs when the task returns.
			if (isChecked) {

				// get item's history
				Task_Get_Item_Inventory_And_Price __getItemHistory = new Task_Get_Item_Inventory_And_Price(
						activity,
						result -> updateHistoryWithAllBp(result)
				);
				__getItemHistory.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR,
						"token",
						itemCode,
					priceListNum,
					mCardCode,
					String.valueOf(isChecked)
				);

			} else {
				// Turning the switch off restores the customer-only list at once.
				mItemHistoryRecyclerView.setAdapter(new ItemHistoryAdapter(mDataSet));
			}

			// The preference is written as soon as the switch changes, before any task result
			// arrives.
			mSettingsPreferences.edit().putBoolean("include_history_for_all_bp", isChecked).apply();


		});


		//card_name_switch

		card_name_switch = view.findViewById(R.id.card_name_switch);
		// The card-name switch starts on, showing customer-only data, each time the dialog opens,
		// whatever "one_bp_or_all_bp" holds.
		card_name_switch.setChecked( true );
		card_name_switch.setVisibility(mSettingsPreferences.getBoolean("include_history_for_all_bp",false) ? View.VISIBLE : View.GONE );

		if (bpCard!=null) card_name_switch.setText(bpCard.getCardName());
		else card_name_switch.setVisibility(View.GONE);

		// Off shows the all-partners list under a default label; on restores the partner's name
		// and the customer-only list. The choice is saved as "one_bp_or_all_bp".
		card_name_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (!isChecked) {
				card_name_switch.setText ( activity.getString(R.string.AgentReportFragment_selected_bp_name_default));
				mItemHistoryRecyclerView.setAdapter(new ItemHistoryAdapter(historyForAllBpArrayList ));

			} else {
				if (bpCard != null) card_name_switch.setText ( bpCard.getCardName());
				mItemHistoryRecyclerView.setAdapter(new ItemHistoryAdapter(mDataSet ));

			}
			mSettingsPreferences.edit().putBoolean("one_bp_or_all_bp", isChecked).apply();
		});
	}
	
	/**
	 * Collects the type codes of the checked document types as strings; an empty set is saved too,
	 * so a later opening leaves every type unchecked.
	 */
	private void saveHistoryDocumentSet() {
        Set<String> selectedDocuments = new HashSet<>();
		for (int i = 0; i < mDocumentList.size(); i++) {
			if (mDocumentList.get(i).checked) {
				selectedDocuments.add(String.valueOf(mDocumentList.get(i).documentType));
			}
		}
		mSettingsPreferences.edit().putStringSet("item_history_selected_documents", selectedDocuments ).apply();
	}

	/**
	 * Expects an "Error" object whose ErrorCode is 0 on success; a missing "Error" or bad JSON
	 * throws JSONException, which is caught and printed, leaving the list as it was. On success
	 * the list is rebuilt from scratch, an absent array gives an empty list, and entries that
	 * parcelJSONObject rejects are skipped. The shown adapter is not touched here; the new list is
	 * used the next time the card-name switch is turned off.
	 */
	private void updateHistoryWithAllBp (String result){
		try{
			JSONObject jsonItemHistoryFromAllBp  = new JSONObject(result);
			JSONObject Error = jsonItemHistoryFromAllBp.getJSONObject("Error");
			if (Error.getInt("ErrorCode") == 0 ) {

				// Item History
				JSONArray itemHistoryFromAllBPJson = jsonItemHistoryFromAllBp.optJSONArray("itemHistoryFromAllBP");

				historyForAllBpArrayList = new ArrayList<>();

				if (itemHistoryFromAllBPJson != null) {
					for (int i = 0; i < itemHistoryFromAllBPJson.length(); i++) {
						ItemHistory itemHistory = new ItemHistory();

						if (itemHistory.parcelJSONObject(itemHistoryFromAllBPJson.get(i).toString())){
							historyForAllBpArrayList.add(itemHistory);
						}
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds 15 labels whose 1-based picker value is what gets stored, so the label at index value
	 * - 1 always matches the stored number.
	 */
	private void openDateNumberPickerDialog() {
		final List<String> months = new ArrayList<String>();
		months.add(0, activity.getString(R.string.item_details_dialog_history_month));
		// Positions 2 to 12 show their own number of months; the last three jump to longer spans:
		// 5 + 13 = 18, 10 + 14 = 24, 21 + 15 = 36.
		for (int i = 2 ; i <= 15; i++) {
			if (i == 13) {
				months.add(String.format("%s %s",5+i, activity.getString(R.string.item_details_dialog_history_months)));
			} else if (i == 14) {
				months.add(String.format("%s %s", 10 + i, activity.getString(R.string.item_details_dialog_history_months)));
			} else if (i == 15) {
				months.add(String.format("%s %s", 21 + i, activity.getString(R.string.item_details_dialog_history_months)));
			}else months.add(String.format("%s %s",i, activity.getString(R.string.item_details_dialog_history_months)));
		}

		final NumberPicker np = new NumberPicker(getContext());
		np.setMinValue(1);
		np.setMaxValue(months.size());
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.setWrapSelectorWheel(false);
		np.setDisplayedValues(months.toArray(new String[0]));

		int itemHistoryTimePeriod = mSettingsPreferences.getInt("item_history_time_period", 0);
		// A stored value outside 1 to 15 is ignored and the picker stays at its minimum, the
		// one-month entry.
		if (itemHistoryTimePeriod > 0 && itemHistoryTimePeriod <= months.size()) {
			np.setValue(itemHistoryTimePeriod);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			// Only the OK button saves; closing the picker any other way keeps the old value and
			// label. Example: picking "24 months" gives value 14, label months.get(13), and 14 is
			// stored.
			mDateRangeButton.setText (String.format("%s (%s)", activity.getString(R.string.item_details_dialog_history_select_time_period), months.get(np.getValue()-1)));
			mSettingsPreferences.edit().putInt("item_history_time_period", np.getValue()).apply();
		}).setView(np);
		builder.create().show();
	}

	/**
	 * Same picker pattern for the number of documents: entry 1 is singular, then 2 to 30, so value
	 * n means n documents.
	 */
	private void openRangeNumberPickerDialog() {
		final List<String> docs = new ArrayList<String>();
		docs.add(0, activity.getString(R.string.item_details_dialog_history_doc));
		for (int i = 2 ; i <= 30; i++) {
			docs.add(String.format("%s %s",i, activity.getString(R.string.item_details_dialog_history_docs)));
		}

		final NumberPicker np = new NumberPicker(getContext());
		np.setMinValue(1);
		np.setMaxValue(docs.size());
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.setWrapSelectorWheel(false);
		np.setDisplayedValues(docs.toArray(new String[0]));

		int itemHistoryNumOfDocuments = mSettingsPreferences.getInt("item_history_num_of_documents", 0);
		if (itemHistoryNumOfDocuments > 0 && itemHistoryNumOfDocuments <= docs.size()) {
			np.setValue(itemHistoryNumOfDocuments);
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			mDocumentsRangeButton.setText (String.format("%s (%s)", activity.getString(R.string.item_details_dialog_history_select_num_of_docs), docs.get(np.getValue()-1)));
			mSettingsPreferences.edit().putInt("item_history_num_of_documents", np.getValue()).apply();
		}).setView(np);
		builder.create().show();
	}
	
	/**
	 * Adapter over one history list; a new instance is made each time the shown data changes.
	 */
	private class ItemHistoryAdapter extends RecyclerView.Adapter<ItemHistoryAdapter.ViewHolder> {
		public List<ItemHistory> mDataset;

		public class ViewHolder extends RecyclerView.ViewHolder {
			TextView 
					item_history_details,
					item_history_price,
					item_history_price_before_discount,
					item_history_discount,
					item_history_quantity;

			ImageView item_history_doc_closed;
			
			ImageButton item_history_doc_link;

			public ViewHolder(View v) {
				super(v);
				item_history_details = (TextView) v.findViewById(R.id.item_history_details);
				item_history_price = (TextView) v.findViewById(R.id.item_history_price);
				item_history_price_before_discount = (TextView) v.findViewById(R.id.item_history_price_before_discount);
				item_history_discount = (TextView) v.findViewById(R.id.item_history_discount);
				item_history_quantity = (TextView) v.findViewById(R.id.item_history_quantity);
				item_history_doc_closed = (ImageView) v.findViewById(R.id.item_history_doc_closed);
				item_history_doc_link = (ImageButton) v.findViewById(R.id.item_history_doc_link);
				item_history_doc_link.setOnClickListener(view -> {
					// The row is looked up when clicked, by its current adapter position, so it
					// follows any rebinding of the holder.
					final ItemHistory itemHistory = mDataset.get(getAdapterPosition());
					
					// navigate to html
					final AppCompatActivity mActivity = (AppCompatActivity) activity;
					// The document's type, number, status and the dialog's card code go both to
					// the task and its callback; the three false flags are passed unchanged to the
					// callback, which forwards two of them as extras.
					Task_Get_Document_HTML getDocumentHTML = new Task_Get_Document_HTML(
						mActivity,
						String.valueOf(itemHistory.getDocType()),
						String.valueOf(itemHistory.getDocNum()),
						mCardCode,
						itemHistory.getStatus(),
						false,
						false,
						false,
						(result, docType, docNumber, cardCode, status, isTargetDraft, is_draft) -> {
							// The HTML result is stored under "document_url" in the "CurrentDoc"
							// preferences instead of in the intent, so DocumentHTML must read it
							// from there.
							activity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE)
								.edit()
								.putString("document_url", result)
								.apply();
							
							Intent intent = new Intent(mActivity, DocumentHTML.class);
							intent.putExtra("document_number", docNumber);
							// docType comes back as a string and is converted to Integer, so the
							// extra is an int type code.
							intent.putExtra("document_type", Integer.valueOf(docType));
							intent.putExtra("document_status", status);
							intent.putExtra("isTargetDraft", isTargetDraft);
							intent.putExtra("is_draft", is_draft);
							intent.putExtra("print_action", 1);
							intent.putExtra("document_html_card_code", cardCode);
							mActivity.startActivity(intent);
						}
					);
					getDocumentHTML.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new String[]{
									"theToken",
									String.valueOf( itemHistory.getDocNum()),
									String.valueOf(itemHistory.getDocType()),
									itemHistory.getStatus()
							}
					);
				});
				
				v.setOnClickListener(view -> {
					// When this permission flag is set the user sees a message and the row is not
					// passed on; the dialog stays open.
					if (mPermissionsPreferences.getBoolean("disable_change_item_price_in_item_history", false)) {
						new AlertDialog.Builder(activity)
							.setMessage(activity.getString(R.string.permissions_settings_activity_no_pemission_msg))
							.setPositiveButton(android.R.string.ok, null)
							.show();
						return;
					}
					
					final ItemHistory itemHistory = mDataset.get(getAdapterPosition());
					// Without a listener a tap does nothing and the dialog stays open; with one,
					// the item is delivered before dismissing.
					if (mListener == null) return;
					mListener.OnClick(itemHistory);
					dismiss();
				});
			}
		}

		// Provide a suitable constructor (depends on the kind of dataset)
		public ItemHistoryAdapter(List<ItemHistory> dataset) {
			mDataset = dataset;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public DialogItemHistory.ItemHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
		                                                                          int viewType) {
			// create a new view
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_history, parent, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final ItemHistory itemHistory = mDataset.get(position);
			// Line reads as document name, document number, a localised date label and the
			// document date.
			holder.item_history_details.setText(String.format("%s %s %s %s",
				DocumentType.getInstance().getDocumentName(itemHistory.getDocType()),
				itemHistory.getDocNumber(),
				holder.itemView.getContext().getString(R.string.common_form_date),
				itemHistory.getDocDate()
			));

			holder.item_history_quantity.setText(String.valueOf(itemHistory.getQuantity()));
			holder.item_history_price_before_discount.setText(String.valueOf(itemHistory.getPriceBefDi()));
			holder.item_history_discount.setText(String.valueOf(itemHistory.getDiscount()));
			holder.item_history_price.setText(String.valueOf(itemHistory.getPrice()));

			// The closed marker shows only for status "C"; INVISIBLE rather than GONE keeps the
			// row layout the same width either way.
			holder.item_history_doc_closed.setVisibility(itemHistory.getStatus() != null && itemHistory.getStatus().equals("C") ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public int getItemCount() {
			// A null list counts as zero rows, which is what makes the empty-history check in
			// initializeViews switch to the settings panel.
			if (mDataset != null) {
				return mDataset.size();
			}
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}
	}
	
	/**
	 * Checkbox list over mDocumentList; it edits the shared DocumentType.checked flags directly,
	 * which saveHistoryDocumentSet reads later.
	 */
	private class ItemHistoryDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		
		public ItemHistoryDocumentAdapter() {}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Rows are built in code rather than inflated; the ViewHolder adds the checkbox to
			// this LinearLayout.
			return new ViewHolder(new LinearLayout(getContext()));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final ViewHolder viewHolder = (DialogItemHistory.ItemHistoryDocumentAdapter.ViewHolder) holder;
			DocumentType documentType = mDocumentList.get(position);
			viewHolder.checkBox.setText(documentType.documentName);
			viewHolder.checkBox.setChecked(documentType.checked);
			// The new listener is set after setChecked, so the initial state is written without
			// going through it; on change it updates the item at the holder's current position.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			viewHolder.checkBox.setOnCheckedChangeListener((checkBoxView, isChecked) -> {
				mDocumentList.get(viewHolder.getAdapterPosition()).checked = isChecked;
			});
		}

		@Override
		public int getItemCount() {
			return mDocumentList.size();
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}
		  
		private class ViewHolder extends RecyclerView.ViewHolder {
			LinearLayout linearLayout;
			CheckBox checkBox;

			/**
			 * Provide a reference to the type of views that you are using
			 * (custom ViewHolder)
			 */
			public ViewHolder(View layout) {
				super(layout);
				// The cast holds because onCreateViewHolder always passes a LinearLayout.
				linearLayout = (LinearLayout) layout;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(layoutParams);
				
				// 8 dp vertical and 16 dp horizontal padding, converted to pixels for the device
				// density.
				int verticalPadding = AppUtils.dp2px(layout.getContext(), 8);
				int horizontalPadding = AppUtils.dp2px(layout.getContext(), 16);
				linearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
				
				checkBox = new CheckBox(layout.getContext());
				checkBox.setLayoutParams(layoutParams);
				// Checkbox text is centred vertically and aligned to the right edge of the
				// full-width row.
				checkBox.setGravity(Gravity.CENTER | Gravity.RIGHT);
				linearLayout.addView(checkBox);
			}
		}
	}
}
