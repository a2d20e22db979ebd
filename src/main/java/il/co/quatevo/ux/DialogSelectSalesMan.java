/*
 * Shows a dialog that lists salesmen and reports the one the user taps. Building the dialog starts
 * a background task, and when the task reports back, the full list is read from the local Room
 * handler and shown in a RecyclerView with a result count. Typing in the search box filters that
 * list by name or code and rebuilds the adapter with the search text, so matches are highlighted.
 * The task callback uses views and the handler set up in onCreate, so the dialog must be created
 * before the task finishes.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.SapQueryListAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.tasks.Task_Get_SalesMan_List;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogSelectSalesMan extends AlertDialog implements Task_Get_SalesMan_List.Post_Run_Callback {

	/**
	 * Created in initializeViews; the task callback reads every stored salesman from it.
	 */
	private GeneralRoomHandler generalRoomHandler;
	/**
	 * The full loaded list; each search filters from it, so one query never narrows the next.
	 */
	private ArrayList<SalesMan>	mDataSet;
	private RecyclerView mRecyclerView;
	private TextView mCountResult;
	private ProgressBar mProgressBar;
	/**
	 * Replaced with a new list on every change to the query.
	 */
	private ArrayList<SalesMan> mSearchResult;
	/**
	 * Set only by the first constructor; the click handler checks it before mListener.
	 */
	private OnSalesManCardSelected listener;
	private OnPick mListener;
	private Activity activity;
	/**
	 * Handed back unchanged to OnSalesManCardSelected together with the picked salesman.
	 */
	private SapQueryListAdapter.ViewHolder holder;

	/**
	 * Starts the load on the thread-pool executor right away, before the dialog is shown; the
	 * result arrives in on_Get_SalesMan_List_Finished.
	 */
	public DialogSelectSalesMan(Activity activity, OnSalesManCardSelected listener, SapQueryListAdapter.ViewHolder holder) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		this.holder = holder;

		try {
			// A failure to set the input mode is printed and ignored, so the load still starts.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Task_Get_SalesMan_List(activity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * For callers that need only the picked salesman; the click goes to OnPick.
	 */
	public DialogSelectSalesMan(Activity activity, OnPick listener) {
		super(activity);
		this.activity = activity;
		this.mListener = listener;
		this.holder = holder;

		try {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Task_Get_SalesMan_List(activity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view is passed to setView before super.onCreate so that AlertDialog includes it when
		// it builds its layout.
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.agent_settings_select_sales_man_dialog,null);
		initializeViews(view);
		setView(view);
		if (getWindow() != null)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void on_Get_SalesMan_List_Finished(String result) {
		mProgressBar.setVisibility(View.GONE);
		if (result == null)
			return;

		if (result.equals("Fail")) {
			mDataSet = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
			if (mDataSet != null)
				setAdapter(mDataSet, null);
			return;
		}

		mDataSet = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
		setAdapter(mDataSet, null);
	}

	private void initializeViews(View view) {
		generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
		mRecyclerView = view.findViewById(R.id.agent_settings_select_sales_man_dialog_recycler_view);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		mRecyclerView.addItemDecoration(new CustomDividerDecoration());

		mCountResult = view.findViewById(R.id.ssm_count_result);
		mProgressBar = view.findViewById(R.id.loading_agent_progress_bar);

		SearchView searchView = view.findViewById(R.id.searchbox_select_sales_man_dialog);
		searchView.setFocusable(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Before the load finishes mDataSet is null and typing does nothing. A row matches
				// on a lowercase substring of its name or code: "12" matches code 125 and also any
				// name containing "12".
				if (mDataSet != null) {
					mSearchResult = new ArrayList<>();
					for (SalesMan salesMan : mDataSet) {
						if (salesMan.getSlpName().toLowerCase().contains(newText.toLowerCase())
								|| String.valueOf(salesMan.getSlpCode()).toLowerCase().contains(newText.toLowerCase())) {
							mSearchResult.add(salesMan);
						}
					}
					setAdapter(mSearchResult, newText);
				}
				// Returning false leaves the SearchView's default handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
		});
	}

	/**
	 * Each call builds a new adapter, and a null newText turns off highlighting. The count shows
	 * the size of the given list, so after filtering it shows the number of matches.
	 */
	private void setAdapter(ArrayList<SalesMan> newDataSet, String newText) {
		SelectSalesManAdapter adapter = new SelectSalesManAdapter(activity, newDataSet, newText);
		mRecyclerView.setAdapter(adapter);
		mCountResult.setText(activity.getString(R.string.search_total_results, newDataSet.size()));
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
		// Hides the keyboard for whatever view has focus in the activity.
		if (activity != null)
			AppUtils.hideKeyboard(activity.getCurrentFocus());
	}

	public class SelectSalesManAdapter extends RecyclerView.Adapter<SelectSalesManAdapter.ViewHolder> {

		public static final int SECTION_VIEW = 0;
		public static final int CONTENT_VIEW = 1;
		private Activity mActivity;
		/**
		 * The list being shown, full or filtered; tap positions index into it.
		 */
		public ArrayList<SalesMan> mDataSet;
		private String mSearchedChar;

		public SelectSalesManAdapter(Activity mActivity, ArrayList<SalesMan> mDataSet, String mSearchedChar) {
			super();
			this.mActivity = mActivity;
			this.mDataSet = mDataSet;
			this.mSearchedChar = mSearchedChar;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			TextView mAgentName;

			public ViewHolder(View v) {
				super(v);
				int padding_vertical_in_dp = 8;  // 8 dps
				int padding_horizontal_in_dp = 16;  // 16 dps

				// Convert the dps to pixels, based on density scale
				final int vertical = AppUtils.dp2px(v.getContext(), padding_vertical_in_dp);
				final int horizontal = AppUtils.dp2px(v.getContext(), padding_horizontal_in_dp);
				mAgentName = (TextView) v;
				mAgentName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mAgentName.setPadding(horizontal, vertical, horizontal, vertical);
				mAgentName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				TypedValue typedValue = new TypedValue();
				// Resolves the theme's selectableItemBackground so rows show the standard touch
				// feedback.
				v.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
				mAgentName.setBackgroundResource(typedValue.resourceId);

				// getAdapterPosition maps the tap to the current row. The card listener, which
				// also gets the holder, is tried before OnPick, and the dialog is dismissed either
				// way.
				v.setOnClickListener(v12 -> {

					if (listener != null)
						listener.onSalesManSelected(mDataSet.get(getAdapterPosition()), holder);
					else if (mListener != null)
						mListener.onSalesManSelected(mDataSet.get(getAdapterPosition()));

					DialogSelectSalesMan.this.dismiss();
				});
			}
		}

		@Override
		public SelectSalesManAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(new TextView(parent.getContext()));
		}

		@Override
		public void onBindViewHolder(SelectSalesManAdapter.ViewHolder holder, int position) {
			SalesMan salesMan = mDataSet.get(position);
			// Plain text is set first, so rows that don't match, including recycled views, lose
			// earlier highlights.
			holder.mAgentName.setText(salesMan.getSlpName());

			// Marks every occurrence of the search text in the name with yellow. The marked text
			// is built from the original name, so matching rows keep their case.
			if (mSearchedChar != null) {
				String source = salesMan.getSlpName();
				if (source.toLowerCase().contains(mSearchedChar.toLowerCase())) {
					Spannable WordtoSpan = Spannable.Factory.getInstance().newSpannable(source);
					// The search text is matched literally, not as a regular expression
					Matcher matcher = Pattern.compile(Pattern.quote(mSearchedChar.toLowerCase())).matcher(source.toLowerCase());
					// Each span starts at a match and is as long as the search text. Searching
					// "an" in "Dana Ran" finds positions 1 and 6 and marks [1,3) and [6,8).
					while (matcher.find())
						WordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW),
								matcher.start(), matcher.start() + mSearchedChar.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.mAgentName.setText(WordtoSpan);
				}
			}
		}

		@Override
		public int getItemCount() {
			return mDataSet.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Every row is a content row.
			return CONTENT_VIEW;
		}

	}

	/**
	 * Used with the first constructor; the holder given there is returned with the choice.
	 */
	public interface OnSalesManCardSelected {
		void onSalesManSelected(SalesMan mData, SapQueryListAdapter.ViewHolder holder);
	}

	/**
	 * Used with the second constructor; it receives only the salesman.
	 */
	public interface OnPick {
		void onSalesManSelected(SalesMan salesMan);
	}
}
