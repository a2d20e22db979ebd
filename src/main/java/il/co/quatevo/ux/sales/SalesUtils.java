/*
 * Process-wide helper that reads sales settings and permissions from shared preferences and
 * reaches into the current activity's catalog fragment. It keeps one instance and a weak reference
 * to a context, so that context can still be collected. Every public method first checks the
 * reference and returns a neutral value (false, an empty string, or nothing) when the context is
 * gone. Nothing useful happens until getInstance has been called with a live context.
 */
package il.co.quatevo.ux.sales;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Set;

public class SalesUtils {

    private static SalesUtils mInstance;
    /**
     * Static, so a later getInstance call can swap the context without creating a new instance.
     */
    private static WeakReference<Context> mWeakReference;

    private SalesUtils(Context context) {
        mWeakReference = new WeakReference<>(context);
    }

    public static SalesUtils getInstance(Context context) {
        // A new context is only stored once the old one has been collected or, for an activity,
        // destroyed. A different context passed while the old one is still in use is ignored.
        if (mInstance == null || isStale(mWeakReference.get())) {
            synchronized (SalesUtils.class) {
                // Checked again under the lock, so two threads that both pass the outer test still
                // create only one instance.
                if (mInstance == null) {
                    mInstance = new SalesUtils(context);
                }
                if (isStale(mWeakReference.get())) {
                    mWeakReference = new WeakReference<>(context);
                }
            }
        }
        return mInstance;
    }

    private static boolean isStale(Context held) {
        // A destroyed activity counts as gone even before it is collected, so preferences and
        // fragments are never read through it.
        return held == null || (held instanceof Activity && ((Activity) held).isDestroyed());
    }

    private Context getContext() {
        return mWeakReference.get();
    }

    /**
     * True only when the set for the requested kind (normal or draft) exists and contains
     * objectType as a string; a missing set means allowed. The sets come from the keys
     * "allowed_documents_set" and "allowed_draft_set", but a type found in them is blocked.
     * Example: isDraft true, draft set {"17"}, objectType 17 gives true.
     */
    public boolean isDocumentNotAllowed(int objectType, boolean isDraft) {
        if (getContext() == null) {
            return false;
        }

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        Set<String> disallowedDocuments = sharedPreferences.getStringSet("allowed_documents_set", null);
        Set<String> disallowedDraft = sharedPreferences.getStringSet("allowed_draft_set", null);
        if (!isDraft && disallowedDocuments != null) {
            return disallowedDocuments.contains(String.valueOf(objectType));
        } else if (isDraft && disallowedDraft != null) {
            return disallowedDraft.contains(String.valueOf(objectType));
        }
        return false;
    }

    public void closeKeyboardAndBarcode() {
        if (getContext() == null) {
            return;
        }

        // Assumes the context is a FragmentActivity. The fragment is looked up by its simple class
        // name used as a tag, and nothing happens if it is not attached.
        ItemsCatalogFragment fragment = (ItemsCatalogFragment) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.closeSearchAndBarcode();
        }
    }

    public String getLocalCurrencySymbol() {
        if (getContext() == null) {
            return "";
        }
        // ILS is assumed when no currency is stored. Any code other than USD, EUR or Eur gives the
        // shekel sign, so GBP gives " ₪ ", and each symbol has a space on both sides.
        String localCurrency = getContext().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("local_currency", "ILS");

        String currencySymbol;
        switch (localCurrency) {
            case "USD":
                currencySymbol = " $ ";
                break;
            case "EUR":
            case "Eur":
                currencySymbol = " € ";
                break;
            default:
                currencySymbol = " ₪ ";
                break;
        }

        return currencySymbol;
    }

    public boolean canCopyToDocument(String ObjType) {
        if (getContext() == null) {
            return false;
        }

        // When this permission flag is set, it overrides the type check and no document can be
        // copied.
        boolean isDisabled = getContext().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE).getBoolean("disable_sales_man_copy_to", false);

        if (isDisabled) {
            return false;
        }

        // Document object types that may be copied to another document
        boolean isDocTypeAllowed = ObjType.equals(String.valueOf(41))
                || ObjType.equals(String.valueOf(8))
                || ObjType.equals(String.valueOf(234000031))
                || ObjType.equals(String.valueOf(1))
                || ObjType.equals(String.valueOf(2))
                || ObjType.equals(String.valueOf(5))
                || ObjType.equals(String.valueOf(3))
                || ObjType.equals(String.valueOf(4))
                || ObjType.equals(String.valueOf(1250000001));

        // ObjType is compared as an exact string, so "041" does not match "41", and a null ObjType
        // throws.
        return isDocTypeAllowed;
    }
}
