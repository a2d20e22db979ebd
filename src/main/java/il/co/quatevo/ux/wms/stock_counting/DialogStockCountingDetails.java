/*
 * Shows a dialog for editing one stock-count line: its quantity, its warehouse or bin allocation
 * and, for warehouses that use bins, a searchable list from which one bin is picked, with search
 * text that a barcode scan can fill in. The line, its list position and a count flag arrive as
 * fragment arguments in onCreateView, and initializeView then builds the controls and, when a line
 * is present, shows its quantity and loads its bins. Warehouse names come from a code-to-name map
 * read through a static GeneralRoomHandler. Picking another warehouse fetches its bins in the
 * background, and save writes the quantity back and passes the line to the owning fragment before
 * dismissing.
 */
package il.co.quatevo.ux.wms.stock_counting;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.adapters.BinAllocationAdapter;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BinAllocation;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.stock_counting.StockCountingDetails;
import il.co.quatevo.old_lib.tasks.TaskGetBinAllocationList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.settings.DialogSelectWarehouse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogStockCountingDetails extends DialogFragment {

	private Activity activity;
	private Fragment fragment;

	/**
	 * Shared by every instance and replaced on each newInstance call; the constructor and
	 * onCreateView read it to load warehouses.
	 */
	private static GeneralRoomHandler generalRoomHandler;

	/**
	 * mBinAllocationList holds every bin fetched for the current warehouse; mTempSearch holds the
	 * subset matching the search text, built anew on each change.
	 */
	private List<BinAllocation> mBinAllocationList, mTempSearch;
	/**
	 * Maps warehouse code to name for display; with a duplicate code, the name loaded last wins.
	 */
	private Map<String, String> mWarehouseMap = new HashMap<>();
	private List<Warehouse> mWarehouses;
	private EditText quantityEditText;
	StockCountingDetails.Lines mDataSet;
	TextView mWarehouseTextView;

	/**
	 * ALLOCATION shows the line's bin allocation instead of a warehouse and turns off warehouse
	 * picking and bin loading; it becomes ITEM when the arguments hold no flag.
	 */
	private StockCountingDetails.CountFlag mFlag;

	private RecyclerView mRecyclerView;
	private SearchView mSearchView;
	private LinearLayout mSearchLayout;

	private FloatingActionButton mFabAdd, mFabRemove;

	/**
	 * Stays -1 for a new line; any other value makes save call updateItem instead of addItem.
	 */
	private int position;

	public DialogStockCountingDetails() {
		position = -1;
		// Uses the static handler set by newInstance; if none is set yet (e.g. the system
		// recreated the dialog), the warehouses are loaded in onCreateView instead.
		if (generalRoomHandler != null) {
			loadWarehouses();
		}
	}

	private void loadWarehouses() {
		mWarehouses = generalRoomHandler.getAllWarehouses();
		for (int i = 0; i < mWarehouses.size(); i++) {
			mWarehouseMap.put(mWarehouses.get(i).getWhsCode(), mWarehouses.get(i).getWhsName());
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() != null) {
			AppUtils.hideKeyboard(getActivity().getCurrentFocus());
		}
	}

	public static DialogStockCountingDetails newInstance(Activity activity) {
		generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
		return new DialogStockCountingDetails();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		if (mWarehouses == null) {
			if (generalRoomHandler == null) {
				generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
			}
			loadWarehouses();
		}
		if (getArguments() != null) {
			mDataSet = (StockCountingDetails.Lines) getArguments().getSerializable("stockCountingDetails");
			// Bundle.getInt gives 0 when the key is missing, so arguments without a position are
			// treated as an update.
			position = getArguments().getInt("position");
			mFlag = (StockCountingDetails.CountFlag) getArguments().getSerializable("flag");
			if (mFlag == null) {
				mFlag = StockCountingDetails.CountFlag.ITEM;
			}
		}

		if (getDialog().getWindow() != null)
			getDialog().getWindow()
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return inflater.inflate(R.layout.stock_counting_details_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initializeView(view);
	}

	void initializeView(View view) {
		view.findViewById(R.id.dscd_dismiss).setOnClickListener(view1 -> dismiss());
		view.findViewById(R.id.dscd_save).setOnClickListener(view1 -> save());

		TextView dscdItemName = (TextView) view.findViewById(R.id.dscd_item_name);

		dscdItemName.setText(mDataSet != null ? mDataSet.ItemName : null);

		quantityEditText = (EditText) view.findViewById(R.id.dscd_qty);
		quantityEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		quantityEditText.setGravity(Gravity.CENTER);
		// A 22dp corner radius on a 40dp-high field rounds the ends almost fully, on a light gray
		// fill.
		quantityEditText.setBackgroundDrawable(
				createRoundRectDrawable(AppUtils.dp2px(activity, 22), 0xffeeeeee));
		quantityEditText.setMinWidth(AppUtils.dp2px(activity, 40));
		quantityEditText.setPadding(AppUtils.dp2px(activity, 8), 0, AppUtils.dp2px(activity, 8), 0);
		quantityEditText
				.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(activity, 40)));

		mFabAdd = (FloatingActionButton) view.findViewById(R.id.scdd_fab_add);
		mFabRemove = (FloatingActionButton) view.findViewById(R.id.scdd_fab_remove);

		mFabAdd.setOnClickListener(v -> {
			// getQuantity falls back to 1.0 for text it cannot parse, so pressing plus on an empty
			// field shows "2.0".
			double value = getQuantity();
			quantityEditText.setText(String.valueOf(value + 1));
			ObjectAnimator.ofFloat(mFabAdd, "rotation", 0.0F, 90.0F).start();
		});

		mFabRemove.setOnClickListener(v -> {
			double value = getQuantity();
			// No lower bound is applied: from "0.0" this shows "-1.0".
			quantityEditText.setText(String.valueOf(value - 1));
			ObjectAnimator.ofFloat(mFabRemove, "rotation", 0.0F, -180.0F).start();
		});

		mWarehouseTextView = (TextView) view.findViewById(R.id.scdd_selected_whs);
		// In ALLOCATION mode the line's BinAllocation text is shown; otherwise the warehouse name,
		// looked up from the line's code.
		mWarehouseTextView.setText(mFlag != null && mFlag == StockCountingDetails.CountFlag.ALLOCATION ?
				mDataSet.BinAllocation : getWarehouseNameByCode(mDataSet.WhsCode));
		mWarehouseTextView.setOnClickListener(v -> {
			if (mFlag != null && mFlag == StockCountingDetails.CountFlag.ALLOCATION) {
				return;
			}
			// A picked warehouse is written into the line before checkBinAllocation runs, because
			// that method reads the code from the line.
			new DialogSelectWarehouse(getActivity(), new DialogSelectWarehouse.Callback() {
				@Override
				public void OnWarehouseSelected(Warehouse warehouse) {
					mWarehouseTextView.setText(getWarehouseNameByCode(warehouse.getWhsCode()));
					mDataSet.WhsCode = warehouse.getWhsCode();
					checkBinAllocation();
				}
			}).show();
		});

		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_stock_counting_bin_allocation);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		mRecyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));
		// Clearing selected across the full list also clears it in a filtered view, since
		// mTempSearch holds the same objects; the clicked bin's AbsEntry becomes the line's
		// BinEntry.
		mRecyclerView.setAdapter(new BinAllocationAdapter(new ArrayList<>(), object -> {
			BinAllocation binAllocation = (BinAllocation) object;
			if (binAllocation != null) {
				if (mBinAllocationList != null) {
					for (int i = 0; i < mBinAllocationList.size(); i++) {
						mBinAllocationList.get(i).selected = false;
					}
				}
				mDataSet.BinEntry = binAllocation.getAbsEntry();
				binAllocation.selected = true;
				if (mRecyclerView.getAdapter() != null) {
					mRecyclerView.getAdapter().notifyDataSetChanged();
				}
			}
		}));

		mSearchView = (SearchView) view.findViewById(R.id.search_bin_allocation);
		mSearchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
		mSearchLayout.setVisibility(View.GONE);
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Keeps bins whose code contains the text, ignoring case; empty text keeps them
				// all. Typing before any bins arrive changes nothing.
				if (mBinAllocationList != null) {
					mTempSearch = new ArrayList<>();
					for (int i = 0; i < mBinAllocationList.size(); i++) {
						if (mBinAllocationList.get(i).getBinCode().toLowerCase().contains(newText.toLowerCase())) {
							mTempSearch.add(mBinAllocationList.get(i));
						}
					}
					if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
						((BinAllocationAdapter) mRecyclerView.getAdapter()).setDataSet(mTempSearch);
					}
				}
				return false;
			}
		});

		// Without a line, the quantity field stays empty and no bins are loaded.
		if (mDataSet != null) {
			setLineDetails();
			checkBinAllocation();
		}

		view.findViewById(R.id.barcode_search).setOnClickListener(v -> startScan());
	}

	private void startScan() {
		try {
			AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
			MaterialBarcodeScanner materialBarcodeScanner =
					new MaterialBarcodeScannerBuilder()
							.withActivity(appCompatActivity)
							.withEnableAutoFocus(true)
							.withBleepEnabled(true)
							.withBackfacingCamera()
							.withText(appCompatActivity.getString(R.string.snd_scanning))
							.withResultListener(barcode -> {
								// Setting the query passes the scanned value through the same text
								// listener, so the bin list is filtered by it.
								if (barcode != null && barcode.rawValue != null && !barcode.rawValue.isEmpty()) {
									mSearchView.setQuery(barcode.rawValue, true);
								}
							})
							.build();
			try {
				materialBarcodeScanner.startScan();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void save() {
		// An unparsable quantity is saved as 1.0. The line reaches the list only when setFragment
		// was given a StockCountingDetailsFragment.
		mDataSet.CountQty = getQuantity();
		if (fragment != null && fragment instanceof StockCountingDetailsFragment) {
			if (position != -1) {
				((StockCountingDetailsFragment) fragment).updateItem(mDataSet);
			} else {
				((StockCountingDetailsFragment) fragment).addItem(mDataSet);
			}
		}
		dismiss();
	}

	void setLineDetails() {
		// The quantity is shown in its double text form, e.g. 5 as "5.0".
		quantityEditText.setText(String.valueOf(this.mDataSet.CountQty));
	}

	final void checkBinAllocation() {
		if (mFlag != null && mFlag == StockCountingDetails.CountFlag.ALLOCATION) {
			return;
		}

		Warehouse warehouse = generalRoomHandler.getWarehouse(this.mDataSet.WhsCode);
		if (warehouse != null && warehouse.isBinAllocation()) {
			mSearchLayout.setVisibility(View.VISIBLE);
			// Captured so that a reply for an earlier warehouse, arriving after the user picked
			// another, is dropped at the check below.
			final String requestedWhsCode = this.mDataSet.WhsCode;
			new TaskGetBinAllocationList(activity, result -> {
				if (!TextUtils.equals(requestedWhsCode, mDataSet.WhsCode)) {
					return;
				}
				try {
					// Expects an object with a "List" array; entries that parcelJSONObject rejects
					// are skipped, and a parse error leaves the shown bins unchanged.
					JSONArray array = new JSONObject(result).getJSONArray("List");
					mBinAllocationList = new ArrayList<>();
					BinAllocation bt;
					for (int i = 0; i < array.length(); i++) {
						bt = new BinAllocation();
						if (bt.parcelJSONObject(array.get(i).toString())) {
							mBinAllocationList.add(bt);
						}
					}
					setBinAllocation(mBinAllocationList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, this.mDataSet.WhsCode);
		} else {
			// For a warehouse without bins, or one not found, the search row is hidden and the
			// list emptied.
			mSearchLayout.setVisibility(View.GONE);
			setBinAllocation(null);
		}
	}

	/**
	 * With a list, marks the first bin whose AbsEntry equals the line's BinEntry and scrolls to
	 * it, or to the top if none matches; with null, empties the lists in place and redraws.
	 */
	private void setBinAllocation(List<BinAllocation> _binAllocationList) {
		if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
			int binAllocationPosition = 0;
			if (_binAllocationList != null) {
				for (int i = 0; i < _binAllocationList.size(); i++) {
					if (this.mDataSet.BinEntry == _binAllocationList.get(i).getAbsEntry()) {
						_binAllocationList.get(i).selected = true;
						binAllocationPosition = i;
						break;
					}
				}
				((BinAllocationAdapter) mRecyclerView.getAdapter()).setDataSet(_binAllocationList);
				scrollToBinAllocationPosition(binAllocationPosition);
			} else {
				if (mBinAllocationList != null) {
					mBinAllocationList.clear();
				}
				if (mTempSearch != null) {
					mTempSearch.clear();
				}
				mRecyclerView.getAdapter().notifyDataSetChanged();
			}
		}
	}

	private void scrollToBinAllocationPosition(final int binAllocationPosition) {
		// Jumps to the top first, then waits for the next layout so the visible range is measured.
		mRecyclerView.scrollToPosition(0);
		mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once so the scroll runs only once per call.
				mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (mRecyclerView.getLayoutManager() != null) {
					ApplicationLoader.runOnUIThread(() -> {
						int firstVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
						int lastVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();

						// Adding half the visible span aims the target near the middle rather than
						// the edge: with rows 0 to 10 visible the offset is 5, so bin 30 first
						// jumps to row 10 and then scrolls smoothly to row 35.
						int middleVisiblePosition = (firstVisiblePosition + lastVisiblePosition) / 2;

						// For far targets the instant jump leaves only a short smooth scroll.
						if (binAllocationPosition > 20) {
							mRecyclerView.scrollToPosition(binAllocationPosition - 20);
							ApplicationLoader.runOnUIThread(() -> mRecyclerView.smoothScrollToPosition(binAllocationPosition + middleVisiblePosition));
						} else {
							mRecyclerView.smoothScrollToPosition(binAllocationPosition + middleVisiblePosition);
						}
					}, 100);
				}
			}
		});
	}

	/**
	 * Double.valueOf also takes forms such as "2.5" or "1e2"; empty or other text yields 1.0.
	 */
	private double getQuantity() {
		try {
			return Double.valueOf(quantityEditText.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 1.0;
	}

	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();

		if (window != null && getActivity() != null) {
			// Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE.
			boolean landscape = getResources().getConfiguration().orientation == 2;
			// Phones get the full screen; tablets get 80% of width, e.g. 960px on a 1200px
			// display, and 70% of height in portrait or full height in landscape.
			if (!getResources().getBoolean(R.bool.is_tablet)) {
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int width = (int) (metrics.widthPixels * 0.8);
				int height = (int) (metrics.heightPixels * 0.7);
				window.setLayout(width, landscape ? ViewGroup.LayoutParams.MATCH_PARENT : height);
			}
		}
	}

	/**
	 * Null when the map is null.
	 */
	final String getWarehouseNameByCode(String whsCode) {
		// Returns null for a code not among the loaded warehouses.
		return mWarehouseMap != null ? mWarehouseMap.get(whsCode) : null;
	}

	/**
	 * Must be set before save for the edited line to reach a list.
	 */
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The eight values are x and y radii for the four corners, so all corners match; no inner
	 * shape is cut out.
	 */
	public static Drawable createRoundRectDrawable(int radius, int _color) {
		float radi = radius;

		ShapeDrawable _shape = new ShapeDrawable(new RoundRectShape(new float[]{radi, radi, radi, radi, radi, radi, radi, radi},
				null, null));
		_shape.getPaint().setColor(_color);

		return _shape;
	}
}
