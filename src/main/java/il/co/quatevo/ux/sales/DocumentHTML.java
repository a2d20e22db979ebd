/*
 * Shows one sales document or receipt as a PDF and runs actions on it from the options menu.
 * onCreate reads the document number, type and flags from the launching intent, or from the saved
 * bundle after recreation, takes the document URL from the CurrentDoc preferences and starts a
 * download whose callback fills the RecyclerView from lastDocument.pdf. Menu items start
 * background tasks or dialogs (open, share, relationship map, Excel export, server print,
 * user-defined fields, email, signature, Bluetooth printing), and each task reports back through
 * one of the implemented callback methods, which shows a dialog, snackbar or toast. The signature
 * flow stores the signer details in fields, draws them onto the signature bitmap, writes
 * signature.png, uploads it and then downloads the signed PDF returned by the server.
 */
package il.co.quatevo.ux.sales;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.client.util.Lists;
import com.google.common.base.Splitter;
import com.sewoo.port.android.BluetoothPort;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.PDF_Adapter;
import il.co.quatevo.connection_mapper.objects.ConnectionMapObjectList;
import il.co.quatevo.connection_mapper.objects.MapPainter;
import il.co.quatevo.connection_mapper.objects.ServiceCallMapObjectList;
import il.co.quatevo.connection_mapper.tasks.Task_Get_Document_Relationship_Map;
import il.co.quatevo.connection_mapper.tasks.Task_Get_Service_Call_Relationship_Map;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.db.Log_DB_Handler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.tasks.TaskGetPrintersList;
import il.co.quatevo.old_lib.tasks.TaskPrintPDF;
import il.co.quatevo.old_lib.tasks.Task_Download_PDF;
import il.co.quatevo.old_lib.tasks.Task_Download_XLS;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_Details;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_PDF;
import il.co.quatevo.old_lib.tasks.Task_Get_Receipt_Details;
import il.co.quatevo.old_lib.tasks.Task_Upload_Signed_Doc;
import il.co.quatevo.old_lib.tasks.Task_Upload_Signed_Receipt;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Document_UDF_List;
import il.co.quatevo.old_lib.tasks.udf.Task_UDF_Document_Update;
import il.co.quatevo.old_lib.tasks.udf.Task_UDF_Reciept_Update;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.printer.sewoo.BluetoothConnectMenu;
import il.co.quatevo.printer.sewoo.SewooConnect;
import il.co.quatevo.printer.sewoo_printer.SewooPrinter_Connect;
import il.co.quatevo.services.EmailBroadcastReceiver;
import il.co.quatevo.services.EmailDetailsDialog;
import il.co.quatevo.services.Task_Send_Email;
import il.co.quatevo.ux.DialogSelectPrinter;
import il.co.quatevo.ux.Signature_Dialog;
import il.co.quatevo.ux.stickers.DialogPrintSticker;
import il.co.quatevo.ux.wms.collection.CollectionActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented interface is the callback of a task or dialog that this activity starts with
 * itself as the listener, so results arrive in the matching method further down.
 */
@SuppressWarnings( {"unchecked", "unused"} )
public class DocumentHTML extends BaseActivity
		implements
		EmailDetailsDialog.OnEmailDetailsDialog,
		EmailBroadcastReceiver.OnPostReceiveBroadcast,
		Task_Get_Document_PDF.Post_Run_Callback,
		Task_Get_Document_UDF_List.Post_Run_Callback,
		Task_Get_Receipt_Details.Post_Run_Callback,
		Signature_Dialog.SetResult,
		Task_Upload_Signed_Doc.Post_Run_Callback,
		Task_Upload_Signed_Receipt.Post_Run_Callback,
		Task_Download_PDF.Post_Run_Callback,
		Task_Download_XLS.Callback,
		Task_UDF_Document_Update.Post_Run_Callback,
		Task_UDF_Reciept_Update.Post_Run_Callback,
		SewooConnect.Callback,
		TaskGetPrintersList.Callback,
		TaskPrintPDF.Callback,
		DialogInterface.OnDismissListener {
	
	// Zero until the intent or the saved bundle supplies a number; it is part of every server
	// request, file name prefix and menu argument built below.
	private int document_number = 0;
	// Document type code: 7 sends signature uploads to the receipt task, 191 hides several menu
	// items, 2 allows the sticker popup for new documents and 4 always allows copy-to.
	private int document_type = 0;
	private int service_call_id;
	// Chooses the Bluetooth print path: 1 and 2 fetch document details, 3 and 4 fetch receipt
	// details. The intent default is 1, but the field itself starts at 0.
	private int print_action;
	// Full document URL read from the CurrentDoc preferences; it starts as an empty string so
	// endsWith, replace and substring work when nothing is stored.
	private String URL = "";
	// Last path segment of URL, handed to the server print task and the printer selection dialog.
	private String fileName = "";
	private String bpEmailAddress;
	// Business-partner code from the intent; it may be null, and the email and map paths then work
	// without a card.
	private String card_code = "";
	private TextView tv_document_url;
	private TextView tv_documeny_number;
	
	private RecyclerView mRecyclerView;
	private EmailBroadcastReceiver myReceiver;
	private ProgressDialog progressDialog;
	// When true after reading the intent, onCreate fetches the service-call relationship map for
	// service_call_id and shows it.
	private boolean document_added_to_service_call_relationship = false;
	
	private SharedPreferences mTempValuePreferences;
	private SharedPreferences mCurrentDocumentPreferences;
	private SharedPreferences mParametersPreferences;
	// Set only by the presence of the is_receipt extra, whatever its value; it switches the PDF
	// and UDF requests to their receipt forms.
	private boolean is_receipt = false;
	// Passed with copy, export, attach, email and signature upload requests; a draft also loses
	// the copy-to menu item.
	private boolean isDraft;
	private boolean isTargetDraft;
	// When true, Back opens the collection screen instead of finishing.
	private boolean isCollection = false;
	private Log_DB_Handler log_db_handler;
	private GeneralRoomHandler generalRoomHandler;
	
	private Snackbar snackbar;
	
	// Signer details stored by on_Signature_Dialog_Dismiss_Result and read by drawDetailsSignature
	// when it writes them onto the signature image.
	String signer_name;
	String signer_phone;
	String signer_identity;
	String signer_remarks;
	String signer_nameOfDriver;
	String signer_date;
	
	
	// A single character built from a code point; it is appended to the progress message after
	// each finished signature step.
	String emoji = new String(Character.toChars(0x2714));
	// Request codes passed to Task_Get_Document_PDF and returned in on_Get_PDF_Finished, where
	// they choose between opening the file and showing the share dialog.
	private static final int CASE_OPEN_PDF = 51;
	private static final int CASE_SHARE = 52;
	// True only when the intent's document_status is exactly "O"; the copy-to menu item needs it.
	private boolean canDocumentCopyTo = false;
	
	// Item id of the copy-to entry that onCreateOptionsMenu adds in code rather than from the menu
	// resource.
	private static final int mMenuCopyTo = 99;
	// Progress dialog shown only by the open-PDF action and dismissed in on_Get_PDF_Finished.
	private ProgressDialog pdf_dialog;
	
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		// The inflated layout goes through Constants.setUiElements with this activity's id before
		// it becomes the content view.
		setContentView (Constants.setUiElements (this, getLayoutInflater ().inflate (R.layout.activity_document_html, null), Constants.ACTIVITY_ID_Document_HTML));
		Constants.initializeDrawer(this);
		progressDialog = new ProgressDialog (this);
		
		log_db_handler = new Log_DB_Handler (this);
		generalRoomHandler = new GeneralRoomHandler (getApplication ());
		// Must run before the intent is read, because it opens the preferences and finds the
		// TextViews used in both branches below.
		initializeViews ();
		
		// A null bundle means a fresh launch, so everything is read from the intent; otherwise the
		// values written in onSaveInstanceState are restored.
		if (savedInstanceState == null) {
			try {
				// Any exception here, such as a non-numeric document_number string that
				// Integer.parseInt rejects, is caught below, logged with the values read so far
				// and reported by a toast.
				final Intent intent = getIntent ();
				//Getting the document number and the document type
				if (intent.hasExtra ("document_number")) document_number = Integer.parseInt (Objects.requireNonNull (intent.getStringExtra ("document_number")));
				if (intent.hasExtra ("document_type")) document_type = intent.getIntExtra ("document_type", 0);
				// Copy-to stays false unless the status extra is present and equals "O".
				if (intent.hasExtra ("document_status")) if (intent.getStringExtra ("document_status") != null && intent.getStringExtra ("document_status").equals ("O")) canDocumentCopyTo = true;
				// Only the key's presence counts, so an is_receipt extra holding false still marks
				// a receipt.
				if (intent.hasExtra ("is_receipt")) is_receipt = true;
				if (intent.hasExtra ("isTargetDraft")) isTargetDraft = intent.getBooleanExtra ("isTargetDraft", false);
				if (intent.hasExtra ("is_draft")) isDraft = intent.getBooleanExtra ("is_draft", false);
				if (intent.hasExtra ("isCollection")) isCollection = intent.getBooleanExtra ("isCollection", false);
 
				// Header text of the form "<type name>: <number>", built from the type name lookup
				// and the parsed number.
				tv_documeny_number.setText (String.format ("%s: %s", DocumentType.getInstance ().getDocumentName (document_type), document_number));
				card_code = intent.getStringExtra ("document_html_card_code");
				//Check if it was just created
				boolean isNewDocument = intent.getBooleanExtra ("sales_new_document", false);
				//Get the service call if needed
				if (intent.hasExtra ("document_added_to_service_call_relationship")) {
					document_added_to_service_call_relationship = intent.getBooleanExtra ("document_added_to_service_call_relationship", false);
					// Defaults to 0 when the relationship flag is present without an id.
					service_call_id = intent.getIntExtra ("service_call_id", 0);
				}
				bpEmailAddress = intent.getStringExtra ("bpEmailAddress");
				print_action = intent.getIntExtra ("print_action", 1);
				//Getting the document url
				URL = mCurrentDocumentPreferences.getString ("document_url", URL);
				// Example: a URL ending in /docs/123.pdf gives fileName 123.pdf; with no slash
				// lastIndexOf returns -1, so the whole URL is kept.
				fileName = URL.substring (URL.lastIndexOf ("/") + 1);
				
				// Only URLs ending in pdf are downloaded; on_Download_PDF_Finished then shows
				// lastDocument.pdf in the list.
				if (URL.endsWith ("pdf"))
					new Task_Download_PDF (this).execute (URL);
				
				//Removing the unwanted text from the url
				String mUrl = mParametersPreferences.getString ("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL).replace ("/B1_API.svc", "");
				// mUrl is the server base URL without its /B1_API.svc suffix, so removing it
				// leaves the path: base <server>/B1_API.svc and URL <server>/docs/1.pdf show
				// /docs/1.pdf.
				String cutURL = URL.replace (mUrl, "");
				//Showing the Clean url
				tv_document_url.setText (cutURL);
				
				
				//If the document has just been created
				if (isNewDocument) {
					//Checks if the user enabled "auto email"
					if (mSettingsPreferences.getBoolean ("enable_gmail_settings", false) && mSettingsPreferences.getBoolean ("send_gmail_auto", false)) {
						// Auto-email needs both Gmail settings on; the card lookup is skipped when
						// no card code came with the intent, and the subject then has no card
						// name.
						BPCard card = (card_code != null) ? generalRoomHandler.getBPCard (card_code) : null;
						// Sends to the fixed address from settings with empty CC and BCC; an empty
						// fixed address ends in the no-recipients snackbar inside
						// sendEmailService.
						sendEmailService (mSettingsPreferences.getString ("prefered_fixed_mail",""), "", "", card);
					}
					
					//Document type 2 with sticker printing and auto popup enabled
					if (document_type == 2 && mPermissionsPreferences.getBoolean ("enable_print_sticker", false) && mSettingsPreferences.getBoolean ("auto_popup", false)) {
						// Reached only for new type 2 documents when sticker printing is permitted
						// and auto popup is on; the dialog is shown through
						// ApplicationLoader.runOnUIThread with the custom style.
						ApplicationLoader.runOnUIThread (() -> {
							DialogPrintSticker dialog = DialogPrintSticker.getInstance ();
							dialog.setStyle (DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
							dialog.show (getSupportFragmentManager (), DialogPrintSticker.class.getSimpleName ());
						});
					}
				}
				
				
				//If the document was added to the service call relationship
				if (document_added_to_service_call_relationship)
					new Task_Get_Service_Call_Relationship_Map (this, json -> {
						ServiceCallMapObjectList object = new ServiceCallMapObjectList ();
						// parcelJSONObject returns whether the reply could be parsed, and the map
						// dialog opens only when it succeeded.
						if(object.parcelJSONObject (json))
							new ConnectionsMap_Dialog (DocumentHTML.this, object, card_code, service_call_id).show ();
					}
				).execute ("token", String.valueOf (service_call_id));
				
			} catch (Exception e) {
				// The log row carries the values read before the failure, so the bad extra can be
				// told apart afterwards.
				log_db_handler.insertSingleLogRow (DocumentHTML.this, "Class DocumentHTML Method onCreate - Exception 100 " + e.getMessage () + "\n Data { document_number: " + document_number + "\ndocument_type: " + document_type + "\nbpEmailAddress: " + bpEmailAddress + "\nURL: " + URL + "\n } ");
				Toast.makeText (this, "לא נמצא מסמך להצגה", Toast.LENGTH_LONG).show ();
			}
		}else{
			// Restores whether the signature dialog was open so it can be reopened with the text
			// the user had typed.
			isSignatureDialogIsShowing = savedInstanceState.getBoolean ("isSignatureDialogIsShowing", false);
			// Only the fields saved in onSaveInstanceState come back; flags such as is_receipt,
			// isDraft, isCollection and print_action keep their field defaults after recreation.
			URL = savedInstanceState.getString ("document_url");
			document_number = savedInstanceState.getInt ("document_number", document_number);
			document_type = savedInstanceState.getInt ("document_type", document_type);
			card_code = savedInstanceState.getString ("document_html_card_code", card_code);
			tv_documeny_number.setText (String.format ("%s: %s", DocumentType.getInstance ().getDocumentName (document_type), document_number));
			//Removing the unwanted text from the url
			String mUrl = getSharedPreferences ("Parameters", 0).getString ("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL).replace ("/B1_API.svc", "");
			// Same base-URL stripping as the fresh-launch path, read here directly from the
			// Parameters preferences.
			String cutURL = URL.replace (mUrl, "");
			//Showing the Clean url
			tv_document_url.setText (cutURL);
			if (URL.endsWith ("pdf"))
				new Task_Download_PDF (this).execute (URL);
			
			// The dialog is shown before its static text fields are filled from the keys written
			// in onSaveInstanceState.
			if(isSignatureDialogIsShowing){
				new Signature_Dialog (this, card_code).show();
				Signature_Dialog.name_edit_text.setText(savedInstanceState.getString ("name", ""));
				Signature_Dialog.phone_edit_text.setText(savedInstanceState.getString ("phone", ""));
				Signature_Dialog.id_edit_text.setText(savedInstanceState.getString ("pId", ""));
				Signature_Dialog.remarks_edit_text.setText(savedInstanceState.getString ("remarks", ""));
			}
			
		}
		
		
		
	}
	
	// Opens the four preference files this activity reads, mSettingsPreferences among them, and
	// finds the views; onCreate calls it before using any of them.
	private void initializeViews () {
		mSettingsPreferences = getSharedPreferences ("settings_preferences", Context.MODE_PRIVATE);
		mTempValuePreferences = getSharedPreferences ("Temp_values", Context.MODE_PRIVATE);
		mCurrentDocumentPreferences = getSharedPreferences ("CurrentDoc", Context.MODE_PRIVATE);
		mParametersPreferences = getSharedPreferences ("Parameters", Context.MODE_PRIVATE);
		
		mRecyclerView = findViewById (R.id.pdf_recycler_view);
		tv_documeny_number = findViewById (R.id.tv_document_number);
		
		tv_document_url = findViewById (R.id.tv_document_url);
		
		
	}
	
	
	@Override
	protected void onStart () {
		super.onStart ();
		// Registered in onStart and unregistered in onStop, so email results arrive only while the
		// activity is visible; the two calls must stay paired because unregistering a receiver
		// that is not registered throws.
		IntentFilter filter = new IntentFilter ("il.co.quatevo.services.EmailBroadcastReceiver");
		myReceiver = new EmailBroadcastReceiver ();
		registerReceiver (myReceiver, filter);
	}
	
	@Override
	protected void onStop () {
		super.onStop ();
		unregisterReceiver (myReceiver);
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		
		// URL starts as an empty string, so this block normally runs; the keys match the ones
		// onCreate reads back.
		if(this.URL != null) {
			outState.putString("document_url", this.URL);
			outState.putInt("document_number", document_number);
			outState.putInt("document_type", document_type);
			outState.putString("document_html_card_code", card_code);
		}
		
		outState.putBoolean ("isSignatureDialogIsShowing", isSignatureDialogIsShowing);
		// Typed signer text is saved from the dialog's static fields so a rotation does not lose
		// it.
		if(isSignatureDialogIsShowing){
			outState.putString("name", Signature_Dialog.name_edit_text.getText().toString());
			outState.putString("pId", Signature_Dialog.id_edit_text.getText().toString());
			outState.putString("phone", Signature_Dialog.phone_edit_text.getText().toString());
			outState.putString("remarks", Signature_Dialog.remarks_edit_text.getText().toString());
		}
		
		super.onSaveInstanceState (outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater ().inflate (R.menu.document_activity_menu, menu);
		// The printer item is shown only when the setting enables it; type 191 then hides it again
		// together with the map, export, UDF and attach items.
		if (mSettingsPreferences.getBoolean ("enable_support_sewoo_numbers", false))
			menu.findItem (R.id.action_sewoo_printer).setVisible (true);
		if (document_type == 191) {
			menu.findItem (R.id.action_sewoo_printer).setVisible (false);
			menu.findItem (R.id.attach_image_to_doc).setVisible (false);
			menu.findItem(R.id.action_export_to_xls).setVisible (false);
			menu.findItem(R.id.action_user_defined_fileds).setVisible (false);
			menu.findItem(R.id.action_connections_map).setVisible (false);
		}
		// Trigger the menu item to set its visibility
		menu.findItem (R.id.action_label_print).setVisible (mPermissionsPreferences.getBoolean ("enable_print_sticker", false));
		
		// Copy-to is added when the type can be copied, or is type 4, and the document is open; a
		// draft removes it again right after.
		if ((SalesUtils.getInstance (this).canCopyToDocument (String.valueOf (document_type)) || document_type == 4) && canDocumentCopyTo)
			menu.add (Menu.NONE, mMenuCopyTo, Menu.NONE, getString (R.string.document_html_document_copy_to_dialog_title)).setIcon (R.drawable.ic_content_copy_white_24dp).setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		// removeItem with an id that is not in the menu leaves the menu unchanged, so this works
		// whether or not the item was added.
		if(isDraft) menu.removeItem (mMenuCopyTo);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Each case only starts a task or dialog and returns at once; results come back through
		// the callback methods below, and the item is then also passed to the base class.
		switch (item.getItemId ()) {
			
			case mMenuCopyTo:
				// Checked again here because the item is only meaningful for an open document.
				if (canDocumentCopyTo)
					new DialogCopyTo (this, document_type, document_number, isDraft, isTargetDraft);
				break;
			//Adobe Acrobat PDF
			case R.id.action_adobe:
				final String mServerBaseUrl = mParametersPreferences.getString ("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
				// CASE_OPEN_PDF comes back in on_Get_PDF_Finished, which dismisses pdf_dialog and
				// opens the saved file.
				Task_Get_Document_PDF getDocumentPdf = new Task_Get_Document_PDF(this, CASE_OPEN_PDF);
				pdf_dialog = new ProgressDialog (this);
				pdf_dialog.setMessage (getString (R.string.document_html_please_wait));
				pdf_dialog.show ();
				// Receipts use ReceiptPDF/theToken/<number>, other documents
				// DocumentPDF/theToken/<type>/<number>; for example type 13, number 500 requests
				// the base URL followed by DocumentPDF/theToken/13/500.
				if (is_receipt)
					getDocumentPdf.execute (mServerBaseUrl + "ReceiptPDF/theToken/" + document_number);
				else
					getDocumentPdf.execute (mServerBaseUrl + "DocumentPDF/theToken/" + document_type + "/" + document_number);
				break;
			
			case R.id.action_connections_map:
				
				// The selected document number is stored in Temp_values before the map task
				// starts.
				mTempValuePreferences.edit ().putString ("connections_map_selected_doc_number", String.valueOf (document_number)).apply ();
				new Task_Get_Document_Relationship_Map (this, json -> {
					ConnectionMapObjectList list = new ConnectionMapObjectList ();
					// A null reply or one that fails to parse shows no dialog and no message.
					if(json != null && list.parcelJSONObject (json))
						new ConnectionsMap_Dialog (DocumentHTML.this, list ,card_code).show ();
				}).execute ("token", String.valueOf (document_number), String.valueOf (document_type));
				
			break;
			//Sets a dialog to get the email address
			case R.id.action_directly_to_bp_email:
				// The chosen addresses come back in OnEmailDetailsDialog_Dissmised; the extra
				// dismiss listener only hides the keyboard.
				final EmailDetailsDialog dialog = new EmailDetailsDialog (this, card_code);
				dialog.show ();
				dialog.setOnDismissListener (di -> AppUtils.hideKeyboard (getCurrentFocus ()));
				break;
			//Get the excel document
			case R.id.action_export_to_xls:
				// Runs on the thread-pool executor with token, number, type, the format "xls" and
				// a "true" or "false" draft flag; on_Download_XLS_Finished opens the result.
				new Task_Download_XLS (this)
						.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR,
								"theToken",
								String.valueOf (document_number),
								String.valueOf (document_type),
								"xls",isDraft ? "true" : "false");
				
				break;
			case R.id.action_label_print:
				DialogLabelAmount labelAmount = DialogLabelAmount.getInstance ();
				
				Bundle bundle = new Bundle ();
				// printCode 2 plus the document type and number are handed to the label-amount
				// dialog as arguments.
				bundle.putInt ("printCode", 2);
				bundle.putInt("docType", document_type);
				bundle.putInt("docNum", document_number);
				
				labelAmount.setArguments (bundle);
				labelAmount.setStyle (DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
				labelAmount.show (getSupportFragmentManager (), "dialogLabelAmount");
				
				break;
			case R.id.action_server_print:
				// The printer list comes back in OnPrintersListFinished, which prints directly or
				// asks which printer to use.
				new TaskGetPrintersList (this).execute ();
				break;
			//Sewoo Printer Action
			case R.id.action_sewoo_printer:
				// Checks the adapter, the saved printer address and the connection before anything
				// is printed.
				connectToBluetooth ();
				break;
		
			case R.id.action_share:
				
				// Share downloads nothing: it calls the PDF callback directly with CASE_SHARE,
				// which only opens the share dialog.
				on_Get_PDF_Finished ("", CASE_SHARE);
				
				break;
			//Open the signature dialog
			case R.id.action_signature:
				// The static flag is set before the dialog shows so onSaveInstanceState saves the
				// typed details; onDismiss clears it.
				isSignatureDialogIsShowing = true;
				new Signature_Dialog (this, card_code).show ();
				break;
			//Gets the user defined fields of the document
			case R.id.action_user_defined_fileds:
				// Receipts request their user-defined fields under type "7" instead of their own
				// document_type.
				new Task_Get_Document_UDF_List (this).executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf (document_number), is_receipt ? "7" : String.valueOf (document_type));
				break;
			//A dialog if you can connect a file or image to the document
			case R.id.attach_image_to_doc:
				final DialogAttachImageOrFile dialogAttachImageOrFile = new DialogAttachImageOrFile ();
				Bundle args = new Bundle ();
				args.putInt("document_type", document_type);
				args.putInt("document_number", document_number);
				args.putString("card_code", card_code);
				args.putBoolean("isDraft", isDraft);
				dialogAttachImageOrFile.setArguments (args);
				// Arguments carry the document identity, card code and draft flag for the attach
				// dialog.
				dialogAttachImageOrFile.setStyle (DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
				dialogAttachImageOrFile.show (getFragmentManager (), "dialog");
				break;
			case R.id.action_exit:
				// Exit goes through onBackPressed, so the collection flow is kept.
				onBackPressed ();
				break;
			
		}
		// The base class always sees the item as well, whatever case ran above.
		return super.onOptionsItemSelected (item);
	}
	
	
	
	@Override
	public void on_Get_Document_UDF_List_Finished (String json) {
		try {
			
			// Expects {Error:{ErrorCode,ErrorMessage}, udf_list:[...]}; non-JSON text or a missing
			// key throws JSONException, and the raw reply is then shown in a toast.
			JSONObject jsonObject = new JSONObject (json);
			//Check if it gave an error
			if (jsonObject.getJSONObject ("Error").getInt ("ErrorCode") != 0) {
				new AlertDialog.Builder (this)
						.setTitle ("ErrorCode: " + jsonObject.getJSONObject ("Error").getInt ("ErrorCode"))
						.setMessage (jsonObject.getJSONObject ("Error").getString ("ErrorMessage"))
						.setPositiveButton (android.R.string.ok, null)
						.show ();
			} else {
				//Fills an array list with user-created udf
				ArrayList<DocumentUDF> udfList = new ArrayList<> ();
				JSONArray list_jsa = jsonObject.getJSONArray ("udf_list");
				// Entries whose parcelJSONObject fails are dropped, so the dialog can receive
				// fewer items than the server sent, or none at all.
				for (int i = 0; i < list_jsa.length (); i++) {
					DocumentUDF item = new DocumentUDF ();
					if (item.parcelJSONObject (list_jsa.get (i).toString ())) {
						udfList.add (item);
					}
				}
				//Opens a dialog with the user-defined udf
				openUdfDialog (udfList);
			}
			
		} catch (JSONException e) {
			e.printStackTrace ();
			Toast.makeText (this, json, Toast.LENGTH_SHORT).show ();
		}
	}
	
	/**
	 * Receives the signature and the signer details from the signature dialog,
	 * saves the signature as a PNG with the details drawn on it and uploads it to the server
	 */
	@Override
	public void on_Signature_Dialog_Dismiss_Result (Bitmap bmp, String name, String phone, String id, String remarks, String nameOfDriver, String date) {
		
		// A null bitmap means there is nothing to save, so the error is shown before the progress
		// dialog ever appears.
		if (bmp == null) {
			Toast.makeText (this, getString (R.string.Signature_Activity_error_save_sign), Toast.LENGTH_LONG).show ();
			return;
		}
		// The progress dialog cannot be cancelled; it stays up until saving the PNG fails or an
		// upload callback dismisses it.
		progressDialog.setTitle (getString (R.string.Signature_Activity_title_dialog));
		progressDialog.setMessage (getString (R.string.Signature_Activity_message_dialog));
		progressDialog.setCancelable (false);
		progressDialog.show ();
		
		
		// These fields must be set before concatenateSigniture, because drawDetailsSignature reads
		// them while drawing.
		signer_name = name;
		signer_phone = phone;
		signer_identity = id;
		signer_remarks = remarks;
		signer_nameOfDriver = nameOfDriver;
		signer_date = date;
		if (!concatenateSigniture (bmp)) {
			progressDialog.dismiss ();
			Toast.makeText (this, getString (R.string.Signature_Activity_error_save_sign), Toast.LENGTH_LONG).show ();
			return;
		}
		// The added mark shows the save step is done, with the next step on a new line.
		progressDialog.setMessage (getString (R.string.Signature_Activity_message_dialog) + emoji + "\n" + getString (R.string.Signature_Activity_download_doc));
		
		
		// Type 7 uploads through the receipt task with the card code from Temp_values; the local
		// card_code hides the field of the same name here.
		if (document_type == 7) {
			//Calling the api to upload the signature to the server
			String filePath = Const_Lib.PATH_SIGNED_DOC + "signature.png";
			String card_code = mTempValuePreferences.getString ("receipt_card_code", "");
			Task_Upload_Signed_Receipt uploadSignedReceipt = new Task_Upload_Signed_Receipt (this);
			uploadSignedReceipt.execute ("theToken", card_code, String.valueOf (document_number), "png", filePath);
		} else {
			//Calling the api to upload the signature to the server
			String filePath = Const_Lib.PATH_SIGNED_DOC + "signature.png";
			// The file name prefix for type 13, number 500 is doc_13_500_; the draft flag is sent
			// as "1" or "0".
			String fileNameString = "doc_" + document_type + "_" + document_number + "_";
			Task_Upload_Signed_Doc uploadSignedDoc = new Task_Upload_Signed_Doc (DocumentHTML.this);
			uploadSignedDoc.execute ("theToken", String.valueOf (document_number), "png", fileNameString, String.valueOf (document_type), filePath,isDraft? "1" : "0");
		}
	}
	
	/**
	 * Called on task finished
	 */
	@Override
	public void on_Upload_Signed_Receipt_Finished (String line) {
		try {
			// Expects top-level ErrorMessage, ErrorCode and ErrorNote; on success ErrorNote holds
			// the address that is passed to Task_Download_PDF.
			JSONObject jsonObject = new JSONObject (line);
			String errorMessage = jsonObject.getString ("ErrorMessage");
			int errorCode = jsonObject.getInt ("ErrorCode");
			
			if (errorCode == 0) {
				String noteString = jsonObject.getString ("ErrorNote");
				// A JSON null read with getString comes back as the text "null", which is treated
				// as a failure even though ErrorCode is 0.
				if (noteString.equals ("null")) {
					//If the signature could not be saved
					//the file addresses error will be displayed
					progressDialog.dismiss ();
					new AlertDialog.Builder (this)
							.setTitle ("ErrorCode: " + errorCode)
							.setMessage ("ErrorNote: " + noteString)
							.setNegativeButton (android.R.string.ok, null)
							.show ();
				} else {
					progressDialog.setMessage (getString (R.string.Signature_Activity_message_dialog) + emoji + "\n" + getString (R.string.Signature_Activity_download_doc) + emoji);
					// Dismissed before the download starts; on_Download_PDF_Finished then reloads
					// the list with the signed file.
					progressDialog.dismiss ();
					// Download the signed document returned from the server
					new Task_Download_PDF (this).execute (noteString);
				}
			} else {
				progressDialog.dismiss ();
				new AlertDialog.Builder (this)
						.setTitle ("ErrorCode: " + errorCode)
						.setMessage (errorMessage)
						.setNegativeButton (android.R.string.ok, null)
						.show ();
			}
			
		} catch (JSONException e) {
			// A reply that is not JSON also dismisses the progress dialog, so the screen is not
			// left blocked.
			progressDialog.dismiss ();
			Toast.makeText (this, "פעולה נכשלה", Toast.LENGTH_LONG).show ();
		}
	}
	
	
	@Override
	public void on_Upload_Signed_Doc_Finished (String line) {
		try {
			// Same handling as the receipt upload: ErrorCode 0 with an ErrorNote other than "null"
			// starts the download of that address.
			JSONObject jsonObject = new JSONObject (line);
			
			String errorMessage = jsonObject.getString ("ErrorMessage");
			int errorCode = jsonObject.getInt ("ErrorCode");
			
			if (errorCode == 0) {
				String noteString = jsonObject.getString ("ErrorNote");
				if (noteString.equals ("null")) {
					//If the signature could not be saved
					//the file addresses error will be displayed
					progressDialog.dismiss ();
					new AlertDialog.Builder (this)
							.setTitle ("ErrorCode: " + errorCode)
							.setMessage ("ErrorNote: " + noteString)
							.setNegativeButton (android.R.string.ok, null)
							.show ();
				} else {
					progressDialog.setMessage (getString (R.string.Signature_Activity_message_dialog) + emoji + "\n" + getString (R.string.Signature_Activity_download_doc) + emoji);
					progressDialog.dismiss ();
					// Download the signed document returned from the server
					new Task_Download_PDF (this).execute (noteString);
				}
			} else {
				progressDialog.dismiss ();
				new AlertDialog.Builder (this)
						.setTitle ("ErrorCode: " + errorCode)
						.setMessage (errorMessage)
						.setNegativeButton (android.R.string.ok, null)
						.show ();
			}
			
			
		} catch (JSONException e) {
			progressDialog.dismiss ();
			Toast.makeText (this, "פעולה נכשלה", Toast.LENGTH_LONG).show ();
		}
		
	}
	
	
	@Override
	public void on_Download_PDF_Finished (boolean success) {
		if (success) {
			// Reads the fixed file lastDocument.pdf under PATH_ROOT; if it is missing, nothing
			// changes on screen even though success was reported.
			File file = new File (Const_Lib.PATH_ROOT + "lastDocument.pdf");
			if (file.exists ()) {
				mRecyclerView.setHasFixedSize (true);
				mRecyclerView.setLayoutManager (new LinearLayoutManager (this));
				// A new adapter each time, so a later download such as the signed copy replaces
				// the pages on screen.
				mRecyclerView.setAdapter (new PDF_Adapter (this, file));
			}
		} else
			new AlertDialog.Builder (this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
					.setMessage (getString(R.string.download_pdf_failed))
					.setPositiveButton (android.R.string.ok, null)
					.show ();
		
	}
	
	/**
	 * Called on task finished
	 */
	@Override
	public void on_UDF_Document_Update_Finished (String line) {
		// The task reports failure as the plain text "Fail", which returns without any dialog.
		if (line.equals ("Fail"))
			return;
		try {
			JSONObject jsonObject = new JSONObject (line);
			// Icon 0 means no icon, and a null title leaves only the message.
			if (jsonObject.getInt ("ErrorCode") == 0) { // if saved
				show_alert_dialog (0, null, getString(R.string.document_html_saved_udf));
			} else { // if not saved
				String error = "ErrorMessage: " + jsonObject.getString ("ErrorMessage") + "\nErrorNote: " + jsonObject.getString ("ErrorNote");
				show_alert_dialog (0, getString(R.string.document_html_saved_udf_failed), error);
			}
		} catch (JSONException e) {
			// A reply that is not JSON is only printed and the user sees nothing.
			e.printStackTrace ();
		}
	}
	
	@Override
	public void on_UDF_Reciept_Update_Finished (String line) {
		// Same handling as the document update, for receipt fields.
		if (line.equals ("Fail"))
			return;
		try {
			JSONObject jsonObject = new JSONObject (line);
			if (jsonObject.getInt ("ErrorCode") == 0) { // if saved
				show_alert_dialog (0, null, getString(R.string.document_html_saved_udf));
			} else { // if not saved
				String error = "ErrorMessage: " + jsonObject.getString ("ErrorMessage") + "\nErrorNote: " + jsonObject.getString ("ErrorNote");
				show_alert_dialog (0, getString(R.string.document_html_saved_udf_failed), error);
			}
		} catch (JSONException e) {
			e.printStackTrace ();
		}
	}
	
	
	@Override
	public void OnPrintersListFinished (String result) {
		
		try {
			JSONObject jsonObject = new JSONObject (result);
			// Printers is an array of names; exactly one prints the PDF straight away through
			// TaskPrintPDF with fileName, while zero or several open the selection dialog.
			if (jsonObject.getJSONObject ("Error").getInt ("ErrorCode") == 0) {
				JSONArray jsonArray = jsonObject.getJSONArray ("Printers");
				
				//after receiving Json with all of the printers it's being saved into an array
				ArrayList<String> printers_array_list = new ArrayList<> ();
				for (int i = 0; i < jsonArray.length (); i++) {
					printers_array_list.add (jsonArray.getString (i));
				}
				
				//checks how many printers have been found
				if (printers_array_list.size () == 1)
					new TaskPrintPDF (this, fileName, true).execute ();
				else
					new DialogSelectPrinter (this, printers_array_list, fileName).show ();
			} else AppUtils.showJsonAlertDialog (this, jsonObject, true);
		} catch (JSONException e) {
			e.printStackTrace ();
		}
	}
	
	@Override
	public void OnPDFPrinted (String result) {
		try {
			JSONObject jsonObject = new JSONObject (result);
			// ErrorCode 0 shows a success alert, otherwise the server's error goes to
			// showJsonAlertDialog.
			if (jsonObject.getJSONObject ("Error").getInt ("ErrorCode") == 0)
				AppUtils.showAlertDialog (this, "הודפס בהצלחה!");
			else AppUtils.showJsonAlertDialog (this, jsonObject, true);
		} catch (JSONException e) {
			e.printStackTrace ();
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears the static flag so a later save no longer reads the signature dialog's fields.
		isSignatureDialogIsShowing = false;
	}
	
	// ************************************************** Connections Map dialog Class
	private class ConnectionsMap_Dialog extends Dialog {
		
		/**
		 * Fields of the map dialog; only frameLayout is assigned by the constructors.
		 */
		private Context context;
		private FloatingActionButton dismiss_btn;
		private FrameLayout frameLayout;
		private TextView title_tv;
		
		
		/**
		 * Document map: the window is sized 50 px smaller than the display each way, so 1080x1920
		 * becomes 1030x1870, and MapPainter draws into the frame layout at that size.
		 */
		public ConnectionsMap_Dialog (Activity activity, ConnectionMapObjectList objectList, String cardCode) {
			super (activity);
			// requestFeature has to come before setContentView, otherwise the platform throws.
			this.getWindow ().requestFeature (Window.FEATURE_NO_TITLE);
			setContentView (R.layout.connectios_map_dialog);
			
			
			Display display = activity.getWindowManager ().getDefaultDisplay ();
			Point size = new Point ();
			display.getSize (size);
			int width = size.x - 50;
			int height = size.y - 50;
			
			WindowManager.LayoutParams layoutParams = this.getWindow ().getAttributes ();
			layoutParams.width = width;
			layoutParams.height = height;
			this.getWindow ().setAttributes (layoutParams);
			
			frameLayout = findViewById (R.id.connections_map_dialog_frame_layout);
			//Business partner is known
			if (cardCode != null) {
				BPCard card = generalRoomHandler.getBPCard (cardCode);
				new MapPainter (activity, frameLayout, objectList, width, height, card.getCardCode (), card.getCardName ());
			} else
				//Business partner unknown
				new MapPainter (activity, frameLayout, objectList, width, height, "", "");
			
		}
		
		/**
		 * Service-call map: uses the full display size and also passes sourceID to MapPainter.
		 */
		public ConnectionsMap_Dialog (Activity activity, ServiceCallMapObjectList callMapObjectList, String cardCode, int sourceID) {
			super (activity);
			this.getWindow ().requestFeature (Window.FEATURE_NO_TITLE);
			setContentView (R.layout.connectios_map_dialog);
			Display display = activity.getWindowManager ().getDefaultDisplay ();
			Point size = new Point ();
			display.getSize (size);
			int width = size.x;
			int height = size.y;
			
			WindowManager.LayoutParams layoutParams = this.getWindow ().getAttributes ();
			layoutParams.width = width;
			layoutParams.height = height;
			this.getWindow ().setAttributes (layoutParams);
			
			frameLayout = findViewById (R.id.connections_map_dialog_frame_layout);
			
			if (cardCode != null) {
				BPCard card = generalRoomHandler.getBPCard (cardCode);
				
				new MapPainter (activity, frameLayout, callMapObjectList, width, height, card.getCardCode (), card.getCardName (), sourceID);
			
			} else
				new MapPainter (activity, frameLayout, callMapObjectList, width, height, "", "", sourceID);
		}
		
		
		
	}
	
	// ************** UDF Dialog ************ //
	private void openUdfDialog (ArrayList<DocumentUDF> list) {
		// The UDF list goes in as a Serializable argument together with type, number and receipt
		// flag, and the dialog is shown through the platform fragment manager.
		DialogUDFDocument udfDialog = new DialogUDFDocument ();
		Bundle args = new Bundle ();
		args.putSerializable ("udf", list);
		args.putInt("document_type", document_type);
		args.putInt("document_number", document_number);
		args.putBoolean("is_receipt", is_receipt);
		udfDialog.setArguments (args);
		udfDialog.setStyle (DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
		udfDialog.show (getFragmentManager (), "dialog");
		
	}
	
	
	@Override
	public void on_Get_PDF_Finished (String line, int resultCode) {
		// pdf_dialog exists only after the open action was used, so it is checked before
		// dismissing; the share path usually arrives with it null or hidden.
		if (pdf_dialog != null && pdf_dialog.isShowing ())
			pdf_dialog.dismiss ();
		// The open case opens lastDocument.pdf only when the download saved it.
		if (resultCode == CASE_OPEN_PDF && !line.equals ("Fail"))
			Const_Lib.OpenDocument.openFile (this, new File (Const_Lib.PATH_ROOT + "lastDocument.pdf"));
		else if (resultCode == CASE_SHARE) {
			// The share dialog receives only the document number and card code.
			DialogShare share = DialogShare.getInstance ();
			
			Bundle bundle = new Bundle ();
			bundle.putInt ("document_number", document_number);
			bundle.putString ("card_code", card_code);
			share.setArguments (bundle);
			
			share.setStyle (DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
			share.show (getSupportFragmentManager (), "dialogShare");
		}
	}
	
	// Static, so it survives recreation of the activity; set when the signature dialog opens,
	// cleared in onDismiss and restored from the bundle.
	public static boolean isSignatureDialogIsShowing;
	
	
	@Override
	public void on_Download_XLS_Finished (boolean success) {
		// A failed export returns silently.
		if (!success) return;
		
		try {
			//Checks if the user's preference for excel format has changed
			
			String filePath;
			// The extension comes from excel_right_path: an empty value gives lastExcel.xls, a
			// value such as xlsx gives lastExcel.xlsx.
			if(mSettingsPreferences.getString ("excel_right_path", "") == null || mSettingsPreferences.getString ("excel_right_path", "").isEmpty ())
				filePath = Const_Lib.PATH_ROOT + "lastExcel.xls";
			else
				filePath = Const_Lib.PATH_ROOT + "lastExcel." + mSettingsPreferences.getString ("excel_right_path", "");
			
			File route = new File (filePath);
			Intent intent = new Intent (Intent.ACTION_VIEW);
			intent.setFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The file is exposed through the FileProvider with authority <package>.provider, and
			// the read-permission flag lets the chosen viewer open it.
			Uri uri = FileProvider.getUriForFile (this, getPackageName () + ".provider", route);
			
			intent.setDataAndType (uri, filePath);
			intent.setDataAndType (uri, "application/vnd.ms-excel");
			// A chooser is shown so the user picks the spreadsheet app; any exception, such as a
			// path the provider does not cover, is only printed.
			startActivity (Intent.createChooser (intent, "Open with"));
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
	
	public int getDocumentNumber () {
		return document_number;
	}
	
	public int getDocumentType () {
		return document_type;
	}
	
	
	// Builds and shows a plain dialog with an OK button; any exception while building or showing
	// it is only printed.
	@SuppressWarnings( "deprecation" ) private void show_alert_dialog (int icon, String title, String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder (this);
			builder.setIcon (icon);
			builder.setTitle (title);
			builder.setMessage (message);
			builder.setPositiveButton (android.R.string.ok, null);
			AlertDialog alert = builder.create ();
			alert.show ();
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
	
	@Override
	public void onBackPressed () {
		// In the collection flow Back starts CollectionActivity without finishing this activity.
		if (!isCollection) {
			finish ();
		} else {
			startActivity (new Intent (this, CollectionActivity.class));
		}
	}
	
	
	/*
	Printer Section
	 */
	// *************************************** Sewoo Printer ***************************************************************************
	private final static int REQUEST_ENABLE_BT = 2;
	// Kept so onDestroy can disconnect it.
	private BluetoothPort bluetoothPort;
	// Document or receipt details JSON filled by the detail tasks and read by printWithSewoo.
	private String document_details_json;
	// Passed as the last argument of print(); it is set to true only around a single call and then
	// reset to false.
	private boolean isPrintMakor = false;
	
	// No adapter returns silently; Bluetooth off asks the user to enable it and retries from
	// onActivityResult; a saved address prints at once if connected or connects and prints in
	// onPrinterConnected; no address opens BluetoothConnectMenu.
	private void connectToBluetooth () {
		bluetoothPort = BluetoothPort.getInstance ();
		
		//initializing the bluetooth adapter
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter ();
		
		//Checking if the device supports bluetooth
		if (bluetoothAdapter == null) {
			// Device does not support Bluetooth
			return;
		}
		
		//Prompts the user to turn on the Bluetooth
		if (!bluetoothAdapter.isEnabled ()) {
			Intent enableBtIntent = new Intent (BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The answer arrives in onActivityResult under REQUEST_ENABLE_BT (2).
			startActivityForResult (enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			String mac = mSettingsPreferences.getString ("sewoo_printer_bt_address", null);
			
			if (mac != null) {
				SewooConnect sewooConnect = new SewooConnect (this, mac);
				if (sewooConnect.isConnected ()) {
					sendDocumentToPrinter (print_action);
				} else
					sewooConnect.connect (bluetoothAdapter);
			} else {//No printer address saved in the settings preferences
				startActivity (new Intent (this, BluetoothConnectMenu.class));
			}
		}
	}
	
	@Override
	public void onPrinterConnected () {
		// Called once the connection started in connectToBluetooth succeeds, and prints with the
		// current print_action.
		sendDocumentToPrinter (print_action);
	}
	
	@Override
	protected void onDestroy () {
		// Disconnect errors are only printed, so super.onDestroy always runs.
		try {
			if (bluetoothPort != null) {
				bluetoothPort.disconnect ();
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace ();
		}
		super.onDestroy ();
	}
	
	private void sendDocumentToPrinter (int action) {
		// Actions 1 and 2 fetch document details through a lambda; 3 and 4 fetch receipt details,
		// which return through on_Get_Receipt_Details_Finished. Any other value, including 0,
		// starts nothing.
		switch (action) {
			case 1:
				new Task_Get_Document_Details (this, Constants.getActiveSalesMan(this), json -> {
					document_details_json = json;
					printWithSewoo ();
				}).executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, null, String.valueOf (document_number), String.valueOf (document_type));
				break;
			case 2:
				new Task_Get_Document_Details (this, Constants.getActiveSalesMan(this), json -> {
					document_details_json = json;
					printWithSewoo ();
				}).executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, null, String.valueOf (document_number), String.valueOf (document_type));
			
			
				break;
			
			case 3:
				new Task_Get_Receipt_Details (this).executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, "token", String.valueOf (document_number));
		
				break;
			
			case 4:
				new Task_Get_Receipt_Details (this).executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, "token", String.valueOf (document_number));
		
				break;
		}
	}
	
	@Override
	public void on_Get_Receipt_Details_Finished (String json) {
		// Stores the receipt JSON the same way the document-details lambdas do and prints it.
		document_details_json = json;
		printWithSewoo ();
	}
	
	// Print code depends on printer_type and print_action: type 2 maps actions 1 to 4 onto codes
	// 502, 503, 505 and 504; type 4 uses 509 for actions 1 and 2 and 510 for 3 and 4. Other
	// printer types print nothing.
	public void printWithSewoo () {
		// An empty details string skips printing and shows a toast instead.
		if (!document_details_json.isEmpty ()) {
			try {
				int printerType = mSettingsPreferences.getInt ("printer_type", 0);
				SewooPrinter_Connect sewooPrinter = new SewooPrinter_Connect (this);
				
				//The print type sent to the printer depends on the printer type and the print action
				switch (printerType) {
					
					case 2: {
						switch (print_action) {
							case 1:
								sewooPrinter.print (502, document_details_json, String.valueOf (document_number), String.valueOf (document_type), "", false);
								break;
							case 2:
								sewooPrinter.print (503, document_details_json, String.valueOf (document_number), String.valueOf (document_type), "", false);
								break;
							case 3:
								sewooPrinter.print (505, document_details_json, String.valueOf (document_number), String.valueOf (document_type), "", false);
								break;
							case 4:
								sewooPrinter.print (504, document_details_json, String.valueOf (document_number), String.valueOf (document_type), "", false);
								break;
						}
					}
					break;
					
					case 4: {
						switch (print_action) {
							case 1:
								// Actions 2 and 4 pass true as the last argument and then reset
								// the flag, so between prints it is always false.
								isPrintMakor = false;
								sewooPrinter.print (509, document_details_json, String.valueOf (document_number), String.valueOf (document_type), "", isPrintMakor);
								break;
							case 2:
								isPrintMakor = true;
								sewooPrinter.print (509, document_details_json, String.valueOf (document_number), String.valueOf (document_type), "", isPrintMakor);
								isPrintMakor = false;
								break;
							case 3:
								isPrintMakor = false;
								sewooPrinter.print (510, document_details_json, String.valueOf (document_number), String.valueOf (document_type), "", isPrintMakor);
								break;
							case 4:
								isPrintMakor = true;
								sewooPrinter.print (510, document_details_json, String.valueOf (document_number), String.valueOf (document_type), "", isPrintMakor);
								isPrintMakor = false;
								break;
						}
					}
					break;
				}
			} catch (Exception e) {
				// Any exception while creating the printer helper or printing is shown as a toast
				// with its message.
				Toast.makeText (this, "Error " + e.getMessage (), Toast.LENGTH_LONG).show ();
			}
			
		} else {
			Toast.makeText (this, "Fail to get document details json", Toast.LENGTH_LONG).show ();
		}
	}
	
	
	
	// ***************************************Email Service**************************************************************************************************************
	
	@Override
	public void OnEmailDetailsDialog_Dissmised (String toEmails, String ccEmails, String bccEmails, String cardCode) {
		
		// A missing card code means no card, and the email subject then carries no card name.
		BPCard card = (cardCode != null) ? generalRoomHandler.getBPCard (cardCode) : null;
		sendEmailService (toEmails, ccEmails, bccEmails, card);
		
	}
	
	
	private void sendEmailService (String emails, String ccEmails, String bccEmails, BPCard card) {
		
		// Needs accountName in settings; without it a snackbar is shown and a log row is written.
		// Otherwise the comma lists are split, at least one non-empty recipient is required, and
		// Task_Send_Email starts with the document's identity and the attachment path.
		SharedPreferences preferences = getSharedPreferences ("settings_preferences", Context.MODE_PRIVATE);
		
		//getting the server url from parameters preference
		String SERVER_URL = getSharedPreferences ("Parameters", Context.MODE_PRIVATE).getString ("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
		//Get the account Email from settings preference
		String accuount_name = getSharedPreferences ("settings_preferences", Context.MODE_PRIVATE).getString ("accountName", null);
		
		//if the user has set an account, send the email
		if (accuount_name != null) {
			//passing the email into an array
			final String[] toEmail = Lists.newArrayList (Splitter.on (',').trimResults ().omitEmptyStrings ().splitToList (emails)).toArray (new String[0]);
			// Splitter trims each piece and drops empty ones, so " one, ,two " becomes [one, two]
			// and an all-blank string gives an empty array, which leaves isValid false.
			boolean isValid = false;
			//check if the recipients array is valid
			first_loop:
			for (String RECIPIENT : toEmail) {
				if (RECIPIENT != null && !RECIPIENT.isEmpty ()) {
					isValid = true;
					break first_loop;
				}
			}
			
			//if the recipients array is invalid, it will not send an e-mail and will print an error
			if (toEmail != null && isValid) {
				// CC and BCC are split the same way; empty input gives empty arrays, which are
				// still attached as extras.
				final String[] ccEmail = Lists.newArrayList (Splitter.on (',').trimResults ().omitEmptyStrings ().splitToList (ccEmails)).toArray (new String[0]);
				final String[] bccEmail = Lists.newArrayList (Splitter.on (',').trimResults ().omitEmptyStrings ().splitToList (bccEmails)).toArray (new String[0]);
				//email title
				final String subject = String.format ("%s %s\n%s", DocumentType.getInstance ().getDocumentName (document_type), document_number, card != null ? card.getCardName () : "");
				//email body
				final String bodyText = "";
				//file attachment address
				final String fileDir = Environment.getExternalStorageDirectory () + "/QUATEVO/";
				//Creates a new intent so that the Task_Send_Email service can run
				Intent intent = new Intent ();
				// The extras carry everything the send task reads: account, server, document
				// identity, draft flag, recipients, subject, an empty body and the attachment
				// LastDocument.pdf under the QUATEVO folder of external storage.
				intent.putExtra ("accountName", accuount_name); //user account
				intent.putExtra ("SERVER_BASE_URL", SERVER_URL); //server url
				intent.putExtra ("document_type", document_type); //Document type
				intent.putExtra ("document_number", document_number); //Document number
				intent.putExtra ("is_draft", isDraft);
				intent.putExtra ("toEmail", toEmail); //Recipients Array
				intent.putExtra ("fromEmail", accuount_name);
				intent.putExtra ("cc_emails",ccEmail);
				intent.putExtra ("bcc_emails",bccEmail);
				intent.putExtra ("subject", subject);
				intent.putExtra ("bodyText", bodyText);
				intent.putExtra ("fileDir", fileDir);
				intent.putExtra ("fileName", "LastDocument.pdf");
				// LogTracker is added only when the log tracker setting is on.
				if (preferences.getBoolean ("active_log_tracker", false)) {
					intent.putExtra ("LogTracker", true);
				}
				// The send result comes back through the receiver registered in onStart and is
				// shown in OnEmailBroadcastReceiver_onReceive.
				new Task_Send_Email (this, intent).execute ("");
			} else { //if the user has not chosen the recipients
				//shows an error on snack bar
				snackbar = Snackbar.make (getWindow ().getDecorView (), getResources ().getString (R.string.document_html_snack_bar_massage_no_recipients), Snackbar.LENGTH_INDEFINITE)
						.setAction ("OK", new View.OnClickListener () {
							@Override
							public void onClick (View v) {
							}
						});
				// Text and action are coloured white; the OK action has an empty handler, and
				// pressing it dismisses the indefinite snackbar.
				View sbView = snackbar.getView ();
				TextView tvD = sbView.findViewById (R.id.snackbar_text);
				tvD.setTextColor (Color.WHITE);
				snackbar.setActionTextColor (Color.WHITE);
				snackbar.show ();
				
				// The log row keeps the account, server, document and recipient values that led to
				// the rejection.
				log_db_handler.insertSingleLogRow (this, "Class DocumentHTML Method sendEmailService - Exception 102 \nData { accuount_name: " + accuount_name + "\nSERVER_URL: " + SERVER_URL + "\ndocument_type: " + document_type + "\ndocument_number: " + document_number + "\ntoEmail: " + toEmail + "\n } ");
			}
		} else {
			//if you have not set an account
			//prints an error
			snackbar = Snackbar.make (getWindow ().getDecorView (), getResources ().getString (R.string.document_html_snack_bar_massage), Snackbar.LENGTH_INDEFINITE)
					.setAction ("OK", new View.OnClickListener () {
						@Override
						public void onClick (View v) {
						}
					});
			View sbView = snackbar.getView ();
			TextView tvD = sbView.findViewById (R.id.snackbar_text);
			tvD.setTextColor (Color.WHITE);
			snackbar.setActionTextColor (Color.WHITE);
			snackbar.show ();
			
			// Same logging for the case where no sender account is set.
			log_db_handler.insertSingleLogRow (this, "Class DocumentHTML Method sendEmailService - Exception 103 \nData { accuount_name: " + accuount_name + "\nSERVER_URL: " + SERVER_URL + "\ndocument_type: " + document_type + "\ndocument_number: " + document_number + "\n } ");
		}
		
		
	}
	
	
	/**
	 * Function that by the Email Service Broadcast Receiver
	 * sends the result of the Task_Send_Email task
	 * result:
	 * success
	 * and possible error
	 * @param result - the task result
	 */
	@Override
	public void OnEmailBroadcastReceiver_onReceive (String result) {
		// The indefinite snackbar stays until OK is pressed, showing the raw result text.
		snackbar = Snackbar.make (getWindow ().getDecorView (), result, Snackbar.LENGTH_INDEFINITE)
				.setAction ("OK", new View.OnClickListener () {
					@Override
					public void onClick (View v) {
					
					}
				});
		View sbView = snackbar.getView ();
		TextView tvD = sbView.findViewById (R.id.snackbar_text);
		tvD.setTextColor (Color.WHITE);
		snackbar.setActionTextColor (Color.WHITE);
		snackbar.show ();
		// With the log tracker on, the result is also written to the log database.
		if (mSettingsPreferences.getBoolean ("active_log_tracker", false))
			new Log_DB_Handler (this).insertSingleLogRow (this, result);
	}
	
	
	
	
	
	
	
	//***************************** Contacts *******************************//
	static final int REQUEST_ACCOUNT_PICKER = 1000;
	static final int REQUEST_AUTHORIZATION = 1001;
	
	// Three request codes: the account picker stores the chosen name in settings or shows a
	// snackbar on cancel, a failed authorization reopens the picker, and a successful Bluetooth
	// enable retries connectToBluetooth.
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		
		switch (requestCode) {
			case REQUEST_ACCOUNT_PICKER: //Receives the sender's email address
				// The account name is saved only when the result is OK and carries extras with a
				// non-null name.
				if (resultCode == RESULT_OK && data != null && data.getExtras () != null) {
					String accountName = data.getStringExtra (AccountManager.KEY_ACCOUNT_NAME);
					if (accountName != null) {
						//saves the sender's address in the app preferences
						SharedPreferences settings = getSharedPreferences ("settings_preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit ();
						editor.putString ("accountName", accountName);
						editor.apply ();
					}
				} else if (resultCode == RESULT_CANCELED) { // will print an error if the sender's address was not selected
					snackbar = Snackbar.make (getWindow ().getDecorView (), "Account unspecified.", Snackbar.LENGTH_INDEFINITE)
							.setAction ("OK", new View.OnClickListener () {
								@Override
								public void onClick (View v) {
								
								}
							});
					View sbView = snackbar.getView ();
					TextView tvD = sbView.findViewById (R.id.snackbar_text);
					tvD.setTextColor (Color.WHITE);
					snackbar.setActionTextColor (Color.WHITE);
					snackbar.show ();
				}
				break;
			case REQUEST_AUTHORIZATION: //If the authorization was not granted, choose the account again
				if (resultCode != RESULT_OK) {
					// Any result other than OK sends the user back to choosing an account.
					chooseAccount ();
				}
				break;
			
			case REQUEST_ENABLE_BT:
				//When the request to enable Bluetooth returns
				if (resultCode == Activity.RESULT_OK) {
					//Bluetooth is now Enabled
					connectToBluetooth ();
				}
				// A refused Bluetooth request ends here without a message.
				break;
			
		}
	}
	
	
	// Builds an OAuth2 credential for the Gmail scopes with exponential back-off and the saved
	// account preselected, then starts the account chooser; the pick lands in onActivityResult
	// under REQUEST_ACCOUNT_PICKER.
	private void chooseAccount () {
		
		//The permissions needed to send the email
		final String[] scopes = {
				"https://www.googleapis.com/auth/gmail.labels",
				"https://www.googleapis.com/auth/gmail.compose",
				"https://www.googleapis.com/auth/gmail.insert",
				"https://www.googleapis.com/auth/gmail.modify",
				"https://www.googleapis.com/auth/gmail.readonly",
				"https://mail.google.com/"
		};
		
		//gets the sender address saved in the app preferences
		final String accountName = mSettingsPreferences.getString ("accountName", null);
		//Creating an information class that we will return from the requests
		GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2 (getApplicationContext (), Arrays.asList (scopes)).setBackOff (new ExponentialBackOff ()).setSelectedAccountName (accountName);
		startActivityForResult (mCredential.newChooseAccountIntent (), REQUEST_ACCOUNT_PICKER);
	}
	
	
	
	
	
	
	
	// Disconnecting is left to Constants.disconnectFromBluetooth with the port this activity
	// holds, which may still be null.
	public void disconnectFromBluetooth () {
		Constants.disconnectFromBluetooth (bluetoothPort);
	}
	
	@SuppressLint( "MissingSuperCall" )
	@Override
	public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
		// Only request code 99 is handled: an empty or denied result shows a toast, a granted one
		// does nothing here, and super is not called.
		switch (requestCode) {
			case PERMISSION_READ_CONTACT: {
				// If request is cancelled, the result arrays are empty.
				if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					Toast.makeText (this, getString (R.string.dialog_contact_list_premossion_denied), Toast.LENGTH_LONG).show ();
					
				}
			}
		}
	}
	
	private static final int PERMISSION_READ_CONTACT = 99;
	
	
	// Copies the signature into a new ARGB bitmap of the same size, draws the signer details and a
	// frame, then overwrites signature.png in PATH_SIGNED_DOC; true means the file was written and
	// the upload may start.
	private boolean concatenateSigniture (Bitmap Signatuer) {
		//Create a new bitmap and draw the signature bitmap on it
		Bitmap combinedBitmap = Bitmap.createBitmap (Signatuer.getWidth (), Signatuer.getHeight (), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas (combinedBitmap);
		canvas.drawBitmap (Signatuer, 0, 0, new Paint ());
		
		//call a method that wrote the sign detils
		drawDetailsSignature (canvas);
		
		//Drawing a border around the signature
		Paint paint = new Paint ();
		paint.setColor (Color.rgb (0, 0, 0));
		paint.setStrokeWidth (6f);
		paint.setStyle (Paint.Style.STROKE);
		
		// The frame is inset 5 px, so an 800x400 signature gets a 6 px black stroke from (5,5) to
		// (795,395).
		canvas.drawRect (5, 5, Signatuer.getWidth () - 5, Signatuer.getHeight () - 5, paint);
		
		
		
		try {
			File fileToDelete = new File (Const_Lib.PATH_SIGNED_DOC, "signature.png");
			// The result of delete is ignored; opening the stream truncates the file anyway.
			fileToDelete.delete ();
			FileOutputStream out = new FileOutputStream (Const_Lib.PATH_SIGNED_DOC + "signature.png");
			
			//Store the combined image into the png file
			combinedBitmap.compress (Bitmap.CompressFormat.PNG, 100, out);
			// PNG is lossless, so the quality value 100 has no effect on the pixels written.
			out.close ();
			return true;
		} catch (IOException e) {
			e.printStackTrace ();
			// A failure to open or write the file returns false. In that case the caller
			// dismisses the progress dialog and does not start the upload.
			return false;
		}
	}
	
	/**
	 * The function gets the signature Canvas which
	 * draw details in it
	 * @param canvas - a canvas with the signature detils
	 */
	public void drawDetailsSignature (Canvas canvas) {
		
		// Keys, values and positions are parallel arrays read by the same index, so a new detail
		// needs an entry in all three.
		String[] keysData = {"שם", "תעודת זהות", "מספר טלפון", "הערות", "תאריך ושעה", "שם הנהג"};
		String[] valuesData = {signer_name, signer_identity, signer_phone, signer_remarks, signer_date, signer_nameOfDriver};
		// true puts a line right-aligned to the canvas's right edge, false right-aligned to its
		// middle; x_axis and y_axis are the vertical baselines of those two columns, each starting
		// at 35 and moving down 30 px per drawn line.
		boolean[] positions = {true, true, true, true, false, false};
		
		
		Paint mPaint = new Paint ();
		mPaint.setColor (Color.BLACK);
		// Text size 25 with a 30 px row step leaves 5 px between lines.
		mPaint.setTextSize (25);
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		String temp = "";
		float temp_width;
		
		int x_axis = 35, y_axis = 35;
		//Writing the signature details on png
		for (int i = 0; i < keysData.length; i++) {
			// Empty values are skipped so they take no row; the two leading spaces pad the text
			// away from its right end.
			if (keysData[i] == null || valuesData[i].equals (""))
				continue;
			else
				temp = "  " + keysData[i] + " : " + valuesData[i];
			
			temp_width = mPaint.measureText (temp);
			
			if (positions[i]) {
				// On an 800 px wide canvas a 300 px line starts at x 500 in the right column, or
				// at x 100 in the middle column.
				canvas.drawText (temp, canvas.getWidth () - temp_width, x_axis, mPaint);
				x_axis += 30;
			} else {
				canvas.drawText (temp, canvas.getWidth () / 2 - temp_width, y_axis, mPaint);
				y_axis += 30;
			}
		}
	}
	
}
