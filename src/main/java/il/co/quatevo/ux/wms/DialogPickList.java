/*
 * Shows one pick list in a dialog: its number and date, editable remarks, and a list of lines
 * where the user enters picked quantities, confirms them and can scan a barcode to check it. Line
 * edits and the picked button change the shared PickListList objects in place and switch the
 * update and create-delivery-note buttons on or off. Update sends the header and the lines marked
 * picked through TaskUpdatePickList, whose callback enables the delivery-note button. Creating the
 * delivery note can first check released quantities, then runs TaskCreateDeliveryNoteForPickList,
 * offers to open the new document, calls executeTask on the hosting activity and dismisses. The
 * scan and refresh paths cast the context to PickListActivity.
 */
package il.co.quatevo.ux.wms;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.pick_list.TaskCreateDeliveryNoteForPickList;
import il.co.quatevo.old_lib.tasks.pick_list.TaskUpdatePickList;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogPickList extends AlertDialog{
	private Context mContext;
	private SharedPreferences mSettingsPreferences;
	/**
	 * The same object the activity passed in; the dialog writes dates, remarks, quantities and
	 * picked flags straight into it and sorts its line list in place.
	 */
	private PickListActivity.PickList mPickList;

	// dialog view
	private TextView pick_number, pick_date;
	private EditText pick_remarks;
	private Button mUpdatePickList, mCreateDeliveryNote;
	private RecyclerView mRecyclerView;

	public DialogPickList(Context context, PickListActivity.PickList pickList){
		super(context);
		mContext = context;
		mPickList = pickList;
		// Read only in createDeliveryNote, for the flag that blocks creation while quantities
		// remain released.
		mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The view is set before super.onCreate because AlertDialog's onCreate installs the
		// content that setView supplied.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_create_pick_list, null);
		initializeViews(view);
		setView(view);

		pick_number.setText(String.format("%s: %s", getContext().getString(R.string.pick_number), mPickList.AbsEntry));
		pick_date.setText(String.valueOf(mPickList.DocDate));

		if(getWindow() != null){
			// Keeps the soft keyboard closed when the dialog opens, even though the remarks field
			// can take focus.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		super.onCreate(savedInstanceState);
	}

	private void initializeViews(View view){
		pick_number = view.findViewById(R.id.pick_number);
		pick_date = view.findViewById(R.id.pick_date);
		pick_remarks = view.findViewById(R.id.pick_remarks);
		mUpdatePickList = view.findViewById(R.id.update_pick_list);
		// Both buttons start disabled: the text watcher or the picked button enables update, and
		// the update callback or the text watcher enables delivery-note creation.
		mUpdatePickList.setEnabled(false);
		mCreateDeliveryNote = view.findViewById(R.id.create_auto_delivery_note_doc);
		mCreateDeliveryNote.setEnabled(false);

		mRecyclerView = view.findViewById(R.id.recycler_view_create_pick_list);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		// The adapter gets the very list held by mPickList, so sorting and line edits show up in
		// both without copying.
		mRecyclerView.setAdapter(new PickListAdapter(mPickList.pickListLists));

		view.findViewById(R.id.sort_pick_list).setOnClickListener(view1 -> {
			popupSortMenu(view1);
		});

		pick_date.setOnClickListener(view1 -> {
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
				(DatePicker view11, int year, int month, int dayOfMonth) -> {
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, month);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					@SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
					String dateStr = format.format(calendar.getTime());
					pick_date.setText(dateStr);
				},
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)
			);

			datePickerDialog.show();
			// The minimum is the current time, so days before today cannot be picked.
			datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
		});

		mUpdatePickList.setOnClickListener(view1 -> updatePickList());


		mCreateDeliveryNote.setOnClickListener(view1 -> createDeliveryNote());
	}

	private void updatePickList(){
		String docDate = pick_date.getText().toString();
		String pickRemarks = pick_remarks.getText().toString().trim();
		// The model is updated before the JSON is built, so the local pick list keeps the new date
		// and remarks even if the request later fails.
		mPickList.DocDate = docDate;
		mPickList.PickRemarks = pickRemarks;

		JSONObject input = new JSONObject();

		try{
			input.put("AbsEntry", mPickList.AbsEntry);
			input.put("DocDate", mPickList.DocDate);
			input.put("PickRemarks", mPickList.PickRemarks);
			JSONArray pickListArray = new JSONArray();


			// Only lines marked picked are sent; when none are marked, "Lines" is an empty array.
			for(int i = 0; i < mPickList.pickListLists.size(); i++){
				PickListActivity.PickListList pickListList = mPickList.pickListLists.get(i);
				if(pickListList.picked){
					pickListArray.put(mPickList.pickListLists.get(i).createJSONObject());
				}
			}


			input.put("Lines", pickListArray);
		}catch(JSONException e){e.printStackTrace();}

		// The callback enables delivery-note creation without looking at the result value.
		new TaskUpdatePickList(mContext, input, result -> mCreateDeliveryNote.setEnabled(true)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void createDeliveryNote(){
		boolean pick_list_prevent_create_delivery_note = mSettingsPreferences.getBoolean("pick_list_prevent_create_delivery_note", false);
		if(pick_list_prevent_create_delivery_note){
			double totalReleased = 0;
			// Sums ReleasedQuantity over every line, hidden ones included; totals such as 0 + 2 +
			// 0 = 2 block creation and show a snackbar instead.
			for(int i = 0; i < mPickList.pickListLists.size(); i++){
				PickListActivity.PickListList pickListList = mPickList.pickListLists.get(i);
				totalReleased = totalReleased + pickListList.ReleasedQuantity;
			}

			if(totalReleased != 0){
				AppUtils.showSnackBar(mCreateDeliveryNote, mContext.getString(R.string.collect_all_pick_list));
				return;
			}
		}

		// The task receives the pick list's AbsEntry as its only string argument and hands the raw
		// response to this callback.
		new TaskCreateDeliveryNoteForPickList(mContext, response -> {
			try{
				JSONObject createResultObject = new JSONObject(response);
				// getInt throws JSONException when "DocumentNumber" is missing or not numeric;
				// control then skips the dialog and executeTask but still hides the keyboard and
				// dismisses.
				int documentNumber = createResultObject.getInt("DocumentNumber");
				new AlertDialog.Builder(mContext)
					.setMessage(getContext().getString(R.string.pick_list_delivery_note_created, documentNumber))
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> {
						AppCompatActivity activity = (AppCompatActivity) mContext;
						if(activity != null){
							String token = "theToken";
							// The document number and the value 3 go both to the constructor and
							// as execute arguments, after the token string.
							new Task_Get_Document_HTML(activity, String.valueOf(3), String.valueOf(documentNumber)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token, String.valueOf(documentNumber), String.valueOf(3));
						}
					})
					.show();
				((PickListActivity) mContext).executeTask();
			}catch(JSONException e){
				e.printStackTrace();
			}
			// Runs after the try/catch whether or not the response parsed, so the dialog always
			// closes once the task calls back.
			AppUtils.hideKeyboard(getCurrentFocus(), true);
			dismiss();
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mPickList.AbsEntry));
	}

	private void popupSortMenu(View view){
		PopupMenu popupMenu = new PopupMenu(mContext, view);
		String title = mContext.getString(R.string.bin_allocation);
		// Menu item id 0 is the only item added and identifies the sort action in the click
		// listener.
		int sortByBinLocation = 0;
		popupMenu.getMenu().add(0, sortByBinLocation, 0, String.format("%s %s", mContext.getString(R.string.common_sort_by), title));
		popupMenu.setOnMenuItemClickListener((MenuItem menuItem) -> {
			int itemId = menuItem.getItemId();
			if(itemId == sortByBinLocation){
				if(mPickList != null && mPickList.pickListLists != null){
					if(mRecyclerView != null && mRecyclerView.getAdapter() != null){
						// Sorts the shared list in place by plain String comparison, so "A10"
						// sorts before "A2"; the same list is then handed back to the adapter to
						// redraw every row.
						Collections.sort(mPickList.pickListLists, (PickListActivity.PickListList pickListList, PickListActivity.PickListList o2) -> pickListList.BinLocation.compareTo(o2.BinLocation));
						((PickListAdapter) mRecyclerView.getAdapter()).setDataSet(mPickList.pickListLists);
					}
				}
				return true;
			}else{
				// Returning false leaves any other item id unhandled.
				return false;
			}
		});
		popupMenu.show();
	}

	private class PickListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

		private List<PickListActivity.PickListList> mDataSet;

		public PickListAdapter(List<PickListActivity.PickListList> dataSet){
			mDataSet = dataSet;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_pick_list, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position){
			ViewHolder viewHolder = (ViewHolder) holder;

			PickListActivity.PickListList pickListList = mDataSet.get(position);

			// Delivery-note lines with nothing left released are collapsed; every other line is
			// explicitly shown again, because a recycled holder may have been collapsed before.
			viewHolder.setItemVisibility(pickListList.IsDeliveryNote && pickListList.ReleasedQuantity == 0);

			viewHolder.itemName.setText(String.format("%s: %s", getContext().getString(R.string.common_item_name), pickListList.ItemName));
			viewHolder.itemCode.setText(String.format("%s: %s", getContext().getString(R.string.common_item_code), pickListList.ItemCode));
			viewHolder.itemBarcode.setText(String.format("%s: %s", getContext().getString(R.string.common_barcode), pickListList.Barcode));
			viewHolder.releasedQuantity.setText(String.format("%s: %s", getContext().getString(R.string.released), pickListList.ReleasedQuantity));
			viewHolder.binLocation.setText(String.format("%s: %s", getContext().getString(R.string.bin_allocation), pickListList.BinLocation));
			viewHolder.pickedQuantity.setText(String.valueOf(pickListList.PickedQuantity));
			// Once the picked quantity equals the previous released quantity (for example 5 of 5),
			// the field and the picked button are disabled for that line.
			viewHolder.pickedQuantity.setEnabled(pickListList.PreviousReleasedQuantity != pickListList.PickedQuantity);
			viewHolder.pickedButton.setEnabled(pickListList.PreviousReleasedQuantity != pickListList.PickedQuantity);
			// Progress runs in hundredths for a smoother animation. The value is scaled before the
			// cast, so 2.5 becomes a max of 250.
			viewHolder.progressBar.setMax((int) (pickListList.PreviousReleasedQuantity * 100));
			// Animates from the bar's current progress to picked × 100, so picked 1.5 moves toward
			// 150 on a max of 250.
			viewHolder.animatePickerProgress(pickListList.IsDeliveryNote, pickListList.ReleasedQuantity, viewHolder.progressBar, viewHolder.progressBar.getProgress(), (int) (pickListList.PickedQuantity * 100));
			viewHolder.setPickerProgressText(pickListList.PickedQuantity, pickListList.PreviousReleasedQuantity);
		}

		@SuppressLint("NotifyDataSetChanged")
		private void setDataSet(List<PickListActivity.PickListList> dataSet){
			mDataSet = dataSet;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount(){
			return mDataSet.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder{

			TextView itemName, itemCode, itemBarcode, releasedQuantity, binLocation, progressText;
			EditText pickedQuantity;
			Button pickedButton, scanButton;
			ProgressBar progressBar;

			public ViewHolder(View itemView){
				super(itemView);
				itemName = itemView.findViewById(R.id.pick_list_item_name);
				itemCode = itemView.findViewById(R.id.pick_list_item_code);
				itemBarcode = itemView.findViewById(R.id.pick_list_item_barcode);
				releasedQuantity = itemView.findViewById(R.id.pick_list_released_quantity);
				binLocation = itemView.findViewById(R.id.pick_list_bin_location);
				pickedQuantity = itemView.findViewById(R.id.picked_quantity);
				pickedButton = itemView.findViewById(R.id.picked_button);
				scanButton = itemView.findViewById(R.id.scan_pick_list_barcode);
				progressText = itemView.findViewById(R.id.pick_list_progress_text);
				progressBar = itemView.findViewById(R.id.pick_list_progress_bar);
				progressBar.setBackgroundColor(0xffff6f60);
				progressBar.setProgressTintList(ColorStateList.valueOf(0xff00c853));

				pickedQuantity.addTextChangedListener(new TextWatcher(){
					@Override
					public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2){}

					@Override
					public void onTextChanged(CharSequence charSequence, int i, int i1, int i2){
						// The line is fetched on every keystroke, so the model follows the field
						// text as it is typed.
						PickListActivity.PickListList pickListList = mDataSet.get(getAdapterPosition());
						double quantity;
						try{
							// Empty or non-numeric text counts as 0 and unmarks the line. A number
							// outside 0 < picked <= released also unmarks it.
							quantity = Double.valueOf(charSequence.toString());
						}catch(NumberFormatException e){
							e.printStackTrace();
							quantity = 0;
							pickListList.picked = false;
						}
						pickListList.PickedQuantity = quantity;
						// With released 4, typing 5 or 0 unmarks the line, while typing 3 leaves
						// its picked flag as it was; only the picked button sets it to true.
						if(quantity <= 0 || quantity > pickListList.ReleasedQuantity){
							pickListList.picked = false;
						}

						// Update stays enabled only while at least one line in the list is still
						// marked picked.
						boolean isModified = false;
						for(int ii = 0; ii < mDataSet.size(); ii++){
							PickListActivity.PickListList pickListList1 = mDataSet.get(ii);
							if(pickListList1.picked){
								isModified = true;
								break;
							}
						}
						mUpdatePickList.setEnabled(isModified);

						// creating the delivery note is allowed once any line has nothing left to release
						boolean enable = false;
						for(int ii = 0; ii < mDataSet.size(); ii++){
							PickListActivity.PickListList pickListList1 = mDataSet.get(ii);
							if(pickListList1.ReleasedQuantity == 0){
								enable = true;
								break;
							}
						}
						mCreateDeliveryNote.setEnabled(enable);
					}

					@Override
					public void afterTextChanged(Editable editable){}
				});

				pickedButton.setOnClickListener((View view) -> {
					PickListActivity.PickListList pickListList = mDataSet.get(getAdapterPosition());
					// Marks the line only for 0 < picked <= released, then enables update and
					// animates the bar; any other value shows an invalid-quantity snackbar.
					if(pickListList.PickedQuantity <= pickListList.ReleasedQuantity && pickListList.PickedQuantity > 0){
						pickListList.picked = true;

						mUpdatePickList.setEnabled(true);
						animatePickerProgress(pickListList.IsDeliveryNote, pickListList.ReleasedQuantity, progressBar, progressBar.getProgress(), (int) (pickListList.PickedQuantity * 100));
						setPickerProgressText(pickListList.PickedQuantity, pickListList.PreviousReleasedQuantity);
					}else{
						AppUtils.showSnackBar(itemView, itemView.getContext().getString(R.string.invalid_quantity));
					}
				});

				scanButton.setOnClickListener((View view) -> {
					PickListActivity.PickListList pickListList = mDataSet.get(getAdapterPosition());
					PickListActivity pickListActivity = (PickListActivity) mContext;

					MaterialBarcodeScanner mBarcodeScanner = new MaterialBarcodeScannerBuilder()
						.withActivity(pickListActivity)
						.withEnableAutoFocus(true)
						.withBleepEnabled(true)
						.withBackfacingCamera()
						.withText(itemView.getContext().getString(R.string.snd_scanning))
						.withResultListener(barcode -> {
							// The scan only compares the raw value with the line's barcode and
							// reports match or mismatch; it changes no quantity or picked flag.
							if(barcode != null && barcode.rawValue != null && !barcode.rawValue.isEmpty()){
								if(barcode.rawValue.equals(pickListList.Barcode)){

									AppUtils.showSnackBar(itemView, itemView.getContext().getString(R.string.scan_result_ok));
								}else{
									AppUtils.showSnackBar(itemView, itemView.getContext().getString(R.string.scan_result_not_match));
								}

							}
						})
						.build();
					try{
						mBarcodeScanner.startScan();
					}catch(Exception e){e.printStackTrace();}
				});
			}

			private void animatePickerProgress(boolean isDelivery, double releasedQuantity, ProgressBar progressBar, int progress, int maxProgress){
				if(!isDelivery || releasedQuantity != 0){//this is to make sure the empty progressbar isnt shown when theres an empty picklist and its only a delivery
					// Animates the "progress" property over one second with deceleration, starting
					// from the bar's present value.
					ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressBar, "progress", progress, maxProgress);
					objectAnimator.setDuration(1000);
					objectAnimator.setInterpolator(new DecelerateInterpolator());
					objectAnimator.start();
				}
			}

			private void setPickerProgressText(double picked, double total){
				// Joins label, picked, label and total with %s, so double values print with a
				// decimal point, such as 2.0.
				progressText.setText(String.format("%s %s %s %s", itemView.getContext().getString(R.string.picked), picked, itemView.getContext().getString(R.string.picked_from), total));
			}

			private void setItemVisibility(boolean hide){
				RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
				int height = layoutParams.height;

				if(hide){
					// GONE alone can leave the row's layout size in place, so width and height are
					// also set to 0 to remove the gap.
					itemView.setVisibility(View.GONE);
					layoutParams.height = 0;
					layoutParams.width = 0;
				}else{
					// Restores full width and wrapped height so a holder reused from a collapsed
					// row becomes visible again.
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					itemView.setVisibility(View.VISIBLE);
				}

				itemView.setLayoutParams(layoutParams);
			}
		}
	}
}
