/*
 * Abstract activity base. It applies the saved locale and theme, then sets the enter transition,
 * window background and status-bar color, and loads shared state in init. That state is the active
 * salesman, device flags, four SharedPreferences handles and a SavedDocument whose every method
 * forwards to the SDDBHandler singleton. getColor turns the stored theme number into the
 * status-bar color. Back presses close the global drawer when it is open, otherwise go to the
 * dashboard and finish; layouts without that drawer keep the default back behavior.
 */
package il.co.quatevo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.saved_documents.SavedDocument;
import il.co.quatevo.old_lib.saved_documents.SavedDocumentObject;
import il.co.quatevo.old_lib.saved_documents.database.SDDBHandler;
import il.co.quatevo.ux.DashboardActivity;

import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    public SalesMan mCurrentAgent;

    public boolean isTablet;
    public boolean isLandscape;
    public SharedPreferences mSettingsPreferences, mTempPreferences, mCurrentDocumentPreferences, mPermissionsPreferences;

    public long $_id;
    public SavedDocument mSavedDocument;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The locale is changed before super.onCreate and any layout inflation, so resources are
        // resolved in the chosen language.
        setLanguage();
        Constants.setUserTheme(this);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_enter_slide_in_animation, R.anim.activity_exit_slide_out_animation);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xffeeeeee));
        getWindow().setStatusBarColor(getColor());
        // init runs after super.onCreate, so subclasses that call super first find every field
        // filled in.
        init();
    }

    void init() {
        mCurrentAgent = Constants.getActiveSalesMan(this);
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        // isLandscape holds the orientation at creation only; nothing updates it later.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // These file names must match the ones read in setLanguage, getColor
        // and BaseFragment.
        mSettingsPreferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mPermissionsPreferences = getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mTempPreferences = getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        mCurrentDocumentPreferences = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);

        // Each call fetches the handler anew with the application context rather than the
        // activity, and returns the handler's result unchanged.
        mSavedDocument = new SavedDocument() {
            @Override
            public <T extends IContentValue> long insert (String fileName, T document) {
                return SDDBHandler.getInstance(getApplicationContext()).insert(fileName, document);
            }
            @Override
            public <T extends IContentValue> void insert(String fileName, long timeStamp, T document) {
                SDDBHandler.getInstance(getApplicationContext()).insert(fileName, timeStamp, document);
            }
            @Override
            public void insert (String stockTableName, long $_id, List<? extends IContentValue> list) {
                SDDBHandler.getInstance(getApplicationContext()).insert(stockTableName, $_id, list);
            }
            @Override
            public <T extends IContentValue> void update (String table, long document$_id, T document) {
                SDDBHandler.getInstance(getApplicationContext()).update(table, document$_id, document);
            }
            @Override
            public <T> boolean delete (String table, long $_id, T object) {
                return SDDBHandler.getInstance(getApplicationContext()).delete(table, $_id, object);
            }
            @Override
            public Object get(String table, long $_id) {
                return SDDBHandler.getInstance(getApplicationContext()).get(table, $_id);
            }
            @Override
            public List<SavedDocumentObject> getAll () {
                return SDDBHandler.getInstance(getApplicationContext()).getAll();
            }
            @Override
            public List<SavedDocumentObject> getCollectionSaleTable () {
                return SDDBHandler.getInstance(getApplicationContext()).getCollectionSaleTable();
            }
            @Override
            public List<SavedDocumentObject> getCollectionStockTable () {
                return SDDBHandler.getInstance(getApplicationContext()).getCollectionStockTable();
            }
        };
    }

    private void setLanguage() {
        SharedPreferences settings = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been saved.
        String language = settings.getString("prefered_language", "en");

        Locale locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        android.content.res.Configuration config = resources.getConfiguration();
        config.locale = locale;
        // The layout direction comes from an English locale, so views stay left-to-right even when
        // the chosen language is written right-to-left.
        config.setLayoutDirection(new Locale("en"));
        // updateConfiguration changes the Resources configuration in place, which is why this must
        // precede inflation.
        resources.updateConfiguration(config, displayMetrics);
    }

    public int getColor() {
        SharedPreferences settings = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // With no saved theme, the SAP colors theme is used.
        int preferedTheme = settings.getInt("prefered_theme_number", Constants.THEME_NUMBER_SAP_COLORS);

        switch (preferedTheme) {
            case Constants.THEME_NUMBER_SAP_COLORS:
                return 0xff63676a;
            case Constants.THEME_NUMBER_GREY_AMBER:
                return 0xff455a64;
            case Constants.THEME_NUMBER_PINK:
                return 0xffa80e4a;
        }

        // Unknown theme numbers fall back to the same grey as the SAP colors case.
        return 0xff63676a;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reverse slide is used only when this activity is really leaving, not when it is
        // paused beneath another.
        if (isFinishing()) {
            overridePendingTransition(R.anim.activity_enter_slide_out_animation, R.anim.activity_exit_slide_in_animation);
        }
    }

    @Override
    public void onBackPressed() {
        // The cast below assumes that this id, when present, is a DrawerLayout; a null result
        // means the layout has no global drawer.
        View drawerLayout = findViewById(R.id.drawer_layout_global);
        if (drawerLayout == null) {
            super.onBackPressed();
        } else {
            if (((DrawerLayout) drawerLayout).isDrawerOpen(Gravity.START)) {
                ((DrawerLayout) drawerLayout).closeDrawer(Gravity.START);
            } else {
                // With the drawer closed, back always leads to the dashboard, and finish removes
                // this activity.
                startActivity(new Intent(this, DashboardActivity.class));
                finish();
            }
        }
    }
}
