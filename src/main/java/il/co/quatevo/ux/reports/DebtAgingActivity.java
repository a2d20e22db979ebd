/*
 * Hosts two debt aging report tabs, limited and extended, in a ViewPager with a TabLayout, and
 * offers share and clear actions in the options menu. State is shared through static fields on the
 * two fragment classes. The chosen salesman is pushed into both, the share action reads the
 * extended fragment's selected card, and clear calls each fragment's static reset. The report file
 * arrives through setmFile and decides whether the share item shows. The selected card, salesman
 * and file are kept across re-creation through the instance state bundle.
 */
package il.co.quatevo.ux.reports;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.ux.sales.DialogShare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DebtAgingActivity extends BaseActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    // selected BP-Card to show the Aging report:
    private BPCard mSelectedBPCard;
    private SalesMan mSelectedSalesMan;
    // report file:
    public File mFile;


    public void setmFile(File mFile) {
        this.mFile = mFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState; a field that was null at save
            // time was not written, so it reads back as null here.
            mSelectedBPCard = (BPCard) savedInstanceState.getSerializable("selectedBPCard");
            mSelectedSalesMan = (SalesMan) savedInstanceState.getSerializable("selectedSalesMan");
            mFile = (File) savedInstanceState.getSerializable("file");
        }
        setContentView(R.layout.activity_debt_aging);
        Constants.initializeDrawer(this);
        initializeViewPager();
    }



    private void initializeViewPager() {
        mViewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tab_layout);
        // Both pages are added before the adapter is attached, so the pager and setupWithViewPager
        // see both fragments and their titles.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mSectionsPagerAdapter.addFragment(LimitedDebtAgingFragment.newInstance(), getString(R.string.debt_aging_activity_limit_report));
        mSectionsPagerAdapter.addFragment(ExtendDebtAgingFragment.newInstance(), getString(R.string.debt_aging_activity_extand_report));
        // Set up the ViewPager with the sections adapter.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // set page margin between fragment
        mViewPager.setPageMargin(pageMarginPx);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // The offscreen limit equals the page count, two here, which keeps every fragment and its
        // views alive, so the static text views that setSelectedSalesMan and clearAll write to are
        // not torn down by paging.
        if (mViewPager.getAdapter() != null)
            mViewPager.setOffscreenPageLimit(mViewPager.getAdapter().getCount());
    }

    /**
     * Called with the salesman picked in the agent dialog. It stores him in both fragments' static
     * fields, shows his name and code in both tabs, then closes any open agent dialog. A code of
     * -1 is the all-agents choice: this activity's field is cleared and the agent text views are
     * blanked, while the fragments still hold the object with code -1. A null argument skips
     * straight to dismissing the dialogs.
     */
    public void setSelectedSalesMan(SalesMan mSelectedSalesMan) {
        if (mSelectedSalesMan != null){
            LimitedDebtAgingFragment.mSelectedSalesMan = mSelectedSalesMan;
            ExtendDebtAgingFragment.mSelectedSalesMan = mSelectedSalesMan;

            LimitedDebtAgingFragment.aging_agent_name.setText(mSelectedSalesMan.getSlpName());
            ExtendDebtAgingFragment.aging_agent_name.setText(mSelectedSalesMan.getSlpName());
            LimitedDebtAgingFragment.aging_agent_code.setText(String.valueOf(mSelectedSalesMan.getSlpCode()));
            ExtendDebtAgingFragment.aging_agent_code.setText(String.valueOf(mSelectedSalesMan.getSlpCode()));

            if (mSelectedSalesMan.getSlpCode() == -1){
                this.mSelectedSalesMan = null;
                ExtendDebtAgingFragment.aging_agent_name.setText("");
                LimitedDebtAgingFragment.aging_agent_name.setText("");
                ExtendDebtAgingFragment.aging_agent_code.setText("");
                LimitedDebtAgingFragment.aging_agent_code.setText("");
            }

        }
        // Each fragment keeps its own static dialog reference, so both are checked and dismissed.
        if (LimitedDebtAgingFragment.getmDialogSelectAgent() != null) { // dismiss the dialog
            LimitedDebtAgingFragment.getmDialogSelectAgent().dismiss();
        }
        if (ExtendDebtAgingFragment.getmDialogSelectAgent() != null) { // dismiss the dialog
            ExtendDebtAgingFragment.getmDialogSelectAgent().dismiss();
        }
    }

    private void share() {
        // The card code comes from the extended fragment's static selection, not from this
        // activity's field. It is put in the bundle only when a card is selected; otherwise the
        // dialog gets an empty bundle.
        DialogShare dialog = DialogShare.getInstance();
        Bundle bundle = new Bundle();
        if (ExtendDebtAgingFragment.mSelectedBPCard != null){
            mSelectedBPCard = ExtendDebtAgingFragment.mSelectedBPCard;
            bundle.putString("card_code", mSelectedBPCard.getCardCode());
        }
        dialog.setArguments(bundle);
        dialog.setStyle(DialogShare.STYLE_NORMAL, R.style.CustomDialogStyle);
        dialog.show(getSupportFragmentManager(), "dialogShare");
    }

    /**
     * Both fragments must have created their views before this runs, because clearFragment works
     * on their static view fields.
     */
    private void clearAll() {
        LimitedDebtAgingFragment.clearFragment();
        ExtendDebtAgingFragment.clearFragment();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // share:
        MenuItem item_share = menu.add(0, 0, 0, getString(R.string.common_share));
        item_share.setIcon(R.drawable.ic_share_vector);
        item_share.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // clear:
        MenuItem item_clear = menu.add(0, 1, 0, getString(R.string.common_clean));
        item_clear.setIcon(R.drawable.ic_delete_white_24dp);
        item_clear.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem menu_item = menu.findItem(0); // share report
        // Share shows only once a report file has been set and the permission flag that disables
        // sharing the customer receivables report is off. The check runs each time the menu is
        // built or invalidated.
        menu_item.setVisible(mFile != null
                && !(mPermissionsPreferences.getBoolean("disable_sales_man_share_customer_receivables_report", false)));

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // share report;
            case 0:
                share();
                return true;
            case 1:
                clearAll();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // selectedBPCard:
        if (mSelectedBPCard != null)
            outState.putSerializable("selectedBPCard", mSelectedBPCard);
        // selectedSalesMan:
        if (mSelectedSalesMan != null)
            outState.putSerializable("selectedSalesMan", mSelectedSalesMan);
        // file:
        if (mFile != null)
            outState.putSerializable("file", mFile);
    }

    /**
     * Pager adapter over two index-aligned lists: position n gives the nth added fragment and its
     * title, so addFragment appends to both together.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        private void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


}
