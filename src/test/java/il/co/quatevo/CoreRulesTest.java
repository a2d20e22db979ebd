package il.co.quatevo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import il.co.quatevo.old_lib.db.Const_Lib;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the jobs rest on, through the real Const_Lib: Login's working-hours gate
 * (compareBetweenTwoTimes with the "k:mm" time Login formats, verifyDates) and the trust set up
 * before every HTTPS call (prepareSecurityCertificate with the shipped certificate).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void workingHoursWindow() {
        // a day window
        assertTrue(Const_Lib.compareBetweenTwoTimes("07:00", "17:00", "9:30"));
        assertTrue(Const_Lib.compareBetweenTwoTimes("07:00", "17:00", "17:00"));
        assertFalse(Const_Lib.compareBetweenTwoTimes("07:00", "17:00", "17:01"));
        assertFalse(Const_Lib.compareBetweenTwoTimes("07:00", "17:00", "6:59"));
        // Login's defaults: 07:00 until midnight; "k:mm" writes 00:30 as 24:30
        assertTrue(Const_Lib.compareBetweenTwoTimes("07:00", "00:00", "23:59"));
        assertTrue(Const_Lib.compareBetweenTwoTimes("07:00", "00:00", "24:00"));
        assertFalse(Const_Lib.compareBetweenTwoTimes("07:00", "00:00", "24:30"));
        // a night shift past midnight
        assertTrue(Const_Lib.compareBetweenTwoTimes("22:00", "06:00", "2:15"));
        assertFalse(Const_Lib.compareBetweenTwoTimes("22:00", "06:00", "12:00"));
    }

    @Test
    public void deviceDateMustMatchServerDate() {
        assertTrue(Const_Lib.verifyDates("05/03/2024", "05/03/2024"));
        assertFalse(Const_Lib.verifyDates("05/03/2024", "06/03/2024"));
        assertFalse(Const_Lib.verifyDates("05/03/2024", "not a date"));
    }

    @Test
    public void certificateFromAssetsIsTrustedAndAnythingElseRefused() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Const_Lib.prepareSecurityCertificate(context));

        Context noCertificate = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return null;
            }
        };
        assertFalse(Const_Lib.prepareSecurityCertificate(noCertificate));
    }
}
