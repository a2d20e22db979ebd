/*
 * Applies the user's chosen Google Map display type and lets the user change it. The choice is
 * kept as an integer under "map_type" in the app's private "settings_preferences" store.
 * setMapType reads the stored index and applies it to a map. chooseMapType shows a single-choice
 * dialog preselected with that index, applies the picked type at once and writes the new index
 * back, so a later setMapType call on any map restores the same choice. Both methods map indexes 0
 * to 3 to normal, satellite, hybrid and terrain.
 */
package il.co.quatevo.ux.google_maps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;

import il.co.quatevo.R;

public class MapsUtils {
    private Activity mActivity;
    private SharedPreferences mSettingsPreferences;

    public MapsUtils(Activity activity) {
        mActivity = activity;
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    public void setMapType(GoogleMap mGoogleMap) {
        // Defaults to 0 (normal) when nothing is stored; a stored value outside 0 to 3 matches no
        // case and leaves the map's current type unchanged.
        int mapType = mSettingsPreferences.getInt("map_type", 0);
        switch(mapType) {
            case 0: mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); break;
            case 1: mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE); break;
            case 2: mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID); break;
            case 3: mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN); break;
        }
    }

    public void chooseMapType(GoogleMap mGoogleMap) {
        int mapType = mSettingsPreferences.getInt("map_type", 0);
        // The entry order must match the index-to-type switch below, since the dialog's "which" is
        // applied and stored as the index.
        CharSequence[] values = {
                mActivity.getString(R.string.map_style_normal),
                mActivity.getString(R.string.map_style_satellite),
                mActivity.getString(R.string.map_style_hybrid),
                mActivity.getString(R.string.map_style_terrain)};

        new AlertDialog.Builder(mActivity).setIcon(R.drawable.ic_map_black_24dp)
                .setTitle(mActivity.getString(R.string.choose_map_style_dialog))
                .setSingleChoiceItems(values, mapType, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); break;
                        case 1: mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE); break;
                        case 2: mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID); break;
                        case 3: mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN); break;
                    }
                    // apply() writes in the background, and the dialog closes right after the
                    // change is applied.
                    mSettingsPreferences.edit().putInt("map_type", which).apply();
                    dialog.dismiss();
                }
            }).setNegativeButton(android.R.string.cancel, null).create().show();
    }
}
