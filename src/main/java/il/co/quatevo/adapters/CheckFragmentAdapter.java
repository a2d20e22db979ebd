/*
 * Lists a receipt's payment checks, one row each for account number, bank code, check number, sum
 * and due date. Tapping a row asks for confirmation. On OK the check is removed from the shared
 * ReceiptsActivity.lastReceipt payment and from this adapter's list, and the row is taken out.
 * createJSONObject is then called on the receipt, and the hosting ReceiptsActivity refreshes its
 * totals and check list, so the row's context must be that activity.
 */
package il.co.quatevo.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.payment.Check;
import il.co.quatevo.ux.receipts.ReceiptsActivity;

import java.util.ArrayList;
import java.util.List;

public class CheckFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, the same list object the constructor received.
     */
    private List<Check> checkList;

    public CheckFragmentAdapter(ArrayList<Check> arrayList) {
        checkList = arrayList;
    }

    @NonNull
    @SuppressLint("SetTextI18n")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.check_item_layout, viewGroup, false);
        return new CheckFragmentAdapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder)viewHolder;
        holder.AccounttNum_tv.setText(checkList.get(i).getAccounttNum());
        holder.BankCode_tv.setText(checkList.get(i).getBankCode());
        holder.CheckNumber_tv.setText(String.valueOf(checkList.get(i).getCheckNumber()));
        holder.CheckSum_tv.setText(String.valueOf(checkList.get(i).getCheckSum()));
        holder.DueDate_tv.setText(checkList.get(i).getDueDate());
    }

    @Override
    public int getItemCount() {
        return checkList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every row uses the same layout.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView AccounttNum_tv, BankCode_tv, CheckNumber_tv, CheckSum_tv, DueDate_tv;

        ViewHolder(@NonNull View view) {
            super(view);
            AccounttNum_tv = view.findViewById(R.id.check_row_layout_AccounttNum_tv);
            BankCode_tv = view.findViewById(R.id.check_row_layout_BankCode_tv);
            CheckNumber_tv = view.findViewById(R.id.check_row_layout_CheckNumber_tv);
            CheckSum_tv = view.findViewById(R.id.check_row_layout_CheckSum_tv);
            DueDate_tv = view.findViewById(R.id.check_row_layout_DueDate_tv);

            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A tap that arrives while the row is being removed or laid out has no adapter
                // position and is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The check object is captured before the dialog opens, so OK removes this exact
                // check even if positions shift meanwhile.
                Check check = checkList.get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.AlertDialogTheme);
                builder.setMessage(view.getContext().getString(R.string.check_fragment_delete_check_row_dialog));
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Removal is by object from both the receipt's payment list and this adapter's
                    // list, so each drops the same check.
                    ReceiptsActivity.lastReceipt.payment.getCheckArrayList().remove(check);
                    checkList.remove(check);
                    // Only the removed row is notified, so the rows below shift up without
                    // rebinding the whole list.
                    notifyItemRemoved(getLayoutPosition());
                    // Called after both removals, so the receipt's JSON is rebuilt from the
                    // shortened check list.
                    ReceiptsActivity.lastReceipt.createJSONObject();
                    ((ReceiptsActivity) view.getContext()).update_total_layout();
                    ((ReceiptsActivity) view.getContext()).updateCheckList();
                }).setNegativeButton(android.R.string.cancel, null).show();
            });
        }
    }

}
