/*
 * Shows promotions as bullet rows. Tapping a row asks RetrofitPromotionListController for that
 * promotion's details for the current customer and item. When the host is Sales, a dialog then
 * lets the user choose how many times to apply the promotion, and OK appends the promoted item row
 * plus a text row to the Sales destination list. After each change the ReceiptItemAdapter on the
 * given RecyclerView is refreshed, and the static Sales.promoteUsedList records how often each
 * promotion was used. With the "save_changes" flag, rows from an earlier use of the same promotion
 * are removed first and are put back if the dialog is cancelled.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.PromoteUsed;
import il.co.quatevo.old_lib.objects.PromotionList;
import il.co.quatevo.retrofit.methods.doc.RetrofitPromotionListController;
import il.co.quatevo.ux.sales.Sales;

import java.util.ArrayList;
import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.ViewHolder> {

    private Activity   activity;
    private PromotionList     promotionList;
    private BPCard             bpCard;
    private RecyclerView        recyclerView;
    private Item                 item;
    /**
     * Used to load the promoted item's full record by item code when a response arrives.
     */
    private GeneralRoomHandler generalRoomHandler;
    /**
     * The dialog that hosts this list; it is dismissed after each response that carries a promote
     * item.
     */
    private Dialog dialog;
    /**
     * Only the value "save_changes" changes behaviour: it removes and restores existing promotion
     * rows.
     */
    private String flag;


    public PromotionAdapter(Activity activity, PromotionList promotionList, BPCard bpCard, Item item, RecyclerView recyclerView, Dialog dialog, String flag){
        this.activity   = activity;
        this.promotionList = promotionList;
        this.bpCard        = bpCard;
        this.item          = item;
        this.dialog        = dialog;
        this.recyclerView  = recyclerView;
        this.flag          = flag;

        generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.promotion_list_row, parent, false);

        return new PromotionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PromotionAdapter.ViewHolder holder, final int position) {

        // Each row shows the promotion description after a bullet prefix, e.g. "• Buy 2 get 1".
        holder.promotionDescription.setText("• " + promotionList.getPromotesLists().get(position).getPromoteDescription());

        holder.promotionDescription.setOnClickListener(view -> {
            // The callback gets the promotion's details and the item it grants. A null promote
            // item ends the callback early, so neither the choice dialog nor the dismiss of the
            // host dialog happens.
            new RetrofitPromotionListController(activity, bpCard, item, promotionList.getPromotesLists().get(position).getPromoteId(),
                    Sales.promoteUsedList ,promoteItem -> {
                if(promoteItem.getPromoteItem() == null)
                    return;

                    // The source item remembers which promotion it is tied to. That id is used
                    // below to find its entry in Sales.promoteUsedList.
                    item.setGetIdInPromote(promoteItem.getPromoteDetails().getPromoteId());
                    item.setUsedInPromote(promoteItem.getPromoteDetails().getMaxRepeats());

                // The granted item is loaded fresh from the local database, and its pricing is
                // then overwritten with the promotion's values. The quantity set here is replaced
                // again when OK is pressed.
                Item newItem = generalRoomHandler.getItemByCode(promoteItem.getPromoteItem().getItemCode());
                newItem.setDiscountPrecent(promoteItem.getPromoteItem().getDiscount());
                newItem.setQuantity(String.valueOf(promoteItem.getPromoteDetails().getMaxRepeats()));
                newItem.setItemPrice(String.valueOf(promoteItem.getPromoteItem().getUnitPriceBeforeDisc()));
                newItem.setItemNetoPrice(String.valueOf(promoteItem.getPromoteItem().getUnitPriceAfterDisc()));
                newItem.setLineTotal(String.valueOf(promoteItem.getPromoteItem().getTotalRow()));
                // Links the promoted row back to the item that triggered it.
                newItem.setPromoteFromWhichItem(this.item.getItemCode());

                // A text-only row (LineType "T") carries the promotion description under the
                // promoted item. In save_changes mode it is matched by that text so it can be
                // removed.
                Item specialItem = new Item();
                specialItem.isSpecialLine = true;
                specialItem.LineText = promoteItem.getPromoteDetails().getPromoteDescription();
                specialItem.LineType = "T";
                specialItem.setPromoteFromWhichItem(this.item.getItemCode());

                if(activity instanceof Sales) {
                    // A copy taken before any removal, so the cancel listener can restore the list
                    // exactly as it was.
                    final List<Item> oldDestList = new ArrayList<>(((Sales) activity).getDestList());
                    // Sized to the used list as it is now; the cancel restore writes back only
                    // this many entries.
                    final int[] savedUsed = new int[Sales.promoteUsedList.size()];
                    // when come from SAVE_CHANGES
                    // remove old promote row
                    if(flag.equals("save_changes")){
                        // Walks backwards so that removing an entry does not shift the entries
                        // still to be checked. Normal rows are removed when their item code equals
                        // the promoted item's code, and text rows when their text equals this
                        // promotion's description.
                        for(int i=((Sales) activity).getDestList().size()-1;i>=0;i--){
                            if(!((Sales) activity).getDestList().get(i).isSpecialLine){
                                if(((Sales) activity).getDestList().get(i).getItemCode().equals(newItem.getItemCode()))
                                    ((Sales) activity).getDestList().remove( ( (Sales) activity).getDestList().get(i) );
                            } else if(((Sales) activity).getDestList().get(i).isSpecialLine){
                                if(((Sales) activity).getDestList().get(i).LineText.equals(specialItem.LineText))
                                    ((Sales) activity).getDestList().remove( ( (Sales) activity).getDestList().get(i) );
                            }
                        }
                        // Saves every used count before clearing the count for this promotion. A
                        // repeat application then starts from zero and does not add to the old
                        // count, and cancel can still restore every count.
                        for(int i=0;i<Sales.promoteUsedList.size();i++) {
                            savedUsed[i] = Sales.promoteUsedList.get(i).getUsed();
                            if (Sales.promoteUsedList.get(i).getPromoteId() == item.getGetIdInPromote()) {
                                Sales.promoteUsedList.get(i).setUsed(0);
                            }
                        }



                        ((ReceiptItemAdapter) recyclerView.getAdapter())
                                .setDataSet(
                                        (ArrayList<Item>)((Sales) activity).getDestList()
                                );
                    }

                    // Single-element arrays let the spinner and button lambdas share and change
                    // the chosen repeat count.
                    final int[] value = new int[1];
                    value[0] = 0;

                    List<Integer> list = new ArrayList<>();


                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setView(R.layout.dialog_add_promotion);


                    // The per-repeat quantity and row total are multiplied by the chosen count.
                    // For example, quantity 1 and total 20.0 with 3 repeats give quantity 3 and
                    // total 60.0.
                    alertDialog.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                        newItem.setQuantity(String.valueOf(promoteItem.getPromoteItem().getQuantity() * value[0]));
                        newItem.setLineTotal(String.valueOf(promoteItem.getPromoteItem().getTotalRow() * value[0]));

                        list.clear();

                        ((Sales) activity).getDestList().add(newItem);
                        ((Sales) activity).getDestList().add(specialItem);



                        // Both rows are appended at the end of the destination list, item first
                        // and then its text row.
                        dialogInterface.dismiss();

                        ((ReceiptItemAdapter) recyclerView.getAdapter())
                                .setDataSet(
                                        (ArrayList<Item>)((Sales) activity).getDestList()
                                );

                        // Adds the chosen count to the existing entry for this promotion id, for
                        // example used 2 plus 3 gives 5. If no entry exists, or the list is empty,
                        // a new entry starts at the chosen count.
                        if(Sales.promoteUsedList.size() != 0) {
                            boolean insert = true;
                            for (int j = 0; j < Sales.promoteUsedList.size(); j++) {
                                if (Sales.promoteUsedList.get(j).getPromoteId() == promoteItem.getPromoteDetails().getPromoteId()) {
                                    int temp = Sales.promoteUsedList.get(j).getUsed() + value[0];
                                    Sales.promoteUsedList.get(j).setUsed(temp);
                                    insert = false;
                                    break;
                                }

                            }
                            if (insert) {
                                PromoteUsed promoteUsed = new PromoteUsed();
                                promoteUsed.setPromoteId(promoteItem.getPromoteDetails().getPromoteId());
                                promoteUsed.setUsed(value[0]);
                                Sales.promoteUsedList.add(promoteUsed);
                            }
                        }else {
                            PromoteUsed promoteUsed = new PromoteUsed();
                            promoteUsed.setPromoteId(promoteItem.getPromoteDetails().getPromoteId());
                            promoteUsed.setUsed(value[0]);
                            Sales.promoteUsedList.add(promoteUsed);
                        }
                    });
                    // Cancel, back or an outside tap puts back the rows and used counts removed above.
                    alertDialog.setOnCancelListener(dialogInterface -> {
                        if(flag.equals("save_changes")){
                            ((Sales) activity).getDestList().clear();
                            ((Sales) activity).getDestList().addAll(oldDestList);
                            for(int j=0;j<savedUsed.length;j++)
                                Sales.promoteUsedList.get(j).setUsed(savedUsed[j]);
                            ((ReceiptItemAdapter) recyclerView.getAdapter())
                                    .setDataSet(
                                            (ArrayList<Item>)((Sales) activity).getDestList()
                                    );
                        }
                    });
                    // Calling cancel() rather than dismiss() sends the Cancel button through the
                    // cancel listener, so the restore above runs for it too.
                    alertDialog.setNegativeButton(R.string.pod_cancel, (dialogInterface, i) -> dialogInterface.cancel());
                    AlertDialog alert = alertDialog.create();
                    alert.show();

                    // The views are looked up after show(), once the layout given to setView has
                    // been inflated into the dialog.
                    TextView description = alert.findViewById(R.id._description_item_text);
                    description.setText(promoteItem.getPromoteDetails().getPromoteDescription());

                    Spinner spinner = alert.findViewById(R.id.repeat_time_spinner);

                    // The spinner offers 1 to maxRepeats, for example [1, 2, 3] for 3. With
                    // maxRepeats 0 the list is empty, value stays 0, and OK adds rows with
                    // quantity and total 0.
                    for(int i=0; i < promoteItem.getPromoteDetails().getMaxRepeats(); i++){
                        list.add(i+1);
                    }

                    ArrayAdapter<Integer> adapter = new ArrayAdapter<>(activity,
                            android.R.layout.simple_spinner_item, list);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    spinner.setSelection(0);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Tracks the current selection. The initial selection of index 0
                            // reports 1 as the starting choice.
                            value[0] = (int) adapter.getItem(i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }

                // Runs whether or not the host is Sales, closing the promotion list once a promote
                // item has been received.
                dialog.dismiss();



            }).start();
        });
    }

    @Override
    public int getItemCount() {
        return promotionList.getPromotesLists().size();
    }

    public class  ViewHolder extends RecyclerView.ViewHolder {

        private final TextView promotionDescription;
        private LinearLayout parent;

        public ViewHolder(View itemView) {
            super(itemView);

            promotionDescription = itemView.findViewById(R.id.promotion_description);
            parent = itemView.findViewById(R.id.parent);
        }
    }
}
