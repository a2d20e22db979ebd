package il.co.quatevo.ux.sales;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.DocumentDetails;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.VisitCard;
import il.co.quatevo.old_lib.objects.supply_chain.pod.PODCollectList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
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
import il.co.quatevo.old_lib.tasks.supply_chain.pod.TaskESDGetItemsFromPack;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Document_UDF_List;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import il.co.quatevo.ux.stickers.DialogPrintSticker;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class Sales extends SalesHelper
		implements
		View.OnDragListener,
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
		DatePickerDialog.OnDateSetListener,
		DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog,
		FreeTextFragment.On_Add_Free_Text_Item,
		Task_Get_Item_Alternative_Items.Post_Run_Callback,
		AlternativeItemsAdapter.On_Alternative_Item_Clicked,
		Task_Get_Document_UDF_List.Post_Run_Callback,
		Task_Service_Call_Relationship_Add.Post_Run_Callback,
		BPDetails_Dialog.OnBPDetails_Dialog,
		Task_Update_Visit_Card.Post_Run_Callback,
		TaskGetEmployeeList.Callback,
		DialogInterface.OnDismissListener,
		Task_Get_ItemsCost.GetItemsPrice,
		Dialog_ExpandedSearch.FethExpandItemSearch,
		Dialog_ExpandedSearch.FethExpandBPSearch {

	private BPCard passedBp;

	private GeneralRoomHandler generalRoomHandler;
	private boolean canGoBack;
	private String bp_code;
	private boolean addDocumentToServiceCall = false;
	private TextView text_view_doc_type_name;
	private ImageButton button_clear_receipt;
	private boolean is_edit_document = false;
	private ArrayList<DocumentUDF> mDataSet_udf;
	private int copyTo_doc_base_type;
	private boolean isTargetDraft;
	private int copyTo_doc_base_number;
	private int copyTo_doc_type;
	private EditText ed_document_global_discount;
	private int docTypeForPurchaseModule;
	private boolean isSuppliersModuleEnabled = false;
	private VisitCard mVisitCard;
	private int customerPriceListCode = 1;
	private boolean is_copyTo_state = false;
	private boolean isDuplicate = false;
	private ImageButton btnPrintStickers;
	private PODCollectList mPODCollect;
	private TaskESDGetItemsFromPack mTaskESDGetItemsFromPack;
	private Intent intent;
	private int service_call_id = 0;
	private TextView tn, tSP;
	public static LastDocument lastDocument;

	public int globalDocumentType = 0;
	ReceiptItemAdapter reciteRecyclerAdapter;
	private String action;
	ArrayList<Item> destList;

	/**
	 * Reads the launching intent and sets the document type, restores or creates the saved
	 * document, and applies copy-to, duplicate, visit-card and service-call extras. The views and
	 * handlers it touches (button_clear_receipt, text_view_doc_type_name, tn, tSP,
	 * ed_document_global_discount, generalRoomHandler, lastDocument) must already be set before it
	 * is called.
	 */
	private void initializeIntent(Bundle savedInstanceState) {
		intent = getIntent();
		if (intent != null) {
			if (intent.getAction() != null) {
				String action = intent.getAction();
				switch (action) {
				// All sales actions share one path that sets the labels and the document type. An
				// unknown action leaves globalDocumentType at 0.
				case "ACTION_Sales_A_R_Credit":
				case "ACTION_Sales_RESERVE":
				case "ACTION_Sales_RETURN_REQUEST":
				case "ACTION_SALES_ORDERS":
				case "ACTION_SALES_QUOTATION":
				case "ACTION_SALES_DELIVERY_NOTES":
				case "ACTION_SALES_RETURNS":
				case "ACTION_SALES_INVOICES":
					setFabLabels(action);
					setGlobalDocType(action);
					break;

				case "ACTION_PURCHASES_QUOTATION":
					isSuppliersModuleEnabled = true;
					setSuppliersModule("ACTION_PURCHASES_QUOTATION");
					break;

				case "ACTION_PURCHASES_REQUEST":
					isSuppliersModuleEnabled = true;
					setSuppliersModule("ACTION_PURCHASES_REQUEST");
					break;

				case "ACTION_PURCHASES_ORDER":
					isSuppliersModuleEnabled = true;
					setSuppliersModule("ACTION_PURCHASES_ORDER");
					break;
				case "ACTION_PURCHASES_GOODS_RECEIPT_PO":
					isSuppliersModuleEnabled = true;
					// This is the only purchase action that also sets globalDocumentType.
					globalDocumentType = 9;
					setSuppliersModule("ACTION_PURCHASES_GOODS_RECEIPT_PO");
					break;
				default:
					break;
				}

				// With "do_not_restore" set, no saved document is read or created.
				if (!intent.getBooleanExtra("do_not_restore", false)) {
					/*
					 * If $_id exists, recover the document from the database
					 */
					if (intent.getLongExtra("$_id", 0) != 0) {
						$_id = intent.getLongExtra("$_id", 0);
						mDocumentDetails = (DocumentDetails) mSavedDocument.get("sale", $_id);
						if (mDocumentDetails != null) {
							is_edit_document = mDocumentDetails.doc.isEdit;
							is_copyTo_state = mDocumentDetails.doc.isCopyTo;
							setDocumentDetails();
						}
					} else {
						if (savedInstanceState == null) {
							if (mDocumentDetails != null) {

								// The type stored with a new document depends on the module.
								// Purchase actions store docTypeForPurchaseModule, even for goods
								// receipt, where globalDocumentType is 9.
								if (isSuppliersModuleEnabled) {
									mDocumentDetails.doc.DocumentType = docTypeForPurchaseModule;
								} else {
									mDocumentDetails.doc.DocumentType = globalDocumentType;
								}

								// The "sale" row is inserted first because its returned id keys
								// the "sale1" item rows.
								$_id = mSavedDocument.insert("sale",
										mDocumentDetails.doc);
								mSavedDocument.insert("sale1", $_id,
										mDocumentDetails.doc.item_list);
							}
						} else
							getDocumentDetails(savedInstanceState);
					}
				}

			}

			/*
			 * Whether going back is allowed
			 */
			if (intent.hasExtra("onBackPressed")) {
				// canGoBack changes only when the extra is present.
				canGoBack = intent.getBooleanExtra("onBackPressed", false);
			}

			/*
			 * Get BPCard from Visit Card
			 */
			if (intent.hasExtra("bp_card_from_visit_card")
					&& intent.hasExtra("extra_visit_card")) {
				passedBp = (BPCard) intent
						.getSerializableExtra("bp_card_from_visit_card");
				// mVisitCard is assigned after this call, so the handler still sees its earlier
				// value.
				onBPDetails_Dialog_Dismissed(passedBp);
				mVisitCard = (VisitCard) intent
						.getSerializableExtra("extra_visit_card");

			}

			/*
			 * Copy to a new document from a shown document
			 */
			if (intent.hasExtra("document_copy_from_DocumentHTML")) {
				if (intent.getBooleanExtra("document_copy_from_DocumentHTML",
						false)) {

					copyTo_doc_base_number = intent.getIntExtra(
							"document_copy_to_document_base_number", 0);
					copyTo_doc_base_type = intent.getIntExtra(
							"document_copy_to_document_base_type", 0);
					copyTo_doc_type = intent.getIntExtra(
							"document_copy_to_document_type", 0);

					// A negative target type means the target is a draft
					if (copyTo_doc_type < 0) {
						isTargetDraft = true;
						copyTo_doc_type = Math.abs(copyTo_doc_type);
					}

					button_clear_receipt.setVisibility(View.GONE);
					// For example, a target name "Invoice", a base name "Order" and base number
					// 1234 give "Invoice (Order 1234)".
					text_view_doc_type_name
							.setText(String.format("%s (%s %s)",
									setTextByDocType(copyTo_doc_type),
									setTextByDocType(copyTo_doc_base_type),
									copyTo_doc_base_number));
					globalDocumentType = copyTo_doc_type;
					is_copyTo_state = true;

					// This must come after globalDocumentType and is_copyTo_state are set, because
					// the method acts only when both match.
					getESDItemsForPackPOD();

				}
			}

			/*
			 * Duplicate a shown document
			 */
			if (intent.hasExtra("document_copy_from_documentHTML")) {
				if (intent.getBooleanExtra("document_copy_from_documentHTML",
						false)) {

					copyTo_doc_base_number = intent.getIntExtra(
							"document_copy_to_document_base_number", 0);
					copyTo_doc_base_type = intent.getIntExtra(
							"document_copy_to_document_base_type", 0);
					copyTo_doc_type = intent.getIntExtra(
							"document_copy_to_document_type", 0);

					if (copyTo_doc_type < 0) {
						isTargetDraft = true;
						copyTo_doc_type = Math.abs(copyTo_doc_type);
					}

					button_clear_receipt.setVisibility(View.GONE);
					text_view_doc_type_name
							.setText(String.format("%s (%s %s)",
									setTextByDocType(copyTo_doc_type),
									setTextByDocType(copyTo_doc_base_type),
									copyTo_doc_base_number));
					globalDocumentType = copyTo_doc_type;
					isDuplicate = true;

				}
			}

			/*
			 * Get data from temporary storage
			 */
			if (intent.getBooleanExtra("document_copy_to_sales_restore", false)) {
				String docDetailsJson = getSharedPreferences("Temp_values",
						Context.MODE_PRIVATE).getString(
						"document_copy_to_json", "");
				// An empty string means nothing was stored, so no document is created. Pack items
				// are still requested below.
				if (!docDetailsJson.isEmpty()) {
					if (savedInstanceState == null) {
						mDocumentDetails = new Gson().fromJson(docDetailsJson,
								DocumentDetails.class);
						if (mDocumentDetails != null) {
							// is_edit_document is overridden only when the extra is present. An
							// edited document keeps its stored type, and a new one takes the
							// current type.
							if (intent.hasExtra("isEdit"))
								is_edit_document = intent.getBooleanExtra(
										"isEdit", false);
							if (is_edit_document) {
								mDocumentDetails.doc.isEdit = true;
								globalDocumentType = mDocumentDetails.doc.DocumentType;
							} else {
								mDocumentDetails.doc.DocumentType = globalDocumentType;
							}
							// Storing isCopyTo lets a later restore by $_id or from the bundle
							// recover is_copyTo_state.
							mDocumentDetails.doc.isCopyTo = is_copyTo_state;
							if (mDocumentDetails.doc.udf_list != null) {
								if (mDataSet_udf != null)
									mDataSet_udf.clear();
								else
									mDataSet_udf = new ArrayList<>();
								for (int i = 0; i < mDocumentDetails.doc.udf_list
										.size(); i++) {
									DocumentDetails.Doc.UDFList ul = mDocumentDetails.doc.udf_list
											.get(i);
									mDataSet_udf.add(new DocumentUDF(
											ul.CategoryName, ul.DefaultValue,
											ul.Description, ul.FieldID,
											ul.Name, ul.Table, ul.Type, null));
								}
							}
							// This depends on the copy-to block above having run earlier in this
							// method. Every line gets BaseEntry from the target type, BaseLine
							// from the base number and BaseType from the base type. item_list must
							// be non-null.
							if (is_copyTo_state) {
								for (int i = 0; i < mDocumentDetails.doc.item_list
										.size(); i++) {
									mDocumentDetails.doc.item_list.get(i).BaseEntry = copyTo_doc_type;

									mDocumentDetails.doc.item_list
											.get(i).BaseLine = copyTo_doc_base_number;

									mDocumentDetails.doc.item_list
											.get(i).BaseType = copyTo_doc_base_type;
								}
							}
							$_id = mSavedDocument.insert("sale",
									mDocumentDetails.doc);
							mSavedDocument.insert("sale1", $_id,
									mDocumentDetails.doc.item_list);
							setDocumentDetails();
						}
					} else
						getDocumentDetails(savedInstanceState);
				}
				getESDItemsForPackPOD();
			}

			/*
			 * check if "ADD DOCUMENT TO SERVICE CALL".
			 */
			if (intent.hasExtra("service_calls_to_sales_add_document_flag")) {
				if (intent.getBooleanExtra(
						"service_calls_to_sales_add_document_flag", false)) {
					addDocumentToServiceCall = true;
					String CardCode = intent
							.getStringExtra("service_calls_to_sales_add_document_bp_code");

					service_call_id = intent
							.getIntExtra(
									"service_calls_to_sales_add_document_call_id",
									0);

					// passedBp is used without a null check, so the card code must exist in the
					// local database.
					passedBp = generalRoomHandler.getBPCard(CardCode);
					int priceListCode = passedBp.getPriceListNum();
					tn.setText(passedBp.getCardName());
					tSP.setText(generalRoomHandler.getPriceListName(String
							.valueOf(priceListCode)).getPriceListName());

					// The code is stored before prices are updated, so both use the same price
					// list.
					customerPriceListCode = priceListCode;
					updatePricesByBP(String.valueOf(priceListCode));
					lastDocument.setBpCard(passedBp, tSP.getText().toString());
					lastDocument.setRestorable(true);
					show_bp_payment_notifications_Dialog(passedBp);
					ed_document_global_discount.setText(String
							.valueOf((int) mDocumentDetails.doc.DiscountPercent));
					replaceToItemFragment();
					LastDocument last = new LastDocument(this);
					last.clearLastDocument();
					bp_code = intent
							.getStringExtra("service_calls_to_sales_add_document_bp_code");
					last.setRestorable(false);
					setDocumentDetails();
				}
			}

			BPCard bpCard = (BPCard) intent.getSerializableExtra("bp_card");
			if (bpCard != null) {
				// Restorable is cleared before the card is applied.
				lastDocument.setRestorable(false);
				ApplicationLoader.runOnUIThread(() -> onBPDetails_Dialog_Dismissed(bpCard));
			}
			// This shows the sticker button for type 3 even when this is not a copy-to. The
			// copy-to path also wires its click action.
			if (globalDocumentType == 3) {
				if (mPermissionsPreferences.getBoolean("enable_print_sticker", false))
					btnPrintStickers.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Applies only to copy-to documents of type 3 with sticker printing enabled. It wires the
	 * sticker dialog and marks receipt lines collected in the document's pack.
	 */
	private void getESDItemsForPackPOD() {
		if (globalDocumentType == 3 && is_copyTo_state) {
			if (mPermissionsPreferences.getBoolean("enable_print_sticker", false)) {
				btnPrintStickers.setVisibility(View.VISIBLE);
				btnPrintStickers.setOnClickListener(vv -> ApplicationLoader.runOnUIThread(() -> {
					DialogPrintSticker psdf = DialogPrintSticker.getInstance();
					psdf.setStyle(DialogPrintSticker.STYLE_NORMAL, R.style.CustomDialogStyle);
					psdf.show(getSupportFragmentManager(), DialogPrintSticker.class.getSimpleName());
				}));
				// Only a running task is cancelled, so two responses never mark destList at once.
				// A pending task is left as it is.
				if (mTaskESDGetItemsFromPack != null && mTaskESDGetItemsFromPack.getStatus() == AsyncTask.Status.RUNNING) {
					mTaskESDGetItemsFromPack.cancel(true);
				}
				mTaskESDGetItemsFromPack = new TaskESDGetItemsFromPack(this, jsonString -> {
					try {
						// A response without an "Error" object throws JSONException. The exception
						// is logged and no lines are marked.
						JSONObject jsonError = new JSONObject(jsonString);
						JSONObject jsonError1 = jsonError.getJSONObject("Error");
						int errorCode = jsonError1.getInt("ErrorCode");
						// Only ErrorCode 0 is parsed as a list. Any other code shows the server's
						// ErrorMessage.
						if (errorCode == 0) {
							try {
								mPODCollect = new Gson().fromJson(jsonString, PODCollectList.class);
								if (mPODCollect != null) {
									if (mPODCollect.List != null) {
										// Mark the receipt lines whose items were collected in the pack
										for (int i = 0; i < mPODCollect.List.size(); i++) {
											for (int u = 0; u < mPODCollect.List.get(i).PackItems.size(); u++) {
												for (int z = 0; z < destList.size(); z++) {
													// Special lines are never marked. Every non-special
													// line whose item code equals a pack item is marked,
													// including repeated codes, and lines are never
													// unmarked here. destList must be non-null.
													if (!destList.get(z).isSpecialLine)
														if (destList.get(z).getItemCode().equals(mPODCollect.List.get(i).PackItems.get(u).ItemCode)) {
															destList.get(z).selected = true;
															destList.get(z).isPODSelected = true;
														}
												}
											}
										}
										if (reciteRecyclerAdapter != null)
											reciteRecyclerAdapter.setDataSet(destList);
									}
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						} else {
							AppUtils.showAlertDialog(this, "POD list", String.format("Unable to get POD collected items from pack.\n\n%s", jsonError1.getString("ErrorMessage")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				});
				// This runs on the thread pool, so several tasks of this type do not queue behind
				// one another.
				mTaskESDGetItemsFromPack.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getDocumentNumber());
			}
		}
	}


	/**
	 * Restores the document whose id was kept in the bundle. A missing id reads as 0, and nothing
	 * is loaded in that case.
	 */
	private void getDocumentDetails(Bundle savedInstanceState) {
		$_id = savedInstanceState.getLong("$_id");
		if ($_id != 0) {
			mDocumentDetails = (DocumentDetails) mSavedDocument.get("sale", $_id);
			if (mDocumentDetails != null) {
				is_edit_document = mDocumentDetails.doc.isEdit;
				is_copyTo_state = mDocumentDetails.doc.isCopyTo;
				setDocumentDetails();
			}
		}
	}

}
