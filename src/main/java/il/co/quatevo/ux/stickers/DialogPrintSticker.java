/*
 * Prints address stickers or closed-pack (POD) labels to a Bluetooth Sewoo printer for the
 * document open in the host activity, and lets a manager tune the sticker layout. When its view is
 * created it reads two SharedPreferences files, binds every view and restores each saved setting
 * onto it. If the host is a Sales or StockTransferActivity screen with a saved document of the
 * right type, it also fills a list with that document's items and loads box types from the local
 * database or the server. Printing fetches document or stock-transfer details by number;
 * connectToBluetooth then reaches the saved printer address and doPrint sends the data that
 * matches the PrintType. The pack path builds a request in createPODPack, sends it in closePack,
 * and offers to print the pack label only after the server accepts it, with fields carrying the
 * state between these steps.
 */
package il.co.quatevo.ux.stickers;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sewoo.port.android.BluetoothPort;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.pod.PODStickerAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Document;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferDetails;
import il.co.quatevo.old_lib.objects.supply_chain.pod.ESDObox;
import il.co.quatevo.old_lib.objects.supply_chain.pod.PODCollect;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_Details;
import il.co.quatevo.old_lib.tasks.stock_transfer.TaskGetStockTransferDetails;
import il.co.quatevo.old_lib.tasks.supply_chain.pod.TaskESDCollectItemsOnPack;
import il.co.quatevo.old_lib.tasks.supply_chain.pod.TaskESDGetOboxList;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Item_UDF;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.printer.sewoo.BluetoothConnectMenu;
import il.co.quatevo.printer.sewoo.SewooConnect;
import il.co.quatevo.printer.sewoo_printer.SeekBarView;
import il.co.quatevo.printer.sewoo_printer.Sewoo_Printer_4_Inch;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created through getInstance with no arguments, so the host Context decides the document and the
 * mode: checkIfDocumentIsOpen, checkPODSupport, checkPODUDF and doPrint all branch on whether it
 * is a Sales, DocumentHTML or StockTransferActivity instance.
 */
public class DialogPrintSticker extends DialogFragment {

    /**
     * Taken from getContext() in onCreate and used for all later view, preference and task work;
     * the instanceof casts on it only succeed when it is the hosting activity itself.
     */
    private Context mContext;
    private LinearLayout printLayout;
    private LinearLayout layoutContent;
    private LinearLayout podLayoutContent;
    private LinearLayout layoutSettings;
    private LinearLayout layoutPODSettings;
    private LinearLayout layoutMultiSticker;
    private LinearLayout layoutFreeText;
    private EditText mEditTextOrderNumber;
    private EditText mEditTextFreeText;
    private TextInputLayout mTextInputLayout;
    private RadioGroup mRadioGroupPrintType;
    private RadioButton mRadioButtonOrderNum;
    private RadioButton mRadioButtonPack;
    private Document mDocument;
    private StockTransferDetails mStockTransferDetails;
    private ImageButton stickerSettingsButton;
    private TextView mFontSizeHeader, mFontSizeCardName, mFontSizeOrderNumber, mFontSizeCardCode;
    private TextView mFontSizeAddress, mFontSizeCity, mFontSizePhone, mFontSizeItems;
    private TextView mFontSizeMultiSticker, mFontSizeFreeText;
    private SeekBarView mSeekBarHeader, mSeekBarCardName, mSeekBarOrderNumber, mSeekBarCardCode;
    private SeekBarView mSeekBarAddress, mSeekBarCity, mSeekBarPhone, mSeekBarItems, mSeekBarMultiSticker, mSeekBarFreeText;
    private CheckBox mCheckBoxHeader, mCheckBoxCardName, mCheckBoxOrderNumber, mCheckBoxCardCode;
    private CheckBox mCheckBoxAddress, mCheckBoxCity, mCheckBoxPhone, mCheckBoxMultiSticker, mCheckBoxFreeText;
    private CheckBox mCheckBoxHeaderAlignment, mCheckBoxCardNameAlignment, mCheckBoxOrderNumberAlignment, mCheckBoxCardCodeAlignment;
    private CheckBox mCheckBoxAddressAlignment, mCheckBoxCityAlignment, mCheckBoxPhoneAlignment, mCheckBoxMultiStickerAlignment, mCheckBoxFreeTextAlignment;
    private CheckBox mCheckBoxPrintLandscape, mCheckBoxPrintBold, mCheckBoxAutoPopup;
    private FloatingActionButton fabStickerMinus, fabStickerPlus;
    private TextView stickerQuantityText;
    /**
     * The "settings_preferences" store, holding the layout flags, font sizes, free text, chosen
     * UDF names and printer address; every settings control writes to it at once.
     */
    SharedPreferences mSettingsPreferences;
    /**
     * The "permissions_preferences" store, read for the sticker-print permission and the manager
     * password.
     */
    private SharedPreferences mPermissionPreferences;
    private int mCurrentDocumentType = 2;//Document
    /**
     * Host document number; 0 means no saved document, in which case checkIfDocumentIsOpen leaves
     * the order-number field empty.
     */
    private int mCurrentDocumentNumber;
    /**
     * Lower and upper bounds of the font-size sliders: a slider value v in 0..1 maps to round(12 +
     * 88 * v), so v = 0.5 gives 56 and the default size 16 sits at 4 / 88, about 0.045.
     */
    private int startFontSize = 12;
    private int endFontSize = 100;
    /**
     * Number of copies passed to printSticker; it starts at 1, the minus button keeps it from
     * going below 1 and the plus button has no upper bound.
     */
    private int mTotalQuantitySticker = 1;

    /*********** POD Items to Sticker ***********/
    private RecyclerView mRecyclerView;
    private Spinner mPODUDFSpinnerWeight;
    private Spinner mPODUDFSpinnerQuantity;
    /**
     * Held so a running UDF load can be cancelled when the settings page is left or entered again.
     */
    private Task_Get_Item_UDF mTaskGetItemsUDF;
    private TaskESDGetOboxList mTaskESDGetOboxList;
    /**
     * Pack request built by createPODPack; closePack sends it and doPrint reads it for the POD
     * label, so createPODPack must run before either of them.
     */
    private PODCollect.oPackItems mPODCollectRequest;
    /**
     * Box types, taken from the local database or fetched from the server, and handed to the
     * adapter by setPODBox.
     */
    private List<ESDObox.List> mDataSetOboxList;
    /**
     * Items that went into the last built pack request; closePack marks the matching host items as
     * packed from this list.
     */
    private List<Item> mItemsToPrint;
    /**
     * Set only by checkPODSupport when pack mode applies, and checkPODUDF does nothing while it is
     * false.
     */
    private boolean needToShowPodLayout = false;
    /**
     * UDF definitions, loaded once per dialog; null means not loaded yet, and after loading index
     * 0 always holds the "none" entry.
     */
    private List<DocumentUDFLines> mDataSetUDF;
    /**
     * The list returned by the host's getSelectedItemList; the same object is handed to
     * PODStickerAdapter and later has its isPODSelected flags set by closePack.
     */
    List<Item> mDataSetItemFromSales = null;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Assigned from BluetoothPort.getInstance() when printing starts; disconnected by the dismiss
     * button and in onDismiss, and still null if nothing was printed.
     */
    private BluetoothPort bluetoothPort;

    /**
     * Returns a fresh dialog with no arguments; all inputs come from the host activity while it
     * runs.
     */
    public static DialogPrintSticker getInstance() {
        return new DialogPrintSticker();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates through the cached context's inflater instead of the supplied one; container
        // only supplies layout params, since attachToRoot is false.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_print_sticker_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both stores must be open before initializeViews, because that method restores all view
        // state from them.
        mSettingsPreferences = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mPermissionPreferences = mContext.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        initializeViews(view);

        // Keeps the soft keyboard hidden when the dialog opens, even though the order-number field
        // may already hold text.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // Runs after initializeViews because it needs mRecyclerView and podLayoutContent to be
        // bound already.
        checkPODSupport();
    }

    /**
     * Binds the views, restores saved settings onto them and attaches listeners that write each
     * change back to settings_preferences; the radio buttons and check boxes must be found before
     * initCheckBoxes runs, and the seek bars before initSeekBars.
     */
    private void initializeViews(View view) {

        printLayout = view.findViewById(R.id.layout_print);
        layoutContent = view.findViewById(R.id.layout_content);
        podLayoutContent = view.findViewById(R.id.pod_layout_content);
        layoutSettings = view.findViewById(R.id.layout_settings);
        layoutPODSettings = view.findViewById(R.id.settings_pod_layout);
        layoutMultiSticker = view.findViewById(R.id.layout_multi_sticker);
        layoutFreeText = view.findViewById(R.id.layout_free_text);

        // Opens on the print page with settings hidden, showing either the order-number content or
        // the pack content according to the saved "label_print_order_number_only" flag, default
        // true.
        ApplicationLoader.runOnUIThread(() -> {
            layoutSettings.setVisibility(View.GONE);
            if (mSettingsPreferences.getBoolean("label_print_order_number_only", true)) {
                layoutContent.setVisibility(View.VISIBLE);
                podLayoutContent.setVisibility(View.GONE);
            } else {
                layoutContent.setVisibility(View.GONE);
                podLayoutContent.setVisibility(View.VISIBLE);
            }
        });


        // Closes the printer link before dismissing; onDismiss disconnects again, which covers the
        // other ways the dialog can close.
        view.findViewById(R.id.sticker_dismiss).setOnClickListener(v -> {
            Constants.disconnectFromBluetooth(bluetoothPort);
            dismiss();
        });
        stickerSettingsButton = view.findViewById(R.id.sticker_settings);
        stickerSettingsButton.setOnClickListener(v -> checkStickerSettingsPermission());
        view.findViewById(R.id.sticker_action_print).setOnClickListener(v -> print());
        // Builds the pack request from the items not yet packed before sending it, so closePack
        // receives the freshly built mItemsToPrint.
        view.findViewById(R.id.sticker_action_close_pack).setOnClickListener(v -> {
            createPODPack();
            closePack(mItemsToPrint);
        });


        mEditTextOrderNumber = view.findViewById(R.id.edit_text_order_number);
        mTextInputLayout = view.findViewById(R.id.edit_text_order_number_layout);
        mEditTextOrderNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the "required" error that print() sets on an empty field as soon as the
                // user types.
                mTextInputLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // checkIfDocumentIsOpen also sets mCurrentDocumentType here, which print() reads later;
        // when no suitable document is open it returns null and the field stays empty.
        mEditTextOrderNumber.setText(checkIfDocumentIsOpen());

        mEditTextFreeText = view.findViewById(R.id.edit_text_free_text);
        // Restores the saved free text; the watcher below saves the trimmed text on each change,
        // so the value is still there the next time the dialog opens.
        mEditTextFreeText.setText(mSettingsPreferences.getString("sticker_free_text", "").trim());
        mEditTextFreeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSettingsPreferences
                        .edit()
                        .putString("sticker_free_text", s.toString().trim())
                        .apply();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mRadioGroupPrintType = view.findViewById(R.id.radio_group);
        mRadioButtonOrderNum = view.findViewById(R.id.radio_button_order_num);
        mRadioButtonPack = view.findViewById(R.id.radio_button_pack);
        // The order-number button stores true and shows the order content; any other checked
        // button (the pack button) stores false and shows the pack content. initializeViews and
        // checkPODSupport read this same flag.
        mRadioGroupPrintType.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton checkedRadioButton = view.findViewById(checkedId);
            boolean checked = checkedRadioButton == mRadioButtonOrderNum;
            if (checked) {
                mSettingsPreferences
                        .edit()
                        .putBoolean("label_print_order_number_only", true)
                        .apply();

                layoutContent.setVisibility(View.VISIBLE);
                podLayoutContent.setVisibility(View.GONE);

            } else {
                mSettingsPreferences
                        .edit()
                        .putBoolean("label_print_order_number_only", false)
                        .apply();
                layoutContent.setVisibility(View.GONE);
                podLayoutContent.setVisibility(View.VISIBLE);

            }
        });

        mCheckBoxHeader = view.findViewById(R.id.checkbox_header);
        mCheckBoxCardName = view.findViewById(R.id.checkbox_card_name);
        mCheckBoxOrderNumber = view.findViewById(R.id.checkbox_order_number);
        mCheckBoxCardCode = view.findViewById(R.id.checkbox_card_code);
        mCheckBoxAddress = view.findViewById(R.id.checkbox_address);
        mCheckBoxCity = view.findViewById(R.id.checkbox_city);
        mCheckBoxPhone = view.findViewById(R.id.checkbox_phone);
        mCheckBoxMultiSticker = view.findViewById(R.id.checkbox_multi_sticker);
        mCheckBoxFreeText = view.findViewById(R.id.checkbox_free_text);

        mCheckBoxHeaderAlignment = view.findViewById(R.id.checkbox_header_alignment);
        mCheckBoxCardNameAlignment = view.findViewById(R.id.checkbox_card_name_alignment);
        mCheckBoxOrderNumberAlignment = view.findViewById(R.id.checkbox_order_number_alignment);
        mCheckBoxCardCodeAlignment = view.findViewById(R.id.checkbox_card_code_alignment);
        mCheckBoxAddressAlignment = view.findViewById(R.id.checkbox_address_alignment);
        mCheckBoxCityAlignment = view.findViewById(R.id.checkbox_city_alignment);
        mCheckBoxPhoneAlignment = view.findViewById(R.id.checkbox_phone_alignment);
        mCheckBoxMultiStickerAlignment = view.findViewById(R.id.checkbox_multi_sticker_alignment);
        mCheckBoxFreeTextAlignment = view.findViewById(R.id.checkbox_free_text_alignment);

        mSeekBarHeader = view.findViewById(R.id.seek_bar_header);
        mSeekBarCardName = view.findViewById(R.id.seek_bar_card_name);
        mSeekBarOrderNumber = view.findViewById(R.id.seek_bar_order_number);
        mSeekBarCardCode = view.findViewById(R.id.seek_bar_card_code);
        mSeekBarAddress = view.findViewById(R.id.seek_bar_address);
        mSeekBarCity = view.findViewById(R.id.seek_bar_city);
        mSeekBarPhone = view.findViewById(R.id.seek_bar_phone);
        mSeekBarItems = view.findViewById(R.id.seek_bar_items);
        mSeekBarMultiSticker = view.findViewById(R.id.seek_bar_multi_sticker);
        mSeekBarFreeText = view.findViewById(R.id.seek_bar_free_text);
        mCheckBoxPrintLandscape = view.findViewById(R.id.checkbox_print_landscape);
        mCheckBoxPrintBold = view.findViewById(R.id.checkbox_print_bold);
        mCheckBoxAutoPopup = view.findViewById(R.id.checkbox_auto_popup);
        // The seek bars and check boxes must be bound above before these run; initCheckBoxes also
        // sets the radio buttons, whose listener is already attached above.
        initSeekBars();
        initCheckBoxes();

        mFontSizeHeader = view.findViewById(R.id.font_size_header);
        mFontSizeCardName = view.findViewById(R.id.font_size_card_name);
        mFontSizeOrderNumber = view.findViewById(R.id.font_size_order_number);
        mFontSizeCardCode = view.findViewById(R.id.font_size_card_code);
        mFontSizeAddress = view.findViewById(R.id.font_size_address);
        mFontSizeCity = view.findViewById(R.id.font_size_city);
        mFontSizePhone = view.findViewById(R.id.font_size_phone);
        mFontSizeItems = view.findViewById(R.id.font_size_items);
        mFontSizeMultiSticker = view.findViewById(R.id.font_size_multi_sticker);
        mFontSizeFreeText = view.findViewById(R.id.font_size_free_text);

        // Each saved size falls back to 16 when its key is missing.
        int headerFontSize = mSettingsPreferences.getInt("font_size_header", 16);
        int cardNameFontSize = mSettingsPreferences.getInt("font_size_card_name", 16);
        int orderNumberFontSize = mSettingsPreferences.getInt("font_size_order_number", 16);
        int cardCodeFontSize = mSettingsPreferences.getInt("font_size_card_code", 16);
        int addressFontSize = mSettingsPreferences.getInt("font_size_address", 16);
        int cityFontSize = mSettingsPreferences.getInt("font_size_city", 16);
        int phoneFontSize = mSettingsPreferences.getInt("font_size_phone", 16);
        int itemsFontSize = mSettingsPreferences.getInt("font_size_items", 16);
        int multiStickerFontSize = mSettingsPreferences.getInt("font_size_multi_sticker", 16);
        int freeTextFontSize = mSettingsPreferences.getInt("font_size_free_text", 16);


        ApplicationLoader.runOnUIThread(() -> {
            // Inverse of the slider mapping: the default 16 gives (16 - 12) / 88, about 0.045, and
            // the label shows the integer size itself.
            mSeekBarHeader.setProgress((float) (headerFontSize - startFontSize) / (endFontSize - startFontSize));
            mFontSizeHeader.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), headerFontSize));

            mSeekBarCardName.setProgress((float) (cardNameFontSize - startFontSize) / (endFontSize - startFontSize));
            mFontSizeCardName.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), cardNameFontSize));

            mSeekBarOrderNumber.setProgress((float) (orderNumberFontSize - startFontSize) / (endFontSize - startFontSize));
            mFontSizeOrderNumber.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), orderNumberFontSize));

            mSeekBarCardCode.setProgress((float) (cardCodeFontSize - startFontSize) / (endFontSize - startFontSize));
            mFontSizeCardCode.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), cardCodeFontSize));

            mSeekBarAddress.setProgress((float) (addressFontSize - startFontSize) / (endFontSize - startFontSize));
            mFontSizeAddress.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), addressFontSize));

            mSeekBarCity.setProgress((float) (cityFontSize - startFontSize) / (endFontSize - startFontSize));
            mFontSizeCity.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), cityFontSize));

            mSeekBarPhone.setProgress((float) (phoneFontSize - startFontSize) / (endFontSize - startFontSize));
            mFontSizePhone.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), phoneFontSize));

            mSeekBarItems.setProgress((float) (itemsFontSize - startFontSize) / (endFontSize - startFontSize));
            mFontSizeItems.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), itemsFontSize));

            mSeekBarMultiSticker.setProgress((float) (multiStickerFontSize - startFontSize) / (endFontSize - startFontSize));
            mFontSizeMultiSticker.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), multiStickerFontSize));

            mSeekBarFreeText.setProgress((float) (freeTextFontSize - startFontSize) / (endFontSize - startFontSize));
            mFontSizeFreeText.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), freeTextFontSize));

            // Spinners are bound here and filled later by checkPODUDF, which runs the first time
            // the settings page opens.
            mPODUDFSpinnerWeight = view.findViewById(R.id.pod_udf_weight_spinner);
            mPODUDFSpinnerQuantity = view.findViewById(R.id.pod_udf_quantity_spinner);

            fabStickerMinus = view.findViewById(R.id.fab_sticker_minus);
            fabStickerPlus = view.findViewById(R.id.fab_sticker_plus);
            stickerQuantityText = view.findViewById(R.id.sticker_quantity_text);
            // Gives the quantity label a grey rounded background with a 22 dp radius.
            stickerQuantityText.setBackground(AppUtils.createRoundRectDrawable(AppUtils.dp2px(mContext, 22), 0xFFEEEEEE));
            stickerQuantityText.setText(String.format("כמות: %s", mTotalQuantitySticker));
            // Decrements and then clamps, so pressing minus at 1 leaves 1; the rotation is only an
            // animation.
            fabStickerMinus.setOnClickListener(v -> {
                mTotalQuantitySticker--;
                if (mTotalQuantitySticker <= 1) {
                    mTotalQuantitySticker = 1;
                }
                stickerQuantityText.setText(String.format("כמות: %s", mTotalQuantitySticker));
                ObjectAnimator.ofFloat(v, "rotation", 0, -180).start();
            });
            // No upper limit is applied; whatever the count reaches is the number of copies sent
            // to printSticker.
            fabStickerPlus.setOnClickListener(v -> {
                mTotalQuantitySticker++;
                stickerQuantityText.setText(String.format("כמות: %s", mTotalQuantitySticker));
                ObjectAnimator.ofFloat(v, "rotation", 0, 90).start();
            });

            // Shows the multi-sticker and free-text rows according to their saved flags.
            checkMultiStickerOption();
        });

        /**
         *********** POD Items to Sticker ***********
         */
        mRecyclerView = view.findViewById(R.id.recycler_pod_items_from_pack);
        // The adapter is attached only by checkPODSupport, and only in pack mode.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(AppUtils.dp2px(mContext, 8), AppUtils.dp2px(mContext, 28)));

    }

    /**
     * Each of the ten sliders maps its 0..1 value to a font size, and on every reported change it
     * updates its own label and saves the size under its own "font_size_*" key; for example, a
     * value of 0.25 gives round(12 + 22) = 34.
     */
    private void initSeekBars() {
        mSeekBarHeader.setReportChanges(true);
        mSeekBarHeader.setDelegate(value -> {
            // The result always lies between 12 and 100 for values between 0 and 1.
            int fontSize = Math.round(startFontSize + ((endFontSize - startFontSize) * value));
            mFontSizeHeader.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), fontSize));
            mSettingsPreferences.edit().putInt("font_size_header", fontSize).apply();
        });

        mSeekBarCardName.setReportChanges(true);
        mSeekBarCardName.setDelegate(value -> {
            int fontSize = Math.round(startFontSize + ((endFontSize - startFontSize) * value));
            mFontSizeCardName.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), fontSize));
            mSettingsPreferences.edit().putInt("font_size_card_name", fontSize).apply();
        });

        mSeekBarOrderNumber.setReportChanges(true);
        mSeekBarOrderNumber.setDelegate(value -> {
            int fontSize = Math.round(startFontSize + ((endFontSize - startFontSize) * value));
            mFontSizeOrderNumber.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), fontSize));
            mSettingsPreferences.edit().putInt("font_size_order_number", fontSize).apply();
        });

        mSeekBarCardCode.setReportChanges(true);
        mSeekBarCardCode.setDelegate(value -> {
            int fontSize = Math.round(startFontSize + ((endFontSize - startFontSize) * value));
            mFontSizeCardCode.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), fontSize));
            mSettingsPreferences.edit().putInt("font_size_card_code", fontSize).apply();
        });

        mSeekBarAddress.setReportChanges(true);
        mSeekBarAddress.setDelegate(value -> {
            int fontSize = Math.round(startFontSize + ((endFontSize - startFontSize) * value));
            mFontSizeAddress.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), fontSize));
            mSettingsPreferences.edit().putInt("font_size_address", fontSize).apply();
        });

        mSeekBarCity.setReportChanges(true);
        mSeekBarCity.setDelegate(value -> {
            int fontSize = Math.round(startFontSize + ((endFontSize - startFontSize) * value));
            mFontSizeCity.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), fontSize));
            mSettingsPreferences.edit().putInt("font_size_city", fontSize).apply();
        });

        mSeekBarPhone.setReportChanges(true);
        mSeekBarPhone.setDelegate(value -> {
            int fontSize = Math.round(startFontSize + ((endFontSize - startFontSize) * value));
            mFontSizePhone.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), fontSize));
            mSettingsPreferences.edit().putInt("font_size_phone", fontSize).apply();
        });

        mSeekBarItems.setReportChanges(true);
        mSeekBarItems.setDelegate(value -> {
            int fontSize = Math.round(startFontSize + ((endFontSize - startFontSize) * value));
            mFontSizeItems.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), fontSize));
            mSettingsPreferences.edit().putInt("font_size_items", fontSize).apply();
        });

        mSeekBarMultiSticker.setReportChanges(true);
        mSeekBarMultiSticker.setDelegate(value -> {
            int fontSize = Math.round(startFontSize + ((endFontSize - startFontSize) * value));
            mFontSizeMultiSticker.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), fontSize));
            mSettingsPreferences.edit().putInt("font_size_multi_sticker", fontSize).apply();
        });

        mSeekBarFreeText.setReportChanges(true);
        mSeekBarFreeText.setDelegate(value -> {
            // Same mapping and saving as the sliders above, stored under "font_size_free_text".
            int fontSize = Math.round(startFontSize + ((endFontSize - startFontSize) * value));
            mFontSizeFreeText.setText(String.format(Locale.getDefault(), "%s (%d)", getContext().getString(R.string.print_sticker_font_size), fontSize));
            mSettingsPreferences.edit().putInt("font_size_free_text", fontSize).apply();
        });
    }

    /**
     * Sets every state before attaching any listener, so restoring the values writes nothing back.
     * The field toggles default to true except multi-sticker and free text, which default to
     * false, as do the alignment, landscape, bold and auto-popup options. Each listener saves
     * under the key its box was read from.
     */
    private void initCheckBoxes() {
        // Both buttons read the same flag, so exactly one of them starts checked.
        mRadioButtonOrderNum.setChecked(mSettingsPreferences.getBoolean("label_print_order_number_only", true));
        mRadioButtonPack.setChecked(!mSettingsPreferences.getBoolean("label_print_order_number_only", true));

        mCheckBoxHeader.setChecked(mSettingsPreferences.getBoolean("checkbox_header", true));
        mCheckBoxCardName.setChecked(mSettingsPreferences.getBoolean("checkbox_card_name", true));
        mCheckBoxOrderNumber.setChecked(mSettingsPreferences.getBoolean("checkbox_order_number", true));
        mCheckBoxCardCode.setChecked(mSettingsPreferences.getBoolean("checkbox_card_code", true));
        mCheckBoxAddress.setChecked(mSettingsPreferences.getBoolean("checkbox_address", true));
        mCheckBoxCity.setChecked(mSettingsPreferences.getBoolean("checkbox_city", true));
        mCheckBoxPhone.setChecked(mSettingsPreferences.getBoolean("checkbox_phone", true));
        mCheckBoxMultiSticker.setChecked(mSettingsPreferences.getBoolean("checkbox_multi_sticker", false));
        mCheckBoxFreeText.setChecked(mSettingsPreferences.getBoolean("checkbox_free_text", false));

        mCheckBoxHeaderAlignment.setChecked(mSettingsPreferences.getBoolean("checkbox_header_alignment", false));
        mCheckBoxCardNameAlignment.setChecked(mSettingsPreferences.getBoolean("checkbox_card_name_alignment", false));
        mCheckBoxOrderNumberAlignment.setChecked(mSettingsPreferences.getBoolean("checkbox_order_number_alignment", false));
        mCheckBoxCardCodeAlignment.setChecked(mSettingsPreferences.getBoolean("checkbox_card_code_alignment", false));
        mCheckBoxAddressAlignment.setChecked(mSettingsPreferences.getBoolean("checkbox_address_alignment", false));
        mCheckBoxCityAlignment.setChecked(mSettingsPreferences.getBoolean("checkbox_city_alignment", false));
        mCheckBoxPhoneAlignment.setChecked(mSettingsPreferences.getBoolean("checkbox_phone_alignment", false));
        mCheckBoxMultiStickerAlignment.setChecked(mSettingsPreferences.getBoolean("checkbox_multi_sticker_alignment", false));
        mCheckBoxFreeTextAlignment.setChecked(mSettingsPreferences.getBoolean("checkbox_free_text_alignment", false));

        mCheckBoxPrintLandscape.setChecked(mSettingsPreferences.getBoolean("print_landscape", false));
        mCheckBoxPrintBold.setChecked(mSettingsPreferences.getBoolean("print_bold", false));
        mCheckBoxAutoPopup.setChecked(mSettingsPreferences.getBoolean("auto_popup", false));

        // Each toggle is saved immediately with apply(), so there is no separate save step and
        // closing the dialog keeps every change.
        mCheckBoxHeader.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_header", isChecked).apply());

        mCheckBoxCardName.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_card_name", isChecked).apply());

        mCheckBoxOrderNumber.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_order_number", isChecked).apply());

        mCheckBoxCardCode.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_card_code", isChecked).apply());

        mCheckBoxAddress.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_address", isChecked).apply());

        mCheckBoxCity.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_city", isChecked).apply());

        mCheckBoxPhone.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_phone", isChecked).apply());

        mCheckBoxMultiSticker.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_multi_sticker", isChecked).apply());

        mCheckBoxFreeText.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_free_text", isChecked).apply());

        mCheckBoxHeaderAlignment.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_header_alignment", isChecked).apply());

        mCheckBoxCardNameAlignment.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_card_name_alignment", isChecked).apply());

        mCheckBoxOrderNumberAlignment.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_order_number_alignment", isChecked).apply());

        mCheckBoxCardCodeAlignment.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_card_code_alignment", isChecked).apply());

        mCheckBoxAddressAlignment.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_address_alignment", isChecked).apply());

        mCheckBoxCityAlignment.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_city_alignment", isChecked).apply());

        mCheckBoxPhoneAlignment.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_phone_alignment", isChecked).apply());

        mCheckBoxMultiStickerAlignment.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_multi_sticker_alignment", isChecked).apply());

        mCheckBoxFreeTextAlignment.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("checkbox_free_text_alignment", isChecked).apply());

        mCheckBoxPrintLandscape.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("print_landscape", isChecked).apply());

        mCheckBoxPrintBold.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("print_bold", isChecked).apply());

        // Only saved here; nothing in this dialog reads "auto_popup" again.
        mCheckBoxAutoPopup.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("auto_popup", isChecked).apply());
    }

    /**
     * Swaps the print page and the settings page and switches the icon. Entering settings calls
     * checkPODUDF(false) to load the UDF spinners; leaving calls checkPODUDF(true), which only
     * cancels a running load. checkMultiStickerOption runs in both directions so the optional rows
     * follow flags changed on the settings page.
     */
    private void toggleSettings() {
        if (printLayout.getVisibility() == View.VISIBLE) {
            printLayout.setVisibility(View.GONE);
            layoutSettings.setVisibility(View.VISIBLE);
            stickerSettingsButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
            checkPODUDF(false);
        } else {
            printLayout.setVisibility(View.VISIBLE);
            layoutSettings.setVisibility(View.GONE);
            stickerSettingsButton.setImageResource(R.drawable.ic_settings_black_24dp);
            checkPODUDF(true);
        }
        checkMultiStickerOption();
    }

    /**
     * Pack mode needs permission "enable_print_sticker" plus either a Sales host with type 2 and a
     * nonzero number, or a StockTransferActivity host with type 67 and a nonzero printing number.
     * The box-type loading below runs for every host, whether or not pack mode applies.
     */
    private void checkPODSupport() {
        if (mPermissionPreferences.getBoolean("enable_print_sticker", false) &&
                ((
                        mContext instanceof Sales &&
                                ((Sales) mContext).getDocumentType() == 2 &&
                                ((Sales) mContext).getDocumentNumber() != 0)
                        || (
                        mContext instanceof StockTransferActivity &&
                                ((StockTransferActivity) mContext).getDocumentType() == 67 &&
                                ((StockTransferActivity) mContext).getDocumentNumberForPrinting() != 0)
                )) {

            // Without this flag checkPODUDF never loads the UDF spinners for the settings page.
            needToShowPodLayout = true;
            ApplicationLoader.runOnUIThread(() -> {
                // Shows the pack content only if the saved mode is not order-number-only.
                if (mSettingsPreferences.getBoolean("label_print_order_number_only", true)) {
                    podLayoutContent.setVisibility(View.GONE);
                } else {
                    podLayoutContent.setVisibility(View.VISIBLE);
                }
            });

            // The adapter is created only here; without it setPODBox and createPODPack skip their
            // work.
            if (mContext instanceof Sales)
                mDataSetItemFromSales = ((Sales) mContext).getSelectedItemList();
            else if (mContext instanceof StockTransferActivity)
                mDataSetItemFromSales = ((StockTransferActivity) mContext).getSelectedItemList();
            mRecyclerView.setAdapter(new PODStickerAdapter(mDataSetItemFromSales));
        }
        //load oBox to local
        mDataSetOboxList = new GeneralRoomHandler((Application) mContext.getApplicationContext()).podGetOboxList();

        if (mDataSetOboxList == null || mDataSetOboxList.isEmpty()) {
            // Cancels an earlier fetch that is still running so only one callback fills the list.
            if (mTaskESDGetOboxList != null && mTaskESDGetOboxList.getStatus() == AsyncTask.Status.RUNNING)
                mTaskESDGetOboxList.cancel(true);
            mTaskESDGetOboxList = new TaskESDGetOboxList(mContext, response -> {
                try {
                    JSONObject mainJsonObject = new JSONObject(response);

                    // A nonzero ErrorCode shows the server's error; otherwise the same response is
                    // parsed again with Gson into ESDObox.
                    if (mainJsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {
                        AppUtils.showJsonAlertDialog(mContext, mainJsonObject, true);
                    } else {
                        ESDObox esdObox = null;
                        try {
                            esdObox = new Gson().fromJson(response, ESDObox.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        // A Gson failure leaves esdObox null and nothing is stored; on success the
                        // list is saved locally so the next opening skips the server, then handed
                        // to the adapter.
                        if (esdObox != null && esdObox.List != null) {
                            mDataSetOboxList = esdObox.List;
                            //insertUpdate oBox to local DB
                            new GeneralRoomHandler((Application) mContext.getApplicationContext()).insertOboxList(mDataSetOboxList);
                            setPODBox();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            mTaskESDGetOboxList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            setPODBox();
    }

    /**
     * Hands the box list to the adapter when one exists; it runs at once on the cached path or
     * later from the fetch callback.
     */
    private void setPODBox() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            ((PODStickerAdapter) mRecyclerView.getAdapter()).setPODBoxList(mDataSetOboxList);
        }
    }

    /**
     * show is true when going back to the print page and false when entering settings; either way
     * a running UDF load is cancelled first.
     */
    private void checkPODUDF(boolean show) {
        if (needToShowPodLayout) {
            if (mTaskGetItemsUDF != null && mTaskGetItemsUDF.getStatus() == AsyncTask.Status.RUNNING)
                mTaskGetItemsUDF.cancel(true);
            // Returning to the print page needs no UDF data, so nothing is loaded.
            if (show) return;
            // Loads only once; later visits to settings reuse the spinner adapters already set.
            if (mDataSetUDF == null) {
                mTaskGetItemsUDF = new Task_Get_Item_UDF(mContext, response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                            List<DocumentUDFLines> mDataSetItemObjects = new ArrayList<>();
                            DocumentUDFLines udf_object;
                            JSONObject jObjectItem;

                            JSONArray jsonArrayUDFList = jsonObject.getJSONArray("udf_list");
                            for (int a = 0; a < jsonArrayUDFList.length(); a++) {
                                jObjectItem = jsonArrayUDFList.getJSONObject(a);
                                udf_object = new DocumentUDFLines();
                                // Only entries that parcelJSONObject accepts are kept.
                                if (udf_object.parcelJSONObject(jObjectItem.toString()))
                                    mDataSetItemObjects.add(udf_object);
                            }
                            mDataSetUDF = mDataSetItemObjects;
                            // Inserting the "none" entry at index 0 after parsing means position 0
                            // always stands for no UDF selected.
                            mDataSetUDF.add(0, new DocumentUDFLines(getString(R.string.common_none)));
                            ArrayAdapter<DocumentUDFLines> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, mDataSetUDF);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            mPODUDFSpinnerWeight.setAdapter(adapter);
                            // Both spinners share one adapter and one list, so they offer the same
                            // choices.
                            mPODUDFSpinnerQuantity.setAdapter(adapter);
                            mPODUDFSpinnerWeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    DocumentUDFLines udfLines = adapter.getItem(position);
                                    if (udfLines != null) {
                                        // Position 0 stores null, which SharedPreferences treats
                                        // as removing the key, so createPODPack sees null and
                                        // keeps its default weight.
                                        mSettingsPreferences.edit().putString("sticker_selected_pod_udf_default_weight", position == 0 ? null : udfLines.getName()).apply();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            mPODUDFSpinnerQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    DocumentUDFLines udfLines = adapter.getItem(position);
                                    if (udfLines != null) {

                                        // Same rule for quantity: position 0 clears the key, and
                                        // createPODPack then uses a BoxQty of 1.
                                        mSettingsPreferences.edit().putString("sticker_selected_pod_udf_default_quantity", position == 0 ? null : udfLines.getName()).apply();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // Restores the choices by name, taking the first match; a saved name
                            // that is no longer in the list does not change the selection.
                            String defValue = mSettingsPreferences.getString("sticker_selected_pod_udf_default_weight", null);
                            if (defValue != null) {
                                for (int a = 0; a < mDataSetUDF.size(); a++) {
                                    if (mDataSetUDF.get(a).getName() != null && mDataSetUDF.get(a).getName().equals(defValue)) {
                                        mPODUDFSpinnerWeight.setSelection(a);
                                        break;
                                    }
                                }
                            }
                            defValue = mSettingsPreferences.getString("sticker_selected_pod_udf_default_quantity", null);
                            if (defValue != null) {
                                for (int a = 0; a < mDataSetUDF.size(); a++) {
                                    if (mDataSetUDF.get(a).getName() != null && mDataSetUDF.get(a).getName().equals(defValue)) {
                                        mPODUDFSpinnerQuantity.setSelection(a);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is only logged; if it happens before mDataSetUDF is
                        // assigned, the list stays null and the next visit to settings tries
                        // again.
                        e.printStackTrace();
                    }
                });
                // Any host that is not Sales is cast to StockTransferActivity, which holds because
                // needToShowPodLayout is set only for these two hosts.
                int documentType = mContext instanceof Sales
                        ? ((Sales) mContext).getDocumentType()
                        : ((StockTransferActivity) mContext).getDocumentType();
                mTaskGetItemsUDF.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(documentType));
            }
        }
    }

    /**
     * Needs a non-empty number, otherwise the field shows an error, shakes and vibrates. Type 2
     * loads document details and type 1250000001 loads stock-transfer details; any other type does
     * nothing. Printing happens only when "enable_support_sewoo_numbers" is true; otherwise the
     * details are fetched but nothing is printed.
     */
    private void print() {
        if (mEditTextOrderNumber.getText().toString().isEmpty()) {
            mTextInputLayout.setError(getContext().getString(R.string.required_field_error_massage));
            AppUtils.shakeView(mTextInputLayout, AppUtils.dp2px(ApplicationLoader.context, 2), 0);
            AppUtils.vibrate(getContext());
        } else {
            if (mCurrentDocumentType == 2) {
                new Task_Get_Document_Details(getContext(), Constants.getActiveSalesMan(getContext()), response -> {
                    // Saves the raw response under "document_copy_to_json" in "Temp_values" before
                    // parsing, whether or not the load below succeeds.
                    getContext().getSharedPreferences("Temp_values", Context.MODE_PRIVATE)
                            .edit()
                            .putString("document_copy_to_json", response)
                            .apply();

                    mDocument = new Document(getContext());
                    // Prints only if the response loads into a Document.
                    if (mDocument.loadDocumentCopyLineStatus(response)) {
                        if (getContext().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getBoolean("enable_support_sewoo_numbers", false))
                            connectToBluetooth(PrintType.DOCUMENT);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, mEditTextOrderNumber.getText().toString(), String.valueOf(2));
            } else if (mCurrentDocumentType == 1250000001) {
                new TaskGetStockTransferDetails(mContext, response -> {
                    // The whole response is parsed into StockTransferDetails with no ErrorCode
                    // check here.
                    mStockTransferDetails = new Gson().fromJson(response, StockTransferDetails.class);
                    if (getContext().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getBoolean("enable_support_sewoo_numbers", false))
                        connectToBluetooth(PrintType.STOCK_TRANSFER);
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mEditTextOrderNumber.getText().toString(), String.valueOf(1250000001), null);
            }
        }
    }

    /**
     * Uses the same printer gate as print(); called from the confirmation dialog after a pack
     * closes.
     */
    private void printPODSticker() {
        if (
                mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getBoolean("enable_support_sewoo_numbers", false)
        )
            connectToBluetooth(PrintType.POD);
    }

    /**
     * Takes the adapter items not yet marked isPODSelected and builds one PackItems entry for
     * each: BoxQty comes from the chosen quantity UDF's default value, otherwise 1, and Weight
     * comes from the item quantity, replaced by the chosen weight UDF's default value when that
     * UDF is present. Totals add up into TtlWgt and TtlBoxQty, OrderEntry comes from the host, and
     * the result is kept in mPODCollectRequest and mItemsToPrint.
     */
    private void createPODPack() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            List<Item> mDataSet = ((PODStickerAdapter) mRecyclerView.getAdapter()).getDataSet();
            Item item;
            List<Item> itemsPrint = new ArrayList<>();
            if (mDataSet != null) {
                for (int a = 0; a < mDataSet.size(); a++) {
                    item = mDataSet.get(a);
                    // Items already packed by an earlier closePack are left out.
                    if (!item.isPODSelected) {
                        itemsPrint.add(mDataSet.get(a));
                    }
                }
            }
            // A new request on each call, so the totals start from zero.
            mPODCollectRequest = new PODCollect.oPackItems();
            mPODCollectRequest.PackItems = new ArrayList<>();

            for (int a = 0; a < itemsPrint.size(); a++) {
                PODCollect.oPackItems.PackItems packItemsRequest = new PODCollect.oPackItems.PackItems();
                packItemsRequest.BoxQty = 1;//default in case selection is none
                // UDF name picked in settings; null means "none" was chosen.
                String selectedQuantityUDF = mSettingsPreferences.getString("sticker_selected_pod_udf_default_quantity", null);
                if (selectedQuantityUDF != null && itemsPrint.get(a).getUdfObjects() != null) {
                    List<DocumentUDFLines> udfList = itemsPrint.get(a).getUdfObjects();
                    for (int b = 0; b < udfList.size(); b++) {
                        // The first UDF whose name matches wins; its value must parse as an int,
                        // so "3" gives 3 boxes while "2.5" fails and leaves 1.
                        if (udfList.get(b).getName().equals(selectedQuantityUDF)) {
                            int boxQty = 1;
                            try {
                                boxQty = Integer.parseInt(udfList.get(b).getDefaultValue());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            packItemsRequest.BoxQty = boxQty;
                            break;
                        }
                    }
                }
                packItemsRequest.BoxTypeID = itemsPrint.get(a).mPODBoxCode;
                packItemsRequest.ItemCode = itemsPrint.get(a).getItemCode();
                try {
                    packItemsRequest.Weight = Double.parseDouble(itemsPrint.get(a).getQuantity());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The quantity-based weight is added first and corrected below if a weight UDF
                // applies.
                mPODCollectRequest.TtlWgt += packItemsRequest.Weight;
                mPODCollectRequest.TtlBoxQty += packItemsRequest.BoxQty;

                String selectedWeightUDF = mSettingsPreferences.getString("sticker_selected_pod_udf_default_weight", null);
                if (selectedWeightUDF != null && itemsPrint.get(a).getUdfObjects() != null) {
                    List<DocumentUDFLines> udfList = itemsPrint.get(a).getUdfObjects();
                    for (int b = 0; b < udfList.size(); b++) {
                        if (udfList.get(b).getName().equals(selectedWeightUDF)) {
                            double weight = 0;
                            try {
                                weight = Double.parseDouble(udfList.get(b).getDefaultValue());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Adjusts the total by the difference so it counts the UDF weight
                            // instead: for quantity "3.5" and UDF value "4" the total gains 3.5
                            // and then 0.5, net 4. An unparseable UDF value gives 0 and takes the
                            // item's weight out of the total.
                            mPODCollectRequest.TtlWgt += weight - packItemsRequest.Weight;
                            packItemsRequest.Weight = weight;
                            break;
                        }
                    }
                }

                mPODCollectRequest.PackItems.add(packItemsRequest);
            }
            // Same host number that checkPODSupport checked; doPrint later prints it on the label.
            if (mContext instanceof Sales) {
                mPODCollectRequest.OrderEntry = ((Sales) mContext).getDocumentNumber();
            } else if (mContext instanceof StockTransferActivity) {
                mPODCollectRequest.OrderEntry = ((StockTransferActivity) mContext).getDocumentNumberForPrinting();
            }
            // Empties the previous list before pointing the field at the new one.
            if (mItemsToPrint != null)
                mItemsToPrint.clear();
            mItemsToPrint = itemsPrint;
        }
    }

    /**
     * Needs a network connection; without one it shows an alert and sends nothing. The request
     * goes on the serial executor, so pack requests run one at a time. On ErrorCode 0 it marks
     * host items as packed, shows a confirmation with a print button and dismisses this fragment;
     * any other code shows the server's error.
     */
    private void closePack(List<Item> itemsPrint) {
        if (AppUtils.isDeviceOnline(mContext)) {
            new TaskESDCollectItemsOnPack(mContext, response -> {
                try {
                    JSONObject mainJsonObject = new JSONObject(response);
                    if (mainJsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {

                        for (int a = 0; a < mDataSetItemFromSales.size(); a++) {
                            for (int b = 0; b < itemsPrint.size(); b++) {
                                // Only items with selected set are marked; a host item matches
                                // through Item.equals, and marked items are skipped by the next
                                // createPODPack.
                                if (itemsPrint.get(b).selected && mDataSetItemFromSales.get(a).equals(itemsPrint.get(b))) {
                                    mDataSetItemFromSales.get(a).isPODSelected = true;
                                }
                            }
                        }

                        // Built on the host context rather than inside this fragment, so it stays
                        // on screen after dismiss() below closes the fragment.
                        Dialog dialog = new Dialog(mContext);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(getLayoutInflater().inflate(R.layout.sales_watch_document_dialog, null));
                        FloatingActionButton buttonWatchDocument = dialog.findViewById(R.id.button_swdd_watch_doc);
                        FloatingActionButton buttonCancel = dialog.findViewById(R.id.button_swdd_cancel);
                        TextView documentMassage = dialog.findViewById(R.id.tv_swdd_massage);
                        // Reuses the watch-document dialog layout with its first button turned
                        // into a print button.
                        buttonWatchDocument.setImageResource(R.drawable.ic_print);

                        documentMassage.setText("המשטח נסגר בהצלחה");
                        // Prints the pack label from the request just sent, then closes the
                        // confirmation.
                        buttonWatchDocument.setOnClickListener(v -> {
                            printPODSticker();
                            dialog.dismiss();
                        });
                        buttonCancel.setOnClickListener(v -> {
                            dialog.dismiss();
                        });

                        dialog.show();
                        // Closing the fragment runs onDismiss, which disconnects Bluetooth; a
                        // later print from the confirmation goes through connectToBluetooth again.
                        dismiss();
                    } else {
                        AppUtils.showJsonAlertDialog(mContext, mainJsonObject, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mPODCollectRequest);
        } else {
            AppUtils.showAlertDialog(mContext, getString(R.string.sales_no_internet_connection_snack_bar), getString(R.string.pod_print_no_internet_connection_message));
        }

    }

    /**
     * Reads the saved flags rather than the check boxes; this works because the check-box
     * listeners save each change at once.
     */
    private void checkMultiStickerOption() {
        if ((mSettingsPreferences.getBoolean("checkbox_multi_sticker", false))) {
            layoutMultiSticker.setVisibility(View.VISIBLE);
        } else {
            layoutMultiSticker.setVisibility(View.GONE);
        }
        if ((mSettingsPreferences.getBoolean("checkbox_free_text", false))) {
            layoutFreeText.setVisibility(View.VISIBLE);
        } else {
            layoutFreeText.setVisibility(View.GONE);
        }
    }

    /**
     * Opening the settings page requires the manager password, while going back to the print page
     * does not. The password field is limited to 8 characters, with a counter shown.
     */
    private void checkStickerSettingsPermission() {
        if (layoutSettings.getVisibility() == View.GONE) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

            TextInputLayout layout = new TextInputLayout(mContext);
            layout.setCounterEnabled(true);
            layout.setErrorEnabled(true);
            layout.setHintEnabled(true);
            layout.setCounterMaxLength(8);

            EditText passwordField = new EditText(mContext);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            passwordField.setBackground(null);
            passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(AppUtils.dp2px(mContext, 16), 0, AppUtils.dp2px(mContext, 16), 0);

            LinearLayout parent = new LinearLayout(mContext);

            layout.setLayoutParams(params);
            parent.setLayoutParams(params);

            layout.addView(passwordField);
            parent.addView(layout);
            dialog.setView(parent);
            dialog.setTitle("הכנס סיסמה");
            dialog.setNegativeButton(android.R.string.cancel, null);
            // A null listener here, replaced after show() below, so a wrong password keeps the
            // dialog open instead of closing it automatically.
            dialog.setPositiveButton(android.R.string.ok, null);

            passwordField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    layout.setError("");
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
            //Override default ok button to intercept click action
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                // Compares the trimmed input with "manager_password" from the permission store,
                // which has a built-in fallback when unset. A mismatch shows an error, shakes and
                // vibrates; a match hides the keyboard, opens settings and closes the prompt.
                if (!passwordField.getText().toString().trim().equals(mPermissionPreferences.getString("manager_password", "955"))) {
                    layout.setError("סיסמה שגויה");
                    AppUtils.shakeView(layout, AppUtils.dp2px(ApplicationLoader.context, 2), 0);
                    AppUtils.vibrate(mContext);
                } else {
                    AppUtils.hideKeyboard(passwordField, true);
                    toggleSettings();
                    alertDialog.dismiss();
                }
            });
        } else {
            toggleSettings();
        }
    }

    /**
     * Reads the type and number from the host and returns the number as text only when it is
     * nonzero and the type is one print() can handle; otherwise it returns null. A stock-transfer
     * host forces type 1250000001 and changes the field hint, and other hosts leave the type at 2
     * and return null.
     */
    private String checkIfDocumentIsOpen() {
        String orderNumber = null;
        if (mContext instanceof Sales) {
            mCurrentDocumentType = ((Sales) mContext).getDocumentType();
            mCurrentDocumentNumber = ((Sales) mContext).getDocumentNumber();
            if (mCurrentDocumentNumber != 0) {
                if (mCurrentDocumentType == 2) {
                    orderNumber = String.valueOf(mCurrentDocumentNumber);
                }
            }
        } else if (mContext instanceof DocumentHTML) {
            mCurrentDocumentType = ((DocumentHTML) mContext).getDocumentType();
            mCurrentDocumentNumber = ((DocumentHTML) mContext).getDocumentNumber();
            if (mCurrentDocumentNumber != 0) {
                if (mCurrentDocumentType == 2) {
                    orderNumber = String.valueOf(mCurrentDocumentNumber);
                }
            }
        } else if (mContext instanceof StockTransferActivity) {
            mTextInputLayout.setHint("הכנס מספר בקשת העברה בין מחסנים");
            mCurrentDocumentType = 1250000001;
            mCurrentDocumentNumber = ((StockTransferActivity) mContext).getDocumentNumberForPrinting();
            if (mCurrentDocumentNumber != 0) {
                if (mCurrentDocumentType == 1250000001) {
                    orderNumber = String.valueOf(mCurrentDocumentNumber);
                }
            }
        }
        return orderNumber;
    }

    /**
     * Returns silently when the device has no adapter or Bluetooth is off, with no prompt. With a
     * saved address it prints at once if SewooConnect reports a connection, otherwise it connects
     * and prints in the callback. Without an address it opens BluetoothConnectMenu and prints
     * nothing, so print has to be pressed again after a printer is picked.
     */
    private void connectToBluetooth(PrintType printType) {

        // Kept in the field so dismissing the dialog can disconnect it.
        bluetoothPort = BluetoothPort.getInstance();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) { //non bluetooth device
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            //Bluetooth is disabled
            return;
        }
        //getting device address
        String btAddress = mSettingsPreferences.getString("sewoo_printer_bt_address", null);
        if (btAddress != null) {
            SewooConnect connect = new SewooConnect(mContext, btAddress);
            if (connect.isConnected()) {
                doPrint(printType);
            } else {
                connect.connect(mBluetoothAdapter, () -> doPrint(printType));
            }
        } else {
            //tell to select bluetooth device
            Intent bluetoothPicker = new Intent(getContext(), BluetoothConnectMenu.class);
            mContext.startActivity(bluetoothPicker);
        }
    }

    /**
     * DOCUMENT and STOCK_TRANSFER print the details loaded by print(), passing 0 and the copy
     * count. POD prints mPODCollectRequest, so createPODPack must have run first; bpCard comes
     * from a Sales or StockTransferActivity host and stays null for any other host.
     */
    void doPrint(PrintType printType) {
        switch (printType) {
            case DOCUMENT:
                new Sewoo_Printer_4_Inch(mContext).printSticker(mDocument, 0, mTotalQuantitySticker);
                break;
            case STOCK_TRANSFER:
                new Sewoo_Printer_4_Inch(mContext).printSticker(mStockTransferDetails, 0, mTotalQuantitySticker);
                break;
            case POD:
                BPCard bpCard = null;
                if (mContext instanceof Sales) {
                    bpCard = ((Sales) mContext).getBPCard();
                }
                if (mContext instanceof StockTransferActivity) {
                    bpCard = ((StockTransferActivity) mContext).getBPCard();
                }
                new Sewoo_Printer_4_Inch(mContext).printPODClosedPacks(mPODCollectRequest, bpCard, mPODCollectRequest.OrderEntry);
                break;
        }
    }


    /**
     * Closes the printer link on every way the dialog can close and hides the keyboard of the
     * focused view in the host.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Constants.disconnectFromBluetooth(bluetoothPort);
        if (getActivity() != null)
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
    }

    /**
     * Tells doPrint which loaded data to send: document details, stock-transfer details or the
     * pack request.
     */
    public enum PrintType {
        DOCUMENT,
        STOCK_TRANSFER,
        POD
    }
}
