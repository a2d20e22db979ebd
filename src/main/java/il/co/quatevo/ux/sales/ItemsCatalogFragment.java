/*
 * Shows a catalog of items in a RecyclerView backed by a MasterItemAdapter. Rows are loaded from a
 * GeneralRoomHandler for the current business-partner card and price list number, and the user can
 * narrow them by item group, property, filter query, special price, purchase history, barcode scan
 * or typed search. mDataSet holds the loaded list, mShowList a group subset, mTempHistoryList a
 * history subset and temp_search the last search result; getShowList picks mShowList when it is
 * non-empty and mDataSet otherwise. setItemsRecyclerAdapter hands whichever list is chosen to the
 * adapter and rewrites the total-items text, with priceListName appended as a caption.
 * initializeViews must run before initializeFragment, which installs the recycler's touch
 * listener, and typed search keeps a stack of earlier results in searchArrayMatrix so each longer
 * query only filters the previous result.
 */
package il.co.quatevo.ux.sales;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.zxing.Result;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseFragment;
import il.co.quatevo.EmptyView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.MasterItemAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPHistoryItemsList;
import il.co.quatevo.old_lib.objects.FilterQuery;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.ItemGroupList;
import il.co.quatevo.old_lib.objects.ItemList;
import il.co.quatevo.old_lib.objects.PriceListListObject;
import il.co.quatevo.old_lib.objects.Property;
import il.co.quatevo.old_lib.tasks.TaskGetBPItemHistory;
import il.co.quatevo.old_lib.tasks.TaskGetSpecialPriceForBP;
import il.co.quatevo.old_lib.tasks.Task_Get_FilterQueryResult;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.pdf.DialogSettingsPDF;
import il.co.quatevo.retrofit.methods.doc.RetrofitFilterQueryController;
import il.co.quatevo.ux.DialogItemHistory;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.DialogViewMode;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scanner's ResultHandler so the ZXingScannerView created by the scan button calls
 * handleResult with each decoded barcode.
 */
public class ItemsCatalogFragment extends BaseFragment implements ZXingScannerView.ResultHandler {
    /**
     * Set by casting the host in onCreate, so the host must be an AppCompatActivity or that cast
     * throws ClassCastException.
     */
    private AppCompatActivity mActivity;
    Context mContext;

    private RecyclerView mRecyclerView;
    /**
     * The loaded item list. Several paths replace it with a new list rather than mutating it:
     * getItemList, the -1 and -3 group branches, onGetItemCodes and setViewToSpecialPrice. After
     * the property, query or special price paths it holds only a subset, so code that needs every
     * item reloads it from the database.
     */
    public ArrayList<Item> mDataSet;
    /**
     * Non-null only while the history view is showing. doSearch checks this to search inside the
     * history list instead of using the search stack, and leaving history mode sets it back to
     * null.
     */
    public ArrayList<Item> mTempHistoryList;
    /**
     * Items of the chosen group. The -1 group branch clears it, and getShowList then falls back to
     * mDataSet, so an empty list here means no group filter.
     */
    public ArrayList<Item> mShowList;
    private RelativeLayout barcode_layout;
    private ImageButton btn_show_bp_history, btn_show_price_list_dialog;
    /**
     * Result of the last search. The refresh methods update matching items in this list as well as
     * in mDataSet.
     */
    public ArrayList<Item> temp_search;
    private ZXingScannerView mScannerView;
    private EmptyView emptyView;
    private SearchView mSearchView;
    private ScaleGestureDetector mScaleDetector;
    private SharedPreferences.Editor mEditLayoutPreferences;
    ViewGroup contentFrame;
    /**
     * Lets one pinch gesture change the column count only once. onScale sets it false after a
     * change, and the recycler's touch listener sets it back to true on up, cancel or pointer-up.
     */
    boolean mActionUp = true;
    /**
     * True while a scanner view is added to contentFrame with its camera started. The scan button
     * toggles it, the close button and closeSearchAndBarcode clear it, and onResume restarts the
     * camera only when it is true.
     */
    private boolean isAttachedToWindow = false;
    /**
     * Caption text appended after the item count in text_total_items. Each filter, sort, search or
     * scan path sets it before calling setItemsRecyclerAdapter; when it is null only the count is
     * shown.
     */
    private String priceListName, mPriceListNum;
    /**
     * Matches for the latest scanned barcode. handleResult clears it on every scan, so it never
     * carries items over from an earlier code.
     */
    private ArrayList<Item> barcode_temp_list;
    private SyncBPItemDialog syncBPItemDialog;
    MediaPlayer mediaPlayer;
    private BPCard bpCard;
    private Button button_close_barcode;
    private TextView text_total_items;
    // flash state
    private boolean mFlash;
    /**
     * Request code passed to requestPermissions by the scan button and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_ACCESS_CAMERA = 60;
    /**
     * Key under which mFlash is written into the saved instance state.
     */
    private static final String FLASH_STATE = "FLASH_STATE";
    private ItemGroupList itemGroupList;
    private GeneralRoomHandler generalRoomHandler;
    /**
     * Integer sort mode read by sortItemList. It is loaded from "sort_preferences" in
     * initializeFragment and replaced by sortItemsList.
     */
    private int user_preference_Sort_type;
    /**
     * Price list names, filled once from the price list table when the host is
     * ItemsCatalogActivity.
     */
    private String[] p_list_names;
    /**
     * Selected property id, or -1 for no property filter. Once set by the -3 group branch it stays
     * set, so later group selections also filter by it until the -1 branch resets it.
     */
    private int mItemPropertyCode = -1;
    private int mItemQueryId = -1;
    ArrayList<Item> itemQueriesResultsList;
    private ImageButton searchIcon;
    /**
     * Length of the previous query. doSearch compares it with the new length to tell typing
     * (filter further) from deleting (pop the stack).
     */
    private int SEARCH_LENGTH = 0;
    /**
     * Stack of search results in which index n-1 holds the result for a query of length n. The
     * base entry is the unfiltered show list, and empty lists pad any skipped lengths so the
     * indexes stay aligned.
     */
    private ArrayList<ArrayList<Item>> searchArrayMatrix = new ArrayList<ArrayList<Item>>();
    /**
     * Index into itemGroupList used to rebuild the group caption when a search, history view or
     * failed scan returns to the group list. It starts at 0, so group 0's name is used before any
     * group is chosen.
     */
    private int groupIdForTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and activity are cached here, before onCreateView, because initializeViews and
        // initializeFragment use both.
        mContext = getContext();
        mActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setHasOptionsMenu lets the fragment take part in the host's options menu.
        View rootView = inflater.inflate(R.layout.cataloge_recycler_layout, container, false);
        setHasOptionsMenu(true);
        // Only Sales and StockTransferActivity supply a card; any other host leaves bpCard null
        // until the special price branch sets it from DialogSelectBPCard.
        if (getActivity() instanceof Sales)
            bpCard = ((Sales) getActivity()).getBPCard();
        else if (getActivity() instanceof StockTransferActivity)
            bpCard = ((StockTransferActivity) getActivity()).getBPCard();

        // Order matters: initializeFragment shows btn_show_bp_history and
        // btn_show_price_list_dialog and attaches a listener to mRecyclerView, all of which
        // initializeViews finds first.
        initializeViews(rootView);
        initializeFragment();
        generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
        // When the host has just selected a card, a sync dialog is shown instead of loading from
        // the database; otherwise the list is loaded directly with the price list number read in
        // initializeFragment.
        if (getActivity() instanceof Sales) {
            if (bpCard != null && Sales.isCardSelected) {
                try {
                    // A failure while opening the sync dialog is only printed, and the static flag
                    // below is still cleared.
                    startSync(getActivity(),bpCard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the host's static flag makes the next creation of this fragment load
                // from the database instead of syncing again.
                Sales.isCardSelected = false;
            } else {
                getItemList(mPriceListNum,bpCard);
            }
        } else if (getActivity() instanceof StockTransferActivity) {
            if (bpCard != null && StockTransferActivity.isCardSelected) {
                try {
                    startSync(getActivity(),bpCard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StockTransferActivity.isCardSelected = false;
            } else {
                getItemList(mPriceListNum,bpCard);
            }
        } else {
            getItemList(mPriceListNum,bpCard);
        }
        return rootView;
    }

    public void postAfterTaskGetAllItems() {
        // If the joined price query returned nothing, the plain item table is used instead and
        // sorted by name (mode 0), ignoring the saved sort mode; otherwise the saved mode is
        // applied.
        if (mDataSet.isEmpty()) {
            mDataSet = (ArrayList<Item>) generalRoomHandler.getAllItems();
            sortItemList(mDataSet, 0);
            setItemsRecyclerAdapter(mDataSet);
        } else {
            sortItemList(mDataSet, user_preference_Sort_type);
            setItemsRecyclerAdapter(mDataSet);
        }
    }

    /**
     * The dialog reports a sort choice whose id is used as an index into DialogSortItems.Sort.Type
     * by sortItemsList.
     */
    private void openSortTypeListDialog() {
        DialogSortItems dialogSortItems = new DialogSortItems(mContext, t -> {
            // The sort is applied only for these three host types.
            if (mActivity instanceof Sales || mActivity instanceof StockTransferActivity || mActivity instanceof ItemsCatalogActivity)
                sortItemsList(t.id);

        });
        dialogSortItems.show();
    }

    private void getItemList(String priceListNum,BPCard bpCard) {
        // Empties the current list and installs a fresh adapter over it, so rows from the previous
        // price list or card are not shown while the new list loads.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null && mDataSet != null) {
            mDataSet.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
        }
        // The empty view stays visible until setItemsRecyclerAdapter hides it at the end of
        // postAfterTaskGetAllItems.
        emptyView.startAnimation();
        emptyView.setVisibility(View.VISIBLE);
        // The query runs directly on the calling thread and its result replaces mDataSet, cast to
        // ArrayList.
        mDataSet = (ArrayList<Item>) generalRoomHandler.getAllItemsInnerJoinPrices_ISPL_MU_History(bpCard,priceListNum);
        postAfterTaskGetAllItems();
    }

    private void initializeViews(View view) {
        // Placeholder shown by getItemList before a load; setItemsRecyclerAdapter hides it once a
        // list is handed to the adapter.
        emptyView = new EmptyView(mContext, R.drawable.ic_shopping_cart_black_24dp, "טוען פריטים, אנא המתן...");
        ConstraintLayout empty_view_layout = view.findViewById(R.id.empty_view);
        empty_view_layout.addView(emptyView);

        // Bp history button
        btn_show_bp_history = view.findViewById(R.id.imageButton_show_bp_history);
        // Price list dialog button
        btn_show_price_list_dialog = view.findViewById(R.id.imageButton_price_list);
        // Text after items sorted
        text_total_items = view.findViewById(R.id.text_total_items);
        // close barcode
        button_close_barcode = view.findViewById(R.id.button_close_barcode);
        // Get screen width
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size in pixels, used only to size the barcode panel below.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width_screen = metrics.widthPixels;
        int height_screen = metrics.heightPixels;

        // Beep after barcode is scanned
        mediaPlayer = new MediaPlayer();

        contentFrame = view.findViewById(R.id.content_frame);

        barcode_layout = view.findViewById(R.id.barcode_layout);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barcode_layout.getLayoutParams();
        // Width is full on devices that are neither tablet nor landscape, and half the screen
        // otherwise. Height is a third on tablets in both orientations and half otherwise. For
        // example, on a 1080x2340 phone in portrait the panel is full width and 1170 pixels high;
        // on a 2560x1600 tablet in landscape it is 1280 wide and 533 high.
        params.width = (!isTablet && !isLandscape) ? RelativeLayout.LayoutParams.MATCH_PARENT : width_screen / 2;
        params.height = (isTablet && isLandscape) ? height_screen / 3 : ((isTablet) ? height_screen / 3 : height_screen / 2);
        barcode_layout.setLayoutParams(params);

        mRecyclerView = view.findViewById(R.id.recycler_view_item_catalog);
        mRecyclerView.setHasFixedSize(true);

        // The stored view_type picks the layout: 0 and unknown values use a grid with the
        // "horizontal" column count, 1 uses "num_of_grid", and a plain vertical list is used only
        // when the context is a Sales host. Both counts default to 1.
        switch (mLayoutPreferences.getInt("view_type", 0)) {
            case 0:// Build horizontal (same as vertical futurer)
                mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mLayoutPreferences.getInt("horizontal", 1)));
                break;
            case 1:// Grid view
                mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mLayoutPreferences.getInt("num_of_grid", 1)));
                break;
            default:// list view
                if (mContext instanceof Sales)
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                else
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mLayoutPreferences.getInt("horizontal", 1)));
                break;
        }

        // The adapter is created over an empty list so that later code which finds the adapter
        // through getAdapter always gets one; setItemsRecyclerAdapter only swaps its data.
        mDataSet = new ArrayList<>();
        mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));

        // Reused by every scan; handleResult clears it before collecting matches.
        barcode_temp_list = new ArrayList<>();

        // Shared editor used by ScaleListener to store new column counts.
        mEditLayoutPreferences = mLayoutPreferences.edit();

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView = view.findViewById(R.id.searchbox);

        searchIcon = view.findViewById(R.id.search_icon_item_catalog_fragment);
        // Long press opens the expanded search over mDataSet, the whole loaded list, not the
        // current group subset.
        searchIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new Dialog_ExpandedSearch(getActivity(), null, mDataSet).show();
                return true;
            }
        });

        // The search box does not take focus on its own, so opening the screen does not start a
        // search.
        mSearchView.setFocusable(false);

        // Connects the search view to the searchable configuration of the host activity.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // Every text change runs doSearch, so results update as the user types. Submit returns
        // false, leaving it to the default handling.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // false because the text is already in the search view and need not be written
                // back.
                doSearch(newText, false);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        // Sort choices flow from the dialog through openSortTypeListDialog into sortItemsList.
        view.findViewById(R.id.imageButton_sort_by).setOnClickListener(view1 -> openSortTypeListDialog());

        // Group selection is handled by DialogItemGroup, shown through the support fragment
        // manager.
        view.findViewById(R.id.imageButton_groups).setOnClickListener(view13 -> {
            DialogItemGroup dialogItemGroup = new DialogItemGroup();
            dialogItemGroup.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
            dialogItemGroup.show(mActivity.getSupportFragmentManager(), "groups_dialog");
        });


        // A chosen price list number, and whether to sync its changes first, go to
        // refreshItemsListWithPriceList.
        btn_show_price_list_dialog.setOnClickListener(view12 -> new DialogSelectPriceList(mContext, (priceListNum, updateDelta) -> refreshItemsListWithPriceList(priceListNum, updateDelta)).show());

        // Toggles between the purchase history of the current card and the normal list. The two
        // fields below live in this listener, so they persist across clicks but are lost when the
        // views are created again.
        btn_show_bp_history.setOnClickListener(new View.OnClickListener() {
            // firstTime stays true until a history request succeeds, so a failed request is tried
            // again on the next click.
            boolean showHistory;
            boolean firstTime = true;

            @Override
            public void onClick(View v) {
                if (!showHistory) {
                    // Sets the caption shown in history mode.
                    priceListName = "\u05de\u05e6\u05d9\u05d2 \u05d4\u05e1\u05d8\u05d5\u05e8\u05d9\u05d9\u05ea \u05e4\u05e8\u05d9\u05d8\u05d9\u05dd";

                    // With service sync enabled, no request is made and only items already flagged
                    // as history are shown.
                    if (mSettingsPreferences.getBoolean("enable_service_sync", false)) {
                        showHistoryItems();
                    } else {
                        // The history request runs once per listener; later clicks reuse the flags
                        // already set on the items. It reads the card code from bpCard, so a card
                        // must be selected.
                        if (firstTime) {
                            new TaskGetBPItemHistory(mContext, json -> {
                                BPHistoryItemsList backHistoryItemsList;

                                backHistoryItemsList = new Gson().fromJson(json, BPHistoryItemsList.class);
                                // An ErrorCode of 0 counts as success; any other code leaves the
                                // list and flags unchanged.
                                if (backHistoryItemsList.Error.ErrorCode == 0) {

                                    // Flags each item in mDataSet whose code appears in the
                                    // history. The inner break stops at the first matching item,
                                    // so when one code occurs twice in mDataSet only its first
                                    // copy is flagged.
                                    for (int j = 0; j < backHistoryItemsList.BPHistoryItems_List.size(); j++) {
                                        for (int i = 0; i < mDataSet.size(); i++) {
                                            if (backHistoryItemsList.BPHistoryItems_List.get(j).ItemCode.equals(mDataSet.get(i).getItemCode())) {
                                                mDataSet.get(i).setHistory(true);
                                                break;
                                            }
                                        }
                                    }

                                    // History is shown from getShowList, so it is limited to the
                                    // current group when one is selected.
                                    showHistoryItems();
                                    firstTime = false;
                                }
                            }).execute(bpCard.getCardCode());
                        } else {
                            showHistoryItems();
                        }
                    }
                } else {
                    // Leaving history mode restores the group caption and the show list, and nulls
                    // mTempHistoryList so doSearch stops searching inside the history list.
                    priceListName = "\u05de\u05e6\u05d9\u05d2 \u05e7\u05d1\u05d5\u05e6\u05d4: " + itemGroupList.getItemGroupsList().get(groupIdForTextView).getItmsGrpNam();
                    setItemsRecyclerAdapter(getShowList());
                    if (mTempHistoryList != null) {
                        mTempHistoryList.clear();
                        mTempHistoryList = null;
                    }
                }

                // The mode flips at the end of every click, before an asynchronous history request
                // has finished.
                showHistory = !showHistory;
            }
        });

        // Long press opens the item history dialog with no item or card preselected; its callback
        // does nothing.
        btn_show_bp_history.setOnLongClickListener(view15 -> {
            DialogItemHistory dialogItemHistory = new DialogItemHistory(mActivity, null, null, null, null, null, currentItem -> {
                // do nothing
            });
            dialogItemHistory.show();
            // Returning false leaves the long press unconsumed.
            return false;
        });

        // Load barcode scanner
        view.findViewById(R.id.imageButton_scan_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission it only asks; the scanner is then opened from
                // onRequestPermissionsResult once permission is granted.
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_ACCESS_CAMERA);
                else {
                    // Each open creates a new scanner view, adds it to contentFrame and starts the
                    // camera; the next click removes it and stops the camera.
                    if (!isAttachedToWindow) {
                        mScannerView = new ZXingScannerView(getContext());
                        mScannerView.setResultHandler(ItemsCatalogFragment.this);
                        contentFrame.addView(mScannerView);
                        barcode_layout.setVisibility(View.VISIBLE);
                        mScannerView.startCamera();
                    } else {
                        barcode_layout.setVisibility(View.GONE);
                        contentFrame.removeView(mScannerView);
                        mScannerView.stopCamera();
                    }
                    // The flag flips only when the scanner was actually opened or closed, not
                    // while permission is being requested.
                    isAttachedToWindow = !isAttachedToWindow;
                }
            }
        });

        // close barcode
        button_close_barcode.setOnClickListener(view14 -> {
            // The catch covers a close tap before any scanner view was created, when mScannerView
            // is still null.
            try {
                barcode_layout.setVisibility(View.GONE);
                contentFrame.removeView(mScannerView);
                mScannerView.stopCamera();
                isAttachedToWindow = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        // flash button
        view.findViewById(R.id.button_flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the torch on the open scanner and swaps the button icon to match the new
                // state.
                mFlash = !mFlash;
                mScannerView.setFlash(mFlash);
                view.setBackgroundResource(mFlash ? R.drawable.ic_flash_on_yellow_24dp : R.drawable.ic_flash_off_white_24dp);
            }
        });

        // change display view mode (vertical/horizontal/grid)
        view.findViewById(R.id.imageButton_view_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With "disable_sales_change_items_display" set, a password dialog guards the view
                // mode dialog; otherwise it opens at once.
                if (mPermissionsPreferences.getBoolean("disable_sales_change_items_display", false)) {
                    Dialog dialog = new Dialog(mActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(mActivity.getLayoutInflater().inflate(R.layout.permissions_pasword_dialog, null));
                    FloatingActionButton mConfirmPassword = dialog.findViewById(R.id.permission_password_dialog_ok);
                    FloatingActionButton mCancelPassword = dialog.findViewById(R.id.permission_password_dialog_cancle);
                    EditText mPasswordText = dialog.findViewById(R.id.permission_password_dialog_password_et);
                    mPasswordText.setTransformationMethod(new PasswordTransformationMethod());

                    mConfirmPassword.setOnClickListener(view -> {
                        SharedPreferences preferencesPermissions = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
                        // The typed text is compared with the stored manager password, which falls
                        // back to a built-in default when none is stored.
                        String managerPassword = preferencesPermissions.getString("manager_password", "955");
                        if (mPasswordText.getText().toString().equals(managerPassword)) {
                            openViewModeDialog();
                        }
                        // The dialog closes on every confirm, so a wrong password just closes it
                        // without a message.
                        dialog.dismiss();
                    });

                    mCancelPassword.setOnClickListener(view -> dialog.dismiss());
                    dialog.show();
                } else {
                    openViewModeDialog();
                }
            }
        });
    }

    private void initializeFragment() {
        generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
        itemGroupList = new ItemGroupList();
        // Group positions in this list are the ids that getGroupItemsList receives, and the group
        // captions read it by index.
        itemGroupList.setItemGroupsList((ArrayList<ItemGroup>) generalRoomHandler.selectItemGroupsList());

        LastDocument lastDocument = new LastDocument(mActivity);
        // The history button is shown only for a Sales host with a saved card code and one of the
        // listed globalDocumentType values.
        if (lastDocument.getCardCode_FromPrefrences() != null) {
            if (!lastDocument.getCardCode_FromPrefrences().isEmpty() && getActivity() instanceof Sales) {
                if (((Sales) mActivity).globalDocumentType == 1 ||
                        ((Sales) mActivity).globalDocumentType == 2 ||
                        ((Sales) mActivity).globalDocumentType == 3 ||
                        ((Sales) mActivity).globalDocumentType == 4 ||
                        ((Sales) mActivity).globalDocumentType == 5 ||
                        ((Sales) mActivity).globalDocumentType == 6 ||
                        ((Sales) mActivity).globalDocumentType == 234000031 ||
                        ((Sales) mActivity).globalDocumentType == 41) {

                    btn_show_bp_history.setVisibility(View.VISIBLE);
                }
            }
        }

        // The price list number is read from the key "1" with a default of "1";
        // refreshItemsListWithPriceList writes to the same key.
        mPriceListNum = mCurrentDocumentPreferences.getString("1", "1");
        user_preference_Sort_type = mCurrentDocumentPreferences.getInt("sort_preferences", 0);

        // Only the catalog host shows the price list button and may switch to a price list allowed
        // for the agent.
        if (getActivity() instanceof ItemsCatalogActivity) {
            if (p_list_names == null) {
                ArrayList<PriceListListObject> priceList = (ArrayList<PriceListListObject>) generalRoomHandler.getPriceListListTable();
                p_list_names = new String[priceList.size()];
                for (int i = 0; i < priceList.size(); i++)
                    p_list_names[i] = priceList.get(i).getPriceListName();
            }
            SharedPreferences preferencesPermissions = getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

            btn_show_price_list_dialog.setVisibility(View.VISIBLE);

            // if enable specific price list/s to display
            if (!preferencesPermissions.getBoolean("enable_watching_price_lists", true)) {
                // When watching all price lists is not allowed, the first price list number
                // returned for the agent's local cards replaces the saved one; an empty or null
                // result keeps the saved number.
                ArrayList<Integer> myPriceListsListsForLocalCards = (ArrayList<Integer>) generalRoomHandler.getPriceListListTableForAgentLocalCards();
                if (myPriceListsListsForLocalCards != null && myPriceListsListsForLocalCards.size() > 0) {
                    mPriceListNum = String.valueOf(myPriceListsListsForLocalCards.get(0));
                }
            }
        }

        // Scale detector for recycler view
        mScaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());
        // Every touch is fed to the pinch detector, and lifting or cancelling a pointer unlocks
        // the next scale step.
        mRecyclerView.setOnTouchListener((v, event) -> {
            mScaleDetector.onTouchEvent(event);
            switch (event.getAction()) {
                // Actions to unlock scaling
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    mActionUp = true;
                    break;
            }
            // Returning false lets the recycler go on handling the touch for scrolling.
            return false;
        });
    }

    /**
     * Sorts in place by an integer mode: 0 name, 1 code and 2 barcode ascending; 3 on-hand
     * quantity descending; 4 price descending and 5 ascending; 6 group id descending; 7 sale
     * quantity descending; anything else by name.
     */
    private void sortItemList(ArrayList<Item> item_list, int user_preference_sort_type) {
        Collections.sort(item_list, (o1, o2) -> {
            switch (user_preference_sort_type) {
                case 0:
                    return o1.getItemName().compareTo(o2.getItemName());
                case 1:
                    return o1.getItemCode().compareTo(o2.getItemCode());
                case 2:
                    return o1.getItemBarCode().compareTo(o2.getItemBarCode());
                case 3:
                    // Stock is compared with the arguments swapped, which puts the largest on-hand
                    // quantity first.
                    return Double.compare(o2.getInventoryObj().getOnHand(), o1.getInventoryObj().getOnHand());
                case 4:
                    // Prices are text and are parsed on each comparison; a price that is not a
                    // number throws NumberFormatException out of the sort. For example, with
                    // prices "10.5" and "9", mode 4 puts 10.5 first and mode 5 puts 9 first.
                    return Double.compare(Double.parseDouble(o2.getItemPrice()), Double.parseDouble(o1.getItemPrice()));
                case 5:
                    return Double.compare(Double.parseDouble(o1.getItemPrice()), Double.parseDouble(o2.getItemPrice()));
                case 6:
                    // Group ids are compared as strings, so in descending order "9" comes before
                    // "10".
                    return o2.getItemGroupId().compareTo(o1.getItemGroupId());
                case 7:
                    return Double.compare(o2.getSaleQuantity(), o1.getSaleQuantity());
                default:
                    return o1.getItemName().compareTo(o2.getItemName());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the camera only when the scanner was open, pairing with onPause, which stops
        // it.
        if (mScannerView != null && isAttachedToWindow) mScannerView.startCamera();
    }

    public static Fragment newInstance() {
        return new ItemsCatalogFragment();
    }

    public void setItemsRecyclerAdapter(ArrayList<Item> item_list) {
        // A null list is ignored and leaves the screen unchanged.
        if (item_list == null)
            return;
        emptyView.setVisibility(View.GONE);

        // The text shows the count of the given list, then priceListName when one is set.
        text_total_items.setText(getString(R.string.item_catalog_total_items_existed, item_list.size()));
        if (priceListName != null)
            text_total_items.append(", " + priceListName);
        // The list is handed to the existing adapter; if the recycler has no adapter, only the
        // count text changes.
        if (mRecyclerView.getAdapter() != null)
            ((MasterItemAdapter) mRecyclerView.getAdapter()).setDataSet(item_list);
    }

    public RecyclerView.Adapter getItemsCatalogAdapter() {
        // When the recycler or its adapter is missing, a new adapter over mDataSet is returned
        // that is not attached to the recycler.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            return mRecyclerView.getAdapter();
        } else {
            return new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView);
        }
    }

    public void refresh() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            // Redraws all rows without changing which list is shown.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void handleResult(Result result) {
        // Called by the scanner after it decodes a code; the scanner's preview stays paused until
        // resumeCameraPreview is called below.
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Clearing first keeps matches from a previous scan out of this result.
        barcode_temp_list.clear();

        // Beep
        if (mediaPlayer != null)
            mediaPlayer.release();
        // The previous player is released before a new one is made, so only one beep player is
        // held at a time.
        mediaPlayer = MediaPlayer.create(mContext, R.raw.beep);
        mediaPlayer.setLooping(false);
        // A freshly created player is not yet playing, so the start branch runs and the device
        // also vibrates for 50 ms.
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        else {
            mediaPlayer.start();
            if (v != null)
                v.vibrate(50);
        }

        String val = result.getText();
        // Keeps items whose barcode equals the scanned text, ignoring case.
        for (int i = 0; i < mDataSet.size(); i++) {
            if (mDataSet.get(i).getItemBarCode().equalsIgnoreCase(val))
                barcode_temp_list.add(mDataSet.get(i));
            // The caption and the adapter are updated inside the loop, once per item, so the
            // screen ends with every match once the loop finishes.
            priceListName = "\u05de\u05e6\u05d9\u05d2 \u05ea\u05d5\u05e6\u05d0\u05d5\u05ea \u05d7\u05d9\u05e4\u05d5\u05e9";
            setItemsRecyclerAdapter(barcode_temp_list);
        }
        // With no match, a toast is shown and the full mDataSet is restored with the group
        // caption.
        if (barcode_temp_list.isEmpty()) {
            Toast.makeText(mContext, getString(R.string.item_catalog_barcode_item_not_found), Toast.LENGTH_SHORT).show();
            priceListName = "\u05de\u05e6\u05d9\u05d2 \u05e7\u05d1\u05d5\u05e6\u05d4: " + itemGroupList.getItemGroupsList().get(groupIdForTextView).getItmsGrpNam();
            setItemsRecyclerAdapter(mDataSet);

        }
        // The preview resumes 2000 ms later on the UI thread, so no further code is handled during
        // that pause.
        ApplicationLoader.runOnUIThread(() -> mScannerView.resumeCameraPreview(ItemsCatalogFragment.this), 2000);
    }

    // SortList
    public void sortItemsList(int user_preference_sort_type) {
        // Sorts the show list in place and remembers the chosen mode for later loads.
        SharedPreferences.Editor mCurrentDocEditPreferences = mCurrentDocumentPreferences.edit();
        // Refreshes mPriceListNum from the stored document preferences.
        mPriceListNum = mCurrentDocumentPreferences.getString("1", "1");
        // The comparator sets the caption on every comparison. For a list of zero or one item it
        // never runs, and priceListName keeps its previous value.
        Collections.sort(getShowList(), (o1, o2) -> {
            // The integer is used as an ordinal of DialogSortItems.Sort.Type; a value outside that
            // range throws ArrayIndexOutOfBoundsException.
            switch (DialogSortItems.Sort.Type.values()[user_preference_sort_type]) {
                case NAME:
                    priceListName = "\u05de\u05e6\u05d9\u05d2 \u05de\u05d9\u05d5\u05df \u05dc\u05e4\u05d9 \u05e9\u05dd";

                    return o1.getItemName().compareTo(o2.getItemName());
                case ITEM_CODE:
                    priceListName = "\u05de\u05e6\u05d9\u05d2 \u05de\u05d9\u05d5\u05df \u05dc\u05e4\u05d9 \u05e7\u05d5\u05d3 \u05e4\u05e8\u05d9\u05d8";

                    return o1.getItemCode().compareTo(o2.getItemCode());
                case BARCODE:
                    priceListName = "\u05de\u05e6\u05d9\u05d2 \u05de\u05d9\u05d5\u05df \u05dc\u05e4\u05d9 \u05d1\u05e8\u05e7\u05d5\u05d3";

                    return o1.getItemBarCode().compareTo(o2.getItemBarCode());
                case INVENTORY:
                    priceListName = "\u05de\u05e6\u05d9\u05d2 \u05de\u05d9\u05d5\u05df \u05dc\u05e4\u05d9 \u05de\u05dc\u05d0\u05d9";

                    return Double.compare(o2.getInventoryObj().getOnHand(), o1.getInventoryObj().getOnHand());
                case ITEM_PRICE_HIGH_TO_LOW:
                    priceListName = "\u05de\u05e6\u05d9\u05d2 \u05de\u05d9\u05d5\u05df \u05dc\u05e4\u05d9 \u05de\u05d7\u05d9\u05e8";

                    return Double.compare(Double.parseDouble(o2.getItemPrice()), Double.parseDouble(o1.getItemPrice()));
                case ITEM_PRICE_LOW_TO_HIGH:
                    priceListName = "\u05de\u05e6\u05d9\u05d2 \u05de\u05d9\u05d5\u05df \u05dc\u05e4\u05d9 \u05de\u05d7\u05d9\u05e8";

                    return Double.compare(Double.parseDouble(o1.getItemPrice()), Double.parseDouble(o2.getItemPrice()));
                case ITEM_GROUP:
                    priceListName = "\u05de\u05e6\u05d9\u05d2 \u05de\u05d9\u05d5\u05df \u05dc\u05e4\u05d9 \u05e7\u05d1\u05d5\u05e6\u05d4";

                    return o2.getItemGroupId().compareTo(o1.getItemGroupId());
                case MOST_PURCHASED:
                    priceListName = "\u05de\u05e6\u05d9\u05d2 \u05de\u05d9\u05d5\u05df \u05dc\u05e4\u05d9 \u05e0\u05e8\u05db\u05e9 \u05d1\u05d9\u05d5\u05ea\u05e8";

                    return Double.compare(o2.getSaleQuantity(), o1.getSaleQuantity());
                // Returning 0 for every pair leaves the order unchanged, because Collections.sort
                // is stable.
                case NO_SORT:
                    priceListName = "\u05dc\u05dc\u05d0 \u05de\u05d9\u05d5\u05df";

                    return 0;

                default:
                    priceListName = "\u05de\u05e6\u05d9\u05d2 \u05de\u05d9\u05d5\u05df \u05dc\u05e4\u05d9 \u05e9\u05dd";

                    return o1.getItemName().compareTo(o2.getItemName());
            }
        });

        // The adapter is only told to redraw; the sorted list is the one it already holds when it
        // shows mShowList or mDataSet.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
            mRecyclerView.getAdapter().notifyDataSetChanged();

        // The count shown is that of the show list, with the sort caption appended.
        text_total_items.setText(getString(R.string.item_catalog_total_items_existed, getShowList().size()));
        text_total_items.append(", " + priceListName);
        // Stored under "sort_preferences", the key initializeFragment reads, so the same mode is
        // used the next time the fragment is created.
        mCurrentDocEditPreferences.putInt("sort_preferences", user_preference_sort_type).apply();

        this.user_preference_Sort_type = user_preference_sort_type;
    }

    // Get filtered list of items
    public void getGroupItemsList(final int groupId) {

        // Negative ids are commands: -1 shows all items, -2 special prices, -3 a property filter
        // and -4 a filter query. Any other value is a position in itemGroupList.
        if (groupId == -1) {
            // Clearing mShowList makes getShowList fall back to mDataSet, and the property and
            // history filters are dropped as well.
            if (mShowList != null) {
                mShowList.clear();
            }
            mItemPropertyCode = -1;
            priceListName = "\u05de\u05e6\u05d9\u05d2 \u05d0\u05ea \u05db\u05dc \u05d4\u05e4\u05e8\u05d9\u05d8\u05d9\u05dd";
            mTempHistoryList = null;
            // All items are read from the database again, because earlier filters may have
            // replaced mDataSet with a subset.
            mDataSet = (ArrayList<Item>) generalRoomHandler.getAllItemsInnerJoinPrices_ISPL_MU_History(bpCard,mPriceListNum);
            sortItemList(mDataSet, user_preference_Sort_type);
            setItemsRecyclerAdapter(mDataSet);
            mRecyclerView.scrollToPosition(0);
        } else if (groupId == -2) {
            // Special prices need a network connection; without one the call returns and shows
            // nothing.
            if (!Constants.has_connection(getActivity()))
                return;

            if (getActivity() instanceof Sales || getActivity() instanceof StockTransferActivity) {
                // Sales and stock transfer hosts use the card code stored in the current document
                // preferences.
                String bpCode = mCurrentDocPreferences.getString("bp_card_code", "");
                TaskGetSpecialPriceForBP task_get_special_price_for_bp = new TaskGetSpecialPriceForBP(getActivity(), this::setViewToSpecialPrice);
                task_get_special_price_for_bp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bpCode);
            } else if (getActivity() instanceof ItemsCatalogActivity) {

                // The catalog host first asks for a card, and stores it in bpCard because
                // setViewToSpecialPrice reads its price list number.
                DialogSelectBPCard dialogSelectBPCard = new DialogSelectBPCard(mActivity, bPCard -> {
                    this.bpCard = bPCard;
                    TaskGetSpecialPriceForBP taskGetSpecialPriceForBP = new TaskGetSpecialPriceForBP(getActivity(), this::setViewToSpecialPrice);
                    taskGetSpecialPriceForBP.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.bpCard.getCardCode());
                });
                dialogSelectBPCard.show();
            }
        } else if (groupId == -3) {
            // Lists item properties in a dialog; picking one filters the full list by that
            // property.
            final List<Property> property_list = generalRoomHandler.getAllItemProperties();
            if (property_list != null && !property_list.isEmpty()) {
                final ListView listView = new ListView(mContext);

                // Rows are shown in bold in the primary color; the text comes from ArrayAdapter's
                // default rendering of each Property.
                ArrayAdapter<Property> arrayAdapter = new ArrayAdapter<Property>(mContext, android.R.layout.simple_list_item_1, property_list) {
                    @NonNull
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = view.findViewById(android.R.id.text1);
                        tv.setTypeface(null, Typeface.BOLD);
                        tv.setTextColor(mContext.getResources().getColor(R.color.ColorPrimary));
                        return view;
                    }
                };

                listView.setAdapter(arrayAdapter);
                AlertDialog alertDialog =
                        new AlertDialog.Builder(getActivity())
                                .setView(listView)
                                .setNegativeButton(android.R.string.cancel, null)
                                .create();
                alertDialog.show();

                // A pick reloads all items, keeps those whose property list contains the id, and
                // replaces mDataSet with that subset.
                listView.setOnItemClickListener((parent, itemView, position, id) -> {
                    Property p = arrayAdapter.getItem(position);
                    if (p != null) {
                        mItemPropertyCode = p.getPrprtyId();
                        SharedPreferences mCurrentDocPreferences = getActivity().getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
                        mPriceListNum = mCurrentDocPreferences.getString("1", "1");
                        mDataSet = (ArrayList<Item>) generalRoomHandler.getAllItemsInnerJoinPrices_ISPL_MU_History(bpCard,mPriceListNum);
                        ArrayList<Item> itemList = new ArrayList<>();
                        for (Item item : mDataSet) {
                            // The property field is a comma-separated list matched as whole
                            // entries. For example, "3,12,7" matches id 12, but not id 1 even
                            // though "12" contains "1".
                            List<String> items = Arrays.asList(item.getPrprty().split(","));
                            if (items.contains(String.valueOf(mItemPropertyCode)))
                                itemList.add(item);
                        }
                        alertDialog.dismiss();

                        priceListName = "\u05de\u05e6\u05d9\u05d2 \u05de\u05d0\u05e4\u05d9\u05d9\u05df \u05e4\u05e8\u05d9\u05d8\u05d9\u05dd";
                        mDataSet = itemList;
                        sortItemList(itemList, user_preference_Sort_type);
                        setItemsRecyclerAdapter(itemList);
                        mRecyclerView.scrollToPosition(0);

                    }
                });
            }
        } else if (groupId == -4) {
            // Uses filter queries stored locally; when none are stored it fetches them first,
            // stores them, and shows the same picker.
            final List<FilterQuery> queriesList = generalRoomHandler.getAllItemsQueries();
            if (queriesList != null && !queriesList.isEmpty()) {
                final ListView listView = new ListView(mContext);
                ArrayAdapter<FilterQuery> arrayAdapter = new ArrayAdapter<FilterQuery>(mContext, android.R.layout.simple_list_item_1, queriesList) {
                    @NonNull
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = view.findViewById(android.R.id.text1);
                        tv.setTypeface(null, Typeface.BOLD);
                        tv.setTextColor(mContext.getResources().getColor(R.color.ColorPrimary));
                        return view;
                    }
                };
                listView.setAdapter(arrayAdapter);
                AlertDialog alertDialog =
                        new AlertDialog.Builder(getActivity())
                                .setView(listView)
                                .setNegativeButton(android.R.string.cancel, null)
                                .create();
                alertDialog.show();
                // The chosen query's id is sent with the card code, or with null when no card is
                // set; the result goes to onGetItemCodes.
                listView.setOnItemClickListener((parent, itemView, position, id) -> {
                    Task_Get_FilterQueryResult task_get_filterQueryResult = new Task_Get_FilterQueryResult(mContext, response -> onGetItemCodes(response));
                    if (bpCard != null) {
                        task_get_filterQueryResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bpCard.getCardCode(), String.valueOf(arrayAdapter.getItem(position).QueryId));
                    } else {
                        task_get_filterQueryResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, String.valueOf(arrayAdapter.getItem(position).QueryId));

                    }
                    alertDialog.dismiss();
                });
            } else {

                // When the fetched queries cannot be stored, no picker is shown.
                RetrofitFilterQueryController controller = new RetrofitFilterQueryController(mActivity, response -> {

                    if (generalRoomHandler.insertFilterQueries(response.getFilterQueryList())) {

                        final List<FilterQuery> queriesList1 = generalRoomHandler.getAllItemsQueries();
                        if (queriesList1 != null && !queriesList1.isEmpty()) {
                            final ListView listView = new ListView(mContext);
                            ArrayAdapter<FilterQuery> arrayAdapter1 = new ArrayAdapter<FilterQuery>(mContext, android.R.layout.simple_list_item_1, queriesList1) {
                                @NonNull
                                @Override
                                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView tv = view.findViewById(android.R.id.text1);
                                    tv.setTypeface(null, Typeface.BOLD);
                                    tv.setTextColor(mContext.getResources().getColor(R.color.ColorPrimary));
                                    return view;
                                }
                            };
                            listView.setAdapter(arrayAdapter1);
                            AlertDialog alertDialog1 =
                                    new AlertDialog.Builder(getActivity())
                                            .setView(listView)
                                            .setNegativeButton(android.R.string.cancel, null)
                                            .create();
                            alertDialog1.show();
                            listView.setOnItemClickListener((parent, itemView, position, id) -> {
                                Task_Get_FilterQueryResult task_get_filterQueryResult = new Task_Get_FilterQueryResult(mContext, response1 -> onGetItemCodes(response1));
                                if (bpCard != null) {
                                    task_get_filterQueryResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bpCard.getCardCode(), String.valueOf(arrayAdapter1.getItem(position).QueryId));
                                } else {
                                    task_get_filterQueryResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, String.valueOf(arrayAdapter1.getItem(position).QueryId));

                                }
                                alertDialog1.dismiss();
                            });
                        }
                    }
                });
                controller.start();
            }
        } else {
            // A group pick reloads the price list number and builds mShowList from mDataSet, which
            // may already be narrowed by an earlier property or query filter.
            SharedPreferences mCurrentDocPreferences = getActivity().getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
            mPriceListNum = mCurrentDocPreferences.getString("1", "1");
            // An id beyond the group list throws IndexOutOfBoundsException before anything changes
            // on screen.
            priceListName = "\u05de\u05e6\u05d9\u05d2 \u05e7\u05d1\u05d5\u05e6\u05d4: " + itemGroupList.getItemGroupsList().get(groupId).getItmsGrpNam();
            groupIdForTextView = groupId;
            // Items match when their group id text equals the group code converted to a string.
            String groupCode = String.valueOf(itemGroupList.getItemGroupsList().get(groupId).getItmsGrpCod());
            mShowList = new ArrayList<>();
            for (Item d : mDataSet) {
                if (d.getItemGroupId().equals(groupCode)) {
                    mShowList.add(d);
                }
            }
            // A property chosen earlier also narrows the group, and the caption notes both
            // filters.
            if (mItemPropertyCode != -1) {
                ArrayList<Item> itemList = new ArrayList<>();
                for (Item item : mShowList) {
                    List<String> items = Arrays.asList(item.getPrprty().split(","));
                    if (items.contains(String.valueOf(mItemPropertyCode))) {
                        itemList.add(item);
                    }
                }
                mShowList = itemList;
                priceListName = "\u05de\u05e6\u05d9\u05d2 \u05e7\u05d1\u05d5\u05e6\u05d4: " + itemGroupList.getItemGroupsList().get(groupId).getItmsGrpNam() + " \u05de\u05ea\u05d5\u05da \u05de\u05d0\u05e4\u05d9\u05d9\u05df \u05e4\u05e8\u05d9\u05d8\u05d9\u05dd";
                groupIdForTextView = groupId;
            }
            // The group subset is sorted with the saved mode, shown, and scrolled to the top.
            sortItemList(mShowList, user_preference_Sort_type);
            setItemsRecyclerAdapter(mShowList);
            mRecyclerView.scrollToPosition(0);
        }
    }

    private void onGetItemCodes(String response) {
        try {
            // The response must be a JSON object with a "FilterCodes" array; a parse error leaves
            // the list and the screen unchanged.
            JSONObject obj = new JSONObject(response);
            itemQueriesResultsList = new ArrayList<>();
            JSONArray item_codes_list_from_query = obj.getJSONArray("FilterCodes");
            // Matches are taken from a fresh full load, so earlier filters do not hide results.
            mDataSet = (ArrayList<Item>) generalRoomHandler.getAllItemsInnerJoinPrices_ISPL_MU_History(bpCard, mPriceListNum);
            for (int i = 0; i < item_codes_list_from_query.length(); i++) {
                for (int j = 0; j < mDataSet.size(); j++) {
                    // Results follow the order of the returned codes, and a code listed twice adds
                    // its item twice. JSONArray.get returns an Object, so a number in the array
                    // never equals a String item code.
                    if (mDataSet.get(j).getItemCode().equals(item_codes_list_from_query.get(i))) {
                        itemQueriesResultsList.add(mDataSet.get(j));
                    }
                }
            }
            // The query result replaces mDataSet, so later group picks filter within it.
            mDataSet = itemQueriesResultsList;
            setItemsRecyclerAdapter(mDataSet);
        } catch (JSONException e) {
            // getStackTrace only reads the trace, so a JSON error produces no output.
            e.getStackTrace();
        }
    }

    public void refreshItemsListWithPriceList(int priceListCode, boolean updateDelta) {
        // Either syncs the price list first or loads it directly; see getAndUpdateDeltaPriceList.
        getAndUpdateDeltaPriceList(priceListCode, updateDelta);
        // Saved under the key "1", which initializeFragment and the group branches read as the
        // price list number.
        mCurrentDocumentPreferences.edit().putString("1", String.valueOf(priceListCode)).apply();
    }

    public void refreshCatalogAfterSyncISPL_MU_History(BPCard bpCard) {

        // Without a card there is nothing to reload.
        if (bpCard == null) {
            return;
        }
        try {
            // Reloads using the card's own price list number, not the saved one.
            getItemList(String.valueOf(bpCard.getPriceListNum()), bpCard);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the torch state in the instance state bundle.
        outState.putBoolean(FLASH_STATE, mFlash);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera whenever a scanner view exists, even if it is closed; onResume restarts
        // it only when it is open.
        if (mScannerView != null)
            mScannerView.stopCamera();
    }

    // Permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request code is handled; on a grant the scanner opens just as the scan
        // button would.
        switch (requestCode) {
            case PERMISSION_ACCESS_CAMERA:
                // An empty result array, as after a cancelled request, counts as a denial and
                // shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The guard stops a second scanner view from being added when one is already
                    // open.
                    if (!isAttachedToWindow) {
                        mScannerView = new ZXingScannerView(getContext());
                        mScannerView.setResultHandler(ItemsCatalogFragment.this);
                        mScannerView.startCamera();
                        contentFrame.addView(mScannerView);
                        barcode_layout.setVisibility(View.VISIBLE);
                        isAttachedToWindow = !isAttachedToWindow;
                    }
                } else
                    Toast.makeText(getContext(), getString(R.string.item_catalog_camera_permission), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    // sub search layers

    public void doSearch(final String query, boolean updateSearchView) {

        // The query is split on runs of whitespace into words, and an item matches only when every
        // word is found in its code, name or barcode, ignoring case. For example, "red 12" matches
        // an item named "Red Cup" with code "A12".
        final List<String> query_list = new ArrayList<>();

        // A query without spaces is kept as a single word.
        if (query.contains(" ")) {
            query_list.addAll(Arrays.asList(query.split("\\s+")));
        } else {
            query_list.add(query);
        }

        // In history mode, the search runs on a background thread over a copy of the history list
        // and skips the search stack.
        if (mTempHistoryList != null) {


            // Copying the list before the background work lets the UI thread null or replace
            // mTempHistoryList meanwhile.
            final ArrayList<Item> historyList = new ArrayList<>(mTempHistoryList);
            // Results are produced off the UI thread and applied on it below.
            ApplicationLoader.getInstance().runOnBackground(() -> {
                final ArrayList<Item> historySearch = new ArrayList<>();
                for (Item item : historyList) {
                    boolean contains = true;
                    boolean ok;

                    for (int j = 0; j < query_list.size(); j++) {
                        if (item.getItemCode().toLowerCase().contains(query_list.get(j).toLowerCase()) || item.getItemName().toLowerCase().contains(query_list.get(j).toLowerCase()) || item.getItemBarCode().toLowerCase().contains(query_list.get(j).toLowerCase()))
                            ok = true;
                        else
                            ok = false;
                        if (!ok) {
                            contains = false;
                            break;
                        }
                    }
                    if (contains)
                        historySearch.add(item);
                }
                // The result is dropped if history mode was left while the search ran.
                ApplicationLoader.runOnUIThread(() -> {
                    if (mTempHistoryList == null)
                        return;
                    temp_search = historySearch;
                    setItemsRecyclerAdapter(historySearch);
                });

            });


        } else {

            try {
                // With updateSearchView true, the query is also written into the search box
                // without submitting it.
                if (updateSearchView)
                    mSearchView.setQuery(query, false);

            // An empty query resets the stack and shows the show list again with the group
            // caption.
            if (query.length() == 0) {
                temp_search = getShowList();
                searchArrayMatrix = new ArrayList<>();
                SEARCH_LENGTH = query.length();

                priceListName = "\u05de\u05e6\u05d9\u05d2 \u05e7\u05d1\u05d5\u05e6\u05d4: " + itemGroupList.getItemGroupsList().get(groupIdForTextView).getItmsGrpNam();
                setItemsRecyclerAdapter(temp_search);
                return;
            } else if (query.length() == 1) {
                SEARCH_LENGTH = query.length();
                // With length 1 the stack is empty, so addSearchListToMatrix stores getShowList as
                // the base entry.
                addSearchListToMatrix(getShowList(), query.length());
                temp_search = getShowList();
            } else if (SEARCH_LENGTH <= query.length()) {
                temp_search = new ArrayList<>();
                // If the stack was reset, for example by an empty query, the show list is pushed
                // as the base first.
                if (searchArrayMatrix.size() == 0) {
                    addSearchListToMatrix(getShowList(), query.length());
                }
                // The top entry is the result for the last query length pushed.
                ArrayList<Item> last_opened_search_list = searchArrayMatrix.get(searchArrayMatrix.size() - 1);
                for (Item item : last_opened_search_list) {
                    boolean contains = true;
                    boolean ok;

                    for (int j = 0; j < query_list.size(); j++) {
                        if (item.getItemCode().toLowerCase().contains(query_list.get(j).toLowerCase()) || item.getItemName().toLowerCase().contains(query_list.get(j).toLowerCase()) || item.getItemBarCode().toLowerCase().contains(query_list.get(j).toLowerCase()))
                            ok = true;
                        else
                            ok = false;
                        if (!ok) {
                            contains = false;
                            break;
                        }
                    }
                    if (contains)
                        temp_search.add(item);
                }
                // The new result is pushed at index length-1, replacing any deeper entries.
                addSearchListToMatrix(temp_search, query.length());

            } else {
                // A shorter query pops back to the stored result for its length instead of
                // searching again. For example, the stack [show, r2, r3] becomes [show, r2] for
                // "ab", and r2 is shown.
                removeSearchListFromMatrix(temp_search, query.length());
                temp_search = searchArrayMatrix.get(searchArrayMatrix.size() - 1);
            }
            // Remembers this length for the next comparison.
            SEARCH_LENGTH = query.length();
            priceListName = "\u05de\u05e6\u05d9\u05d2 \u05ea\u05d5\u05e6\u05d0\u05d5\u05ea \u05d7\u05d9\u05e4\u05d5\u05e9";
            setItemsRecyclerAdapter(temp_search);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

    /**
     * Trims or pads the stack to length-1 entries, then pushes the list, so the result for a query
     * of length n sits at index n-1. With an empty stack it pushes the show list instead of the
     * given list.
     */
    private void addSearchListToMatrix(ArrayList<Item> searchList, int searchLength) {

        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }
        // Remove non relevant parents
        while (searchArrayMatrix.size() > searchLength - 1) {
            if (searchArrayMatrix.size() > 0) {
                searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
            }
        }

        // Fill gaps with empty array list parents (Case -> last search char was "back space")
        while (searchArrayMatrix.size() < searchLength - 1) {
            // Empty lists fill skipped lengths so the indexes stay aligned. For example, jumping
            // from length 1 to 4 gives [show, [], [], r4].
            searchArrayMatrix.add(new ArrayList<>());
        }

        // Size 0 here means searchLength is 1, so the base entry is always the show list.
        if (searchArrayMatrix.size() != 0) {
            searchArrayMatrix.add(searchList);
        } else {
            searchArrayMatrix.add(getShowList());
        }
    }

    /**
     * Makes the stack hold searchLength+1 entries, then drops the last, leaving the result for
     * searchLength on top. For example, [show, r2, r3] with searchLength 2 becomes [show, r2].
     */
    private void removeSearchListFromMatrix(ArrayList<Item> searchList, int searchLength) {
        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }
        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }
        // Remove non relevant parents
        while (searchArrayMatrix.size() - 1 > searchLength) {
            // Drops entries for queries longer than the target length plus one.
            if (searchArrayMatrix.size() > 0) {
                searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
            }
        }
        // Fill gaps with empty array list parents
        while ((searchArrayMatrix.size() - 1) < searchLength) {
            // Pads with empty lists when the stack is shorter than needed, keeping index length-1
            // aligned.
            searchArrayMatrix.add(new ArrayList<>());
        }
        // Remove the last added array list to matrix because we dont need it anymore
        if (searchArrayMatrix.size() > 0) {
            // The final pop leaves the stored result for the new length on top.
            searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
        }
    }

    // Applies the special prices from the response to the matching catalog items
    public void setViewToSpecialPrice(String response) {
        // Reloads the full list for the card's price list number, so bpCard must be set; the
        // result is sorted by name.
        mDataSet = (ArrayList<Item>) generalRoomHandler.getAllItemsInnerJoinPrices_ISPL_MU_History(bpCard,String.valueOf(bpCard.getPriceListNum()));

        sortItemList(mDataSet, 0);
        ItemList src_item_list = new ItemList();
        // Parses the response into items that carry special prices.
        src_item_list.parcelJSONObject(response);
        ArrayList<Item> item_list = src_item_list.getItem_list();
        // SET SPECIAL PRICE FOR MATCHING ITEM ON SELECTED LIST
        if (item_list.size() != 0) {
            // For each response item, the matching catalog item takes its place, and the
            // response's price, net price and discount percent are copied onto it. This changes
            // the same objects that mDataSet holds.
            for (int i = 0; i < item_list.size(); i++) {
                String item_code = item_list.get(i).getItemCode();
                for (int j = 0; j < mDataSet.size(); j++) {
                    if (mDataSet.get(j).getItemCode().equals(item_code)) {

                        String mPrice = item_list.get(i).getItemPrice();
                        String mSpecialPrice = item_list.get(i).getItemNetoPrice();
                        double mPrecent = item_list.get(i).getDiscountPrecent();

                        // Response items with no catalog match stay as parsed and are later
                        // dropped when their name is null.
                        item_list.set(i, mDataSet.get(j));
                        item_list.get(i).setItemPrice(mPrice);
                        item_list.get(i).setItemNetoPrice(mSpecialPrice);
                        item_list.get(i).setDiscountPrecent(mPrecent);
                    }
                }
            }
            // set adapter for special list
            if (getActivity() instanceof Sales || getActivity() instanceof ItemsCatalogActivity) {
                ArrayList<Item> destination_item_list = new ArrayList<>();
                // With "show_in_item_list" set, the special price items replace the catalog list;
                // otherwise a Sales host receives them through set_dest_list_to_special_price.
                if (mSettingsPreferences.getBoolean("show_in_item_list", false)) {
                    // Zero-price items are hidden unless this setting is stored as false.
                    boolean do_not_show_zero_price_items = mSettingsPreferences.getBoolean("do_not_show_item_zero_price", true);
                    for (int i = 0; i < item_list.size(); i++) {
                        if (item_list.get(i).getItemName() != null) {
                            destination_item_list.add(item_list.get(i));
                        }
                    }
                    // When a price cannot be parsed, currentItemPrice keeps the previous item's
                    // value, or 0 for the first item, which hides it.
                    double currentItemPrice = 0;
                    for (int i = 0; i < destination_item_list.size(); i++) {
                        try {
                            currentItemPrice = Double.parseDouble(destination_item_list.get(i).getItemPrice());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Removing an item shifts the next one into position i, so i is stepped
                        // back to check it too. For example, prices [0, 5, -1] leave only the item
                        // priced 5.
                        if (do_not_show_zero_price_items) {
                            // do not show on cat. if item price equals or belows ZERO
                            if (currentItemPrice <= 0) {
                                destination_item_list.remove(destination_item_list.get(i));
                                i--;
                            }
                        }
                    }

                    // Leaves history mode so searches use the new list.
                    mTempHistoryList = null;
                    mDataSet = destination_item_list;
                    setItemsRecyclerAdapter(destination_item_list);
                } else {
                    if (getActivity() instanceof Sales) {
                        ((Sales) getActivity()).set_dest_list_to_special_price(item_list);
                    }
                }
            } else if (getActivity() instanceof StockTransferActivity) {

            }
        } else {
            // An empty special price response shows a snackbar and leaves the list shown.
            AppUtils.showSnackBar(getActivity().getWindow().getDecorView(), getString(R.string.item_catalog_groups_special_price_not_found));
        }
    }

    /**
     * Updates the matching item in mDataSet and in the last search result. Each is notified at
     * its position in the shown list.
     */
    public void refreshAfterItemUpdated(Item item) {
        // Nothing is updated when the list is empty or the recycler has no adapter.
        if (mDataSet == null || mDataSet.isEmpty() || mRecyclerView == null || mRecyclerView.getAdapter() == null)
            return;
        for (int i = 0; i < mDataSet.size(); i++) {
            if (mDataSet.get(i).getItemCode().equals(item.getItemCode())) {
                // Fields are copied onto the existing object, so every list that shares that
                // object shows the change.
                Item currentItem = mDataSet.get(i);
                currentItem.setItemImageLink(item.getItemImageLink());

                currentItem.setItemName(item.getItemName());
                currentItem.setItemPrice(item.getItemPrice());
                currentItem.setItemBarCode(item.getItemBarCode());
                currentItem.setPriceListCode(item.getPriceListCode());
                currentItem.setItemGroupId(item.getItemGroupId());

                currentItem.setNewImage(true);
                List<Item> shownList = ((MasterItemAdapter) mRecyclerView.getAdapter()).getList();
                // The row to redraw is found in the adapter's shown list with indexOf, which uses
                // Item.equals; when the item is not shown, nothing is redrawn.
                int shownPosition = shownList == null ? -1 : shownList.indexOf(currentItem);
                if (shownPosition >= 0)
                    mRecyclerView.getAdapter().notifyItemChanged(shownPosition);
                break;
            }
        }
        // A search result may hold the same object, so it is updated and redrawn the same way.
        if (temp_search == null || temp_search.isEmpty() || mRecyclerView == null || mRecyclerView.getAdapter() == null || item.getItemCode() == null) {
            return;
        }
        for (int i = 0; i < temp_search.size(); i++)
            if (temp_search.get(i).getItemCode().equals(item.getItemCode())) {
                Item currentItem = temp_search.get(i);
                currentItem.setItemImageLink(item.getItemImageLink());

                currentItem.setItemName(item.getItemName());
                currentItem.setItemPrice(item.getItemPrice());
                currentItem.setItemBarCode(item.getItemBarCode());
                currentItem.setPriceListCode(item.getPriceListCode());
                currentItem.setItemGroupId(item.getItemGroupId());

                currentItem.setNewImage(true);
                List<Item> shownList = ((MasterItemAdapter) mRecyclerView.getAdapter()).getList();
                int shownPosition = shownList == null ? -1 : shownList.indexOf(currentItem);
                if (shownPosition >= 0)
                    mRecyclerView.getAdapter().notifyItemChanged(shownPosition);
                break;
            }
    }

    private void openViewModeDialog() {
        // The view mode dialog gets the shown list, or mDataSet when the adapter has none, plus
        // the price list number as an argument.
        ArrayList<Item> item_list = null;
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
            item_list = ((MasterItemAdapter) mRecyclerView.getAdapter()).getList();

        DialogViewMode dialogViewMode = DialogViewMode.newInstance(mRecyclerView, item_list == null ? mDataSet : item_list, bpCard, text_total_items, mContext);
        Bundle bundle = new Bundle();
        bundle.putString("mPriceListNum", mPriceListNum);
        dialogViewMode.setArguments(bundle);
        dialogViewMode.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
        // The platform fragment manager from the activity is used here, not the support one that
        // the other dialogs use.
        dialogViewMode.show(getActivity().getFragmentManager(), "dialogViewMode");
    }

    // Scale listener class for recycler view
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Pinch is disabled for a Sales host in list view, the layout with no column count to
            // change.
            if (mActivity instanceof Sales && mLayoutPreferences.getInt("view_type", 0) == 2) {
                return false;
            }
            // GridLayoutManager extends LinearLayoutManager, so this cast works for each layout
            // this fragment sets.
            int index = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // Middle of the visible range, used to keep the same area in view after a grid change.
            // For example, with rows 10 to 20 visible it scrolls to 15.
            int index_middle = ((((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition()) + index) / 2;
            int grid_count;
            // Scaling is ignored when the fingers are 50 pixels apart or less, or when 50 ms or
            // less have passed since the last scale event.
            if (detector.getCurrentSpan() > 50 && detector.getTimeDelta() > 50) {
                ArrayList<Item> item_list = null;
                if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
                    item_list = ((MasterItemAdapter) mRecyclerView.getAdapter()).getList();

                // Pinching in by more than one pixel adds a column; spreading out by more than one
                // pixel removes one. Each step needs mActionUp to be true.
                if (detector.getCurrentSpan() - detector.getPreviousSpan() < -1 && mActionUp) {
                    if (mLayoutPreferences.getInt("view_type", 0) == 0) {
                        int vertical_window_size = mLayoutPreferences.getInt("vertical", 1);
                        // Capped at 10 for the view_type 0 layout.
                        if (++vertical_window_size >= 10)
                            vertical_window_size = 10;
                        // commit writes the new count before the next read.
                        mEditLayoutPreferences.putInt("vertical", vertical_window_size).commit();
                        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mLayoutPreferences.getInt("horizontal", 1)));
                        mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), item_list == null ? mDataSet : item_list, mRecyclerView));
                        mRecyclerView.scrollToPosition(index);
                    } else {
                        // The grid count stays between 1 and 4. For example, 3 pinched in becomes
                        // 4, and pinching in again keeps 4.
                        grid_count = mLayoutPreferences.getInt("num_of_grid", 1);
                        if (++grid_count >= 4)
                            grid_count = 4;
                        mEditLayoutPreferences.putInt("num_of_grid", grid_count).commit();
                        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), grid_count));
                        mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), item_list == null ? mDataSet : item_list, mRecyclerView));
                        // A new adapter over the shown list keeps the current filter after the
                        // layout change.
                        mRecyclerView.scrollToPosition(index_middle);
                    }
                    // Blocks further steps until a pointer is lifted, so one gesture changes the
                    // count by one.
                    mActionUp = false;
                    startLayoutAnimation();
                    return true;
                } else if (detector.getCurrentSpan() - detector.getPreviousSpan() > 1 && mActionUp) {
                    if (mLayoutPreferences.getInt("view_type", 0) == 0) {
                        int vertical_window_size = mLayoutPreferences.getInt("vertical", 1);
                        if (--vertical_window_size <= 1)
                            vertical_window_size = 1;
                        mEditLayoutPreferences.putInt("vertical", vertical_window_size).commit();
                        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mLayoutPreferences.getInt("horizontal", 1)));
                        mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), item_list == null ? mDataSet : item_list, mRecyclerView));
                        mRecyclerView.scrollToPosition(index);
                    } else {
                        grid_count = mLayoutPreferences.getInt("num_of_grid", 1);
                        // Spreading out stops at one column.
                        if (--grid_count <= 1)
                            grid_count = 1;
                        mEditLayoutPreferences.putInt("num_of_grid", grid_count).commit();
                        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), grid_count));
                        mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), item_list == null ? mDataSet : item_list, mRecyclerView));
                        mRecyclerView.scrollToPosition(index_middle);
                    }
                    mActionUp = false;
                    startLayoutAnimation();
                    return true;
                }
            }
            return false;
        }
    }

    public void refreshPosition(String itemCode) {
        List<Item> mItemList = null;
        // Redraws the row with this code in the adapter's shown list; only the first match is
        // redrawn.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
            mItemList = ((MasterItemAdapter) mRecyclerView.getAdapter()).getList();
        if (mItemList != null && !mItemList.isEmpty()) {
            for (int i = 0; i < mItemList.size(); i++) {
                if (mItemList.get(i).getItemCode().equals(itemCode)) {
                    mRecyclerView.getAdapter().notifyItemChanged(i);
                    break;
                }
            }
        }

        // Also redraws at the index of the matching item in the last search result.
        if (temp_search == null || temp_search.isEmpty() || mRecyclerView == null || mRecyclerView.getAdapter() == null || itemCode == null) {
            return;
        }
        for (int i = 0; i < temp_search.size(); i++)
            if (temp_search.get(i).getItemCode().equals(itemCode)) {
                mRecyclerView.getAdapter().notifyItemChanged(i);
                return;
            }
    }

    public void refreshAfterNewItemAdded(Item item) {

        // A new item is only added when a non-empty list is shown through an adapter.
        if (mDataSet == null || mDataSet.isEmpty() || mRecyclerView == null || mRecyclerView.getAdapter() == null)
            return;

        // The item is appended, the list is re-sorted with the saved mode, and the view scrolls to
        // the first item with its code.
        mDataSet.add(item);
        mRecyclerView.getAdapter().notifyDataSetChanged();
        sortItemList(mDataSet, user_preference_Sort_type);
        // The count is rewritten without the caption.
        text_total_items.setText(getString(R.string.item_catalog_total_items_existed, mDataSet.size()));
        for (int i = 0; i < mDataSet.size(); i++) {
            if (mDataSet.get(i).getItemCode().equals(item.getItemCode())) {
                mRecyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    public void scrollToItemPosition(String itemCode) {
        // The index is the position in mDataSet, which matches the screen only while mDataSet
        // itself is the shown list.
        if (mDataSet == null || mDataSet.isEmpty() || mRecyclerView == null || mRecyclerView.getAdapter() == null)
            return;
        for (int i = 0; i < mDataSet.size(); i++) {
            if (mDataSet.get(i).getItemCode().equals(itemCode)) {
                mRecyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    public void refreshAfterImage(String itemCode, String image_link) {
        // Marks the image as new and sets the link on the first item in mDataSet with this code,
        // then redraws that index.
        if (mDataSet != null && !mDataSet.isEmpty() && mRecyclerView != null && mRecyclerView.getAdapter() != null && itemCode != null) {
            for (int i = 0; i < mDataSet.size(); i++) {
                if (mDataSet.get(i).getItemCode().equals(itemCode)) {
                    mDataSet.get(i).setNewImage(true);
                    mDataSet.get(i).setItemImageLink(image_link);
                    mRecyclerView.getAdapter().notifyItemChanged(i);

                    break;
                }
            }
        }
        // The same update is made on the last search result and redrawn at that result's index.
        if (temp_search == null || temp_search.isEmpty() || mRecyclerView == null || mRecyclerView.getAdapter() == null || itemCode == null) {
            return;
        }
        for (int i = 0; i < temp_search.size(); i++)
            if (temp_search.get(i).getItemCode().equals(itemCode)) {
                temp_search.get(i).setNewImage(true);
                temp_search.get(i).setItemImageLink(image_link);
                mRecyclerView.getAdapter().notifyItemChanged(i);
                return;
            }

    }

    public void closeSearchAndBarcode() {
        // Reuses the close button's listener to shut the scanner, and clears the search box focus;
        // before initializeViews has run it does nothing.
        if (button_close_barcode != null) {
            button_close_barcode.performClick();
            mSearchView.clearFocus();
        }
    }

    public void openDialogSettingsPDF() {
        DialogSettingsPDF dialog = DialogSettingsPDF.getInstance(mActivity);
        Bundle bundle = new Bundle();
        // The shown list is passed as Serializable, so the adapter's list must be a Serializable
        // type; a null list is passed as null.
        bundle.putSerializable("mDataSet", (Serializable) getCurrentItemList());
        dialog.setArguments(bundle);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
        dialog.show(getChildFragmentManager(), DialogSettingsPDF.class.getSimpleName());
    }

    public List<Item> getCurrentItemList() {
        // Returns what the adapter currently shows, which may be a group, history or search
        // subset, or null when there is no adapter.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
            return ((MasterItemAdapter) mRecyclerView.getAdapter()).getList();
        return null;
    }

    public ArrayList<Item> getFullItemList() {
        // This may already be a subset after the property, filter query or special price paths.
        return mDataSet;
    }

    private void startLayoutAnimation() {
        final Context context = mRecyclerView.getContext();
        final int resId = R.anim.layout_animation_fall_down;
        // Runs the fall-down layout animation on the next layout after a column change.
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, resId);

        mRecyclerView.setLayoutAnimation(controller);
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        // notifyDataSetChanged above forces a relayout so that the scheduled animation runs.
        mRecyclerView.scheduleLayoutAnimation();
    }

    public void startSync(Activity activity,BPCard bpCard) {
        // Keeps the dialog so getSyncBPItemDialog can return it later.
        syncBPItemDialog = new SyncBPItemDialog(activity,bpCard);
        syncBPItemDialog.showDialogForBP();
    }

    public Dialog getSyncBPItemDialog() {
        if (syncBPItemDialog == null)
            return null;

        // Returns null when no sync has been started.
        return syncBPItemDialog.getDialog();
    }

    private void getAndUpdateDeltaPriceList(int priceListCode, boolean update) {

        // With update set and the fragment attached, a sync dialog for the price list is shown;
        // otherwise the list is loaded straight from the database.
        if (getActivity() != null && update) {
            syncBPItemDialog = new SyncBPItemDialog(getActivity());
            syncBPItemDialog.showDialogForPriceList(priceListCode);
        }else{
            // The given number is used for this load; mPriceListNum is not changed here.
            getItemList(String.valueOf(priceListCode),bpCard);
        }
    }

    private ArrayList<Item> getShowList() {
        // For example, after picking a group of 5 items this returns those 5; with no group, or an
        // empty group, it returns mDataSet.
        return mShowList != null && !mShowList.isEmpty() ? mShowList : mDataSet;
    }

    private void showHistoryItems() {
        // Collects items flagged as history from the show list, so history stays within the chosen
        // group.
        mTempHistoryList = new ArrayList<>();
        for (int i = 0; i < getShowList().size(); i++)
            if (getShowList().get(i).isHistory())
                mTempHistoryList.add(getShowList().get(i));

        // The history list is sorted with the saved mode before it is shown.
        sortItemList(mTempHistoryList, user_preference_Sort_type);
        setItemsRecyclerAdapter(mTempHistoryList);
    }
}
