/*
 * Shows the permission settings as six tabbed pages, each backed by its own fragment, and starts a
 * settings export when the screen stops. onCreate inflates and installs the layout, sets the
 * "is_settings_change" flag in the shared settings preferences, then builds the pager. onStop
 * reads that flag back and starts ExportSettingsService when it is true. Because onCreate writes
 * the flag as true, onStop finds it set unless something else resets it in between.
 */
package il.co.quatevo.ux.settings.permission_settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.services.ExportSettingsService;

import java.util.ArrayList;
import java.util.List;

public class PermissionsSettingsActivity extends BaseActivity {
	/**
	 * Help topic constants grouped by blank lines; their ordinals follow declaration order, so
	 * inserting a constant shifts the ordinal of every constant after it.
	 */
	public enum Help {
		HELP_BP_ITEM_CATALOG_NUM,HELP_ITEM_PACK_FACTOR_NUM,
		HELP_ITEM_ITEM_PACKAGING_SUPPORT,

		HELP_VIEW_ALL_MEASUREMENT_LIST,HELP_PREVENT_CREATE_IN_OBLIGO,HELP_FORCE_AGENT_TO_DOC,HELP_DELIVERY_DATE_IN_DOCUMENT,

		HELP_VIEW_ITEM_PRICE_LIST,HELP_LIMIT_ITEM_PROFIT,HELP_LIMIT_ITEM_RICE_LIST,

		HELP_TRANSFER_ACCOUNT,HELP_PROMOTIONS
	}

	private Toolbar mToolbar;

	private TabLayout mTabLayout;
	private ViewPager mViewPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Inflated without a parent so the view can first pass through Constants.setUiElements and
		// then become the content view.
		View contentView = getLayoutInflater().inflate(R.layout.pemissions_settings_activity, null);
		setContentView(Constants.setUiElements(this, contentView, 11));
		Constants.initializeDrawer(this);

		// always mark the settings as changed so they are exported when the screen stops
		mSettingsPreferences.edit().putBoolean("is_settings_change", true).apply();

		// Runs after setContentView because the pager, tabs and toolbar are looked up with
		// findViewById, which needs the content view in place.
		initializeViewPager();
	}

	private void initializeViewPager(){
		mToolbar = findViewById(R.id.tool_bar);

		mViewPager = findViewById(R.id.view_pager);
		mTabLayout = findViewById(R.id.tab_layout);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		// The order of these calls fixes the tab order, from position 0 (main) to position 5
		// (form); each call adds a fragment and its title at the same index.
		mSectionsPagerAdapter.addFragment(PermissionSettingFragmentMain.newInstance(), getString(R.string.permissions_settings_activity_groups_title_main));
		mSectionsPagerAdapter.addFragment(PermissionSettingFragmentSales.newInstance(), getString(R.string.permissions_settings_activity_groups_title_sales));
		mSectionsPagerAdapter.addFragment(PermissionSettingFragmentItems.newInstance(), getString(R.string.permissions_settings_activity_groups_title_items));
		mSectionsPagerAdapter.addFragment(PermissionSettingFragmentAgents.newInstance(), getString(R.string.permissions_settings_activity_groups_title_sales_persons));
		mSectionsPagerAdapter.addFragment(PermissionSettingFragmentPOD.newInstance(), getString(R.string.NAVIGATION_DRAWER_ITEM_NAME_SUPPLY_CHAIN));
		mSectionsPagerAdapter.addFragment(PermissionSettingFragmentForm.newInstance(), getString(R.string.permissions_settings_activity_groups_title_form));
		// Converts 8 dp to pixels for the current screen, so on a density of 2.0 the gap between
		// pages is 16 px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		mViewPager.setPageMargin(pageMargin);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mTabLayout.setupWithViewPager(mViewPager);

		if(null != mViewPager.getAdapter()){
			// Setting the limit to the page count (6) keeps every page alive once created, so
			// switching tabs does not destroy the other fragments or their state.
			mViewPager.setOffscreenPageLimit(mViewPager.getAdapter().getCount());
		}
	}

	/**
	 * Keeps fragments and titles in two parallel lists. All pages are added before setAdapter,
	 * because ViewPager expects the count to change only together with notifyDataSetChanged.
	 */
	private class SectionsPagerAdapter extends FragmentPagerAdapter{

		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		private SectionsPagerAdapter(FragmentManager fragmentManager){
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position){

			// A position outside the added pages throws IndexOutOfBoundsException from the list.
			return mFragmentList.get(position);
		}

		@Override
		public int getCount(){

			return mFragmentList.size();
		}

		private void addFragment(Fragment fragment, String title){
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position){
			return mFragmentTitleList.get(position);
		}
	}

	@Override
	protected void onStop(){
		super.onStop();
		// Falls back to false when the key has never been written.
		boolean isSettingsChange = mSettingsPreferences.getBoolean("is_settings_change", false);

		if(isSettingsChange){
			Intent intent = new Intent(PermissionsSettingsActivity.this, ExportSettingsService.class);
			startService(intent);
		}
	}
}
