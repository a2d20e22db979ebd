/*
 * Fragment counterpart of BaseActivity's shared setup. onCreate calls init, which loads the active
 * salesman, the tablet and orientation flags, and six SharedPreferences handles through the host
 * activity. "current_document" and "CurrentDoc" are two separate files, and only "CurrentDoc"
 * matches the activity's mCurrentDocumentPreferences. getColor repeats the activity's
 * theme-to-color mapping but reads through ApplicationLoader.context instead of the host.
 */
package il.co.quatevo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.SalesMan;

public abstract class BaseFragment extends Fragment {

    public SalesMan mCurrentAgent;

    public boolean isTablet;
    public boolean isLandscape;
    public SharedPreferences mSettingsPreferences, mLayoutPreferences, mTempPreferences, mCurrentDocPreferences,
            mPermissionsPreferences, mCurrentDocumentPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init calls getActivity(), so it depends on running after the fragment is attached, as
        // onCreate is.
        init();
    }

    void init() {
        mCurrentAgent = Constants.getActiveSalesMan(getActivity());
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        isLandscape = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        mSettingsPreferences = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mPermissionsPreferences = getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mTempPreferences = getActivity().getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        mCurrentDocPreferences = getActivity().getSharedPreferences("current_document", Context.MODE_PRIVATE);
        mCurrentDocumentPreferences = getActivity().getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        mLayoutPreferences = getActivity().getSharedPreferences("layout_preferences", Context.MODE_PRIVATE);
    }
    /**
     * Must stay in step with BaseActivity.getColor, which maps the same theme numbers to the same
     * colors.
     */
    public int getColor() {
        SharedPreferences settings = ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        int preferedTheme = settings.getInt("prefered_theme_number", Constants.THEME_NUMBER_SAP_COLORS);

        switch (preferedTheme) {
            case Constants.THEME_NUMBER_SAP_COLORS:
                return 0xff63676a;
            case Constants.THEME_NUMBER_GREY_AMBER:
                return 0xff455a64;
            case Constants.THEME_NUMBER_PINK:
                return 0xffa80e4a;
        }

        return 0xff63676a;
    }
}
