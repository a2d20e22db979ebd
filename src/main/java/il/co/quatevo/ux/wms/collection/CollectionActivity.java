/*
 * Hosts the collection screens in fragments_container and chooses the first fragment from the
 * launching intent. ACTION_SALES_ORDERS or STOCK_TRANSFER_REQUEST with a non-zero "$_id" opens
 * CollectionFragment with that id and action. An intent with no action opens
 * CollectionDocumentCopyFragment instead, and any other action or a zero id adds nothing. Back
 * presses work in order: they close the drawer, then an open menu1, then ask before removing
 * CollectionFragment, and otherwise return to DashboardActivity.
 */
package il.co.quatevo.ux.wms.collection;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DashboardActivity;

public class CollectionActivity extends BaseActivity {
	private GeneralRoomHandler generalRoomHandler;
	private CollectionFragment collectionFragment;
	private CollectionDocumentCopyFragment collectionDocCopyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View contentView = getLayoutInflater().inflate(R.layout.activity_collection, null);
		// The returned view replaces the inflated one, so setContentView receives the wrapped
		// view.
		contentView = Constants.setUiElements(this, contentView, 4);

		super.setContentView(contentView);
		// The toolbar is looked up only after setContentView, since it lives in that layout.
		super.setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));

		Constants.initializeDrawer(this);

		generalRoomHandler = new GeneralRoomHandler(getApplication());

		// isTablet and isLandscape are not declared here and are set on the inherited fields.
		isTablet = getResources().getBoolean(R.bool.is_tablet);
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		initializeIntent();
	}

	private void initializeIntent() {
		Intent intent = getIntent();
		if (intent != null && intent.getAction() != null) {
			switch (intent.getAction()) {
				case "ACTION_SALES_ORDERS":
				case "STOCK_TRANSFER_REQUEST":
					// getLongExtra defaults to 0, so a missing extra and an id of 0 are treated
					// alike and open nothing.
					if (intent.getLongExtra("$_id", 0) != 0) {
						$_id = intent.getLongExtra("$_id", 0);
						Bundle args = new Bundle();
						args.putLong("$_id", $_id);
						args.putString("action", intent.getAction());
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						collectionFragment = new CollectionFragment();
						collectionFragment.setArguments(args);
						// This tag must match the simple-name lookup in getCurrentFragment, or
						// back handling will not find the fragment.
						ft.replace(R.id.fragments_container, collectionFragment, "CollectionFragment");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.addToBackStack(CollectionFragment.class.getSimpleName());
						ft.commit();
					}
					break;
			}
		} else {
			replaceFragment();
		}
	}

	public void replaceFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		collectionDocCopyFragment = new CollectionDocumentCopyFragment();
		// Tagged with its simple name so that the confirm dialog in onBackPressed can find it
		// again.
		ft.replace(R.id.fragments_container, collectionDocCopyFragment, CollectionDocumentCopyFragment.class.getSimpleName());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(CollectionDocumentCopyFragment.class.getSimpleName());
		ft.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("TAG", "landscape");
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("TAG", "portrait");
		}
	}

	@Override
	public void onBackPressed() {

		// Hides the keyboard before any other back handling.
		AppUtils.hideKeyboard(getCurrentFocus(), true);

		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_global);

		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
			return;
		}

		Fragment fr = getCurrentFragment();

		// When no CollectionFragment is present, fr is null and the field access throws; the empty
		// catch lets handling continue below.
		try {
			if (((CollectionFragment) fr).menu1 != null && ((CollectionFragment) fr).menu1.isOpened()) {
				((CollectionFragment) fr).menu1.close(true);
				return;
			}
		} catch (Exception err) {

		}

		// A visible collection fragment gets a confirmation dialog instead of an immediate exit.
		if (fr != null && fr.isVisible()) {
			Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
			dialog.setContentView(getLayoutInflater().inflate(R.layout.exit_sales_activity_dialog, null));

			FloatingActionButton buttonOk = dialog.findViewById(R.id.button_exit_sales_activity);
			FloatingActionButton buttonCancel = dialog.findViewById(R.id.button_exit_sales_activity_cancel);

			buttonOk.setOnClickListener(view -> {
				FragmentManager fm = getSupportFragmentManager();
				// Removes the fragment and pops the back stack, then refreshes the options menu
				// for whatever is shown next.
				fm.beginTransaction()
						.remove(fr)
						.commit();
				fm.popBackStack();

				invalidateOptionsMenu();
				dialog.dismiss();

				Fragment collectionDocCopyFragment = getSupportFragmentManager()
						.findFragmentByTag(CollectionDocumentCopyFragment.class.getSimpleName());

				// Clicks the document copy fragment's FAB programmatically, so leaving the
				// collection re-runs that button's action.
				if (collectionDocCopyFragment != null) {
					((CollectionDocumentCopyFragment) collectionDocCopyFragment).mFab.performClick();
				}
			});

			buttonCancel.setOnClickListener(view -> {
				dialog.dismiss();
			});

			dialog.show();
		} else {
			// With no visible collection fragment, it opens the dashboard and finishes this
			// activity.
			startActivity(new Intent(this, DashboardActivity.class));
			finish();
		}
	}

	/**
	 * Looks up only CollectionFragment and returns null if none is attached, never the document
	 * copy fragment.
	 */
	private Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentByTag(CollectionFragment.class.getSimpleName());
	}
}
