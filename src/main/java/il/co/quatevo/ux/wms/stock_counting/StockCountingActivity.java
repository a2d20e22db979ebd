/*
 * Shows a list of stock counts and hosts a details fragment for creating or opening one. After
 * onCreate sets up the toolbar and drawer, initializeView wires the list, empty view and floating
 * button. The list then comes either from saved state or from a background
 * TaskGetStockCountingList whose JSON is parsed with Gson, reversed and handed to the adapter. The
 * shared mFragment field decides what the floating button, the Save item and the line callbacks
 * act on. The menu and the navigation icon switch between list mode and details mode depending on
 * whether that fragment is visible.
 */
package il.co.quatevo.ux.wms.stock_counting;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.EmptyView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.srock_counting.StockCountingListAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.stock_counting.StockCountingDetails;
import il.co.quatevo.old_lib.objects.stock_counting.StockCountingList;
import il.co.quatevo.old_lib.tasks.stock_counting.TaskGetStockCountingList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.MenuDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class StockCountingActivity extends BaseActivity {

    private LinearLayout emptyView;
    private RecyclerView mRecyclerView;
    private MenuDrawable menuDrawable;
    public FloatingActionButton mFab;
    /**
     * Details fragment last opened or restored; callers check isVisible or isAdded before
     * forwarding to it, because it may be detached.
     */
    private Fragment mFragment;
    /**
     * Last loaded list; saved under "stockCountingList" so a recreated activity can skip the
     * network fetch.
     */
    private StockCountingList mDataSet;
    private FrameLayout mContent;
    /**
     * Details waiting for the user to choose a count mode; the next mode choice consumes it and
     * clears it to null.
     */
    private StockCountingDetails mStockCountingDetails;
    private StockCountingDetails.CountFlag mFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_counting);

        //-- initialize navigation drawer --
        Constants.initializeDrawer(this);

        //-- ActionBar --
        menuDrawable = new MenuDrawable(this);
        menuDrawable.setRotateToBack(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_COUNTING));
            getSupportActionBar().setHomeAsUpIndicator(menuDrawable);
            ((Toolbar) findViewById(R.id.tool_bar)).setNavigationOnClickListener(v -> {
                // onCreateOptionsMenu sets rotation to 1 while the details fragment is visible, so
                // the icon then acts as back; otherwise it opens the drawer.
                if (menuDrawable.getRotation() == 1.f) {
                    onBackPressed();
                } else {
                    ((DrawerLayout) findViewById(R.id.drawer_layout_global)).openDrawer(Gravity.START);
                }
            });
        }
        // Must run before the restore branch, because setAdapter uses emptyView and mRecyclerView.
        initializeView();
        if (savedInstanceState != null) {
            // Reads the fragment saved by putFragment under the same simple-class-name key; this
            // is null when none was saved.
            mFragment = getSupportFragmentManager().getFragment(savedInstanceState, StockCountingDetailsFragment.class.getSimpleName());
            mDataSet = (StockCountingList) savedInstanceState.getSerializable("stockCountingList");
            // If the list was not saved, or was saved as null, it is fetched again.
            if (mDataSet != null && mDataSet.List != null) {
                setAdapter(mDataSet.List);
            } else {
                getStockCountingList();

            }
        } else {
            getStockCountingList();
        }
    }

    void initializeView() {
        mContent = findViewById(R.id.stock_counting_content);
        // Added to the content frame once; setAdapter and the fetch callback only toggle its
        // visibility.
        emptyView = new EmptyView(this, R.drawable.ic_counter_24dp, getString(R.string.common_empty_view));
        mContent.addView(emptyView);

        mRecyclerView = findViewById(R.id.recycler_stock_counting_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(StockCountingActivity.this));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(10, 10));
        // Starts with an empty adapter so setAdapter can later swap data in with setDataSet;
        // setAdapter does nothing to the rows if there is no adapter.
        mRecyclerView.setAdapter(new StockCountingListAdapter(new ArrayList<>()));
        mFab = findViewById(R.id.fab_create_stock_counting);
        mFab.setOnClickListener(v -> {
            // While the details fragment is visible, the button forwards to addItem; otherwise it
            // expands or collapses into the two mode choices.
            if (mFragment != null && mFragment.isVisible() && mFragment instanceof StockCountingDetailsFragment) {
                ((StockCountingDetailsFragment) mFragment).addItem();
            } else {
                mFab.setExpanded(!mFab.isExpanded());
            }
        });
        // Tapping the scrim behind the expanded button collapses it.
        findViewById(R.id.scrim).setOnClickListener(view -> mFab.setExpanded(false));
        findViewById(R.id.count_by_item).setOnClickListener(view -> {
            mFab.setExpanded(false);
            // Pending details from setStockCountingDetails open as an existing count
            // (isNewCounting false). Clearing them afterwards means the next tap creates a blank
            // count.
            if (mStockCountingDetails != null) {
                openStockCountingDetailsFragment(mStockCountingDetails, false, StockCountingDetails.CountFlag.ITEM);
                mStockCountingDetails = null;
            } else {
                openStockCountingDetailsFragment(true, StockCountingDetails.CountFlag.ITEM);
            }

        });

        findViewById(R.id.count_by_allocation).setOnClickListener(view -> {
            mFab.setExpanded(false);
            if (mStockCountingDetails != null) {
                openStockCountingDetailsFragment(mStockCountingDetails, false, StockCountingDetails.CountFlag.ALLOCATION);
                mStockCountingDetails = null;
            } else {
                openStockCountingDetailsFragment(true, StockCountingDetails.CountFlag.ALLOCATION);
            }
        });
    }

    void setAdapter(List<StockCountingList.List> list) {
        // An empty list shows the empty view but is still passed on, so the old rows are cleared.
        if (list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (mRecyclerView != null) {
            if (mRecyclerView.getAdapter() != null) {
                ((StockCountingListAdapter) mRecyclerView.getAdapter()).setDataSet(list);
            }
        }
    }


    void getStockCountingList() {
        // Clears the current rows in place and notifies the adapter, so stale data is not shown
        // while the reload runs.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null && mDataSet != null && mDataSet.List != null) {
            mDataSet.List.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        new TaskGetStockCountingList(this, result -> {
            // Parsed on the callback; a null result parses to null, and that case, or a missing
            // List, falls through to showing the empty view.
            StockCountingList jsonObject = new Gson().fromJson(result, StockCountingList.class);
            mDataSet = jsonObject;
            if (mDataSet != null && mDataSet.List != null) {
                // Reverses the list in place, so a response ordered [A, B, C] is shown as [C, B,
                // A].
                Collections.reverse(mDataSet.List);
                setAdapter(mDataSet.List);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 (Refresh) and 1 (Save) are the ids matched in onOptionsItemSelected.
        menu.add(0, 0, 0, "Refresh").setIcon(R.drawable.ic_refresh_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 1, 0, "Save").setIcon(R.drawable.ic_save_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // A visible fragment shows only Save and turns the icon to back; otherwise only Refresh
        // shows. invalidateOptionsMenu re-runs this check after the fragment closes.
        if (mFragment != null && mFragment.isVisible()) {
            menu.findItem(0).setVisible(false);
            menu.findItem(1).setVisible(true);
            menuDrawable.setRotation(1f, true);
        } else {
            menu.findItem(0).setVisible(true);
            menu.findItem(1).setVisible(false);
            menuDrawable.setRotation(0f, true);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                getStockCountingList();
                return true;
            case 1:
                // Save is forwarded only when a details fragment is attached; otherwise the tap is
                // consumed with no effect.
                if (mFragment != null && mFragment.isAdded() && mFragment instanceof StockCountingDetailsFragment) {
                    ((StockCountingDetailsFragment) mFragment).saveStockCountingDetails();

                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // mDataSet may be null here; onCreate then refetches.
        outState.putSerializable("stockCountingList", mDataSet);
        // putFragment needs a fragment that is attached to this manager, so an unattached or
        // other-type fragment is not saved.
        if (mFragment != null && mFragment.isAdded() && mFragment instanceof StockCountingDetailsFragment) {
            getSupportFragmentManager().putFragment(outState, StockCountingDetailsFragment.class.getSimpleName(), mFragment);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Called with details to reopen; expanding the button prompts the user to pick item or
     * allocation mode, which consumes mStockCountingDetails.
     */
    public void setStockCountingDetails(@Nonnull StockCountingDetails stockCountingDetails, StockCountingDetails.CountFlag flag) {
        mStockCountingDetails = stockCountingDetails;
        mFlag = flag;
        mFab.setExpanded(true);
    }

    /**
     * Passes the details, the new-count flag and the mode as arguments under fixed keys. It
     * replaces any fragment in the content frame and adds the transaction to the back stack, so
     * back pops it.
     */
    public void openStockCountingDetailsFragment(@Nonnull StockCountingDetails stockCountingDetails, boolean isNewCounting, StockCountingDetails.CountFlag flag) {
        // Assigned before commit so the button, menu and line callbacks target the new fragment
        // right away.
        mFragment = StockCountingDetailsFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("stockCountingDetails", stockCountingDetails);
        bundle.putBoolean("isNewCounting", isNewCounting);
        bundle.putSerializable("flag", flag);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        androidx.appcompat.R.anim.abc_grow_fade_in_from_bottom,
                        androidx.appcompat.R.anim.abc_fade_out,
                        androidx.appcompat.R.anim.abc_fade_in,
                        androidx.appcompat.R.anim.abc_shrink_fade_out_from_bottom)
                .replace(mContent.getId(), mFragment, StockCountingDetailsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Builds a blank open ("O") count dated today, with zeroed ids and time, empty remarks, no
     * lines and the chosen mode, then opens it.
     */
    public void openStockCountingDetailsFragment(boolean isNewCounting, StockCountingDetails.CountFlag flag) {
        mFragment = StockCountingDetailsFragment.newInstance();
        StockCountingDetails stockCountingDetails = new StockCountingDetails();
        stockCountingDetails.Document = new StockCountingDetails.Document();
        stockCountingDetails.Document.flag = flag;
        stockCountingDetails.Document.CountDate = AppUtils.getTodayDate();
        stockCountingDetails.Document.CountType = "1";
        stockCountingDetails.Document.DocNum = 0;
        stockCountingDetails.Document.Remarks = "";
        stockCountingDetails.Document.Status = "O";
        stockCountingDetails.Document.Taker1ID = 0;
        stockCountingDetails.Document.Taker1Type = 0;
        stockCountingDetails.Document.Time = 0;
        stockCountingDetails.Lines = new ArrayList<>();
        openStockCountingDetailsFragment(stockCountingDetails, isNewCounting, flag);
    }

    /**
     * Forwards to the details fragment only while it is attached; otherwise the call is silently
     * ignored.
     */
    public void openStockCountingDetailsDialog(StockCountingDetails.Lines line, int lineNumber) {
        if (mFragment != null && mFragment.isAdded()) {
            if (mFragment instanceof StockCountingDetailsFragment) {
                ((StockCountingDetailsFragment) mFragment).openStockCountingDetailsDialog(line, lineNumber);
            }
        }
    }

    /**
     * Same guard as openStockCountingDetailsDialog: the removal is dropped when no details
     * fragment is attached.
     */
    public void removeLine(int lineNumber) {
        if (mFragment != null && mFragment.isAdded()) {
            if (mFragment instanceof StockCountingDetailsFragment) {
                ((StockCountingDetailsFragment) mFragment).removeLine(lineNumber);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Hides the keyboard first, so it does not remain over whatever back reveals.
        AppUtils.hideKeyboard(getCurrentFocus(), true);
        // Back undoes one layer at a time: collapse the button, then close the drawer, then
        // confirm leaving the details fragment, then leave for the dashboard.
        if (mFab.isExpanded()) {
            mFab.setExpanded(false);
        } else if (((DrawerLayout) findViewById(R.id.drawer_layout_global)).isDrawerOpen(Gravity.START)) {
            ((DrawerLayout) findViewById(R.id.drawer_layout_global)).closeDrawer(Gravity.START);
        } else {
            // Found by its transaction tag rather than through mFragment, so it reflects what the
            // fragment manager actually holds.
            Fragment fragment = getCurrentFragment();
            if (null != fragment && fragment.isVisible()) {
                final Dialog dialog;
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(getLayoutInflater().inflate(R.layout.exit_sales_activity_dialog, null));

                FloatingActionButton exit = dialog.findViewById(R.id.button_exit_sales_activity);
                FloatingActionButton cancel = dialog.findViewById(R.id.button_exit_sales_activity_cancel);

                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // Removes the fragment and pops its back-stack entry. Refreshing the menu
                        // afterwards brings Refresh back and turns the icon back into the drawer
                        // toggle.
                        fragmentManager.beginTransaction().remove(fragment).commit();
                        fragmentManager.popBackStack();
                        invalidateOptionsMenu();
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // With no details fragment visible, back goes to the dashboard and finishes this
                // activity so it does not stay on the task stack.
                Intent intent = new Intent(this, DashboardActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Uses the same tag as the replace transaction in openStockCountingDetailsFragment.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(StockCountingDetailsFragment.class.getSimpleName());
    }
}
