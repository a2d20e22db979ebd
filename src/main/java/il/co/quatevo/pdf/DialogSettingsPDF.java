/*
 * Dialog where the user chooses what an item catalog PDF will contain and then starts building it.
 * Each widget writes its value straight into the "settings_preferences" file under the keys
 * declared below. The choices therefore persist, are shown again when the dialog reopens, and are
 * read when the PDF is built. The create button closes the dialog and shows a progress dialog. If
 * UDFs are enabled, it first downloads the UDF list and trims it to the names saved by
 * DialogUDFPDF. requestCreatePDF then builds the PDF in the background through ItemPDF.Builder,
 * using the item list from the arguments, optionally sorted and split by item group.
 */
package il.co.quatevo.pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.udf.ItemUDFList;
import il.co.quatevo.old_lib.tasks.udf.TaskGetItemsUDFList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.ItemsCatalogActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogSettingsPDF extends DialogFragment {

    // KEY_PREFERENCE
    public static final String PDF_VIEW_FIRST_PAGE = "pdf_view_first_page";
    public static final String PDF_HEADER_FIRST_PAGE = "pdf_header_first_page";
    public static final String PDF_FREE_TEXT_FIRST_PAGE = "pdf_free_text_first_page";
    public static final String PDF_IN_HONOR_OF_FIRST_PAGE = "pdf_in_honor_of_first_page";
    public static final String PDF_TEXT_SIZE = "pdf_text_size";
    public static final String PDF_COMPANY_LOGO = "pdf_company_logo";
    public static final String PDF_PRINT_DATE = "pdf_print_date";
    public static final String PDF_GROUP_SECTION = "pdf_group_section";
    public static final String PDF_SHOW_ITEM_PRICE = "pdf_show_item_price";
    public static final String PDF_SHOW_ITEM_BARCODE = "pdf_show_item_barcode";
    /**
     * When true, the create button fetches the UDF list before building. Checking its box also
     * opens the UDF selection dialog.
     */
    public static final String PDF_SHOW_ITEM_UDF = "pdf_show_item_udf";

    /**
     * Host activity, used as the context for preferences, dialogs and the database. The
     * constructor sets it, or onCreate does after the fragment is recreated.
     */
    private Activity mContext;
    private SharedPreferences mSettingsPreferences;

    private Switch mFistPageViewSwitch;

    private CheckBox mCompanyLogoCB;
    private CheckBox mPrintDateCB;
    private CheckBox mGroupSectionCB;
    private CheckBox mShowItemPriceCB;
    private CheckBox mShowItemBarcodeCB;
    private CheckBox mShowItemUDFCB;
    private EditText mHeaderEditText;
    private EditText mFreeTextEditText;
    private EditText mInHonorOfEditText;
    private Spinner textSizeSpinner;

    private ProgressDialog mProgressDialog;

    /**
     * Items passed in the arguments under "mDataSet". When null, requestCreatePDF builds nothing.
     */
    private List<Item> mDataSet;

    /**
     * Item groups keyed by String.valueOf of their group code. getGroupName looks them up by each
     * item's group id in this same string form.
     */
    private Map<String, ItemGroup> mItemGroupMap = new HashMap<>();
    /**
     * Set only from a successful UDF response. It stays null when UDFs are off and is then passed
     * to the builder as it is.
     */
    private List<ItemUDFList.Items> mDataSetUDF;
    /**
     * Names of the UDFs the user selected, reloaded from DialogUDFPDF's saved file before every
     * filtering pass.
     */
    private HashSet<String> mHashSet = new HashSet<>();
    private TaskDownloadFile mTaskDownloadFile;

    /**
     * Public no-arg constructor lets the fragment framework instantiate the class. mContext is
     * then set from the host activity in onCreate.
     */
    public DialogSettingsPDF() {
    }

    public DialogSettingsPDF(final Activity context) {
        this.mContext = context;
    }

    /**
     * Factory that stores the activity. The item list still has to be supplied through the
     * arguments under "mDataSet".
     */
    public static DialogSettingsPDF getInstance(final Activity context) {
        return new DialogSettingsPDF(context);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment recreated by the framework goes through the no-arg constructor, so the
        // context falls back to the attached activity.
        if (mContext == null)
            mContext = getActivity();

        if (getArguments() != null) {
            mDataSet = (List<Item>) getArguments().getSerializable("mDataSet");
        }

        // Loads every item group from the database on the calling thread and indexes it for
        // getGroupName.
        List<ItemGroup> itemGroupList = new GeneralRoomHandler(mContext.getApplication()).selectItemGroupsList();
        for (int i = 0; i < itemGroupList.size(); i++) {
            mItemGroupMap.put(String.valueOf(itemGroupList.get(i).getItmsGrpCod()), itemGroupList.get(i));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_settings_pdf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preferences are opened before initializeViews, because every widget reads its starting
        // value from them and its listener writes back to them.
        mSettingsPreferences = mContext.getSharedPreferences("settings_preferences",
                Context.MODE_PRIVATE);

        initializeViews(view);

        // Keeps the soft keyboard hidden when the dialog first shows, even though the dialog
        // contains text fields.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    private void initializeViews(View view) {
        view.findViewById(R.id.close_dialog).setOnClickListener(v -> dismiss());

        view.findViewById(R.id.create_pdf_button).setOnClickListener(v -> {
            // The settings dialog closes first. The progress dialog is created on the activity, so
            // it stays on screen while the work continues.
            dismiss();
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setTitle("Please wait");
            mProgressDialog.show();

            // UDF path: the UDF list is fetched first. Every outcome of the callback except a
            // nonzero ErrorCode ends in requestCreatePDF. A nonzero ErrorCode closes the progress
            // dialog, shows the returned JSON and builds no PDF.
            if (mSettingsPreferences.getBoolean(PDF_SHOW_ITEM_UDF, false)) {
                mProgressDialog.setMessage("Loading UDF...");

                TaskGetItemsUDFList task = new TaskGetItemsUDFList(mContext, json -> {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {
                            mProgressDialog.dismiss();
                            AppUtils.showJsonAlertDialog(mContext, jsonObject, true);

                        } else {
                            ItemUDFList list = null;

                            try {
                                // A parse failure is only logged. list then stays null and
                                // mDataSetUDF keeps its previous value.
                                list = new Gson().fromJson(json, ItemUDFList.class);

                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                            if (list!= null && list.Items != null) {
                                mDataSetUDF = list.Items;
                            }

                            mHashSet.clear();
                            mHashSet.addAll(DialogUDFPDF.readFromFile(mContext));

                            // Removes from each item's UdfList every entry whose name the user did
                            // not select. j-- revisits the same index after a removal. For names
                            // [X, Y, Z] with only Z selected, X is removed, then Y, and Z stays.
                            for (int i = 0; i < mDataSetUDF.size(); i++) {
                                for (int j = 0; j < mDataSetUDF.get(i).UdfList.size(); j++) {
                                    if (!mHashSet.contains(mDataSetUDF.get(i).UdfList.get(j).Name)) {
                                        mDataSetUDF.get(i).UdfList.remove(j);
                                        j--;
                                    }
                                }
                            }

                            requestCreatePDF();
                        }

                    } catch (JSONException e) {
                        // A response that is not the expected JSON fails before any filtering, so
                        // the PDF is built from the UDF data as it stands.
                        e.printStackTrace();
                        requestCreatePDF();
                    } catch (Exception e) {
                        requestCreatePDF();
                    }
                });

                // The saved selection is also passed to the task as its parameter. The task runs
                // on the shared thread pool rather than AsyncTask's serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DialogUDFPDF.readFromFile(mContext));

            } else {
                requestCreatePDF();
            }
        });

        mFistPageViewSwitch = view.findViewById(R.id.first_page_view_switch);
        mCompanyLogoCB = view.findViewById(R.id.pdf_company_logo);
        mPrintDateCB = view.findViewById(R.id.pdf_print_date);
        mGroupSectionCB = view.findViewById(R.id.pdf_group_section);
        mShowItemPriceCB = view.findViewById(R.id.pdf_show_item_price);
        mShowItemBarcodeCB = view.findViewById(R.id.pdf_show_item_barcode);
        mShowItemUDFCB = view.findViewById(R.id.pdf_show_item_udf);
        mHeaderEditText = view.findViewById(R.id.first_page_view_header_edit_text);
        mFreeTextEditText = view.findViewById(R.id.first_page_view_free_text_edit_text);
        mInHonorOfEditText = view.findViewById(R.id.first_page_in_honor_of_edit_text);
        textSizeSpinner = view.findViewById(R.id.size_for_free_text_spinner);

        // Free-text sizes offered in the spinner. The chosen value, not its position, is stored
        // under PDF_TEXT_SIZE.
        List<Integer> textSizeList = new ArrayList<>();
        textSizeList.add(26);
        textSizeList.add(30);
        textSizeList.add(34);

        ArrayAdapter<Integer> spinnerRest = new ArrayAdapter<Integer>(getContext(), android.R.layout.simple_spinner_item, textSizeList);
        spinnerRest.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        textSizeSpinner.setAdapter(spinnerRest);
        textSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSettingsPreferences.edit().putInt(PDF_TEXT_SIZE, textSizeList.get(position)).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mInHonorOfEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSettingsPreferences.edit().putString(PDF_IN_HONOR_OF_FIRST_PAGE, s.toString()).apply();
            }
        });
        // The listener is attached before setText, so restoring the stored text saves that same
        // text again.
        mInHonorOfEditText.setText(mSettingsPreferences.getString(PDF_IN_HONOR_OF_FIRST_PAGE, ""));

        mHeaderEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSettingsPreferences.edit().putString(PDF_HEADER_FIRST_PAGE, s.toString()).apply();
            }
        });
        mHeaderEditText.setText(mSettingsPreferences.getString(PDF_HEADER_FIRST_PAGE, ""));

        mFreeTextEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the other two fields, the free text is saved in onTextChanged. The stored
                // value is still the full current text.
                mSettingsPreferences.edit().putString(PDF_FREE_TEXT_FIRST_PAGE, s.toString()).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mFreeTextEditText.setText(mSettingsPreferences.getString(PDF_FREE_TEXT_FIRST_PAGE, ""));

        initializeCompoundButtons();
    }

    private void initializeCompoundButtons() {
        // States are restored before any listener below is attached. Restoring a checked logo or
        // UDF box therefore neither opens their dialogs nor rewrites the logo status.
        mFistPageViewSwitch.setChecked(mSettingsPreferences.getBoolean(PDF_VIEW_FIRST_PAGE, true));
        mCompanyLogoCB.setChecked(mSettingsPreferences.getBoolean(PDF_COMPANY_LOGO, false));
        mPrintDateCB.setChecked(mSettingsPreferences.getBoolean(PDF_PRINT_DATE, true));
        mGroupSectionCB.setChecked(mSettingsPreferences.getBoolean(PDF_GROUP_SECTION, false));
        mShowItemPriceCB.setChecked(mSettingsPreferences.getBoolean(PDF_SHOW_ITEM_PRICE, true));
        mShowItemBarcodeCB.setChecked(mSettingsPreferences.getBoolean(PDF_SHOW_ITEM_BARCODE, true));
        mShowItemUDFCB.setChecked(mSettingsPreferences.getBoolean(PDF_SHOW_ITEM_UDF, false));

        // Enable/disable first page preference widgets
        mHeaderEditText.setEnabled(mFistPageViewSwitch.isChecked());
        mFreeTextEditText.setEnabled(mFistPageViewSwitch.isChecked());
        mInHonorOfEditText.setEnabled(mFistPageViewSwitch.isChecked());
        mCompanyLogoCB.setEnabled(mFistPageViewSwitch.isChecked());
        mPrintDateCB.setEnabled(mFistPageViewSwitch.isChecked());

        // Perform action for switches
        mFistPageViewSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mHeaderEditText.setEnabled(isChecked);
            mFreeTextEditText.setEnabled(isChecked);
            mInHonorOfEditText.setEnabled(isChecked);
            mCompanyLogoCB.setEnabled(isChecked);
            mPrintDateCB.setEnabled(isChecked);
            // Only the switch state is stored. The text fields and first-page boxes keep their own
            // saved values while disabled.
            mSettingsPreferences.edit().putBoolean(PDF_VIEW_FIRST_PAGE, isChecked).apply();
        });

        // Perform action for compound buttons
        mCompanyLogoCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSettingsPreferences.edit().putBoolean(PDF_COMPANY_LOGO, isChecked).apply();
            if (isChecked) {
                // Marks the logo as needing download and tells the user to open the catalog again.
                // Unchecking marks it as without image. This status key is kept in the same
                // preference file as the PDF settings.
                mSettingsPreferences.edit().putInt("logo_image_status", ItemsCatalogActivity.LogoImageStatus.NEED_TO_DOWNLOAD.mValue).apply();
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setMessage(getString(R.string.items_catalog_activity_open_items_catalog_again));
                dialog.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                });
                dialog.show();
            } else {
                mSettingsPreferences.edit().putInt("logo_image_status", ItemsCatalogActivity.LogoImageStatus.WITHOUT_IMAGE.mValue).apply();
            }
        });

        mPrintDateCB.setOnCheckedChangeListener((buttonView, isChecked) ->
                mSettingsPreferences.edit().putBoolean(PDF_PRINT_DATE, isChecked).apply());

        mGroupSectionCB.setOnCheckedChangeListener((buttonView, isChecked) ->
                mSettingsPreferences.edit().putBoolean(PDF_GROUP_SECTION, isChecked).apply());

        mShowItemPriceCB.setOnCheckedChangeListener((buttonView, isChecked) ->
                mSettingsPreferences.edit().putBoolean(PDF_SHOW_ITEM_PRICE, isChecked).apply());

        mShowItemBarcodeCB.setOnCheckedChangeListener((buttonView, isChecked) ->
                mSettingsPreferences.edit().putBoolean(PDF_SHOW_ITEM_BARCODE, isChecked).apply());

        mShowItemUDFCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSettingsPreferences.edit().putBoolean(PDF_SHOW_ITEM_UDF, isChecked).apply();
            if (isChecked) {
                // Opened as a child of this dialog so the user can choose which UDF names to
                // print. The create button reads that choice back from DialogUDFPDF's file.
                openDialogUDF();
            }
        });
    }

    void requestCreatePDF() {
        // Builds only when an item list was passed in through the arguments.
        if (mDataSet != null) {
            if (mSettingsPreferences.getBoolean(PDF_COMPANY_LOGO, false)) {
                createPDF();
            } else {
                createPDF();
            }
        }
    }

    void createPDF() {
        mProgressDialog.setMessage("Exporting file...");
        // The PDF is built and saved on AsyncTask's background executor. The progress dialog is
        // closed from there once createPDF returns.
        AsyncTask.execute(() -> {
            new ItemPDF.Builder(mContext)
                    .setData(getItemList())
                    .setUDFList(mDataSetUDF)
                    .build()
                    .createPDF();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        });

        // The settings dialog is dismissed without waiting for the background work.
        dismiss();
    }

    void openDialogUDF() {
        DialogUDFPDF dialog = DialogUDFPDF.getInstance();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
        dialog.show(getChildFragmentManager(), DialogUDFPDF.class.getSimpleName());
    }

    private List<Item> getItemList() {
        if (mSettingsPreferences.getBoolean(PDF_GROUP_SECTION, false)) {
            // Sorts mDataSet in place by group id. It then inserts a header Item carrying the
            // group's name before each run of equal ids. Ids A, A, B give [header A, a1, a2,
            // header B, b1].
            Collections.sort(mDataSet, (o1, o2) -> o1.getItemGroupId().compareTo(o2.getItemGroupId()));

            List<Item> itemsList = new ArrayList<>();
            // Starts empty, so an item whose group id is also empty gets no header of its own.
            String groupName = "";

            for (int i = 0; i < mDataSet.size(); i++) {
                String currentGroupName = mDataSet.get(i).getItemGroupId();
                if (!TextUtils.equals(groupName, currentGroupName)) {
                    groupName = currentGroupName;
                    Item item = new Item(getGroupName(groupName), true);
                    itemsList.add(item);
                }

                itemsList.add(mDataSet.get(i));
            }

            return itemsList;
        }

        // Without grouping, the list is returned unsorted and without headers.
        return mDataSet;
    }

    String getGroupName(String groupId) {
        try {
            // For an unknown group id, get returns null. The resulting exception is logged and the
            // header text becomes empty.
            return mItemGroupMap.get(groupId).getItmsGrpNam();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);

        // Hides any keyboard left open by the text fields. This is skipped once the fragment is
        // detached.
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
        }

        // Cancels the download task only while it is still running.
        if (mTaskDownloadFile != null && mTaskDownloadFile.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskDownloadFile.cancel(true);
        }
    }

    String createPathToDownload() {
        // Builds the absolute path for the downloaded logo in the same folder CreatePDF saves
        // into, creating the folder if needed. The file itself is not created here.
        String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/il.co.quatevo/files/pdf/";
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        return new File(directoryPath + "ESC_logo.jpg").getAbsolutePath();
    }
}
