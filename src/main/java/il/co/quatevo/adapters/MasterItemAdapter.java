/*
 * Binds Item objects to RecyclerView rows and lets the user add them to a document held by the
 * hosting activity. The "view_type" preference picks the layout: a list, an image grid, an
 * expandable fast row under Sales, or a personal view of configurable columns under Sales or
 * StockTransferActivity. onCreateViewHolder stores the chosen ViewType in mViewType before it
 * creates the ViewHolder. The ViewHolder constructor and onBindViewHolder read that field to
 * decide which views to look up, build and fill. Buttons and text watchers pass items, prices,
 * discounts and quantities to the host's add and remove methods. Background tasks fetch history,
 * inventory and expected arrivals for dialogs.
 */
package il.co.quatevo.adapters;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Inventory;
import il.co.quatevo.old_lib.objects.InventoryObject;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemHistory;
import il.co.quatevo.old_lib.objects.ItemsExpectedArrivals;
import il.co.quatevo.old_lib.objects.MeasureUnit;
import il.co.quatevo.old_lib.objects.ObjectViewList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.objects.udf.FieldsDetails;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;
import il.co.quatevo.old_lib.tasks.TaskGetItemsExpectedArrivals;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_History;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Inventory_And_Price;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogItemHistory;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.cash_register.CashRegisterActivity;
import il.co.quatevo.ux.sales.ImageFullScreen;
import il.co.quatevo.ux.sales.ItemDetails_Dialog;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.sales.SalesUtils;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mViewType, the usingTextWatcher guard, mResize and historyForAllBpArrayList are fields of the
 * adapter, not of a ViewHolder. Every row that reads one of them sees the value of its last
 * writer.
 */
public class MasterItemAdapter extends RecyclerView.Adapter<MasterItemAdapter.ViewHolder> {
	/**
	 * The numeric values match the int stored under "view_type" in layout_preferences: 0 list, 1
	 * images, 2 fast row without dialog, 3 personal view. getItemViewType returns that int and
	 * onCreateViewHolder switches on it.
	 */
	public enum ViewType {
		LIST(0),
		IMAGES(1),
		FAST_WITHOUT_DIALOG(2),
		PERSONAL_VIEW(3);

		private int mValue;

		ViewType(int i) {
			this.mValue = i;
		}

		public int getViewTypeValue() {
			return mValue;
		}
	}

	/**
	 * Pixel size passed to Glide's override. setItemImage sets it to 800 for a one-column grid and
	 * 350 for two columns. Any other column count keeps whatever value the field last held,
	 * starting at 450.
	 */
	private int mResize  = 450;
	/**
	 * Written by onCreateViewHolder just before it creates a ViewHolder, and read by the
	 * ViewHolder constructor, onBindViewHolder and openItemHistoryDialog. The constructor depends
	 * on that order, because it uses this field to choose between looking up list views and
	 * building the personal view.
	 */
	private ViewType mViewType;
	/**
	 * Re-entry guard for the price, discount, quantity and line-total watchers. A watcher sets it
	 * before writing into a sibling field, so the sibling's watcher sees it set and does nothing,
	 * and the first watcher clears it afterwards. It is one flag for the whole adapter, not one
	 * per row.
	 */
	private boolean usingTextWatcher = false;
	private Activity mActivity;
	private ArrayList<Item> mDataSet;
	private RecyclerView mRecyclerView;
	/**
	 * layout_preferences decides what each row shows, settings_preferences turns features on, and
	 * permissions_preferences decides what may be edited. From CurrentDoc only key "1" is read,
	 * with "1" as default, and it is sent to the history and inventory tasks.
	 */
	private SharedPreferences mLayoutPreferences, mSettingsPreferences, mPermissionsPreferences, mCurrentDocumentPreferences;
	/**
	 * 80% of the display height in pixels, truncated to int; a 2000 px display gives 1600. The
	 * ViewHolder constructor divides it by the "vertical" or "num_of_grid" preference to size list
	 * and grid rows.
	 */
	private int mHeight;
	/**
	 * Names of personal view columns that must not be empty when adding; fabAddFunctionality
	 * compares them to objectViewList names. It stays null when "must_in_personal_view" is empty,
	 * and a null value turns the check off.
	 */
	private String[] mustFill;
	/**
	 * Static, so each constructor reloads it from the room handler and the new list serves every
	 * instance. initialItemUfieldsInDisplay reads the descriptions of its first six entries as
	 * labels.
	 */
	private static List<FieldsDetails> uFieldsDetails;
	private GeneralRoomHandler generalRoomHandler;
	/**
	 * Image URL prefix made of the server URL, "GetImage_/", the token and a slash. setItemImage
	 * appends the item's image link to it.
	 */
	private String URL;
	/**
	 * Columns of the personal view. The second constructor can supply it. fetchDataForPersonalView
	 * takes it from Sales while it is null, and setPersonalViewDynamically loads it from the room
	 * handler when it is null or empty.
	 */
	private ObjectViewList objectViewList;
	/**
	 * itemUdfObjectsEmpty holds the host's UDF templates that setEmptyUdfObjects copies into
	 * items. documentUDFLinesList holds the templates whose names match a personal view column and
	 * is passed to StockTransferActivity.addFastModeItem.
	 */
	private List<DocumentUDFLines> documentUDFLinesList, itemUdfObjectsEmpty;

	//for the history
	private ArrayList<ItemHistory> historyForAllBpArrayList;

	/**
	 * Used when no column list is given. It loads no UDF templates, so onBindViewHolder copies
	 * none until fetchDataForPersonalView or toggleSectionInput loads them.
	 */
	public MasterItemAdapter(Activity mActivity, ArrayList<Item> mDataSet, RecyclerView mRecyclerView) {
		this.mActivity = mActivity;
		this.mDataSet = mDataSet;
		this.mRecyclerView = mRecyclerView;
		mLayoutPreferences = mActivity.getSharedPreferences("layout_preferences", Context.MODE_PRIVATE);
		mSettingsPreferences = this.mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
		mPermissionsPreferences = this.mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
		mCurrentDocumentPreferences = this.mActivity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.mActivity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// e.g. a 2000 px tall display gives 2000 × 0.8 = 1600.
		mHeight = (int) (displayMetrics.heightPixels * 0.8);
		String mustFillString = mSettingsPreferences.getString("must_in_personal_view", "");
		// A value such as "Quantity;Price" splits into two names. An empty value leaves mustFill
		// null rather than an array holding one empty name.
		if (!mustFillString.isEmpty())
			mustFill = mustFillString.split(";");
		generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
		uFieldsDetails = generalRoomHandler.getUFieldsDetails();
		URL = AppUtils.getServerURL(mActivity) + "GetImage_/" + AppUtils.getToken(mActivity) + "/";
	}

	/**
	 * Same setup as the first constructor, plus the column list and, under Sales, the UDF
	 * templates.
	 */
	public MasterItemAdapter(Activity mActivity, ArrayList<Item> mDataSet, RecyclerView mRecyclerView, ObjectViewList objectViewList) {
		this.mActivity = mActivity;
		this.mDataSet = mDataSet;
		this.mRecyclerView = mRecyclerView;
		this.objectViewList = objectViewList;
		mLayoutPreferences = mActivity.getSharedPreferences("layout_preferences", Context.MODE_PRIVATE);
		mSettingsPreferences = this.mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
		mPermissionsPreferences = this.mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
		mCurrentDocumentPreferences = this.mActivity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.mActivity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mHeight = (int) (displayMetrics.heightPixels * 0.8);
		// Because the templates are loaded here under Sales, onBindViewHolder can give every bound
		// item its own UDF copies from the first bind on.
		if (mActivity instanceof Sales && itemUdfObjectsEmpty == null)
			itemUdfObjectsEmpty = ((Sales) mActivity).getItemUdfObjectsEmpty();
		String mustFillString = mSettingsPreferences.getString("must_in_personal_view", "");
		if (!mustFillString.isEmpty())
			mustFill = mustFillString.split(";");
		generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
		uFieldsDetails = generalRoomHandler.getUFieldsDetails();
		URL = AppUtils.getServerURL(mActivity) + "GetImage_/" + AppUtils.getToken(mActivity) + "/";
	}


	/**
	 * The viewType argument is the same preference value for every row, as returned by
	 * getItemViewType. Value 3 falls back to the list layout outside Sales and
	 * StockTransferActivity, and value 2 does the same outside Sales. For example, 2 under
	 * ItemsCatalogActivity inflates list_items and records LIST. Any value other than 1, 2 or 3 is
	 * also treated as LIST.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		switch (viewType) {
			case 3:
				if (mActivity instanceof Sales || mActivity instanceof StockTransferActivity) {
					mViewType = ViewType.PERSONAL_VIEW;
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_items_personal_view, parent, false);
				} else {
					mViewType = ViewType.LIST;
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_items, parent, false);
				}
				break;
			case 2:
				if (mActivity instanceof Sales) {
					mViewType = ViewType.FAST_WITHOUT_DIALOG;
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_new_view_item, parent, false);
				} else {
					mViewType = ViewType.LIST;
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_items, parent, false);
				}
				break;
			case 1:
				mViewType = ViewType.IMAGES;
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_images, parent, false);
				break;
			default:
				mViewType = ViewType.LIST;
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_items, parent, false);
				break;
		}
		// mViewType must already be set here, since the ViewHolder reads it while looking up
		// views.
		return new ViewHolder(view);
	}

	/**
	 * Sets up the EditText of a personal view column from the column type. "db_Float" gets a
	 * decimal number keyboard and "db_Alpha" a text keyboard; both select all on focus, stay
	 * single-line and hide the keyboard on Done or Enter. Other type values leave the input type
	 * unchanged. The setup runs on touch and again on focus gain, so it applies whichever reaches
	 * the field first.
	 */
	private void setSpecificKeyboard(String keyBoardSpec, EditText editItem) {
		editItem.setOnTouchListener((v, event) -> {
			InputMethodManager imm;
			imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			switch (keyBoardSpec) {
				case "db_Float":
					editItem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					editItem.setSelectAllOnFocus(true);
					editItem.setImeOptions(EditorInfo.IME_ACTION_DONE);
					editItem.setSingleLine();
					editItem.setOnEditorActionListener((view1, actionId, event1) -> {
						// && binds tighter than ||, so this reads as an Enter key event or the
						// Done action. A null event with the Done action still hides the keyboard.
						if (event1 != null && event1.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						// Returning false lets the editor continue its own handling of the action.
						return false;
					});
					break;
				case "db_Alpha":
					editItem.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
					editItem.setSelectAllOnFocus(true);
					editItem.setImeOptions(EditorInfo.IME_ACTION_DONE);
					editItem.setSingleLine();
					editItem.setOnEditorActionListener((view1, actionId, event1) -> {
						if (event1 != null && event1.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						return false;
					});
					break;
				// Default: Show default keyboard
			}
			// Returning false keeps the touch from being consumed, so the field still takes focus
			// and places the cursor.
			return false;
		});
		// Focus can arrive without a touch, for example from requestFocus or keyboard navigation,
		// so the same setup is repeated here. Losing focus changes nothing.
		editItem.setOnFocusChangeListener((v, hasFocus) -> {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (hasFocus) {
				switch (keyBoardSpec) {
					case "db_Float":
						editItem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						editItem.setSelectAllOnFocus(true);
						editItem.setImeOptions(EditorInfo.IME_ACTION_DONE);
						editItem.setSingleLine();
						editItem.setOnEditorActionListener((view1, actionId, event1) -> {
							if (event1 != null && event1.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}
							return false;
						});
						break;
					case "db_Alpha":
						editItem.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
						editItem.setSelectAllOnFocus(true);
						editItem.setImeOptions(EditorInfo.IME_ACTION_DONE);
						editItem.setSingleLine();
						editItem.setOnEditorActionListener((view1, actionId, event1) -> {
							if (event1 != null && event1.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}
							return false;
						});
						break;
					// Default: Show default keyboard
				}
			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		// Every position gets the same type, so the whole list switches layout together when the
		// preference changes, and RecyclerView creates holders of the new type.
		return mLayoutPreferences.getInt("view_type", 0);
	}

	@Override
	public void onViewRecycled(@NonNull ViewHolder holder) {
		// Clears the shared guard whenever any row is recycled, so the next edit on any row runs
		// its watchers.
		usingTextWatcher = false;
		super.onViewRecycled(holder);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
		// When templates exist, a bind gives an item without UDF objects fresh copies of the
		// template UDFs. Values already held in the item's UDF objects are kept.
		Item item = mDataSet.get(position);
		if (itemUdfObjectsEmpty != null && item.getUdfObjects() == null) {
			setEmptyUdfObjects(item, itemUdfObjectsEmpty);
		}
		// mViewType holds the type of the most recently created holder; since all rows share one
		// view type, it matches this holder's layout.
		if (mViewType == ViewType.PERSONAL_VIEW) {
			BPCard bpCard = null;
			if (mActivity instanceof Sales) {
				bpCard = ((Sales) mActivity).getPassedBp();
				// Rows whose item is already in the host's cart get a highlight color instead of
				// opaque white. The add button refreshes this after adding.
				holder.parent_personal_view_row.setBackgroundColor(((Sales) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);
			} else if (mActivity instanceof StockTransferActivity) {
				bpCard = ((StockTransferActivity) mActivity).getBPCard();
				holder.parent_personal_view_row.setBackgroundColor(((StockTransferActivity) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);
			}
			final BPCard finalBpCard = bpCard;
			if (mActivity instanceof Sales || mActivity instanceof StockTransferActivity) {
				Item item1 = mDataSet.get(position);
				holder.item_name.setText(item1.getItemName());
				// These fields are null when neither the inflated layout nor a "Price" or
				// "DiscPrcnt" column supplies them. The watchers from personalViewFunctionality
				// are already attached, so each setText below recomputes LineTotal from price,
				// discount and quantity.
				if (holder.mItemPriceEditText != null && holder.mDiscountEditText != null) {
					// A nonzero special price fills the fields from the special price entry and
					// colors them green; otherwise the list price goes in with a discount of "0".
					// For example, a special item price of 80 and a special discount of 25 at
					// quantity 1 leave LineTotal at 60.0 once both writes have run.
					if (item1.getSpecialPrice().getSpecialPrice() != 0) {
						holder.mItemPriceEditText.setTextColor(mActivity.getResources().getColor(R.color.green_200));
						holder.mDiscountEditText.setTextColor(mActivity.getResources().getColor(R.color.green_200));
						if (holder.mPriceAfterDiscountEditText != null)
							holder.mPriceAfterDiscountEditText.setTextColor(mActivity.getResources().getColor(R.color.green_200));
						holder.mItemPriceEditText.setText(String.valueOf(item1.getSpecialPrice().getItemPrice()));
						holder.mDiscountEditText.setText(String.valueOf(item1.getSpecialPrice().getSpecialDiscount()));
					} else {
						holder.mItemPriceEditText.setText(item1.getItemPrice());
						holder.mDiscountEditText.setText("0");
					}
				}
				// UDF columns are wired to the item only when UDFs go on the receipt lines.
				if (mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
					viewArrFunctionality(holder);
				}

				// The image is requested even when it is hidden, because prepareThePersonalView
				// sets its visibility once from "image_mode_in_personal_view".
				setItemImage(item, holder, true, mLayoutPreferences.getBoolean("circle_image", true), mLayoutPreferences.getBoolean("crop_image", true));
				// The card code is read when the button is clicked. Without a BP card the click
				// does nothing.
				holder.imageButton_show_bp_history.setOnClickListener(v -> {
					if (finalBpCard == null)
						return;
					// Sends the literal "token", the item code, the CurrentDoc key "1" and the
					// card code. A nonzero Error.ErrorCode ends the callback with no message.
					new Task_Get_Item_History(mActivity, result -> {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {
							return;
						}
						JSONArray jsonArray = jsonObject.optJSONArray("itemHistoryFromAllBP");
						// The all-partners history goes into an adapter field, so each response
						// replaces it for every row. openItemHistoryDialog passes it on together
						// with this card's own history.
						historyForAllBpArrayList = new ArrayList<>();
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								ItemHistory itemHistory = new ItemHistory();
								// Entries that parcelJSONObject rejects are skipped rather than
								// failing the whole list.
								if (itemHistory.parcelJSONObject(jsonArray.get(i).toString()))
									historyForAllBpArrayList.add(itemHistory);
							}
						}
						JSONArray jsonArray1 = jsonObject.optJSONArray("itemHistory");
						ArrayList<ItemHistory> itemHistoryArrayList = new ArrayList<>();
						if (jsonArray1 != null) {
							for (int i = 0; i < jsonArray1.length(); i++) {
								ItemHistory itemHistory = new ItemHistory();
								if (itemHistory.parcelJSONObject(jsonArray1.get(i).toString()))
									itemHistoryArrayList.add(itemHistory);
							}
						}

						// A non-empty history is cached on the item and opens the dialog; an empty
						// one shows an alert instead.
						if (!itemHistoryArrayList.isEmpty()) {
							item.setItemHistoryList(itemHistoryArrayList);
							openItemHistoryDialog(finalBpCard.getCardCode(), holder, itemHistoryArrayList);
						} else AppUtils.showAlertDialog(mActivity, "פריט זה לא נרכש לאחרונה");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", item1.getItemCode(), mCurrentDocumentPreferences.getString("1", "1"), finalBpCard.getCardCode());
				});
			}
		} else {
			// Each text is filled only when its layout preference is on, and the ViewHolder
			// constructor hid the views of the others. The leading space separates the value from
			// its label.
			if (mLayoutPreferences.getBoolean("with_item_name", true)) {
				holder.item_name.setText(" " + item.getItemName());
			}
			if (mLayoutPreferences.getBoolean("with_item_price", true)) {
				// The history marker follows the price preference, because layout_history_image is
				// shown or hidden by "with_item_price" as well.
				holder.image_item_history.setVisibility(item.isHistory() ? View.VISIBLE : View.GONE);
			}
			if (mLayoutPreferences.getBoolean("with_item_id", false)) {
				holder.item_id.setText(" " + item.getItemCode());
			}
			if (mLayoutPreferences.getBoolean("with_barcode", false)) {
				holder.item_barcode.setText(" " + item.getItemBarCode());
			}
			setItemInventory(holder, item);
			// Both colors share alpha 0x64. One is used for stock on hand above zero, the other
			// for zero or below.
			holder.layout_color_on_hand.setBackgroundColor(item.getInventoryObj().getOnHand() > 0 ? 0x64008C36 : 0x64FF0400);
			setItemImage(item, holder, mLayoutPreferences.getBoolean("with_image", true), mLayoutPreferences.getBoolean("circle_image", true), mLayoutPreferences.getBoolean("crop_image", true));

			if (mActivity instanceof Sales) {
				holder.card_view_item.setBackgroundColor(((Sales) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);
			}
			if (mActivity instanceof StockTransferActivity)
				holder.card_view_item.setBackgroundColor(((StockTransferActivity) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);

			// The six user fields show only in list or image view and only with the permission.
			// initialItemUfieldsInDisplay looks them up under the same two conditions, so the
			// views exist here. Null values show as empty text.
			if ((mLayoutPreferences.getInt("view_type", 0) == ViewType.IMAGES.getViewTypeValue() || mLayoutPreferences.getInt("view_type", 0) == ViewType.LIST.getViewTypeValue()) && mPermissionsPreferences.getBoolean("item_udf_to_display_in_views", false)) {

				holder.item_u_field1.setText(item.getFieldsValues().U_Field1 != null ? item.getFieldsValues().U_Field1 : "");
				holder.item_u_field2.setText(item.getFieldsValues().U_Field2 != null ? item.getFieldsValues().U_Field2 : "");
				holder.item_u_field3.setText(item.getFieldsValues().U_Field3 != null ? item.getFieldsValues().U_Field3 : "");
				holder.item_u_field4.setText(item.getFieldsValues().U_Field4 != null ? item.getFieldsValues().U_Field4 : "");
				holder.item_u_field5.setText(item.getFieldsValues().U_Field5 != null ? item.getFieldsValues().U_Field5 : "");
				holder.item_u_field6.setText(item.getFieldsValues().U_Field6 != null ? item.getFieldsValues().U_Field6 : "");
			}
			// setFastViewWithoutDialog binds the whole fast row under Sales. The price code below
			// serves the list and image layouts.
			if (mLayoutPreferences.getInt("view_type", 0) == ViewType.FAST_WITHOUT_DIALOG.getViewTypeValue() && mActivity instanceof Sales) {
				setFastViewWithoutDialog(holder, item);
			} else {
				// A missing or "0" price is rewritten on the Item itself as " 0" and shown in red.
				// Double.parseDouble ignores the leading space, so the next calculation reads it
				// as 0.
				if (item.getItemPrice() == null || item.getItemPrice().equals("0")) {
					item.setItemPrice(" 0");
					holder.item_price.setTextColor(mActivity.getResources().getColor(R.color.red_500));
					holder.item_price_and_vat.setTextColor(mActivity.getResources().getColor(R.color.red_500));
				} else {
					holder.item_price.setTextColor(mActivity.getResources().getColor(R.color.primary_text_sap));
				}
				holder.item_price.setText(item.getItemPrice());
				// The shown price times 1.17, passed through Const_Lib.roundDouble; a price of
				// "100" shows about 117. The price text must parse as a number here.
				String newPrice = String.valueOf(Const_Lib.roundDouble(Double.parseDouble(item.getItemPrice()) * 1.17));
				holder.item_price_and_vat.setText(newPrice);
				// currentPrice is what the plus button and the send action hand to the host.
				// setItemMeasureUnit below may replace it with a unit or special price.
				holder.currentPrice = item.getItemPrice();
				// The before-discount price is chosen in this order: a nonzero unit price, then a
				// special price entry's item price, then the list price. For example, unit price 0
				// with special price 5 and special item price 8 shows 8.
				if (item.getUnitMeasure().getPrice() == 0) {
					if (item.getSpecialPrice().getSpecialPrice() == 0)
						holder.item_price_before_discount.setText(String.valueOf(item.getItemPrice()));
					else
						holder.item_price_before_discount.setText(String.valueOf(item.getSpecialPrice().getItemPrice()));
				} else {
					holder.item_price_before_discount.setText(String.valueOf(item.getUnitMeasure().getPrice()));
				}
				// Can overwrite item_price, the discount text and currentPrice set above.
				setItemMeasureUnit(holder, item, holder.item_price, holder.item_measure_discount);
				//this is used only if the app is in fast_mode
				if (mActivity instanceof Sales && mLayoutPreferences.getBoolean("fast_mode", false)) {
					// The quantity text comes from the host's cart, so a rebound row shows what is
					// already in the document.
					holder.fast_mode_text_quantity.setText(((Sales) mActivity).getItemQuantity(item.getItemCode()));
				}
				if (mActivity instanceof StockTransferActivity && mLayoutPreferences.getBoolean("fast_mode", false)) {
					holder.fast_mode_text_quantity.setText(((StockTransferActivity) mActivity).getItemQuantity(item.getItemCode()));
				}
				// e.g. a unit discount of 10.0 shows " 10.0 %". The plus button strips the "%" and
				// parses the rest back to 10.0.
				if (item.getUnitMeasure() != null && item.getUnitMeasure().getSpecialUnitDiscount() > 0)
					holder.item_measure_discount.setText(" " + (item.getUnitMeasure().getSpecialUnitDiscount() + " %"));
			}
		}
	}

	/**
	 * Binds each personal view column whose name matches a UDF template to the item's UDF object
	 * at the same index j. The index matches because setEmptyUdfObjects builds an item's UDF list
	 * in template order. A text column gets a watcher that writes every change into that object,
	 * and a spinner column gets a listener that writes the selected entry's value. The EditText
	 * cast is tried first to tell the two apart.
	 */
	private void viewArrFunctionality(ViewHolder holder) {
		//set tags for textbox and spinner to enable selection on change and change on text FROM PERSONAL VIEW!!
		for (int i = 0; i < objectViewList.getObjectViewList().size(); i++) {
			for (int j = 0; j < mDataSet.get(holder.getAdapterPosition()).getUdfObjects().size(); j++) {
				if (objectViewList.getObjectViewList().get(i).getName().equals(itemUdfObjectsEmpty.get(j).getName())) {
					try {
						EditText udfEditText = (EditText) holder.viewArr[i];
						// Removing the previous watcher first keeps the setText below from firing
						// it; a fresh watcher is added after the text is set.
						if (holder.udfTextWatchers[i] != null)
							udfEditText.removeTextChangedListener(holder.udfTextWatchers[i]);
						// The field shows the value the item holds, so a rebind neither hides nor drops it.
						udfEditText.setText(mDataSet.get(holder.getAdapterPosition()).getUdfObjects().get(j).getDefaultValue());
						int finalJ = j;
						// Stored per column so the next bind of this holder can remove it.
						holder.udfTextWatchers[i] = new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
							}

							@Override
							public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
								// The item is looked up by the holder's position at the moment the
								// text changes, so edits go to whichever item the row shows then.
								mDataSet.get(holder.getAdapterPosition()).getUdfObjects().get(finalJ).setDefaultValue(charSequence.toString());
							}

							@Override
							public void afterTextChanged(Editable editable) {
							}
						};
						udfEditText.addTextChangedListener(holder.udfTextWatchers[i]);
					} catch (ClassCastException e) {
						// Reached when the column widget is not an EditText, which makes it one of
						// the spinners built in setPersonalViewDynamically.
						int finalJ = j;
						((Spinner) holder.viewArr[i]).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
								// The value is taken from the selected entry of this spinner's own
								// list.
								mDataSet.get(holder.getAdapterPosition()).getUdfObjects().get(finalJ).setDefaultValue(((UDF1TableMain) adapterView.getItemAtPosition(i)).getFldValue());
							}

							@Override
							public void onNothingSelected(AdapterView<?> adapterView) {
							}
						});
						// The entry of the value the item holds is selected, or the first entry.
						Spinner udfSpinner = (Spinner) holder.viewArr[i];
						// The loop keeps the last matching entry. With entries A, B and C, a held
						// value of B selects index 1, and a value matching nothing selects 0.
						int selected = 0;
						for (int k = 0; k < udfSpinner.getCount(); k++) {
							if (((UDF1TableMain) udfSpinner.getItemAtPosition(k)).getFldValue().equals(mDataSet.get(holder.getAdapterPosition()).getUdfObjects().get(j).getDefaultValue()))
								selected = k;
						}
						udfSpinner.setSelection(selected);
					}
				}
			}
		}
	}


	/**
	 * Adds the row's item to the host document from the personal view. It checks required columns,
	 * reads price and discount, works out the discounted unit price, reads the quantity and
	 * prepares UDFs. It then calls the host's addNewFastModeItem and refreshes the highlight. A
	 * failed check marks the field with edit_text_border_empty and returns without adding.
	 */
	private void fabAddFunctionality(ViewHolder holder, Item item) {
		// Validate required fields
		for (int i = 0; i < objectViewList.getObjectViewList().size(); i++) {
			if (mustFill != null)
				for (String s : mustFill) {
					if (objectViewList.getObjectViewList().get(i).getName().equals(s)) {
						// Only EditText columns can fail the check. A spinner or a null column
						// throws inside the try, and the catch ignores it.
						try {
							if (((EditText) holder.viewArr[i]).getText().toString().isEmpty()) {
								holder.viewArr[i].setBackground(mActivity.getDrawable(R.drawable.edit_text_border_empty));
								return;
							}
						} catch (Exception e) {
						}
					}
				}
		}
		// Empty fields count as "0". When either field is absent, the list price is used with
		// discount "0".
		String price = "0";
		String discount = "0";
		if (holder.mItemPriceEditText != null && holder.mDiscountEditText != null) {
			price = holder.mItemPriceEditText.getText().toString().isEmpty() ? "0" : holder.mItemPriceEditText.getText().toString();
			discount = holder.mDiscountEditText.getText().toString().isEmpty() ? "0" : holder.mDiscountEditText.getText().toString();
		} else {
			price = item.getItemPrice();
		}
		String priceInAd = "";
		// The discounted unit price is price times (100 minus discount) over 100; price 80 with
		// discount 25 gives "60.0". Both strings must parse as numbers, since Double.parseDouble
		// throws otherwise.
		priceInAd = String.valueOf(Double.parseDouble(price) * (100 - Double.parseDouble(discount)) / 100);
		double quantity = 0;
		// With a quantity field, empty text blocks the add and marks the field. Text that does not
		// parse, zero or a negative number becomes 1. Without the field, the quantity passed on is
		// 0.
		if (holder.fast_mode_text_quantity != null) {
			if (holder.fast_mode_text_quantity.getText().toString().isEmpty()) {
				holder.fast_mode_text_quantity.setBackground(mActivity.getDrawable(R.drawable.edit_text_border_empty));
				return;
			} else {
				try {
					quantity = Double.parseDouble(holder.fast_mode_text_quantity.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (quantity <= 0)
					quantity = 1;
			}
		}
		// setEmptyUdfObjects is given the item's own UDF list here, so the item gets new objects
		// carrying the values typed so far. Spinner-backed UDFs that are still empty take the
		// first entry's value. When UDFs do not go on the receipt, the item's UDFs are cleared to
		// null before it is added.
		if (mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
			setEmptyUdfObjects(item, mDataSet.get(holder.getAdapterPosition()).getUdfObjects());
			for (int i = 0; i < item.getUdfObjects().size(); i++) {
				if (item.getUdfObjects().get(i).getTableMainArrayList().size() > 0) {
					if (item.getUdfObjects().get(i).getDefaultValue().isEmpty())
						item.getUdfObjects().get(i).setDefaultValue(item.getUdfObjects().get(i).getTableMainArrayList().get(0).getFldValue());
				}
			}
		} else item.setUdfObjects(null);
		if (mActivity instanceof Sales) {
			((Sales) mActivity).addNewFastModeItem(item, price, priceInAd, Double.parseDouble(discount), quantity);
			// Refreshes the highlight now that the host's cart may hold the item.
			holder.parent_personal_view_row.setBackgroundColor(((Sales) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);
		} else if (mActivity instanceof StockTransferActivity) {
			((StockTransferActivity) mActivity).addNewFastModeItem(item, price, priceInAd, Double.parseDouble(discount), quantity);
			holder.parent_personal_view_row.setBackgroundColor(((StockTransferActivity) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);
		}
		// Close keyboard when Adding item
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(holder.fabAdd.getWindowToken(), 0);
	}

	// Return the size of your dataSet (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return mDataSet.size();
	}

	/**
	 * Binds the expandable fast row used under Sales with view type 2. It fills price and
	 * discount, applies edit permissions, sets fixed visibilities and restores the open state from
	 * item.selected. It also wires the section toggle and the history, inventory, add,
	 * expected-arrival and image buttons. Before-discount, discount and price fields get watchers
	 * that run only while their own field has focus. Call it only under Sales, since it casts the
	 * host.
	 */
	@SuppressLint("SetTextI18n")
	private void setFastViewWithoutDialog(ViewHolder holder, final Item item) {
		if (item.getItemPrice() == null || item.getItemPrice().equals("0")) {
			item.setItemPrice(" 0");
			holder.mItemPriceEditText.setTextColor(mActivity.getResources().getColor(R.color.red_500));
		} else {
			holder.mItemPriceEditText.setTextColor(mActivity.getResources().getColor(R.color.primary_text_sap));
		}
		holder.mItemPriceEditText.setText(item.getItemPrice());
		// Pre-fills the discount with the unit's special discount; 10.0 shows "10.0".
		if (item.getUnitMeasure() != null && item.getUnitMeasure().getSpecialUnitDiscount() > 0) {
			holder.mDiscountEditText.setText(String.valueOf(item.getUnitMeasure().getSpecialUnitDiscount()));
		}
		// Permissions
		if (mPermissionsPreferences.getBoolean("disable_editing_item_price", false)) {
			// item_price_before_discount and mPriceBeforeDiscountEditText both come from
			// R.id.item_price_before_discount in this layout, so this locks the before-discount
			// field. A null input type and key listener stop keyboard editing while the field
			// still shows its text.
			holder.item_price_before_discount.setInputType(InputType.TYPE_NULL);
			holder.item_price_before_discount.setKeyListener(null);
		}
		if (mPermissionsPreferences.getBoolean("disable_change_item_price_after_discount", false)) {
			holder.mItemPriceEditText.setInputType(InputType.TYPE_NULL);
			holder.mItemPriceEditText.setKeyListener(null);
		}
		if (mPermissionsPreferences.getBoolean("disable_change_item_discount", false)) {
			holder.mDiscountEditText.setInputType(InputType.TYPE_NULL);
			holder.mDiscountEditText.setKeyListener(null);
		}
		// Runs after the defaults above, so its unit or special price and its discount replace
		// them.
		setItemMeasureUnit(holder, item, holder.mItemPriceEditText, holder.mDiscountEditText);
		holder.mNotUsed.setVisibility(View.GONE);
		holder.fab_fast_mode_plus.setVisibility(View.GONE);
		holder.fab_fast_mode_minus.setVisibility(View.GONE);
		holder.mNotUsed.setVisibility(View.GONE);

		// Setting preferences of the layout
		holder.item_image.setVisibility(View.VISIBLE);
		setItemImage(item, holder, true, mLayoutPreferences.getBoolean("circle_image", true), mLayoutPreferences.getBoolean("crop_image", true));

		holder.item_name.setVisibility(View.VISIBLE);
		holder.text_item_id.setVisibility(View.VISIBLE);
		holder.item_id.setVisibility(View.VISIBLE);
		holder.text_item_price.setVisibility(View.VISIBLE);
		holder.layout_fast_mode.setVisibility(View.VISIBLE);
		holder.text_item_measure_discount.setVisibility(View.VISIBLE);
		holder.layout_history_image.setVisibility(View.GONE);
		holder.mLinearLayoutMeasureUnit.setVisibility(View.GONE);
		holder.item_price_and_vat.setVisibility(View.GONE);
		holder.text_item_price_and_vat.setVisibility(View.GONE);

		BPCard bpCard = ((Sales) mActivity).getPassedBp();

		// A null card code skips the fetch and the UDF setup in toggleSectionInput, but the
		// section still opens.
		String cardCode = null;
		if (bpCard != null)
			cardCode = bpCard.getCardCode();

		// Remember user action, passing the item with it to keep the same state
		final String finalCardCode = cardCode;
		holder.mToCollapseLayout.setOnClickListener(v -> {
			holder.layoutView.setEnabled(false);
			// layoutView is enabled again after 5 × 200 = 1000 ms, twice the 500 ms arrow
			// animation in toggleSectionInput.
			holder.layoutView.postDelayed(() -> holder.layoutView.setEnabled(true), 5 * 200);
			// Expand or collapse the details section
			toggleSectionInput(holder.mCollapsedLayout, holder.mArrowCollapsePod, item, finalCardCode, holder);
		});

		// The history and inventory buttons show only when an earlier expand cached data on the
		// item. toggleSectionInput sets them up again after its fetch.
		if (item.getItemHistoryList() != null && !item.getItemHistoryList().isEmpty()) {
			holder.btnItemHistory.setVisibility(View.VISIBLE);
			holder.btnItemHistory.setOnClickListener(view -> openItemHistoryDialog(finalCardCode, holder, item.getItemHistoryList()));
		} else holder.btnItemHistory.setVisibility(View.GONE);
		if (item.getAllWarehousesInventory() != null && !item.getAllWarehousesInventory().getInventory_list().isEmpty()) {
			holder.btnAllInventory.setVisibility(View.VISIBLE);
			holder.btnAllInventory.setOnClickListener(view -> openAllInventoryDialog(item.getAllWarehousesInventory()));
		} else holder.btnAllInventory.setVisibility(View.GONE);

		holder.item_name.setText(" " + item.getItemName());
		holder.item_id.setText(" " + item.getItemCode());

		// To keep the priority to it's level
		if (item.getUnitMeasure().getPrice() == 0) {
			// e.g. unit price 12 shows 12. Unit price 0 with special price 5 and special item
			// price 8 shows 8. In any other case the list price is shown.
			if (item.getSpecialPrice().getSpecialPrice() == 0)
				holder.mPriceBeforeDiscountEditText.setText(String.valueOf(item.getItemPrice()));
			else
				holder.mPriceBeforeDiscountEditText.setText(String.valueOf(item.getSpecialPrice().getItemPrice()));
		} else {
			holder.mPriceBeforeDiscountEditText.setText(String.valueOf(item.getUnitMeasure().getPrice()));
		}

		// Keep the state of selected item after rotation!
		if (item.selected) {
			// setUDFAdapter hides the UDF section when the item has no UDF objects.
			setUDFAdapter(holder, item);
		}

		// The inventory text starts red and turns primary_text only after an expand's fetch
		// succeeds for this row.
		setColorForInventoryText(holder, R.color.red_600);

		// Rotation 180 marks an open section. toggleSectionInput reads the arrow's rotation to
		// decide whether to open or close, so rotation and visibility have to agree.
		if (item.selected) {
			holder.mArrowCollapsePod.setRotation(180);
			holder.mCollapsedLayout.setVisibility(View.VISIBLE);
		} else {
			holder.mArrowCollapsePod.setRotation(0);
			holder.mCollapsedLayout.setVisibility(View.GONE);
		}

		// Reads the three fields, treating empty ones as "0". Quantity text that does not parse,
		// zero or a negative number becomes 1. An item without UDF objects first gets template
		// copies when UDFs go on the receipt, so values already on the item are kept. For example,
		// before-discount 80, discount 25 and price 60 call addNewFastModeItem with "80", "60",
		// 25.0 and the quantity.
		holder.btnAdd.setOnClickListener(view -> {
			String price_before_disc = "0";
			String price = "0";
			String disc = "0";

			price_before_disc =
					holder.mPriceBeforeDiscountEditText.getText().toString().isEmpty()
							? "0"
							: holder.mPriceBeforeDiscountEditText.getText().toString();
			price = holder.mItemPriceEditText.getText().toString().isEmpty() ? "0" : holder.mItemPriceEditText.getText().toString();
			disc = holder.mDiscountEditText.getText().toString().isEmpty() ? "0" : holder.mDiscountEditText.getText().toString();

			double quantity = 0;
			try {
				quantity = Double.parseDouble(holder.fast_mode_text_quantity.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (quantity <= 0)
				quantity = 1;

			// set the udf of the item
			if (item.getUdfObjects() == null && mSettingsPreferences.getBoolean("item_udf_in_reciept", false))
				setEmptyUdfObjects(item, ((Sales) mActivity).getItemUdfObjectsEmpty());

			// The item goes into Sales.lastDocument with the discount and the price after
			// discount, and into the host's fast-mode list as well.
			Sales.lastDocument.addItem(item, disc, price);

			((Sales) mActivity).addNewFastModeItem(item, price_before_disc, price, Double
					.parseDouble(disc), quantity);
			holder.card_view_item.setBackgroundColor(((Sales) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);

			// Close keyboard when Adding item
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(holder.btnAdd.getWindowToken(), 0);
		});

		// Shows incoming purchase order dates for the item. When selected-warehouse inventory is
		// managed, the default warehouse id is sent, and "00" or a missing id is sent as null.
		// Otherwise null is sent.
		holder.btnExpectedArrival.setOnClickListener(view -> {

			// Params
			boolean isManageWarehousInventory = mSettingsPreferences.getBoolean("enable_managing_selected_warehous_inventory", false);
			String whsCodeForExpctedArrivalFunc = null;
			if (isManageWarehousInventory) {
				whsCodeForExpctedArrivalFunc = mSettingsPreferences.getString("default_warehouse_id", null);
				if (whsCodeForExpctedArrivalFunc != null && whsCodeForExpctedArrivalFunc.equals("00"))
					whsCodeForExpctedArrivalFunc = null;
			}
			new TaskGetItemsExpectedArrivals(mActivity, jsonStr -> {
				// Get the json to DataModel
				Gson gson = new Gson();
				// Gson maps the response onto ItemsExpectedArrivals. A null result or a null date
				// list opens no dialog.
				ItemsExpectedArrivals expectedArrivals = gson.fromJson(jsonStr, ItemsExpectedArrivals.class);
				if (expectedArrivals != null && expectedArrivals.ItemPurchaseOrderDatesList != null) {
					// Creating The Layout For The dialog!
					final Dialog mTempDailog = new Dialog(mActivity, R.style.CustomDialogStyle);
					LinearLayout horLayout = new LinearLayout(mActivity);
					horLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					horLayout.setOrientation(LinearLayout.VERTICAL);
					RecyclerView recyclerView = new RecyclerView(new ContextThemeWrapper(mActivity, R.style.ScrollbarRecyclerView));
					recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					recyclerView.setHasFixedSize(true);
					recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
					recyclerView.addItemDecoration(new CustomDividerDecoration());
					recyclerView.setAdapter(new ExpectedArrivalsAdapter(expectedArrivals.ItemPurchaseOrderDatesList));
					// Set the Title
					LinearLayout headTitleLayout = new LinearLayout(mActivity);
					headTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
					headTitleLayout.setBackgroundColor(0xFFF09400);
					headTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// Weight 1.0 on each of the four titles gives them equal shares of the header
					// width.
					LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT,
							1.0f);
					// Define Title
					TextView title_available = new TextView(mActivity);
					TextView title_date = new TextView(mActivity);
					TextView title_order = new TextView(mActivity);
					TextView title_quantity = new TextView(mActivity);
					// Set Text
					title_available.setTextColor(Color.WHITE);
					title_available.setText(ApplicationLoader.context.getString(R.string.item_details_dialog_available));
					title_available.setGravity(Gravity.CENTER);
					title_available.setLayoutParams(textParams);
					title_date.setTextColor(Color.WHITE);
					title_date.setText(ApplicationLoader.context.getString(R.string.common_date));
					title_date.setGravity(Gravity.CENTER);
					title_date.setLayoutParams(textParams);
					title_order.setTextColor(Color.WHITE);
					title_order.setText(ApplicationLoader.context.getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_order));
					title_order.setGravity(Gravity.CENTER);
					title_order.setLayoutParams(textParams);
					title_quantity.setTextColor(Color.WHITE);
					title_quantity.setText(ApplicationLoader.context.getString(R.string.item_details_dialog_quantity));
					title_quantity.setGravity(Gravity.CENTER);
					title_quantity.setLayoutParams(textParams);
					// Append all the titles to the Title linear Layout
					headTitleLayout.addView(title_available);
					headTitleLayout.addView(title_date);
					headTitleLayout.addView(title_order);
					headTitleLayout.addView(title_quantity);
					// Append my Components to parent Layout!
					horLayout.addView(headTitleLayout);
					horLayout.addView(recyclerView);

					// Main title for no items to display
					if (expectedArrivals.ItemPurchaseOrderDatesList.size() == 0) {
						horLayout.removeView(headTitleLayout);
						horLayout.removeView(recyclerView);
						TextView textVie = new TextView(mActivity);
						textVie.setTextColor(Color.BLACK);
						textVie.setText(ApplicationLoader.context.getString(R.string.common_empty_list));
						textVie.setGravity(Gravity.CENTER);
						textVie.setTextAppearance(ApplicationLoader.context, android.R.style.TextAppearance_Medium);
						textVie.setPadding(0, AppUtils.dp2px(ApplicationLoader.context, 56), 0, AppUtils.dp2px(ApplicationLoader.context, 56));
						horLayout.addView(textVie);
					}
					// Set current view to Dialog
					mTempDailog.setContentView(horLayout);
					mTempDailog.show();
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getItemCode(), whsCodeForExpctedArrivalFunc);
		});

		// Opens the image full screen with a shared-element transition named "item_image". Links
		// that are null or contain "item_null" open nothing.
		holder.item_image.setOnClickListener(v -> {
			String imageLink = item.getItemImageLink();
			if (imageLink != null && !imageLink.contains("item_null")) {

				Intent intent = new Intent(mActivity, ImageFullScreen.class)
						.putExtra("item_image", imageLink)
						.putExtra("item_code", item.getItemCode());
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
						mActivity, holder.item_image, "item_image");
				mActivity.startActivity(intent, options.toBundle());
			}
		});

		// Layout interaction

		TextWatcher priceWhenChanges = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A change to the before-discount price recomputes the price after discount: 80
				// with discount 25 gives "60.0", and any "%" in the discount is stripped first.
				// Empty text, "-" or "." resets the field to "0", which runs this watcher again
				// and sets the price to 0.0. No guard is needed here, because the price field's
				// watcher is attached only while that field has focus.
				if (!s.toString().isEmpty() && !s.toString().equals("-") && !s.toString().equals(".")) {
					double PriceBef = Double.parseDouble(s.toString());
					double Disc = holder.mDiscountEditText.getText().toString().isEmpty() ? 0.0 : Double.parseDouble(holder.mDiscountEditText.getText().toString().replace("%", ""));
					double ItemPriceAfterDiscount = PriceBef * (100 - Disc) / 100;
					holder.mItemPriceEditText.setText(String.valueOf(ItemPriceAfterDiscount));
				} else {
					holder.mPriceBeforeDiscountEditText.setText("0");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		TextWatcher discountWhenChanges = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The guard is set before the price write below. For example, discount 25 on a
				// before-discount price of 80 gives "60.0". The before-discount field must hold a
				// number that parses.
				if (!usingTextWatcher) {
					usingTextWatcher = true;
					if (!s.toString().isEmpty() && !s.toString().equals("-") && !s.toString().equals(".")) {
						double Disc = Double.parseDouble(s.toString());
						double PriceBef = Double.parseDouble(holder.mPriceBeforeDiscountEditText.getText().toString());
						double ItemPriceAfterDiscount = PriceBef * (100 - Disc) / 100;
						holder.mItemPriceEditText.setText(String.valueOf(ItemPriceAfterDiscount));
						usingTextWatcher = false;
					} else {
						// The guard is cleared before the reset to "0", so this watcher runs again
						// on "0" and sets the price equal to the before-discount price.
						usingTextWatcher = false;
						holder.mDiscountEditText.setText("0");
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		TextWatcher priceAfterDiscWhenChanges = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!usingTextWatcher) {
					usingTextWatcher = true;
					// Derives the discount from the price after discount: 60 against 80 gives 100
					// - 75 = "25.00". It is formatted with two decimals in the US locale so the
					// dot parses back. A before-discount price of 0 returns early instead of
					// dividing by zero. Invalid text resets the price to "0", which runs this
					// watcher again and sets the discount to "100.00".
					if (!s.toString().isEmpty() && !s.toString().equals("-") && !s.toString().equals(".")) {
						double PriceAfter = Double.parseDouble(s.toString());
						double PriceBef = Double.parseDouble(holder.mPriceBeforeDiscountEditText.getText().toString());
						if (PriceBef == 0) {
							usingTextWatcher = false;
							return;
						}
						double Disc = 100 - ((PriceAfter / PriceBef) * 100);
						holder.mDiscountEditText.setText(String.format(Locale.US, "%.2f", Disc));
						usingTextWatcher = false;
					} else {
						usingTextWatcher = false;
						holder.mItemPriceEditText.setText("0");
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		// Each watcher is attached while its field has focus and removed when focus leaves. Only
		// the field being edited drives the others, and writes into the other fields reach no
		// watcher of theirs.
		holder.mPriceBeforeDiscountEditText.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				holder.mPriceBeforeDiscountEditText.addTextChangedListener(priceWhenChanges);
			} else holder.mPriceBeforeDiscountEditText.removeTextChangedListener(priceWhenChanges);
		});

		holder.mDiscountEditText.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				holder.mDiscountEditText.addTextChangedListener(discountWhenChanges);
			} else holder.mDiscountEditText.removeTextChangedListener(discountWhenChanges);
		});

		holder.mItemPriceEditText.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				holder.mItemPriceEditText.addTextChangedListener(priceAfterDiscWhenChanges);
			} else {
				holder.mItemPriceEditText.removeTextChangedListener(priceAfterDiscWhenChanges);
			}
		});
	}

	/**
	 * Opens or closes the fast row's detail section. isExpanded is true when the arrow sits at 0,
	 * the closed position, so true leads to opening. Opening marks item.selected, fetches
	 * inventory and history when a card code exists, and loads UDFs. Closing clears item.selected
	 * and restores the red inventory color. The arrow turns to 180 or back to 0 over 500 ms.
	 */
	private void toggleSectionInput(View bt, View arrowView, Item item, final String cardCode, ViewHolder holder) {
		boolean isExpanded = arrowView.getRotation() == 0;
		// Set rotation to expand button and add the view that shows more items
		arrowView.animate().setDuration(500).rotation(arrowView.getRotation() == 0 ? 180 : 0);
		if (isExpanded) {
			ViewAnimationUtils.expandFast(bt);
			item.selected = true;
			// Without a card code the section opens, but neither the fetch nor the UDF setup below
			// runs.
			if (cardCode == null)
				return;
			// Sends the literal "token", the item code, the CurrentDoc key "1" and the card code.
			// The callback always stores its results on the item, but changes the holder only
			// while isSameRow holds.
			new Task_Get_Item_Inventory_And_Price(mActivity, jsonPriceAndHis -> {
				try {
					JSONObject jsonObjectPriceAndHis = new JSONObject(jsonPriceAndHis);
					// Check that there is no error
					if (jsonObjectPriceAndHis.getJSONObject("Error").getInt("ErrorCode") != 0)
						return;
					// The holder may show another item by now, and then only the item is updated.
					boolean isSameRow = holder.getAdapterPosition() != RecyclerView.NO_POSITION && mDataSet.get(holder.getAdapterPosition()) == item;
					// Parsed the same way as the history button's response: entries that fail
					// parcelJSONObject are dropped.
					JSONArray jsonArray = jsonObjectPriceAndHis.optJSONArray("itemHistory");
					ArrayList<ItemHistory> itemHistoryArrayList = new ArrayList<>();
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							ItemHistory itemHistory = new ItemHistory();
							if (itemHistory.parcelJSONObject(jsonArray.get(i).toString())) {
								itemHistoryArrayList.add(itemHistory);
							}
						}
					}
					if (!itemHistoryArrayList.isEmpty()) {
						item.setItemHistoryList(itemHistoryArrayList);
						if (isSameRow) {
							holder.btnItemHistory.setOnClickListener(view -> openItemHistoryDialog(cardCode, holder, itemHistoryArrayList));
							holder.btnItemHistory.setVisibility(View.VISIBLE);
						}
					} else if (isSameRow) holder.btnItemHistory.setVisibility(View.GONE);
					// Get the inventory details per the user
					Inventory inventory = new Inventory();
					// The first inventory entry fills the item's on-hand, committed and on-order
					// values, and the whole list backs the all-inventory button. Free stock is on
					// hand minus committed; 10 and 4 show 6.00 with the default locale's decimal
					// mark. A missing "inventory_list" throws JSONException, which skips the rest,
					// including the color change below.
					InventoryObject inventoryObject = new InventoryObject();
					inventory.parcelJSONArray(jsonObjectPriceAndHis.getJSONArray("inventory_list").toString());
					if (inventory.getInventory_list().size() >= 1) {
						inventoryObject = inventory.getInventory_list().get(0);
						double onHand = inventoryObject.getOnHand();
						double isCommitted = inventoryObject.getIsCommitted();
						/*Set all values into item*/
						item.getInventoryObj().setOnHand(onHand);
						item.getInventoryObj().setIsCommitted(isCommitted);
						item.getInventoryObj().setOnOrder(inventoryObject.getOnOrder());
						item.setAllWarehousesInventory(inventory);
						if (isSameRow) {
							/*Set values for display*/
							holder.item_inventory_on_hand.setText(String.format(Locale.getDefault(), "%.2f", onHand));
							holder.item_inventory_committed.setText(String.format(Locale.getDefault(), "%.2f", isCommitted));
							holder.item_inventory_free.setText(String.format(Locale.getDefault(), "%.2f", onHand - isCommitted));
							/*For btnAllInventory*/
							holder.btnAllInventory.setVisibility(View.VISIBLE);
							holder.btnAllInventory.setOnClickListener(view -> openAllInventoryDialog(inventory));
						}
					}
					// The inventory text turns primary_text only after a successful parse, which
					// marks the numbers as fetched.
					if (isSameRow)
						setColorForInventoryText(holder, R.color.primary_text);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", item.getItemCode(), mCurrentDocumentPreferences.getString("1", "1"), cardCode);
			// Get UDF field
			if (mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
				// With a card code, each opening gives the item new template copies, replacing any
				// UDF objects it held, and setUDFAdapter then shows them.
				if (itemUdfObjectsEmpty == null)
					itemUdfObjectsEmpty = ((Sales) mActivity).getItemUdfObjectsEmpty();
				setEmptyUdfObjects(item, itemUdfObjectsEmpty);
				setUDFAdapter(holder, item);
			} else {
				holder.mUDFLayout.setVisibility(View.GONE);
			}
		} else {
			ViewAnimationUtils.collapseFast(bt);
			// The red inventory color returns after 500 ms, the length of the arrow animation.
			item.selected = false;
			// Reset the color after 500 ms
			ApplicationLoader.runOnUIThread(() -> setColorForInventoryText(holder, R.color.red_600), 500L);
		}
	}

	/**
	 * Fills the measure unit spinner; ArrayAdapter shows each MeasureUnit through its toString.
	 */
	private void setMeasureUnit(ArrayList<MeasureUnit> measureUnitArrayList, ViewHolder holder) {
		ArrayAdapter<MeasureUnit> arrayAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, measureUnitArrayList);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.mSpinnerMeasureUnit.setAdapter(arrayAdapter);
	}

	/**
	 * Takes the item code from the holder's current position. Picking an entry fills the row. The
	 * fast row gets before-discount price, discount and price. The personal view gets LineTotal,
	 * then discount, then Price. Because the personal view's watchers stay attached, the last
	 * write recomputes LineTotal from the before-discount price, the discount and the quantity.
	 * historyForAllBpArrayList is whatever the last history response stored.
	 */
	private void openItemHistoryDialog(final String cardCode, ViewHolder holder, List<ItemHistory> itemHistoryArrayList) {
		DialogItemHistory dialogItemHistory = new DialogItemHistory(mActivity, cardCode,
				null,
				mDataSet.get(holder.getAdapterPosition()).getItemCode(),
				itemHistoryArrayList, historyForAllBpArrayList
				, object -> {
			ItemHistory itemHistory = (ItemHistory) object;
			if (mViewType != ViewType.PERSONAL_VIEW) {
				holder.mPriceBeforeDiscountEditText.setText(String.valueOf(itemHistory.getPriceBefDi()));
				holder.mDiscountEditText.setText(String.valueOf(itemHistory.getDiscount()));
				holder.mItemPriceEditText.setText(String.valueOf(itemHistory.getPrice()));
			} else {
				if (holder.mPriceAfterDiscountEditText != null)
					holder.mPriceAfterDiscountEditText.setText(String.valueOf(itemHistory.getPrice()));
				holder.mDiscountEditText.setText(String.valueOf(itemHistory.getDiscount()));
				holder.mItemPriceEditText.setText(String.valueOf(itemHistory.getPriceBefDi()));
			}
		});
		dialogItemHistory.show();
	}

	/**
	 * Shows every warehouse entry of the inventory in a dialog through WarehouseAdapter.
	 */
	private void openAllInventoryDialog(final Inventory inventory) {
		Dialog dialog = new Dialog(mActivity, R.style.CustomDialogStyle);
		dialog.setContentView(R.layout.dialog_warehouse_inventory);
		RecyclerView rvInventoryList = dialog.findViewById(R.id.dialog_warehouse_inventory_recycler_view);
		rvInventoryList.setHasFixedSize(true);
		rvInventoryList.setLayoutManager(new LinearLayoutManager(mActivity));
		rvInventoryList.addItemDecoration(new CustomDividerDecoration());
		rvInventoryList.setAdapter(new WarehouseAdapter(mActivity, inventory.getInventory_list()));
		dialog.show();
	}

	/**
	 * Sets one color on all three inventory values. The fast row uses red_600 until fetched data
	 * arrives, then primary_text.
	 */
	private void setColorForInventoryText(ViewHolder holder, int colorID) {
		holder.item_inventory_on_hand.setTextColor(mActivity.getResources().getColor(colorID));
		holder.item_inventory_committed.setTextColor(mActivity.getResources().getColor(colorID));
		holder.item_inventory_free.setTextColor(mActivity.getResources().getColor(colorID));
	}

	/**
	 * Loads the item image into the row with Glide unless with is false. An empty link loads the
	 * itemholder drawable. Otherwise the request uses URL plus the link with spaces turned into
	 * %20, so "a b.jpg" becomes URL + "a%20b.jpg". Failures show ic_no_image_black_24dp. The link
	 * must not be null, since isEmpty is called on it.
	 */
	private void setItemImage(Item item, ViewHolder holder, Boolean with, Boolean circle, Boolean crop) {
		if (with) {
// Custom Image Details
			if (mLayoutPreferences.getInt("view_type", 0) == 1) {
				// In the image grid, one column gives 800 px and two give 350 px. More columns
				// keep the field's previous value.
				mResize = mLayoutPreferences.getInt("num_of_grid", 1) == 1 ? 800 : mResize;
				mResize = mLayoutPreferences.getInt("num_of_grid", 1) == 2 ? 350 : mResize;
			}
// Glide Item Image!
			String strURL = !item.getItemImageLink().isEmpty() ? item.getItemImageLink().replace(" ", "%20") : "";
			RequestBuilder<Drawable> glideRequest =
					Glide.with(mActivity)
							.load(item.getItemImageLink().isEmpty() ?
									R.drawable.itemholder :
									URL + strURL)
							.apply(new RequestOptions().override(mResize, mResize))
							.error(R.drawable.ic_no_image_black_24dp);
			if (circle) {
				glideRequest
						.circleCrop();
			}
			glideRequest
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.item_image);
		}
	}

	/**
	 * Fills each inventory text only when its preference is on, with two decimals in the default
	 * locale. Free stock is on hand minus committed, so 10 and 4 give 6.00.
	 */
	private void setItemInventory(ViewHolder holder, Item item) {
		if (mLayoutPreferences.getBoolean("with_inventory", false)) {
			holder.item_inventory_on_hand.setText(String.format(Locale.getDefault(), "%.2f", item.getInventoryObj().getOnHand()));
		}
		if (mLayoutPreferences.getBoolean("with_committed_inventory", false)) {
			holder.item_inventory_committed.setText(String.format(Locale.getDefault(), "%.2f", item.getInventoryObj().getIsCommitted()));
		}
		if (mLayoutPreferences.getBoolean("with_free_inventory", false)) {
			try {
				double freeInventory = item.getInventoryObj().getOnHand() - item.getInventoryObj().getIsCommitted();
				holder.item_inventory_free.setText(String.format(Locale.getDefault(), "%.2f", freeInventory));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the price, discount and unit texts and currentPrice from the item's unit of measure and
	 * special price. With a unit name there are three cases, checked in order: a unit special
	 * discount, then a special price or discount, then neither; after them comes the single-price
	 * line when it is enabled. Without a unit name the unit texts are cleared, and a nonzero
	 * special price replaces the shown price. itemPrice and itemDisc are the views the caller
	 * wants written.
	 */
	@SuppressLint("SetTextI18n")
	private void setItemMeasureUnit(ViewHolder holder, Item item, TextView itemPrice, TextView itemDisc) {
		if (item.getUnitMeasure().getUMName() != null) {
			holder.item_measure_unit.setText(" " + item.getUnitMeasure().getUMName() + " - (" + item.getUnitMeasure().getBaseQuntity() + ") " + mActivity.getResources().getString(R.string.item_details_dialog_measure_unit_uom));
			itemPrice.setText(String.valueOf(item.getUnitMeasure().getPrice()));
			holder.currentPrice = String.valueOf(item.getUnitMeasure().getPrice());
			if (item.getUnitMeasure().getSpecialUnitDiscount() > 0) {
				// Unit price 50 with a 10 % unit discount gives 50 − 0.5 × 10 = 45, shown as
				// "45.00".
				double itemPriceAfterDisc = item.getUnitMeasure().getPrice() - ((item.getUnitMeasure().getPrice() / 100) * item.getUnitMeasure().getSpecialUnitDiscount());
				itemPrice.setText(String.format(Locale.US, "%.2f", itemPriceAfterDisc));
				holder.currentPrice = String.valueOf(itemPriceAfterDisc);
				holder.text_item_price.setText(mActivity.getString(R.string.item_details_dialog_et_special_price) + ": ");
				itemPrice.setTextColor(mActivity.getResources().getColor(R.color.green_200));
				try {
					// The text just formatted is parsed back and multiplied by 1.17, so "45.00"
					// gives 52.65. Formatting with Locale.US above keeps the dot that parseDouble
					// needs.
					holder.item_price_and_vat.setText(String.format(Locale.getDefault(), "%.2f", (Double.parseDouble(itemPrice.getText().toString()) * 1.17)));
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
				holder.text_item_price.setTextColor(mActivity.getResources().getColor(R.color.green_200));
			} else if (item.getSpecialPrice().getSpecialDiscount() > 0 || (item.getSpecialPrice().getSpecialDiscount() == 0 && item.getSpecialPrice().getSpecialPrice() > 0)) {
				// Taken when there is a special discount, or a special price with no discount. It
				// rebuilds the undiscounted price from the special price and the discount d:
				// special + special / (100 − d) × d, which equals special × 100 / (100 − d). That
				// is multiplied by the unit's base quantity, and then the discount is taken off
				// again. Special 90, d 10, base 2 gives 100 × 2 = 200, minus 10 %, so 180.00. With
				// d 0 it is special × base, e.g. 5 × 3 = 15.00.
				double itemPriceMinusDisc = item.getSpecialPrice().getSpecialDiscount(),
						preItemPriceWithDisc = item.getSpecialPrice().getSpecialPrice(),
						itemPriceWithDisc = (
								preItemPriceWithDisc + (
										(preItemPriceWithDisc / (
												100 - itemPriceMinusDisc)) * itemPriceMinusDisc))
								* item.getUnitMeasure().getBaseQuntity();
				itemPriceWithDisc -= ((itemPriceWithDisc / 100) * itemPriceMinusDisc);
				itemPrice.setText(String.format(Locale.US, "%.2f", itemPriceWithDisc));
				holder.currentPrice = String.valueOf(itemPriceWithDisc);
				holder.text_item_price.setText(mActivity.getString(R.string.master_adapter_item_price));
				// Green - There is a special price for this item!
				itemPrice.setTextColor(mActivity.getResources().getColor(R.color.green_200));
				try {
					holder.item_price_and_vat.setText(String.format(Locale.getDefault(), "%.2f", (Double.parseDouble(itemPrice.getText().toString()) * 1.17)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.text_item_price.setTextColor(mActivity.getResources().getColor(R.color.green_200));
				itemDisc.setText(String.valueOf(item.getSpecialPrice().getSpecialDiscount()));
			} else {
				// Neither case applies: the label is reset, the discount shows "0", and the unit
				// price written above stays.
				holder.text_item_price.setText(mActivity.getString(R.string.master_adapter_item_price));
				holder.text_item_price.setTextColor(Color.BLACK);
				itemDisc.setText("0");
			}
			// The price per base unit is the unit price over the base quantity, e.g. 50 / 5 =
			// 10.00. A 10 % unit discount makes it 9.00, and a special discount is applied the
			// same way. When there is no unit discount, a nonzero special price replaces the value
			// outright.
			if (mLayoutPreferences.getBoolean("with_measure_single_price", false)) {
				double finalSinglePrice = item.getUnitMeasure().getPrice() / item.getUnitMeasure().getBaseQuntity();
				if (item.getUnitMeasure().getSpecialUnitDiscount() > 0) {
					double itemPriceAfterDiscount = finalSinglePrice - ((finalSinglePrice / 100) * item.getUnitMeasure().getSpecialUnitDiscount());
					holder.item_measure_single_price.setText(String.format(Locale.getDefault(), "%.2f", itemPriceAfterDiscount));
				} else if (item.getSpecialPrice().getSpecialDiscount() > 0) {
					double itemPriceAfterDiscount = finalSinglePrice - ((finalSinglePrice / 100) * item.getSpecialPrice().getSpecialDiscount());
					holder.item_measure_single_price.setText(String.format(Locale.getDefault(), "%.2f", itemPriceAfterDiscount));
				} else {
					holder.item_measure_single_price.setText(String.format(Locale.getDefault(), "%.2f", finalSinglePrice));
				}
				if (item.getUnitMeasure().getSpecialUnitDiscount() == 0 && item.getSpecialPrice().getSpecialPrice() != 0) {
					double itemPriceAfterDiscount = item.getSpecialPrice().getSpecialPrice();
					holder.item_measure_single_price.setText(String.format(Locale.getDefault(), "%.2f", itemPriceAfterDiscount));
				}
			}
		} else {
			// Without a unit name, the unit texts are cleared and the discount is reset to "0".
			holder.item_measure_unit.setText("");
			itemDisc.setText("0");
			holder.item_measure_single_price.setText("");
			holder.text_item_price.setText(mActivity.getString(R.string.master_adapter_item_price));
			// A nonzero special price replaces the shown price and currentPrice and is shown in
			// green. The price-with-1.17 text is the special price times 1.17 through
			// Const_Lib.roundDouble, so 20 shows about 23.4. Otherwise the price text the caller
			// set stays.
			if (item.getSpecialPrice().getSpecialPrice() != 0) {
				itemPrice.setText(String.valueOf(item.getSpecialPrice().getSpecialPrice()));
				holder.currentPrice = String.valueOf(item.getSpecialPrice().getSpecialPrice());
				itemPrice.setTextColor(mActivity.getResources().getColor(R.color.green_200));

				String newPrice = String.valueOf(Const_Lib.roundDouble(item.getSpecialPrice().getSpecialPrice() * 1.17));
				holder.item_price_and_vat.setText(newPrice);
				holder.text_item_price.setTextColor(mActivity.getResources().getColor(R.color.green_200));
				itemDisc.setText(String.valueOf(item.getSpecialPrice().getSpecialDiscount()));
			} else {
				holder.text_item_price.setTextColor(Color.BLACK);
			}
		}
	}

	public ArrayList<Item> getList() {
		return mDataSet;
	}

	public RecyclerView getRecyclerView() {
		return mRecyclerView;
	}

	public void setDataSet(ArrayList<Item> items) {
		// Replaces the list reference itself, so getList and getItem use the new list, and every
		// row is rebound.
		mDataSet = items;
		this.notifyDataSetChanged();
	}

	public Item getItem(int position) {
		return mDataSet.get(position);
	}

	// Custom view Holder class used to work and hold on to the views of the row
	public class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Each layout fills its own subset of these fields. List and image rows, the fast row and
		 * the personal view each look up or create different views. The rest stay null, which is
		 * why the bind code checks some of them for null.
		 */
		TextView text_after_disc, text_quantity;
		EditText mPriceAfterDiscountEditText, fast_mode_text_quantity;
		LinearLayout layout_fast_mode;
		ImageView mArrowCollapsePod;
		LinearLayout mCollapsedLayout;
		LinearLayout mToCollapseLayout;
		Button btnAdd, btnExpectedArrival, btnItemHistory, btnAllInventory;
		LinearLayout mLinearLayoutMeasureUnit;
		Spinner mSpinnerMeasureUnit;
		EditText mItemPriceEditText;
		EditText mDiscountEditText;
		EditText mPriceBeforeDiscountEditText;
		LinearLayout mNotUsed;
		CardView card_view_item;

		TextView item_name, item_price, text_item_price_and_vat, text_item_price,item_price_and_vat, text_item_id, item_id, text_item_barcode, item_barcode, text_item_price_before_discount, item_price_before_discount,
				text_item_inventory_on_hand, item_inventory_on_hand, text_item_inventory_committed, item_inventory_committed,
				text_item_inventory_free, item_inventory_free, text_item_measure_unit, item_measure_unit,
				text_item_measure_discount, item_measure_discount, text_item_measure_single_price, item_measure_single_price;
		ImageView image_item_history, item_image;
		ImageButton imageButton_show_bp_history;
		LinearLayout layout_color_on_hand;
		LinearLayout layout_history_image;
		// Floating Button
		FloatingActionButton fabAdd, fab_fast_mode_plus, fab_fast_mode_minus;
		// Personal view
		TextView item_u_field1, text_item_u_field1, item_u_field2, text_item_u_field2, item_u_field3, text_item_u_field3,
				item_u_field4, text_item_u_field4, item_u_field5, text_item_u_field5, item_u_field6, text_item_u_field6;
		/**
		 * Price text passed to the host by the plus button and the send action. It starts at "0"
		 * and is replaced on bind.
		 */
		String currentPrice = "0";
		LinearLayout layoutView;
		LinearLayout card_personal_view, parent_personal_view_row;
		/**
		 * Holds one widget per personal view column, at the same index as in objectViewList and
		 * tagged with the column name. A UDF column without a matching template leaves a null
		 * slot. udfTextWatchers is indexed the same way, so a rebind can remove the watcher it
		 * replaces.
		 */
		View[] viewArr;
		TextWatcher[] udfTextWatchers;
		ArrayList<UDF1TableMain> tableMainArrayList;
		RecyclerView mUDFRecyclerView;
		LinearLayout mUDFLayout;

		/**
		 * Runs right after onCreateViewHolder sets mViewType. List, image and fast rows look up
		 * their views, apply visibilities from the layout preferences and wire clicks. The
		 * personal view loads its columns and templates, looks up its fixed views and builds the
		 * columns. Visibilities are set only here, so preference changes reach only holders
		 * created afterwards.
		 */
		public ViewHolder(View v) {
			super(v);
			if (mViewType != ViewType.PERSONAL_VIEW) {
				item_name = v.findViewById(R.id.item_name);
				item_price = v.findViewById(R.id.item_price);
				item_price_and_vat = v.findViewById(R.id.item_price_and_vat);

				text_item_price = v.findViewById(R.id.text_item_price);
				text_item_price_and_vat = v.findViewById(R.id.text_item_price_and_vat);

				item_id = v.findViewById(R.id.item_id);
				text_item_id = v.findViewById(R.id.text_item_id);

				item_barcode = v.findViewById(R.id.item_barcode);
				text_item_barcode = v.findViewById(R.id.text_item_barcode);

				item_price_before_discount = v.findViewById(R.id.item_price_before_discount);
				text_item_price_before_discount = v.findViewById(R.id.text_item_price_before_discount);

				item_measure_unit = v.findViewById(R.id.item_measure_unit);
				text_item_measure_unit = v.findViewById(R.id.text_item_measure_unit);

				item_measure_discount = v.findViewById(R.id.item_measure_discount);
				text_item_measure_discount = v.findViewById(R.id.text_item_measure_discount);

				item_measure_single_price = v.findViewById(R.id.item_measure_single_price);
				text_item_measure_single_price = v.findViewById(R.id.text_item_measure_single_price);

				item_inventory_on_hand = v.findViewById(R.id.item_inventory_on_hand);
				text_item_inventory_on_hand = v.findViewById(R.id.text_item_inventory_on_hand);

				item_inventory_committed = v.findViewById(R.id.item_inventory_committed);
				text_item_inventory_committed = v.findViewById(R.id.text_item_inventory_committed);

				item_inventory_free = v.findViewById(R.id.item_inventory_free);
				text_item_inventory_free = v.findViewById(R.id.text_item_inventory_free);

				card_view_item = v.findViewById(R.id.card_view_item);

				//container for history  status
				image_item_history = v.findViewById(R.id.image_item_history);

				item_image = v.findViewById(R.id.item_image);
				layout_color_on_hand = v.findViewById(R.id.layout_color_on_hand);
				layout_history_image = v.findViewById(R.id.layout_history_image);
				layoutView = v.findViewById(R.id.layoutView);
				layout_fast_mode = v.findViewById(R.id.layout_fast_mode);
				fab_fast_mode_minus = v.findViewById(R.id.fab_fast_mode_minus);
				fab_fast_mode_plus = v.findViewById(R.id.fab_fast_mode_plus);
				fast_mode_text_quantity = v.findViewById(R.id.fast_mode_text_quantity);

				// Fast mode controls follow checkFastModeAvailability, which depends on the host,
				// "fast_mode" and the document type.
				layout_fast_mode.setVisibility(checkFastModeAvailability() ? View.VISIBLE : View.GONE);
				item_image.setVisibility(mLayoutPreferences.getBoolean("with_image", true) ? View.VISIBLE : View.GONE);
				item_name.setVisibility(mLayoutPreferences.getBoolean("with_item_name", true) ? View.VISIBLE : View.GONE);
				item_price.setVisibility(mLayoutPreferences.getBoolean("with_item_price", true) ? View.VISIBLE : View.GONE);
				item_price_and_vat.setVisibility(mLayoutPreferences.getBoolean("with_item_price_and_vat", false) ? View.VISIBLE : View.GONE);

				text_item_price.setVisibility(mLayoutPreferences.getBoolean("with_item_price", true) ? View.VISIBLE : View.GONE);
				text_item_price_and_vat.setVisibility(mLayoutPreferences.getBoolean("with_item_price_and_vat", false) ? View.VISIBLE : View.GONE);
				layout_history_image.setVisibility(mLayoutPreferences.getBoolean("with_item_price", true) ? View.VISIBLE : View.GONE);
				// Checked for null because not every inflated layout contains the before-discount
				// views.
				if (item_price_before_discount != null && text_item_price_before_discount != null) {
					item_price_before_discount.setVisibility(mLayoutPreferences.getBoolean("price_without_discount", false) ? View.VISIBLE : View.GONE);
					text_item_price_before_discount.setVisibility(mLayoutPreferences.getBoolean("price_without_discount", false) ? View.VISIBLE : View.GONE);
				}

				item_id.setVisibility(mLayoutPreferences.getBoolean("with_item_id", false) ? View.VISIBLE : View.GONE);
				text_item_id.setVisibility(mLayoutPreferences.getBoolean("with_item_id", false) ? View.VISIBLE : View.GONE);

				item_barcode.setVisibility(mLayoutPreferences.getBoolean("with_barcode", false) ? View.VISIBLE : View.GONE);
				text_item_barcode.setVisibility(mLayoutPreferences.getBoolean("with_barcode", false) ? View.VISIBLE : View.GONE);

				item_inventory_on_hand.setVisibility(mLayoutPreferences.getBoolean("with_inventory", false) ? View.VISIBLE : View.GONE);
				text_item_inventory_on_hand.setVisibility(mLayoutPreferences.getBoolean("with_inventory", false) ? View.VISIBLE : View.GONE);

				item_inventory_committed.setVisibility(mLayoutPreferences.getBoolean("with_committed_inventory", false) ? View.VISIBLE : View.GONE);
				text_item_inventory_committed.setVisibility(mLayoutPreferences.getBoolean("with_committed_inventory", false) ? View.VISIBLE : View.GONE);

				item_inventory_free.setVisibility(mLayoutPreferences.getBoolean("with_free_inventory", false) ? View.VISIBLE : View.GONE);
				text_item_inventory_free.setVisibility(mLayoutPreferences.getBoolean("with_free_inventory", false) ? View.VISIBLE : View.GONE);

				item_measure_unit.setVisibility(mLayoutPreferences.getBoolean("with_measure_unit", false) ? View.VISIBLE : View.GONE);
				text_item_measure_unit.setVisibility(mLayoutPreferences.getBoolean("with_measure_unit", false) ? View.VISIBLE : View.GONE);

				item_measure_discount.setVisibility(mLayoutPreferences.getBoolean("with_measure_item_discount", false) ? View.VISIBLE : View.GONE);
				text_item_measure_discount.setVisibility(mLayoutPreferences.getBoolean("with_measure_item_discount", false) ? View.VISIBLE : View.GONE);

				item_measure_single_price.setVisibility(mLayoutPreferences.getBoolean("with_measure_single_price", false) ? View.VISIBLE : View.GONE);
				text_item_measure_single_price.setVisibility(mLayoutPreferences.getBoolean("with_measure_single_price", false) ? View.VISIBLE : View.GONE);

				// List rows get mHeight / "vertical" (default 6), e.g. 1600 / 6 = 266 px. Grid
				// rows get mHeight / "num_of_grid", e.g. 1600 / 2 = 800 px. Both are integer
				// divisions, so the preferences must be at least 1.
				if (mLayoutPreferences.getInt("view_type", 0) == 0) {
					initialItemUfieldsInDisplay(v);
					ViewGroup.LayoutParams layoutParams = layoutView.getLayoutParams();
					layoutParams.height = (mHeight / mLayoutPreferences.getInt("vertical", 6));
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutView.setLayoutParams(layoutParams);
				} else if (mLayoutPreferences.getInt("view_type", 0) == 1) {
					initialItemUfieldsInDisplay(v);
					ViewGroup.LayoutParams layoutParams = layoutView.getLayoutParams();
					layoutParams.height = (mHeight / mLayoutPreferences.getInt("num_of_grid", 1));
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutView.setLayoutParams(layoutParams);
				}

				// The fast row gets the views of its expandable section, and its clicks are wired
				// on bind. Other rows open the details dialog on click and, under Sales or
				// StockTransferActivity, start a drag on long press.
				if (mLayoutPreferences.getInt("view_type", 0) == ViewType.FAST_WITHOUT_DIALOG.getViewTypeValue() &&
						mActivity instanceof Sales) {
					// Views of the expandable row used in the fast view without dialog
					mPriceBeforeDiscountEditText = v.findViewById(R.id.item_price_before_discount);
					mArrowCollapsePod = v.findViewById(R.id.arrow_collapse_pod);
					mCollapsedLayout = v.findViewById(R.id.collapsed_layout);
					mToCollapseLayout = v.findViewById(R.id.to_collapse_layout);
					btnAdd = v.findViewById(R.id.button_add_item);
					btnExpectedArrival = v.findViewById(R.id.button_expected_arrival);
					btnItemHistory = v.findViewById(R.id.button_item_history);
					btnAllInventory = v.findViewById(R.id.button_all_inventory);
					mLinearLayoutMeasureUnit = v.findViewById(R.id.card_layout_measure_unit);
					mSpinnerMeasureUnit = v.findViewById(R.id.spinner_measure_unit);
					mItemPriceEditText = v.findViewById(R.id.item_price_edit_text);
					mDiscountEditText = v.findViewById(R.id.item_measure_discount_edit_text);
					mNotUsed = v.findViewById(R.id.notUsed);
					// UDF Items
					mUDFLayout = v.findViewById(R.id.layout_item_udf);
					mUDFRecyclerView = v.findViewById(R.id.item_udf_recycler);


				} else {
					// Initialize Click
					v.setOnClickListener(view -> openItemDetailsDialog(v));
					v.setOnLongClickListener(v1 -> {
						if (mActivity instanceof Sales || mActivity instanceof StockTransferActivity) {
							v1.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
							ClipData data = ClipData.newPlainText("", "");
							View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v1);
							// The drag carries the item at the holder's position as local state,
							// which a drop target reads with DragEvent.getLocalState. The host's
							// bottom sheet is then expanded.
							v.startDrag(data, shadowBuilder, mDataSet.get(getAdapterPosition()), 0);
							if (mActivity instanceof Sales) {
								((Sales) mActivity).setBottomSheetSate(BottomSheetBehavior.STATE_EXPANDED);
							} else if (mActivity instanceof StockTransferActivity) {
								((StockTransferActivity) mActivity).setBottomSheetSate(BottomSheetBehavior.STATE_EXPANDED);
							}

						}
						// Returning false leaves the long press unconsumed.
						return false;
					});
				}
				// adding the click for adding||removing items to||from the cart in the projected state
				if (mLayoutPreferences.getInt("view_type", 0) == 1) {
					if (mLayoutPreferences.getInt("num_of_grid", 1) == 1 || mLayoutPreferences.getInt("num_of_grid", 1) == 2) {
						fab_fast_mode_plus.setSize(FloatingActionButton.SIZE_NORMAL);
						fab_fast_mode_minus.setSize(FloatingActionButton.SIZE_NORMAL);
					} else {
						fab_fast_mode_plus.setSize(FloatingActionButton.SIZE_MINI);
						fab_fast_mode_minus.setSize(FloatingActionButton.SIZE_MINI);
					}
				}
				// Adds one more of the item. The discount is read from the discount text with "%"
				// removed, and text that does not parse counts as 0. The before-discount text is
				// first written onto the Item as its price. Sales receives a null quantity, while
				// StockTransferActivity receives the UDF lines and the quantity text. Both hosts
				// are then asked for the new quantity and cart state.
				fab_fast_mode_plus.setOnClickListener(view -> {
					double mUnitDiscount = 0;
					try {
						mUnitDiscount = Double.parseDouble(item_measure_discount.getText().toString().replace("%", ""));
					} catch (Exception e) {
						// no discount shown, keep zero
					}
					ObjectAnimator.ofFloat(fab_fast_mode_plus, "rotation", 0f, 90f).setDuration(250).start();
					Item item = mDataSet.get(getAdapterPosition());
					item.setItemPrice(item_price_before_discount.getText().toString());
					if (mActivity instanceof Sales) {
						((Sales) mActivity).addFastModeItem(item, null, currentPrice, mUnitDiscount);
						fast_mode_text_quantity.setText(((Sales) mActivity).getItemQuantity(item.getItemCode()));
						card_view_item.setBackgroundColor(((Sales) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);
					} else if (mActivity instanceof StockTransferActivity) {
						((StockTransferActivity) mActivity).addFastModeItem(item, documentUDFLinesList, currentPrice, mUnitDiscount, fast_mode_text_quantity.getText().toString());
						fast_mode_text_quantity.setText(((StockTransferActivity) mActivity).getItemQuantity(item.getItemCode()));
						card_view_item.setBackgroundColor(((StockTransferActivity) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);
					}
				});

				// The send action or Enter adds the typed quantity through the same host calls the
				// plus button uses.
				fast_mode_text_quantity.setImeOptions(EditorInfo.IME_ACTION_SEND);
				fast_mode_text_quantity.setFocusableInTouchMode(true);
				fast_mode_text_quantity.setSelectAllOnFocus(true);
				fast_mode_text_quantity.setOnEditorActionListener((v1, actionId, event) -> {
					if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
							|| (actionId == EditorInfo.IME_ACTION_SEND)) {
						double mUnitDiscount = 0;
						try {
							mUnitDiscount = Double.parseDouble(item_measure_discount.getText().toString().replace("%", ""));
						} catch (Exception e) {
							// no discount shown, keep zero
						}
						ObjectAnimator.ofFloat(fab_fast_mode_plus, "rotation", 0f, 90f).setDuration(250).start();
						String quantity;
						Item item = mDataSet.get(getAdapterPosition());
						quantity = fast_mode_text_quantity.getText().toString();
						// Ensures a decimal point. Text that contains a '.' is kept as typed, and
						// text without one gets ".0": "3" becomes "3.0", "12" becomes "12.0" and
						// "2.5" stays "2.5". Empty text stays empty, because the loop never runs.
						for (char s : fast_mode_text_quantity.getText().toString().toCharArray()) {
							if (s == '.') {
								quantity = fast_mode_text_quantity.getText().toString();
								break;
							} else quantity = fast_mode_text_quantity.getText().toString() + ".0";
						}
						if (mActivity instanceof Sales) {
							((Sales) mActivity).addFastModeItem(item, quantity, currentPrice, mUnitDiscount);
							card_view_item.setBackgroundColor(((Sales) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);
							AppUtils.hideKeyboard(mActivity.getCurrentFocus(), true);
						} else if (mActivity instanceof StockTransferActivity) {
							((StockTransferActivity) mActivity).addFastModeItem(item, documentUDFLinesList, currentPrice, mUnitDiscount, fast_mode_text_quantity.getText().toString());
							fast_mode_text_quantity.setText(((StockTransferActivity) mActivity).getItemQuantity(item.getItemCode()));
							card_view_item.setBackgroundColor(((StockTransferActivity) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);
							AppUtils.hideKeyboard(mActivity.getCurrentFocus(), true);
						}
						// Both paths return false, so the editor still runs its default action
						// handling.
						return false;
					}
					return false;
				});
				// Removes one of the item, passing the shown price text, then shows the host's new
				// quantity and cart state.
				fab_fast_mode_minus.setOnClickListener(view -> {
					ObjectAnimator.ofFloat(fab_fast_mode_minus, "rotation", 0f, -180f).setDuration(250).start();
					String itemPrice = item_price.getText().toString();
					Item item = mDataSet.get(getAdapterPosition());
					if (mActivity instanceof Sales) {
						((Sales) mActivity).removeFastModeItem(item, itemPrice);
						fast_mode_text_quantity.setText(((Sales) mActivity).getItemQuantity(item.getItemCode()));
						card_view_item.setBackgroundColor(((Sales) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);
					} else if (mActivity instanceof StockTransferActivity) {
						((StockTransferActivity) mActivity).removeFastModeItem(item, itemPrice);
						fast_mode_text_quantity.setText(((StockTransferActivity) mActivity).getItemQuantity(item.getItemCode()));
						card_view_item.setBackgroundColor(((StockTransferActivity) mActivity).isItemAddedToCart(item.getItemCode()) ? 0xFFFFF0BB : 0xFFFFFFFF);
					}
				});
			} else {
				// The order matters. filterPersonalViewToUDF loads columns and templates, and
				// prepareThePersonalView looks up the inflated views. setPersonalViewDynamically
				// then builds the columns, replacing some of those views with new fields.
				filterPersonalViewToUDF();
				/*if personal view mode is selected*/
				prepareThePersonalView(v);
				setPersonalViewDynamically();
			}
		}

		/*U fields of the item*/
		private void initialItemUfieldsInDisplay(View v) {
			//          check if the U_fields button are allowed to be shown to the user
			if (mPermissionsPreferences.getBoolean("item_udf_to_display_in_views", false)) {
				// Labels and values of six user fields are looked up, and each pair is shown only
				// when its "with_item_fieldN" preference is on.
				text_item_u_field1 = v.findViewById(R.id.text_item_u_field1);
				text_item_u_field2 = v.findViewById(R.id.text_item_u_field2);
				text_item_u_field3 = v.findViewById(R.id.text_item_u_field3);
				text_item_u_field4 = v.findViewById(R.id.text_item_u_field4);
				text_item_u_field5 = v.findViewById(R.id.text_item_u_field5);
				text_item_u_field6 = v.findViewById(R.id.text_item_u_field6);

				item_u_field1 = v.findViewById(R.id.item_u_field1);
				item_u_field2 = v.findViewById(R.id.item_u_field2);
				item_u_field3 = v.findViewById(R.id.item_u_field3);
				item_u_field4 = v.findViewById(R.id.item_u_field4);
				item_u_field5 = v.findViewById(R.id.item_u_field5);
				item_u_field6 = v.findViewById(R.id.item_u_field6);

				text_item_u_field1.setVisibility(mLayoutPreferences.getBoolean("with_item_field1", false) ? View.VISIBLE : View.GONE);
				item_u_field1.setVisibility(mLayoutPreferences.getBoolean("with_item_field1", false) ? View.VISIBLE : View.GONE);
				text_item_u_field2.setVisibility(mLayoutPreferences.getBoolean("with_item_field2", false) ? View.VISIBLE : View.GONE);
				item_u_field2.setVisibility(mLayoutPreferences.getBoolean("with_item_field2", false) ? View.VISIBLE : View.GONE);
				text_item_u_field3.setVisibility(mLayoutPreferences.getBoolean("with_item_field3", false) ? View.VISIBLE : View.GONE);
				item_u_field3.setVisibility(mLayoutPreferences.getBoolean("with_item_field3", false) ? View.VISIBLE : View.GONE);
				text_item_u_field4.setVisibility(mLayoutPreferences.getBoolean("with_item_field4", false) ? View.VISIBLE : View.GONE);
				item_u_field4.setVisibility(mLayoutPreferences.getBoolean("with_item_field4", false) ? View.VISIBLE : View.GONE);
				text_item_u_field5.setVisibility(mLayoutPreferences.getBoolean("with_item_field5", false) ? View.VISIBLE : View.GONE);
				item_u_field5.setVisibility(mLayoutPreferences.getBoolean("with_item_field5", false) ? View.VISIBLE : View.GONE);
				text_item_u_field6.setVisibility(mLayoutPreferences.getBoolean("with_item_field6", false) ? View.VISIBLE : View.GONE);
				item_u_field6.setVisibility(mLayoutPreferences.getBoolean("with_item_field6", false) ? View.VISIBLE : View.GONE);

				//the this is the explanation for the UDF in the item information view
				for (int i = 0; i < uFieldsDetails.size(); i++) {
					// Labels come from the descriptions of the first six field details, in order.
					// Entries past the sixth fall to default and are ignored.
					String temp = "";
					switch (i) {
						case 0:
							temp = uFieldsDetails.get(i).Name;
							text_item_u_field1.setText(uFieldsDetails.get(i) != null ? uFieldsDetails.get(i).Description : "");
							break;
						case 1:
							temp = uFieldsDetails.get(i).Name;
							text_item_u_field2.setText(uFieldsDetails.get(i) != null ? uFieldsDetails.get(i).Description : "");
							break;
						case 2:
							temp = uFieldsDetails.get(i).Name;
							text_item_u_field3.setText(uFieldsDetails.get(i) != null ? uFieldsDetails.get(i).Description : "");
							break;
						case 3:
							temp = uFieldsDetails.get(i).Name;
							text_item_u_field4.setText(uFieldsDetails.get(i) != null ? uFieldsDetails.get(i).Description : "");
							break;
						case 4:
							temp = uFieldsDetails.get(i).Name;
							text_item_u_field5.setText(uFieldsDetails.get(i) != null ? uFieldsDetails.get(i).Description : "");
							break;
						case 5:
							temp = uFieldsDetails.get(i).Name;
							text_item_u_field6.setText(uFieldsDetails.get(i) != null ? uFieldsDetails.get(i).Description : "");
							break;
						default:
							break;
					}
				}

			}
		}

		// cleaning the udf object so you could remove unessecary parameters in the personal view
		@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
		private void filterPersonalViewToUDF() {
			// Keeps the templates whose names match a column, in column order. Columns Quantity
			// and U_X with templates U_Y and U_X give [U_X]. With no templates the list is left as
			// it was.
			fetchDataForPersonalView();
			if (itemUdfObjectsEmpty == null)
				return;
			documentUDFLinesList = new ArrayList<>();
			for (int i = 0; i < objectViewList.getObjectViewList().size(); i++) {
				for (int j = 0; j < itemUdfObjectsEmpty.size(); j++) {
					if (objectViewList.getObjectViewList().get(i).getName().equals(itemUdfObjectsEmpty.get(j).getName())) {
						documentUDFLinesList.add(itemUdfObjectsEmpty.get(j));
					}
				}
			}
		}

		/**
		 * Looks up the inflated personal view row. setPersonalViewDynamically later replaces the
		 * price, discount and quantity fields found here when a matching column exists. The add
		 * button acts on the item at the holder's position at the time of the tap.
		 */
		private void prepareThePersonalView(View itemView) {
			// Set ID for personal layout
			card_personal_view = itemView.findViewById(R.id.card_personal_view);
			parent_personal_view_row = itemView.findViewById(R.id.parent_personal_view_row);
			// Operate historical elements button
			imageButton_show_bp_history = itemView.findViewById(R.id.imageButton_show_bp_history);
			// Set ID and attach to on click for the image
			item_image = itemView.findViewById(R.id.item_image);
			// The image is shown only when "image_mode_in_personal_view" is on.
			item_image.setVisibility(!mSettingsPreferences.getBoolean("image_mode_in_personal_view", false) ? View.GONE : View.VISIBLE);
			item_image.setOnClickListener(v -> {
				String imageLink = mDataSet.get(getAdapterPosition()).getItemImageLink();
				if (imageLink != null && !imageLink.contains("item_null")) {
					// Besides the link and item code that the fast row sends, the personal view
					// also sends the row's position.
					Intent intent = new Intent(mActivity, ImageFullScreen.class)
							.putExtra("item_image", imageLink)
							.putExtra("item_code", mDataSet.get(getAdapterPosition()).getItemCode())
							.putExtra("position", getAdapterPosition());
					ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
							mActivity, item_image, "item_image");
					mActivity.startActivity(intent, options.toBundle());
				}
			});
			// Set ID for item_name
			item_name = itemView.findViewById(R.id.item_name);
			// Set button for add item !
			fabAdd = itemView.findViewById(R.id.button_add_item);
			fabAdd.setOnClickListener(v -> fabAddFunctionality(this, mDataSet.get(getAdapterPosition())));
			mPriceBeforeDiscountEditText = itemView.findViewById(R.id.item_price_before_discount);
			mItemPriceEditText = itemView.findViewById(R.id.item_price_edit_text);
			mDiscountEditText = itemView.findViewById(R.id.item_measure_discount_edit_text);
			fast_mode_text_quantity = itemView.findViewById(R.id.fast_mode_text_quantity);
		}

		//Setting dynamically
		private void setPersonalViewDynamically() {

			// Initialize the parent horizontal layout
			LinearLayout horLayout = new LinearLayout(mActivity);
			// Every column gets weight 1, so the columns share the row width equally. Inner views
			// get 6 px side margins, since setMargins takes pixels.
			LinearLayout.LayoutParams horLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1.0f);
			LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1.0f);
			viewLayoutParams.setMargins(6, 0, 6, 0);
			horLayout.setLayoutParams(horLayoutParams);
			horLayout.setOrientation(LinearLayout.HORIZONTAL);

			// if the size of objectViewList varible is 0 or empty then we will fill it with what already in the room!
			if (objectViewList == null || objectViewList.getObjectViewList().isEmpty()) {
				objectViewList = new ObjectViewList();
				objectViewList.setObjectViewList(generalRoomHandler.getAllObjectViewList());
			}
			// One column per configured object view, built from the last to the first
			viewArr = new View[objectViewList.getObjectViewList().size()];
			udfTextWatchers = new TextWatcher[objectViewList.getObjectViewList().size()];
			TextView[] myTextViews = new TextView[objectViewList.getObjectViewList().size()];
			// Columns are appended from the last entry to the first, so the last entry of
			// objectViewList sits at the start of the row.
			for (int i = objectViewList.getObjectViewList().size() - 1; i >= 0; i--) {
				String objectName = objectViewList.getObjectViewList().get(i).getName();
				String spinnerSpec = objectViewList.getObjectViewList().get(i).getType();

				LinearLayout verticalLayout = new LinearLayout(mActivity);
				verticalLayout.setOrientation(LinearLayout.VERTICAL);
				verticalLayout.setLayoutParams(horLayoutParams);
				// Each of the four known names builds a label over an EditText and replaces the
				// matching holder field, so the watchers in personalViewFunctionality attach to
				// these new fields. Any other name is treated as a UDF column.
				switch (objectName) {
					case "Quantity":
						text_quantity = new TextView(mActivity);
						text_quantity.setLayoutParams(viewLayoutParams);
						text_quantity.setGravity(Gravity.CENTER);
						text_quantity.setSingleLine();

						fast_mode_text_quantity = new EditText(mActivity);
						fast_mode_text_quantity.setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
						fast_mode_text_quantity.setTextSize(14);
						fast_mode_text_quantity.setPadding(2, 2, 2, 2);
						fast_mode_text_quantity.setSingleLine();
						fast_mode_text_quantity.setLayoutParams(viewLayoutParams);
						fast_mode_text_quantity.setFocusableInTouchMode(true);
						fast_mode_text_quantity.setSelectAllOnFocus(true);
						fast_mode_text_quantity.setGravity(Gravity.CENTER);

						verticalLayout.addView(text_quantity);
						verticalLayout.addView(fast_mode_text_quantity);

						fast_mode_text_quantity.setId(R.id.edit_text_item_quantity);
						text_quantity.setId(R.id.text_view_item_quantity);

						text_quantity.setText(objectViewList.getObjectViewList().get(i).getDescription());
						// Quantity starts at "1".
						fast_mode_text_quantity.setText("1");

						setSpecificKeyboard(spinnerSpec, fast_mode_text_quantity);
						viewArr[i] = fast_mode_text_quantity;
						viewArr[i].setTag(objectViewList.getObjectViewList().get(i).getName());
						break;
					case "Price":
						text_item_price = new TextView(mActivity);
						text_item_price.setLayoutParams(viewLayoutParams);
						text_item_price.setGravity(Gravity.CENTER);
						text_item_price.setSingleLine();

						mItemPriceEditText = new EditText(mActivity);
						mItemPriceEditText.setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
						mItemPriceEditText.setTextSize(14);
						mItemPriceEditText.setPadding(2, 2, 2, 2);
						mItemPriceEditText.setSingleLine();
						mItemPriceEditText.setLayoutParams(viewLayoutParams);
						mItemPriceEditText.setFocusableInTouchMode(true);
						mItemPriceEditText.setSelectAllOnFocus(true);
						mItemPriceEditText.setGravity(Gravity.CENTER);

						verticalLayout.addView(text_item_price);
						verticalLayout.addView(mItemPriceEditText);

						mItemPriceEditText.setId(R.id.edit_text_item_price);
						text_item_price.setId(R.id.text_view_item_price);

						text_item_price.setText(objectViewList.getObjectViewList().get(i).getDescription());

						setSpecificKeyboard(spinnerSpec, mItemPriceEditText);
						// With the permission set, the price field shows its text but takes no
						// keyboard input.
						if (mPermissionsPreferences.getBoolean("disable_editing_item_price", false)) {
							mItemPriceEditText.setInputType(InputType.TYPE_NULL);
							mItemPriceEditText.setKeyListener(null);
						}
						viewArr[i] = mItemPriceEditText;
						viewArr[i].setTag(objectViewList.getObjectViewList().get(i).getName());
						break;
					case "LineTotal":
						text_after_disc = new TextView(mActivity);
						text_after_disc.setLayoutParams(viewLayoutParams);
						text_after_disc.setGravity(Gravity.CENTER);
						text_after_disc.setSingleLine();

						mPriceAfterDiscountEditText = new EditText(mActivity);
						mPriceAfterDiscountEditText.setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
						mPriceAfterDiscountEditText.setTextSize(14);
						mPriceAfterDiscountEditText.setPadding(2, 2, 2, 2);
						mPriceAfterDiscountEditText.setSingleLine();
						mPriceAfterDiscountEditText.setLayoutParams(viewLayoutParams);
						mPriceAfterDiscountEditText.setFocusableInTouchMode(true);
						mPriceAfterDiscountEditText.setSelectAllOnFocus(true);
						mPriceAfterDiscountEditText.setGravity(Gravity.CENTER);

						verticalLayout.addView(text_after_disc);
						verticalLayout.addView(mPriceAfterDiscountEditText);

						text_after_disc.setId(R.id.text_view_item_after_discount);
						mPriceAfterDiscountEditText.setId(R.id.edit_text_item_after_discount);

						text_after_disc.setText(objectViewList.getObjectViewList().get(i).getDescription());
						// LineTotal starts with the column's default value when it has one.
						if (objectViewList.getObjectViewList().get(i).getDefaultValue() != null)
							mPriceAfterDiscountEditText.setText(objectViewList.getObjectViewList().get(i).getDefaultValue());
						setSpecificKeyboard(spinnerSpec, mPriceAfterDiscountEditText);
						viewArr[i] = mPriceAfterDiscountEditText;
						viewArr[i].setTag(objectViewList.getObjectViewList().get(i).getName());
						break;
					case "DiscPrcnt":
						text_item_measure_discount = new TextView(mActivity);
						text_item_measure_discount.setLayoutParams(viewLayoutParams);
						text_item_measure_discount.setGravity(Gravity.CENTER);
						text_item_measure_discount.setSingleLine();

						mDiscountEditText = new EditText(mActivity);
						mDiscountEditText.setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
						mDiscountEditText.setTextSize(14);
						mDiscountEditText.setPadding(2, 2, 2, 2);
						mDiscountEditText.setSingleLine();
						mDiscountEditText.setLayoutParams(viewLayoutParams);
						mDiscountEditText.setFocusableInTouchMode(true);
						mDiscountEditText.setSelectAllOnFocus(true);
						mDiscountEditText.setGravity(Gravity.CENTER);

						verticalLayout.addView(text_item_measure_discount);
						verticalLayout.addView(mDiscountEditText);

						mDiscountEditText.setId(R.id.edit_text_item_discount);
						text_item_measure_discount.setId(R.id.text_view_item_discount);

						text_item_measure_discount.setText(objectViewList.getObjectViewList().get(i).getDescription());

						setSpecificKeyboard(spinnerSpec, mDiscountEditText);
						viewArr[i] = mDiscountEditText;
						viewArr[i].setTag(objectViewList.getObjectViewList().get(i).getName());
						break;
					default:
						// A UDF column gets a label. Below it goes a spinner when its template has
						// lookup entries, or a text field when it has none. A name that matches no
						// template leaves only the label and a null slot in viewArr.
						myTextViews[i] = new TextView(mActivity);
						myTextViews[i].setLayoutParams(viewLayoutParams);
						myTextViews[i].setGravity(Gravity.CENTER);
						myTextViews[i].setEllipsize(TextUtils.TruncateAt.END);
						myTextViews[i].setSingleLine(true);
						myTextViews[i].setMaxLines(1);

						myTextViews[i].setTag(objectViewList.getObjectViewList().get(i).getName());
						myTextViews[i].setText(objectViewList.getObjectViewList().get(i).getDescription());
						verticalLayout.addView(myTextViews[i]);
						// Under StockTransferActivity the templates are fetched here on first
						// need.
						if (mActivity instanceof StockTransferActivity && itemUdfObjectsEmpty == null)
							itemUdfObjectsEmpty = ((StockTransferActivity) mActivity).getItemUdfObjectsForPersonalView();
						// Without templates the method returns below, before the row is added to
						// the card and before personalViewFunctionality runs.
						if (itemUdfObjectsEmpty != null) {
							for (int h = 0; h < itemUdfObjectsEmpty.size(); h++) {
								// Every template's spinner entries are reloaded from the room
								// handler for each UDF column built.
								itemUdfObjectsEmpty.get(h).setTableMainArrayList((ArrayList<UDF1TableMain>) generalRoomHandler.getUDF1TableMainSpinnerList
										(itemUdfObjectsEmpty.get(h).getFieldID(), itemUdfObjectsEmpty.get(h).getTable()));
							}
							for (int k = 0; k < itemUdfObjectsEmpty.size(); k++) {
								if (objectViewList.getObjectViewList().get(i).getName().equals(itemUdfObjectsEmpty.get(k).getName())) {
									if (itemUdfObjectsEmpty.get(k).getTableMainArrayList().size() > 0) {
										// tableMainArrayList holds only the list of the last
										// matching spinner column. viewArrFunctionality reads
										// each spinner's own list instead.
										tableMainArrayList = itemUdfObjectsEmpty.get(k).getTableMainArrayList();
										viewArr[i] = new Spinner(mActivity);
										((Spinner) viewArr[i]).setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
										// Entries are shown through UDF1TableMain's toString.
										ArrayAdapter<UDF1TableMain> arrayAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, tableMainArrayList);
										arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										((Spinner) viewArr[i]).setAdapter(arrayAdapter);
										((Spinner) viewArr[i]).setTag(objectViewList.getObjectViewList().get(i).getName());
										verticalLayout.addView((Spinner) viewArr[i]);
									} else {
										viewArr[i] = new EditText(mActivity);
										((EditText) viewArr[i]).setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
										((EditText) viewArr[i]).setTextSize(14);
										((EditText) viewArr[i]).setPadding(2, 2, 2, 2);
										((EditText) viewArr[i]).setSingleLine();
										((EditText) viewArr[i]).setLayoutParams(viewLayoutParams);
										((EditText) viewArr[i]).setFocusableInTouchMode(true);
										((EditText) viewArr[i]).setSelectAllOnFocus(true);
										((EditText) viewArr[i]).setGravity(Gravity.CENTER);
										((EditText) viewArr[i]).setTag(objectViewList.getObjectViewList().get(i).getName());
										setSpecificKeyboard(spinnerSpec, (EditText) viewArr[i]);
										verticalLayout.addView((EditText) viewArr[i]);
									}
								}
							}
							break;
						}
						// Without UDF definitions the row is left unbuilt
						return;
				}

				horLayout.addView(verticalLayout);
			}
			// Added once per holder; the watchers are attached right after.
			card_personal_view.addView(horLayout);
			personalViewFunctionality();
		}

		/**
		 * Keeps quantity, price, discount and LineTotal consistent in the personal view. The four
		 * watchers stay attached for the holder's life and share usingTextWatcher. The watcher
		 * handling a change sets the guard, writes the derived field, whose own watcher then
		 * returns at once, and clears the guard. LineTotal is price × (100 − discount) / 100 ×
		 * quantity, rounded by Const_Lib.roundDouble.
		 */
		private void personalViewFunctionality() {
			TextWatcher quantityWhenChanges = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// An empty quantity is reset to "1" while the guard is set, so that write is
					// ignored. The guard is then cleared and the discount set to "0", which lets
					// the discount watcher recompute LineTotal at quantity 1. A quantity of 0 also
					// resets the discount to "0", but the guard is still set, so LineTotal keeps
					// its value.
					String quantity = "";
					// If parsing throws after the guard is set, the catch below clears
					// usingTextWatcher again, so the other watchers keep recomputing.
					try {    // Leave this try and catch block for non quantity items
						if (!usingTextWatcher) {
							usingTextWatcher = true;
							quantity = s.toString();
							if (s.toString().isEmpty()) {
								fast_mode_text_quantity.setText("1");
								usingTextWatcher = false;
							}
							// "-" and "." are the start of a number and change nothing yet.
							if (s.toString().equals("-")) {
								usingTextWatcher = false;
								return;
							}
							if (s.toString().equals(".")) {
								usingTextWatcher = false;
							} else if (!s.toString().isEmpty() && Double.parseDouble(s.toString()) != 0) {
								String strPrice = mItemPriceEditText.getText().toString();
								String strDiscount = mDiscountEditText.getText().toString();
								double db_priceBef = Double.parseDouble(strPrice);
								double db_Disc = Double.parseDouble(strDiscount);
								double db_quantity = Double.parseDouble(s.toString());
								double db_priceAfter = db_priceBef;
								if (db_Disc != 0)
									db_priceAfter = ((100 - db_Disc) / 100) * db_priceAfter;
								db_priceAfter *= db_quantity;
								db_priceAfter = Const_Lib.roundDouble(db_priceAfter);
								String str_priceAfter = String.valueOf(db_priceAfter);
								mPriceAfterDiscountEditText.setText(str_priceAfter);
								usingTextWatcher = false;
							} else {
								mDiscountEditText.setText("0");
								usingTextWatcher = false;
							}
						}
					} catch (Exception e) {
						Log.e("item details dialog", "quantity is: *" + quantity + "*");
						usingTextWatcher = false;
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};

			TextWatcher priceWhenChanges = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!usingTextWatcher) {
						usingTextWatcher = true;
						if (!s.toString().isEmpty() && !s.toString().equals("-") && !s.toString().equals(".")) {
							double PriceBef = Double.parseDouble(s.toString());
							double Disc = mDiscountEditText.getText().toString().isEmpty() ? 0.0 : Double.parseDouble(mDiscountEditText.getText().toString().replace("%", ""));
							// Price 80 with discount 25 and quantity 2 gives LineTotal 120.0. The
							// "%" is stripped from the discount first.
							double ItemPriceAfterDiscount = PriceBef * (100 - Disc) / 100 * personalViewQuantity();
							ItemPriceAfterDiscount = Const_Lib.roundDouble(ItemPriceAfterDiscount);
							if (mPriceAfterDiscountEditText != null)
								mPriceAfterDiscountEditText.setText(String.valueOf(ItemPriceAfterDiscount));
							usingTextWatcher = false;
						} else {
							// An invalid price is reset to "0" while the guard is still set, so
							// the reset does not recompute LineTotal.
							mItemPriceEditText.setText("0");
							usingTextWatcher = false;
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};

			TextWatcher discountWhenChanges = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!usingTextWatcher) {
						usingTextWatcher = true;
						if (!s.toString().isEmpty() && !s.toString().equals("-") && !s.toString().equals(".")) {
							double Disc = Double.parseDouble(s.toString());
							double PriceBef = Double.parseDouble(mItemPriceEditText.getText().toString());
							// Like the quantity watcher, this gives the discounted price times
							// the quantity.
							double ItemPriceAfterDiscount = PriceBef * (100 - Disc) / 100 * personalViewQuantity();
							ItemPriceAfterDiscount = Const_Lib.roundDouble(ItemPriceAfterDiscount);
							if (mPriceAfterDiscountEditText != null)
								mPriceAfterDiscountEditText.setText(String.valueOf(ItemPriceAfterDiscount));
							usingTextWatcher = false;
						} else {
							// The guard is cleared before the reset, so this watcher runs again on
							// "0" and sets LineTotal to price × quantity.
							usingTextWatcher = false;
							mDiscountEditText.setText("0");
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};

			TextWatcher priceAfterDiscWhenChanges = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!usingTextWatcher) {
						usingTextWatcher = true;
						if (!s.toString().isEmpty() && !s.toString().equals("-") && !s.toString().equals(".")) {
							double PriceAfter = Double.parseDouble(s.toString());
							double PriceBef = Double.parseDouble(mItemPriceEditText.getText().toString());
							// A price of 0 returns before dividing, leaving the discount
							// unchanged. Invalid LineTotal text also changes nothing.
							if (PriceBef == 0) {
								usingTextWatcher = false;
								return;
							}
							// LineTotal 120 against price 80 and quantity 2 gives a discount of
							// 100 - 75 = 25.00.
							double Disc = 100 - ((PriceAfter / (PriceBef * personalViewQuantity())) * 100);
							mDiscountEditText.setText(String.format(Locale.US, "%.2f", Disc));
							usingTextWatcher = false;
						} else {
							usingTextWatcher = false;
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};
			// A watcher is attached only to fields that exist. A field supplied by neither the
			// layout nor a column stays null.
			if (fast_mode_text_quantity != null)
				fast_mode_text_quantity.addTextChangedListener(quantityWhenChanges);
			if (mItemPriceEditText != null)
				mItemPriceEditText.addTextChangedListener(priceWhenChanges);
			if (mDiscountEditText != null)
				mDiscountEditText.addTextChangedListener(discountWhenChanges);
			if (mPriceAfterDiscountEditText != null)
				mPriceAfterDiscountEditText.addTextChangedListener(priceAfterDiscWhenChanges);
		}

		/**
		 * The row's quantity for its line total. As in the add, text that does not parse or a value
		 * not above zero counts as 1; a row without the quantity column counts as 1 as well.
		 */
		private double personalViewQuantity() {
			double quantity = 0;
			try {
				quantity = Double.parseDouble(fast_mode_text_quantity.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return quantity <= 0 ? 1 : quantity;
		}

		/**
		 * Under Sales, fast mode follows "fast_mode", except that serial number support turns it
		 * off for document types 3, 4, 5, 6 and 9. Under StockTransferActivity it follows
		 * "fast_mode" alone. Other hosts get no fast mode.
		 */
		private boolean checkFastModeAvailability() {
			if (mActivity instanceof Sales) {
				if (mLayoutPreferences.getBoolean("fast_mode", false)) {
					boolean check = true;
					if (mSettingsPreferences.getBoolean("enable_support_serial_numbers", false)) {
						int documentType = ((Sales) mActivity).getDocumentType();
						switch (documentType) {
							case 3:
							case 4:
							case 5:
							case 6:
							case 9:
								check = false;
								break;
							default:
								break;
						}
					}
					return check;
				}
			} else if (mActivity instanceof StockTransferActivity) {
				return mLayoutPreferences.getBoolean("fast_mode", false);
			}
			return false;
		}

		/**
		 * Opens the item's details dialog unless ItemDetails_Dialog.isDialogOpen is already set;
		 * the flag is set before showing. The row stays disabled for 5 × 200 = 1000 ms against
		 * repeated taps. The catalog host passes "Items_catalog_activity" as the tag and the
		 * others pass an empty tag. Sales and StockTransferActivity also close the keyboard and
		 * barcode input. Other hosts open nothing.
		 */
		private void openItemDetailsDialog(View v) {
			v.setEnabled(false);
			v.postDelayed(() -> v.setEnabled(true), 5 * 200);
			if (mActivity instanceof Sales || mActivity instanceof StockTransferActivity) {
				if (!ItemDetails_Dialog.isDialogOpen) {
					ItemDetails_Dialog.isDialogOpen = true;

					ItemDetails_Dialog.getInstance(mActivity, mDataSet.get(getAdapterPosition()), "", getLayoutPosition()).show();
					SalesUtils.getInstance(mActivity).closeKeyboardAndBarcode();
				}
			} else if (mActivity instanceof ItemsCatalogActivity) {
				if (!ItemDetails_Dialog.isDialogOpen) {
					ItemDetails_Dialog.isDialogOpen = true;

					ItemDetails_Dialog.getInstance(mActivity, mDataSet.get(getAdapterPosition()), "Items_catalog_activity", getLayoutPosition()).show();
				}
			} else if (mActivity instanceof CashRegisterActivity) {
				if (!ItemDetails_Dialog.isDialogOpen) {
					ItemDetails_Dialog.isDialogOpen = true;

					ItemDetails_Dialog.getInstance(mActivity, mDataSet.get(getAdapterPosition()), "", getLayoutPosition()).show();

				}
			}
		}
	}

	/**
	 * Fills the personal view's inputs from the host. While there is no column list, Sales
	 * supplies both columns and templates. Once a list exists, StockTransferActivity supplies
	 * templates if none are loaded. Every other case changes nothing.
	 */
	private void fetchDataForPersonalView() {
		if (objectViewList == null) {
			if (mActivity instanceof Sales)
				objectViewList = ((Sales) mActivity).getObjectViewListEmpty();
			if (mActivity instanceof Sales && itemUdfObjectsEmpty == null)
				itemUdfObjectsEmpty = ((Sales) mActivity).getItemUdfObjectsEmpty();
		} else if (mActivity instanceof StockTransferActivity && itemUdfObjectsEmpty == null)
			itemUdfObjectsEmpty = ((StockTransferActivity) mActivity).getItemUdfObjectsEmpty();
	}

	/**
	 * Gives the item a new list holding a new DocumentUDFLines per template, with nine properties
	 * copied, so setDefaultValue on the item's objects leaves the templates unchanged. The list
	 * keeps template order, which viewArrFunctionality relies on. An empty template list gives the
	 * item an empty list, and the template list must not be null.
	 */
	private void setEmptyUdfObjects(Item item, List<DocumentUDFLines> itemUdfObjectsEmpty) {
		List<DocumentUDFLines> temp = new ArrayList<>();
		for (DocumentUDFLines documentUDFLines : itemUdfObjectsEmpty) {
			DocumentUDFLines mDocumentUDFLines = new DocumentUDFLines();
			mDocumentUDFLines.setCategoryName(documentUDFLines.getCategoryName());
			mDocumentUDFLines.setDefaultValue(documentUDFLines.getDefaultValue());
			mDocumentUDFLines.setDescription(documentUDFLines.getDescription());
			mDocumentUDFLines.setFieldID(documentUDFLines.getFieldID());
			mDocumentUDFLines.setName(documentUDFLines.getName());
			mDocumentUDFLines.setTable(documentUDFLines.getTable());
			mDocumentUDFLines.setType(documentUDFLines.getType());
			mDocumentUDFLines.setLineNum(documentUDFLines.getLineNum());
			mDocumentUDFLines.setTableMainArrayList(documentUDFLines.getTableMainArrayList());
			temp.add(mDocumentUDFLines);
		}
		item.setUdfObjects(temp);
	}

	/**
	 * Shows the item's UDFs in a two-column grid. The adapter gets a new ArrayList holding the
	 * item's own DocumentUDFLines objects, not copies of them. Null or empty UDFs hide the
	 * section.
	 */
	private void setUDFAdapter(ViewHolder holder, Item item) {
		if (item.getUdfObjects() == null || item.getUdfObjects().isEmpty()) {
			holder.mUDFLayout.setVisibility(View.GONE);
			return;
		}
		holder.mUDFLayout.setVisibility(View.VISIBLE);
		holder.mUDFRecyclerView.setHasFixedSize(true);
		holder.mUDFRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
		holder.mUDFRecyclerView.setAdapter(new UDFDocumentLinesAdapter(mActivity, new ArrayList<>(item.getUdfObjects()), false));
	}
}
