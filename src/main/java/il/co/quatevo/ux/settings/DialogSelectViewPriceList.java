/*
 * Lets the user tick which price lists may be viewed and stores the choice as a set of price-list
 * codes under "view_price_list" in "settings_preferences". The constructor reads every price list
 * from the local database. onCreate marks each one checked if its code is in the saved set, and
 * the adapter's checkboxes write their state back into those same objects. Pressing OK runs save,
 * which collects the checked codes; Cancel closes without writing anything.
 */
package il.co.quatevo.ux.settings;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.PriceListListObject;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DialogSelectViewPriceList extends AlertDialog {
    /**
     * Shared by the dialog and its adapter: the adapter changes the checked flags in place, and
     * save reads them back.
     */
    private List<PriceListListObject> mDataSet;
    private SharedPreferences mSettingsPreferences;
    private GeneralRoomHandler generalRoomHandler;

    public DialogSelectViewPriceList(@NonNull Context context) {
        super(context);
        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        generalRoomHandler = new GeneralRoomHandler((Application) context.getApplicationContext());
        // Loaded synchronously when the dialog is constructed.
        mDataSet = generalRoomHandler.getPriceListListTable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RecyclerView recycler = new RecyclerView(new ContextThemeWrapper(getContext(), R.style.ScrollbarRecyclerView));
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.addItemDecoration(new CustomDividerDecoration());
        try {
            // If the key was never saved, the checked flags stay as the database returned them. A
            // saved empty set unchecks every list.
            Set<String> salesMen = mSettingsPreferences.getStringSet("view_price_list", null);
            if (salesMen != null) {
                for (int i = 0; i < mDataSet.size(); i++) {
                    mDataSet.get(i).setChecked(salesMen.contains(mDataSet.get(i).getPriceListCode()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recycler.setAdapter(new ViewPriceListAdapter());
        setTitle(R.string.permissions_settings_activity_select_view_price_list);
        // Title, buttons and view are all set before super.onCreate, because AlertDialog places
        // them into its layout during that call.
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (dialog, which) -> {
            save();
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        setView(recycler);
        // Back press and outside touches cannot close the dialog, so only OK or Cancel ends it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.onCreate(savedInstanceState);
    }

    private void save() {
        Set<String> set = new HashSet<>();
        // Saves an empty set when nothing is checked, which unchecks every list the next time the
        // dialog opens.
        for (int i = 0; i < mDataSet.size(); i++) {
            if (mDataSet.get(i).isChecked()) {
                set.add(mDataSet.get(i).getPriceListCode());
            }
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // reopening the dialog sees the new set.
        mSettingsPreferences.edit()
                .putStringSet("view_price_list", set)
                .apply();
    }

    private class ViewPriceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int SECTION_VIEW = 0;
        private static final int CONTENT_VIEW = 1;
        private static final int VIEW_TYPE = CONTENT_VIEW;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are built in code rather than inflated from a layout; the ViewHolder
            // constructor adds the padding and checkbox.
            return new ViewHolder(new LinearLayout(getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder h = (ViewHolder) holder;
            PriceListListObject item = mDataSet.get(position);
            h.checkBox.setText(item.getPriceListName());
            h.checkBox.setChecked(item.isChecked());
            h.checkBox.setOnCheckedChangeListener(null);
            // Uses the holder's current adapter position when the box changes, so the write
            // reaches the item the row shows at that moment.
            h.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mDataSet.get(h.getAdapterPosition()).setChecked(isChecked);
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout linearLayout;
            CheckBox checkBox;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                linearLayout = (LinearLayout) itemView;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                int vertical = AppUtils.dp2px(itemView.getContext(), 8);
                int horizontal = AppUtils.dp2px(itemView.getContext(), 16);
                // 16dp of padding left and right and 8dp top and bottom around each checkbox.
                linearLayout.setPadding(horizontal, vertical, horizontal, vertical);

                checkBox = new CheckBox(itemView.getContext());
                checkBox.setLayoutParams(layoutParams);
                checkBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                linearLayout.addView(checkBox);
            }
        }
    }
}
