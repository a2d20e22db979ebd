/*
 * Lists business-partner groups in a RecyclerView whose rows are built entirely in code: a
 * horizontal bar with an optional refresh icon followed by the group name. Binding styles the
 * codes 99, 98 and 97 apart from ordinary groups. It shows the refresh icon only for 97, and that
 * icon re-downloads filter queries into local storage through GeneralRoomHandler. Tapping a row
 * works out a group value and passes it, with the whole list, to whichever of Sales,
 * StockTransferActivity or BPActivity hosts the adapter. It then dismisses the DialogBPGroup if
 * one was given.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.Property;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.retrofit.methods.doc.RetrofitFilterQueryController;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.DialogBPGroup;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.util.ArrayList;
import java.util.List;

public class BPGroupAdapter extends RecyclerView.Adapter<BPGroupAdapter.ViewHolder> {


    private Activity mActivity;
    private ArrayList<BPGroup> mDataSet;
    private DialogBPGroup dialogBPGroup;
    /**
     * Created once from the application in the constructor and used by the refresh callback; the
     * row click builds its own handler.
     */
    private GeneralRoomHandler generalRoomHandler;

    public BPGroupAdapter(Activity activity, ArrayList<BPGroup> dataSet, DialogBPGroup dialogBPGroup) {
        mActivity = activity;
        mDataSet = dataSet;
        this.dialogBPGroup = dialogBPGroup;
        this.generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull BPGroupAdapter.ViewHolder holder, int position) {

        BPGroup group = mDataSet.get(position);
        holder.groupName.setText(group.getGroupName());

        // Code 99 gets one bold colour and 98 and 97 share another. Every other code is reset to
        // black normal text, which matters because recycled holders keep the style of the group
        // they showed before.
        if (group.getGroupCode() == 99) {
            holder.groupName.setTextColor(Color.parseColor("#007dc0"));
            holder.groupName.setTypeface(null, Typeface.BOLD);
        } else if (group.getGroupCode() == 98 || group.getGroupCode() == 97) {
            holder.groupName.setTextColor(Color.parseColor("#f09400"));
            holder.groupName.setTypeface(null, Typeface.BOLD);
        } else {
            holder.groupName.setTextColor(Color.parseColor("#000000"));
            holder.groupName.setTypeface(null, Typeface.NORMAL);
        }

        // The listener is attached on every bind, but only a code-97 row shows the icon, so only
        // there can it be tapped.
        holder.itemQueriesRefresh.setVisibility(group.GroupCode == 97 ? View.VISIBLE : View.GONE);
        holder.itemQueriesRefresh.setOnClickListener(v -> {

            // Stored filter queries are deleted only once the response arrives, right before it
            // is inserted.
            RetrofitFilterQueryController controller = new RetrofitFilterQueryController(mActivity, result -> {
                generalRoomHandler.deleteFilterQueries();
                if (generalRoomHandler.insertFilterQueries(result.getFilterQueryList())) {
                    AppUtils.showToast(mActivity, "ייבוא שאילתות בוצע בהצלחה");
                }
            });
            // The callback runs when the controller delivers its result, and a toast appears only
            // if insertFilterQueries returns true.
            controller.start();

        });

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * The list passed in must be an ArrayList because it is cast; the whole list is redrawn
     * afterwards.
     */
    public void setDataSet(List<BPGroup> dataSet) {
        mDataSet = (ArrayList<BPGroup>) dataSet;
        notifyDataSetChanged();
    }


    /**
     * A non-static inner class, so the click listener reads the adapter's current mDataSet,
     * activity and dialog.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainLayout;
        private LinearLayout groupLayout;
        private TextView groupName;
        private ImageView itemQueriesRefresh;

        public ViewHolder(View itemView) {
            super(itemView);

            mainLayout = (LinearLayout) itemView;
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            groupLayout = new LinearLayout(itemView.getContext());
            groupLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Padding of 8 dp vertically and 16 dp horizontally, converted to pixels for the
            // screen density.
            int paddingVertical = AppUtils.dp2px(itemView.getContext(), 8);
            int paddingHorizontal = AppUtils.dp2px(itemView.getContext(), 16);

            groupName = new TextView(itemView.getContext());

            groupName.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            groupName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // MATCH_PARENT width with weight 1 lets the name take whatever width remains after the
            // refresh icon, which is added first and sized to its content.
            groupName.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f
            ));

            groupName.setGravity(Gravity.RIGHT);

            itemQueriesRefresh = new ImageView(itemView.getContext());
            itemQueriesRefresh.setImageResource(R.drawable.ic_refresh_black_24dp);
            itemQueriesRefresh.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            itemQueriesRefresh.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            // Resolves the theme's selectableItemBackground so the group bar gives the standard
            // touch feedback.
            TypedValue outValue = new TypedValue();
            itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            groupLayout.setBackgroundResource(outValue.resourceId);

            groupLayout.addView(itemQueriesRefresh);
            groupLayout.addView(groupName);
            mainLayout.addView(groupLayout);

            itemView.setOnClickListener(v -> {

                // The group is read from mDataSet at the row's adapter position at the moment of
                // the tap.
                int groupCode = mDataSet.get(getAdapterPosition()).getGroupCode();

                if (groupCode == 99 || groupCode == 98 || groupCode == 97) {

                    // Code 98 needs stored BP properties. With a null or empty list, a snackbar is
                    // shown on the dialog's view if there is one, and the tap ends without
                    // selecting a group or dismissing the dialog.
                    if (groupCode == 98) {
                        GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
                        List<Property> propertyList = generalRoomHandler.getAllBpProperties();
                        if (propertyList == null || propertyList.isEmpty()) {
                            if (dialogBPGroup != null && dialogBPGroup.getView() != null) {
                                AppUtils.showSnackBar(dialogBPGroup.getView(), mActivity.getString(R.string.item_catalog_groups_dialog_no_item_properties));
                            }
                            return;
                        }
                    }

                } else {
                    // For an ordinary group, the code is replaced by the index of the first group
                    // in the list with that code; for example, codes [99, 5, 12] with the row for
                    // 12 tapped give 2. The special codes are passed on unchanged.
                    if (mDataSet != null) {
                        for (int i = 0; i < mDataSet.size(); i++) {
                            if (groupCode == mDataSet.get(i).getGroupCode()) {
                                groupCode = i;
                                break;
                            }
                        }
                    }
                }

                // Each host type is checked on its own, and every match receives the same group
                // value and the full list.
                if (mActivity instanceof Sales) {
                    ((Sales) mActivity).setSelectedBPGroup(groupCode, mDataSet);
                }

                if (mActivity instanceof StockTransferActivity) {
                    ((StockTransferActivity) mActivity).setSelectedBPGroup(groupCode, mDataSet);
                }

                if (mActivity instanceof BPActivity) {
                    ((BPActivity) mActivity).setSelectedBPGroup(groupCode, mDataSet);
                }

                // The dialog closes only after the selection has been passed on.
                if (dialogBPGroup != null) {
                    dialogBPGroup.dismiss();
                }
            });
        }
    }

}
