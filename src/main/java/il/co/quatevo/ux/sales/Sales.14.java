package il.co.quatevo.ux.sales;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.PromotionAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.PromoteUsed;
import il.co.quatevo.old_lib.objects.PromotionList;
import il.co.quatevo.old_lib.objects.UserQuery;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.TaskGetItemBuiltQueries;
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
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.retrofit.methods.doc.RetrofitPromotionListController;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class Sales extends SalesHelper implements View.OnDragListener, Task_Create_Document.Post_Run_Callback,
		Task_Create_Document_CopyTo.Post_Run_Callback, Task_Update_Document.Post_Run_Callback,
		Task_Doc_Draft_Modify.Post_Run_Callback, Task_Set_Currency.Post_Run_Callback,
		Task_Get_Currency.Post_Run_Callback, Task_Get_Document_HTML.Post_Run_Callback,
		Task_Get_BP_Attachment_Files_List.Post_Run_Callback, Task_Get_Item_Attachment_Files_List.Post_Run_Callback,
		Task_Get_Items_Serial_Numbers.Post_Run_Callback, Task_Get_Items_Batch_Numbers.Post_Run_Callback,
		DatePickerDialog.OnDateSetListener, DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog,
		FreeTextFragment.On_Add_Free_Text_Item, Task_Get_Item_Alternative_Items.Post_Run_Callback,
		AlternativeItemsAdapter.On_Alternative_Item_Clicked, Task_Get_Document_UDF_List.Post_Run_Callback,
		Task_Service_Call_Relationship_Add.Post_Run_Callback, BPDetails_Dialog.OnBPDetails_Dialog,
		Task_Update_Visit_Card.Post_Run_Callback, TaskGetEmployeeList.Callback, DialogInterface.OnDismissListener,
		Task_Get_ItemsCost.GetItemsPrice, Dialog_ExpandedSearch.FethExpandItemSearch,
		Dialog_ExpandedSearch.FethExpandBPSearch {
	/**
	 * Static, so shared by every Sales instance; promoteUsedList counts how many times each
	 * promotion has been applied.
	 */
	public static LastDocument lastDocument;
	public static List<PromoteUsed> promoteUsedList;
	private ArrayAdapter<DocumentType> adapter;
	ArrayList<Item> destList;
	Double document_global_discount;
	private GeneralRoomHandler generalRoomHandler;
	private List<DocumentUDFLines> itemUdfObjectsEmpty;
	private BPCard passedBp;
	RecyclerView reciteRecycler;
	ReceiptItemAdapter reciteRecyclerAdapter;
	/**
	 * Sent as DocType in the built-query request.
	 */
	public int globalDocumentType = 0;

	public void checkPromotions(Item mItem, final String action) {
		if (mPermissionsPreferences.getBoolean("enable_promotion", false)) {
			new RetrofitPromotionListController(this, passedBp,
					mItem, 0, promoteUsedList, list -> {
						// Single-promotion path, taken when the result is flagged single or
						// already carries a promote item; otherwise the user picks from a list
						// below.
						if (list.isSinglePromote() || list.getPromoteItem() != null) {
							PromotionList.PromoteItem promoteline = list.getPromoteItem();
							if (promoteline == null) {
								// No promotion applies any more. On "save_changes" every
								// promotion-generated line is dropped, whatever item produced it,
								// and this item's promotion usage is reset to zero; on "add"
								// nothing happens.
								if (list.getPromotesLists().size() == 0) {
									if (action.equals("save_changes")) {
										// Walks backwards so that removing a line does not shift
										// the indexes still to be visited.
										for (int i = destList.size() - 1; i >= 0; i--) {
											if (destList.get(i).getPromoteFromWhichItem() != null) {
												destList.remove(destList.get(i));
											}
										}
										((ReceiptItemAdapter) reciteRecycler
												.getAdapter()).setDataSet(destList);
										for (int j = 0; j < promoteUsedList.size(); j++) {
											if (promoteUsedList.get(j).getPromoteId() == mItem
													.getGetIdInPromote()) {
												promoteUsedList.get(j).setUsed(0);
											}
										}
									}
									return;
								}
							}
							// The promotion id stored on the source item is what later resets this
							// promotion's usage on "save_changes".
							mItem.setGetIdInPromote(list.getPromoteDetails().getPromoteId());
							mItem.setUsedInPromote(list.getPromoteDetails().getMaxRepeats());
							// The promote line is the local item record, repriced from the
							// promotion result and tied to the source item code.
							Item itemp = generalRoomHandler.getItemByCode(list.getPromoteItem().getItemCode());
							itemp.setDiscountPrecent(list.getPromoteItem().getDiscount());
							itemp.setQuantity(String.valueOf(list.getPromoteDetails().getMaxRepeats()));
							itemp.setItemPrice(String.valueOf(list.getPromoteItem().getUnitPriceBeforeDisc()));
							itemp.setItemNetoPrice(String.valueOf(list.getPromoteItem().getUnitPriceAfterDisc()));
							itemp.setLineTotal(String.valueOf(list.getPromoteItem().getTotalRow()));
							itemp.setPromoteFromWhichItem(mItem.getItemCode());

							// Text line ("T") carrying the promotion description, tied to the same
							// source item so it is removed along with it.
							Item promoteItemComent = new Item();
							promoteItemComent.isSpecialLine = true;
							promoteItemComent.LineText = list.getPromoteDetails().getPromoteDescription();
							promoteItemComent.LineType = "T";
							promoteItemComent.setPromoteFromWhichItem(mItem.getItemCode());
							switch(action) {
								case "add":
									// A forced promotion is applied at maxRepeats without asking
									// the user.
									if (list.getPromoteDetails().isForcePromote()) {
										destList.add(itemp);
										destList.add(promoteItemComent);
										((ReceiptItemAdapter) reciteRecycler.getAdapter()).setDataSet(destList);
										lastDocument.updateItem(mItem, String.valueOf(mItem.getDiscountPrecent()), mItem.getItemNetoPrice());
										// Lines are persisted only when the document already has a
										// saved id.
										if (mDocumentDetails != null && $_id != 0) {
											mSavedDocument.insert("sale1", $_id, itemp);
											mSavedDocument.insert("sale1", $_id, promoteItemComent);
										}
										updateDocumentTotal(destList, document_global_discount);
										AppUtils.showAlertDialog(Sales.this, "נוספו שורות מבצע על " + itemp.getItemName()
												+ "\n" + "כמות: " + itemp.getQuantity()
												+ "\n" + "הנחה: " + itemp.getDiscountPrecent()
												+ "\n" + "סך הכל: " + itemp.getLineTotal());
										// Same usage rule as the optional path, but adding
										// maxRepeats instead of a user choice.
										if (promoteUsedList.size() == 0) {
											PromoteUsed promoteUsed = new PromoteUsed();
											promoteUsed.setPromoteId(list.getPromoteDetails().getPromoteId());
											promoteUsed.setUsed(list.getPromoteDetails().getMaxRepeats());
											promoteUsedList.add(promoteUsed);
										} else {
											boolean add = true;
											for (int i = 0; i < promoteUsedList.size(); i++) {
												if (promoteUsedList.get(i).getPromoteId() == list.getPromoteDetails().getPromoteId()) {
													promoteUsedList.get(i).setUsed(promoteUsedList.get(i).getUsed() + list.getPromoteDetails().getMaxRepeats());
													add = false;
													break;
												}
											}
											if (add) {
												PromoteUsed promoteUsed = new PromoteUsed();
												promoteUsed.setPromoteId(list.getPromoteDetails().getPromoteId());
												promoteUsed.setUsed(list.getPromoteDetails().getMaxRepeats());
												promoteUsedList.add(promoteUsed);
											}
										}
									} else {
										// Single-element array so the OK lambda and the spinner
										// listener share one mutable choice.
										int[] selected = {0};
										List<Integer> list2 = new ArrayList<Integer>();
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(Sales.this);
										alertDialog.setView(R.layout.dialog_add_promotion);
										alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
											// Quantity and total scale with the chosen repeats,
											// e.g. quantity 2 and total 20.0 at 3 repeats give 6
											// and 60.0.
											itemp.setQuantity(String.valueOf(list.getPromoteItem().getQuantity() * selected[0]));
											itemp.setLineTotal(String.valueOf(list.getPromoteItem().getTotalRow() * selected[0]));
											list2.clear();
											destList.add(itemp);
											destList.add(promoteItemComent);
											dialog.dismiss();
											((ReceiptItemAdapter) reciteRecycler.getAdapter()).setDataSet(destList);
											// Usage keeps one entry per promoteId: an existing
											// entry grows by the chosen repeats, otherwise a new
											// entry starts at that count.
											if (promoteUsedList.size() != 0) {
												boolean add = true;
												for (int j = 0; j < promoteUsedList.size(); j++) {
													if (promoteUsedList.get(j).getPromoteId() == list.getPromoteDetails().getPromoteId()) {
														promoteUsedList.get(j).setUsed(promoteUsedList.get(j).getUsed() + selected[0]);
														add = false;
														break;
													}
												}
												if (add) {
													PromoteUsed promoteUsed = new PromoteUsed();
													promoteUsed.setPromoteId(list.getPromoteDetails().getPromoteId());
													promoteUsed.setUsed(selected[0]);
													promoteUsedList.add(promoteUsed);
												}
											} else {
												PromoteUsed promoteUsed = new PromoteUsed();
												promoteUsed.setPromoteId(list.getPromoteDetails().getPromoteId());
												promoteUsed.setUsed(selected[0]);
												promoteUsedList.add(promoteUsed);
											}
										});
										alertDialog.setNegativeButton(R.string.pod_cancel, (dialog, which) -> dialog.dismiss());
										AlertDialog alert = alertDialog.create();
										// The views from setView exist only once the dialog is
										// shown, so findViewById must come after show().
										alert.show();
										TextView promoteDesTextView = alert.findViewById(R.id._description_item_text);
										promoteDesTextView.setText(list.getPromoteDetails().getPromoteDescription());
										Spinner promotion_repeat_time_spinner = alert.findViewById(R.id.repeat_time_spinner);
										// The spinner offers 1 to maxRepeats; with maxRepeats 3
										// the choices are 1, 2, 3.
										for (int i = 0; i < list.getPromoteDetails().getMaxRepeats(); i++) {
											list2.add(i + 1);
										}
										ArrayAdapter<Integer> adapter = new ArrayAdapter<>(Sales.this,
												android.R.layout.simple_spinner_item, list2);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										promotion_repeat_time_spinner.setAdapter(adapter);
										promotion_repeat_time_spinner.setSelection(0);
										// Remembers the chosen number of promotion repeats
										promotion_repeat_time_spinner
												.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
													@Override
													public void onItemSelected(AdapterView<?> parent, View view,
															int position, long id) {
														selected[0] = adapter.getItem(position);
													}

													@Override
													public void onNothingSelected(AdapterView<?> parent) {
													}
												});
									}
									break;
								// Drops the previous promote line and description for this item,
								// zeroes its usage, then reruns as "add" so the promotion is
								// recalculated for the edited quantity.
								case "save_changes": {
									for (int k = 0; k < destList.size(); k++) {
										if (!destList.get(k).isSpecialLine) {
											if (destList.get(k).getItemCode().equals(itemp.getItemCode())) {
												destList.remove(destList.get(k));
											}
										}
										if (!destList.isEmpty()) {
											if (destList.get(k).isSpecialLine) {
												if (destList.get(k).LineText.equals(promoteItemComent.LineText)) {
													destList.remove(destList.get(k));
												}
											}
										}
									}
									for (int j = 0; j < promoteUsedList.size(); j++) {
										if (promoteUsedList.get(j)
												.getPromoteId() == mItem
												.getGetIdInPromote()) {
											promoteUsedList.get(j)
													.setUsed(0);
										}
									}
									((ReceiptItemAdapter) reciteRecycler
											.getAdapter()).setDataSet(destList);
									checkPromotions(mItem, "add");
									break;
								}
							}
						} else {
							// Several promotions apply: let the user pick one
							if (!list.getPromotesLists().isEmpty()) {
								Dialog promoteDialog = new Dialog(Sales.this);
								RecyclerView promotionRecyclerView = new RecyclerView(Sales.this);
								promotionRecyclerView.setHasFixedSize(true);
								promotionRecyclerView.setLayoutManager(new LinearLayoutManager(Sales.this));
								promotionRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								promotionRecyclerView.setAdapter(new PromotionAdapter(Sales.this, list, passedBp,
										mItem, reciteRecycler, promoteDialog, action));
								promoteDialog.addContentView(promotionRecyclerView, new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								promoteDialog.show();
							}
						}
					}).start();
		}
	}

	/**
	 * Runs only when both the permission and the setting are on; a null item is ignored.
	 */
	public void checkItemBuiltQueries(final Item item){
		if(item == null){
			return;
		}

		if(mPermissionsPreferences.getBoolean("enable_build_queries", false)
				&& mSettingsPreferences.getBoolean("item_udf_in_reciept", false))
		{
			TaskGetItemBuiltQueries task = new TaskGetItemBuiltQueries(this, response -> {
				// On "Fail" the user gets a non-cancelable dialog whose retry button reruns the
				// queries for the same item.
				if(response.equals("Fail")){
					final AlertDialog.Builder builder = new AlertDialog.Builder(Sales.this, R.style.AlertDialogTheme);
					builder.setIcon(R.drawable.ic_refresh_black_24dp);
					builder.setTitle("כשל בהרצת שאילתה מובנית");
					builder.setMessage("חלק מהנתונים לא עודכנו בתעודה.\nלחץ על נסה שנית להשלמת הפעולה.");
					builder.setPositiveButton("נסה שנית", (dialog, which) -> checkItemBuiltQueries(item));
					builder.setNegativeButton("ביטול", null);
					builder.setCancelable(false);
					AlertDialog alert = builder.show();
					TextView messageText = alert.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
					return;
				}

				try {
					JSONObject responseJsonObj = new JSONObject(response);
					// A missing "Error" object throws JSONException, which is only logged;
					// ErrorCode 0 means success and any other code shows the error JSON.
					JSONObject error = responseJsonObj.getJSONObject("Error");
					int errorCode = error.getInt("ErrorCode");
					if(errorCode == 0){
						Gson gson = new Gson();
						UserQuery userQuery = gson.fromJson(response, UserQuery.class);
						if (userQuery != null && userQuery.UserQueryObject != null) {

							item.setItemNetoPrice(String.valueOf(userQuery.UserQueryObject.Price));
							item.setQuantity(String.valueOf(userQuery.UserQueryObject.Quantity));
							item.setDiscountPrecent(userQuery.UserQueryObject.DiscPresent);
							item.setItemPrice(String.valueOf(userQuery.UserQueryObject.PriceBefDi));
							// Line total is quantity times net price, e.g. 3 × 10.0 = 30.0; the
							// discount is already in the net price.
							item.setLineTotal(String.valueOf(userQuery.UserQueryObject.Quantity * userQuery.UserQueryObject.Price));

							if(userQuery.UserQueryObject.UDF_Item_List != null){
								List<DocumentUDFLines> objs = new ArrayList<>();
								for (int i = 0; i < userQuery.UserQueryObject.UDF_Item_List.size(); i++) {
									DocumentUDFLines ob = new DocumentUDFLines();
									UserQuery.UserQueryObject.UDF_Item_List udf = userQuery.UserQueryObject.UDF_Item_List.get(i);
									ob.setCategoryName(udf.CategoryName);
									// A numeric db_Alpha value is reformatted to one decimal in
									// the default locale, e.g. "5" becomes "5.0"; anything that
									// does not parse is kept unchanged.
									if(udf.Type.equals("db_Alpha")){
										try {
											final float value = Float.parseFloat(udf.DefaultValue);
											ob.setDefaultValue(String.format(Locale.getDefault(), "%.1f", value));
										}catch (Exception ex){
											ob.setDefaultValue(udf.DefaultValue);
										}
									}else{
										ob.setDefaultValue(udf.DefaultValue);
									}
									ob.setDescription(udf.Description);
									ob.setFieldID(udf.FieldID);
									ob.setName(udf.Name);
									ob.setTable(udf.Table);
									ob.setType(udf.Type);
									ob.setLineNum(udf.LineNum);
									objs.add(ob);
								}
								item.setUdfObjects(objs);
							}

							// Order: refresh the list, record the line in lastDocument, persist it
							// if the document is saved, then recompute totals from destList.
							reciteRecyclerAdapter.notifyDataSetChanged();
							lastDocument.updateItem(item, String.valueOf(item.getDiscountPrecent()), item.getItemNetoPrice());
							if (mDocumentDetails != null && $_id != 0)
								mSavedDocument.update("sale1", $_id, item);
							updateDocumentTotal(destList, document_global_discount);
						}
					}else{
						AppUtils.showJsonAlertDialog(Sales.this, responseJsonObj, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			});

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createUserQuery(item));
		}
	}

	/**
	 * Builds the request from the item's current values. Price and quantity must parse as doubles
	 * or this throws. CardCode is null when no business partner is set.
	 */
	private UserQuery createUserQuery(Item item) {
		UserQuery userQuery = new UserQuery();
		// Inner classes need an enclosing instance, hence the throwaway outer objects.
		UserQuery.UserQueryObject userObj = new UserQuery().new UserQueryObject();
		userObj.CardCode = (passedBp!=null) ? passedBp.getCardCode() : null;
		userObj.DocType = globalDocumentType;
		userObj.ItemCode = item.getItemCode();
		userObj.Price = Double.parseDouble(item.getItemNetoPrice());
		userObj.Quantity = Double.parseDouble(item.getQuantity());
		userObj.DiscPresent = item.getDiscountPrecent();
		List<UserQuery.UserQueryObject.UDF_Item_List> udf_itemList = new ArrayList<>();
		if(item.getUdfObjects() != null) {
			for (int r = 0; r < item.getUdfObjects().size(); r++) {
				UserQuery.UserQueryObject.UDF_Item_List udf_item = new UserQuery().new UserQueryObject().new UDF_Item_List();
				udf_item.CategoryName = item.getUdfObjects().get(r).getCategoryName();
				udf_item.DefaultValue = item.getUdfObjects().get(r).getDefaultValue();
				udf_item.Description = item.getUdfObjects().get(r).getDescription();
				udf_item.FieldID = item.getUdfObjects().get(r).getFieldID();
				udf_item.Name = item.getUdfObjects().get(r).getName();
				udf_item.Table = item.getUdfObjects().get(r).getTable();
				udf_item.Type = item.getUdfObjects().get(r).getType();
				udf_item.LineNum = item.getUdfObjects().get(r).getLineNum();
				udf_itemList.add(udf_item);
			}
		}else {
			// Without item UDFs, the itemUdfObjectsEmpty template is sent instead.
			for (int r = 0; r < itemUdfObjectsEmpty.size(); r++) {
				UserQuery.UserQueryObject.UDF_Item_List udf_item = new UserQuery().new UserQueryObject().new UDF_Item_List();
				udf_item.CategoryName = itemUdfObjectsEmpty.get(r).getCategoryName();
				udf_item.DefaultValue = itemUdfObjectsEmpty.get(r).getDefaultValue();
				udf_item.Description = itemUdfObjectsEmpty.get(r).getDescription();
				udf_item.FieldID = itemUdfObjectsEmpty.get(r).getFieldID();
				udf_item.Name = itemUdfObjectsEmpty.get(r).getName();
				udf_item.Table = itemUdfObjectsEmpty.get(r).getTable();
				udf_item.Type = itemUdfObjectsEmpty.get(r).getType();
				udf_item.LineNum = itemUdfObjectsEmpty.get(r).getLineNum();
				udf_itemList.add(udf_item);
			}
		}
		userObj.UDF_Item_List = udf_itemList;
		userQuery.UserQueryObject = userObj;
		return userQuery;
	}

	/**
	 * Fast mode starts a new thread per call, waits 3 seconds, and runs the queries only if the
	 * quantity still equals the value passed in. Earlier edits are skipped once the quantity has
	 * moved on, so only the last edit triggers a query.
	 */
	public void checkItemBuiltQueriesForFastMode(final Item currentItem, final String quantity){
		Thread thread = new Thread(){
			@Override
			public void run(){
				try {
					sleep(3000);
					// Run the queries only if the quantity did not change meanwhile
					if(quantity.equals(currentItem.getQuantity())) {
						checkItemBuiltQueries(currentItem);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
}
