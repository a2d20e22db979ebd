/*
 * Shows the About screen inside a toolbar with an up arrow, and fills two text views with the
 * build's version name and the support address from Constants.
 */
package il.co.quatevo.ux;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.BuildConfig;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;

/**
 * About screen (from the tools dialog): the application's version and the support address.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        setTitle(R.string.navigation_DRAWER_ITEM_NAME_About);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_activity_version, BuildConfig.VERSION_NAME));
        ((TextView) findViewById(R.id.about_support_email)).setText(Constants.SUPPORT_EMAIL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home, so it just finishes this screen and
        // returns to the one that opened it; any other item goes to BaseActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
