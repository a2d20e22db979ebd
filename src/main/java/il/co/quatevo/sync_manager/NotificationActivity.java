/*
 * Shows the result of a sync as text in a screen built entirely in code, with no XML layout.
 * setContentView(createView()) must run before the log is written, because createView assigns
 * mLogTextView. Each entry of the "taskList" boolean extra is the outcome of one sync task, and a
 * result line is shown only when the matching auto-sync setting is on. The OK button leaves the
 * screen the same way the back key does.
 */
package il.co.quatevo.sync_manager;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.utils.AppUtils;

public class NotificationActivity extends BaseActivity {

    /**
     * Assigned in createView and appended to in onCreate.
     */
    private TextView mLogTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createView());

        String successString = getString(R.string.sync_log_success);
        String failString = getString(R.string.sync_log_fail);

        // Without the extra, nothing is appended and the log stays empty.
        boolean[] taskList = getIntent().getBooleanArrayExtra("taskList");
        if (taskList != null) {
            if (mSettingsPreferences.getBoolean("auto_sync_bp_cards", true)){
                // Index 0 holds the bp list result and index 1 the item list result, so with both
                // settings on the array needs at least two entries; true selects the success text
                // as the format argument.
                mLogTextView.append(getString(R.string.sync_log_get_and_insert_bp_list, taskList[0]? successString : failString));
            }
            if (mSettingsPreferences.getBoolean("auto_sync_items", true)){
                mLogTextView.append(getString(R.string.sync_log_get_and_insert_item_list, taskList[1] ? successString : failString));
            }
        }
    }

    private CoordinatorLayout createView() {

        /* create Main Coordinator Layout */
        CoordinatorLayout mainCoordinatorLayout = new CoordinatorLayout(this);
        CoordinatorLayout.LayoutParams coordinatorLayoutParams =
                new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
        mainCoordinatorLayout.setLayoutParams(coordinatorLayoutParams);

        /* create Toolbar inside AppBarLayout */
        Toolbar appBarToolbar = new Toolbar(this);
        appBarToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
        // The toolbar and the app bar get the same background color so they appear as one bar.
        appBarToolbar.setBackgroundColor(getColor());
        appBarToolbar.setTitle(getString(R.string.sync_log_details));
        // Makes the toolbar the activity's action bar, so the title set above is shown there.
        setSupportActionBar(appBarToolbar);
        AppBarLayout.LayoutParams appBarParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT);
        appBarToolbar.setLayoutParams(appBarParams);
        // The cast holds because AppBarLayout.LayoutParams were set on the toolbar just before.
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) appBarToolbar.getLayoutParams();
        // SCROLL_FLAG_NO_SCROLL keeps the toolbar fixed while the content scrolls.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        AppBarLayout appBarLayout = new AppBarLayout(this);
        appBarLayout.setBackgroundColor(getColor());
        appBarLayout.setLayoutParams(new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT));
        appBarLayout.addView(appBarToolbar);

        /* create constraintLayout Main Container */
        ConstraintLayout rootConstraintLayout = new ConstraintLayout(this);
        // Reuses the same CoordinatorLayout.LayoutParams object as the root layout, which is why
        // the cast below succeeds.
        rootConstraintLayout.setLayoutParams(coordinatorLayoutParams);

        /* Align constraintLayout UNDER Toolbar */
        CoordinatorLayout.LayoutParams constraintLayoutParams = (CoordinatorLayout.LayoutParams) rootConstraintLayout.getLayoutParams();
        // ScrollingViewBehavior lets the CoordinatorLayout place this container below the
        // AppBarLayout instead of underneath it.
        constraintLayoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        rootConstraintLayout.requestLayout();

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels once and used on all four sides of the text.
        int padding = AppUtils.dp2px(this, 16);

        mLogTextView = new TextView(this);
        mLogTextView.setTextColor(Color.DKGRAY);
        mLogTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mLogTextView.setPadding(padding, padding, padding, padding);
        // Weight 1 gives the text all the height left over, which keeps the button at the bottom.
        mLogTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));


        // The button takes its appearance from this themed context rather than from properties set
        // in code.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.SapButtonStyle);
        Button positiveButton = new Button(contextThemeWrapper);
        positiveButton.setText(android.R.string.ok);
        positiveButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        linearLayout.addView(mLogTextView);
        linearLayout.addView(positiveButton);
        rootConstraintLayout.addView(linearLayout);

        /* assemble final view */
        mainCoordinatorLayout.addView(appBarLayout);
        // The app bar is added first and the content second, so the content behavior can find the
        // AppBarLayout as a sibling.
        mainCoordinatorLayout.addView(rootConstraintLayout);

        /* add click listener */
        positiveButton.setOnClickListener((v) -> onBackPressed());

        return mainCoordinatorLayout;
    }
}
