/*
 * Lists goods documents, one row each, with date, number and comment. The list is typed with a
 * wildcard. Each element is cast to ManagementGoodsActivity.GoodsListObject.GoodsList at bind
 * time, so an element of any other type throws ClassCastException when its row is shown.
 */
package il.co.quatevo.adapters.wms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.ux.wms.goods_management.ManagementGoodsActivity;

import java.util.List;

public class GoodsDocumentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference; its element type is checked only by the cast in onBindViewHolder.
     */
    private List<?> mDataSet;

    public GoodsDocumentListAdapter(List<?> dataSet) {
        mDataSet = dataSet;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_goods_document_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The cast fails at bind time, not when the list is set, if an element is not a GoodsList.
        ManagementGoodsActivity.GoodsListObject.GoodsList mGoodsDocument = (ManagementGoodsActivity.GoodsListObject.GoodsList) mDataSet.get(position);

        viewHolder.mDocDate.setText(mGoodsDocument.DocDate);
        // DocNum is turned into text first so that setText does not read it as a resource id.
        viewHolder.mDocNum.setText(String.valueOf(mGoodsDocument.DocNum));
        viewHolder.mComments.setText(mGoodsDocument.Comment);

        viewHolder.itemView.setOnClickListener(view -> {

        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * All rows share one type, so onCreateViewHolder ignores viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setDataSet(List<?> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mDocDate;
        private TextView mDocNum;
        private TextView mComments;

        public ViewHolder(View itemView) {
            super(itemView);

            mDocDate = (TextView) itemView.findViewById(R.id.item_goods_document_date);
            mDocNum = (TextView) itemView.findViewById(R.id.item_goods_document_num);
            mComments = (TextView) itemView.findViewById(R.id.document_item_goods_comment);
        }
    }
}
