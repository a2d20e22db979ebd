package il.co.quatevo.ux.sales;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.tasks.TaskGetSpecialPriceForBP;

/**
 * Brings the item catalogue (ItemsCatalogFragment of the hosting screen) up to date for a chosen
 * business partner or price list, showing a wait dialog meanwhile: the local list with the card's
 * (or the chosen) price list first, then, for a card, its special prices from the server.
 */
public class SyncBPItemDialog {

    private final Activity mActivity;
    private final BPCard mBPCard;
    private ProgressDialog mDialog;

    public SyncBPItemDialog(Activity activity) {
        this(activity, null);
    }

    public SyncBPItemDialog(Activity activity, BPCard bpCard) {
        mActivity = activity;
        mBPCard = bpCard;
    }

    public void showDialogForBP() {
        show();
        ItemsCatalogFragment fragment = getCatalogFragment();
        if (fragment == null || mBPCard == null) {
            dismiss();
            return;
        }
        fragment.refreshItemsListWithPriceList(mBPCard.getPriceListNum(), false);

        // The task calls back only for a reply without error; otherwise it shows the error and the
        // dialog is left for the user to cancel.
        new TaskGetSpecialPriceForBP(mActivity, result -> {
            ItemsCatalogFragment catalog = getCatalogFragment();
            if (catalog != null && catalog.isAdded()) {
                catalog.setViewToSpecialPrice(result);
            }
            dismiss();
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBPCard.getCardCode());
    }

    public void showDialogForPriceList(int priceListCode) {
        show();
        ItemsCatalogFragment fragment = getCatalogFragment();
        if (fragment != null) {
            fragment.refreshItemsListWithPriceList(priceListCode, false);
        }
        dismiss();
    }

    /**
     * The wait dialog, or null before one was shown.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    private void show() {
        mDialog = new ProgressDialog(mActivity);
        mDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void dismiss() {
        if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.dismiss();
        }
    }

    private ItemsCatalogFragment getCatalogFragment() {
        if (!(mActivity instanceof AppCompatActivity)) return null;
        return (ItemsCatalogFragment) ((AppCompatActivity) mActivity).getSupportFragmentManager()
                .findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
    }
}
