/*
 * Fills a picker dialog with equipment cards, one per row with item code, manufacturer serial
 * number and internal number, shown with alternating row colours. Tapping a row hands the chosen
 * card to the host activity when it is a ServiceActivity or a BaseCalendarActivity, then closes
 * the dialog passed to the constructor.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.ServiceCallEquipmentCard;
import il.co.quatevo.ux.calendar.BaseCalendarActivity;
import il.co.quatevo.ux.service.ServiceActivity;

import java.util.ArrayList;

public class ServiceCallEquipmentCardPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AlertDialog alertDialog;
    private ArrayList<ServiceCallEquipmentCard> mDataSet;

    public ServiceCallEquipmentCardPickerAdapter(Activity activity, AlertDialog alertDialog, ArrayList<ServiceCallEquipmentCard> mDataSet) {
        mActivity = activity;
        this.alertDialog = alertDialog;
        this.mDataSet = mDataSet;
    }

    private Activity mActivity;

    /**
     * An inner, non-static class, so its click handler can use the adapter's activity, data set
     * and dialog.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemCode;
        TextView serialNumber;
        TextView sysNumber;
        LinearLayout equipmentList;

        public ViewHolder(View itemView) {
            super(itemView);
            equipmentList = itemView.findViewById(R.id.equipmentList);
            itemCode = (TextView) itemView.findViewById(R.id.serial_number_dialog_sn_item_code);
            serialNumber = (TextView) itemView.findViewById(R.id.serial_number_dialog_sn_serial_number);
            sysNumber = itemView.findViewById(R.id.serial_number_dialog_sn_sys_num);

            itemView.setOnClickListener(v -> {
                // Other host activity types get no callback, but the dialog is still dismissed.
                if (mActivity instanceof ServiceActivity){
                    ((ServiceActivity) mActivity).setEquipmentCard(mDataSet.get(getAdapterPosition()));
                } else if(mActivity instanceof BaseCalendarActivity){
                    ((BaseCalendarActivity) mActivity).setEquipmentCard(mDataSet.get(getAdapterPosition()));
                }
                // The dialog may be null; it is dismissed only while it is still showing.
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.equipment_card_dialog_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Odd positions get the 0xFFF1F8FF background and even positions get white, so a recycled
        // row is always repainted for its new position.
        viewHolder.equipmentList.setBackgroundColor(position % 2 == 1 ? 0xFFF1F8FF : Color.WHITE);
        viewHolder.itemCode.setText(mDataSet.get(position).getItemCode());
        viewHolder.serialNumber.setText(mDataSet.get(position).getManufactorSN());
        // The internal number is turned into a string first because setText with an int would be
        // read as a resource id.
        viewHolder.sysNumber.setText(String.valueOf(mDataSet.get(position).getInternalSN()));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
