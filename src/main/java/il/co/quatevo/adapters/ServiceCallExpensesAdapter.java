/*
 * Lists the expense documents linked to a service call, showing each one's number, posting date
 * and type name. Both tapping a row and pressing its open button start Task_Get_Document_HTML for
 * that document, with its object type, document number and the card code given to the adapter.
 * Rows whose object type is 0 open nothing. Row clicks reach the adapter through the holder's
 * MyViewHolderClicks callback, which uses the static list view to find which row was tapped.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.ServiceCallExpenses;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;

import java.util.ArrayList;

public class ServiceCallExpensesAdapter extends RecyclerView.Adapter<ServiceCallExpensesAdapter.ItemsViewHolder> {
    /**
     * Static, so every instance uses the list view given to the most recently constructed adapter
     * when it maps a tapped view to a position.
     */
    private static RecyclerView recyclerView;
    private ItemsViewHolder holder;
    private ArrayList<ServiceCallExpenses> serviceCallExpensesList = new ArrayList<>();
    private Activity context;
    /**
     * Passed to every document task so that the document is loaded for this card.
     */
    private String cardCode;

    public ServiceCallExpensesAdapter(Activity context, ArrayList<ServiceCallExpenses> serviceCallExpensesList, RecyclerView recyclerView, String cardCode) {
        this.serviceCallExpensesList = serviceCallExpensesList;
        this.context = context;
        ServiceCallExpensesAdapter.recyclerView = recyclerView;
        this.cardCode = cardCode;
    }

    @NonNull
    @Override
    public ItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_call_expenses_recycler_item, parent, false);
        holder = new ItemsViewHolder(context, v, new ItemsViewHolder.MyViewHolderClicks() {
                                         @Override
                                         public void onShortClick(View caller) {
                                             // Gives -1 if the view is not a laid-out child; the
                                             // get() below would then throw, and the catch only
                                             // prints the error.
                                             int itemPos = recyclerView.getChildLayoutPosition(caller);
                                             try {
                                                 ServiceCallExpenses item = serviceCallExpensesList.get(itemPos);
                                                 // An object type of 0 marks an item with no document
                                                 // to open, so the tap does nothing.
                                                 if (item.getObjectType() != 0) {
                                                     Task_Get_Document_HTML task = new Task_Get_Document_HTML(context,
                                                             String.valueOf(item.getObjectType()),
                                                             String.valueOf(item.getDocNumber()), cardCode);
                                                     // The arguments go in this order: a token string,
                                                     // then the document number and the object type as
                                                     // strings, matching the row's values passed to the
                                                     // constructor.
                                                     task.execute("theToken", String.valueOf(item.getDocNumber()), String.valueOf(item.getObjectType()));
                                                 }
                                             } catch (Exception e) {
                                                 e.printStackTrace();
                                             }
                                         }

                                         @Override
                                         public void onLongClick(View caller) {
                                             recyclerView.getChildLayoutPosition(caller);
                                         }
                                     }
        );
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull ItemsViewHolder holder, int position) {
        holder.docNumber_tv.setText(String.valueOf(serviceCallExpensesList.get(position).getDocNumber()));
        holder.docPstDate_tv.setText(serviceCallExpensesList.get(position).getDocPstDate());
        // DocumentType is a shared singleton that turns the numeric object type into a display
        // name.
        holder.doctType_tv.setText(DocumentType.getInstance().getDocumentName(serviceCallExpensesList.get(position).getObjectType()));
        // The item is captured for the button listener below; since the listener is replaced on
        // every bind, a recycled holder always opens its current row's document.
        ServiceCallExpenses serviceCallExpenses = serviceCallExpensesList.get(position);
        holder.open_doc_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follows the same rule as a row tap: a document is opened only when its object
                // type is not 0.
                if (serviceCallExpenses.getObjectType() != 0) {
                    Task_Get_Document_HTML task = new Task_Get_Document_HTML(context,
                            String.valueOf(serviceCallExpenses.getObjectType()),
                            String.valueOf(serviceCallExpenses.getDocNumber()), cardCode);
                    task.execute("theToken", String.valueOf(serviceCallExpenses.getDocNumber()), String.valueOf(serviceCallExpenses.getObjectType()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return serviceCallExpensesList.size();
    }

    /**
     * Finds the row's views and forwards taps and long presses on the whole row to the adapter's
     * callback; the open button has its own listener set in onBindViewHolder.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView docNumber_tv,
                docPstDate_tv,
                doctType_tv;
        CardView cv;
        ImageButton open_doc_btn;
        public MyViewHolderClicks myViewHolderClicks;
        Context context;

        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks clicks) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.service_call_expenses_item_card_view);
            docNumber_tv = (TextView) itemView.findViewById(R.id.service_call_expenses_item_DocNumber);
            docPstDate_tv = (TextView) itemView.findViewById(R.id.service_call_expenses_item_DocPstDate);
            doctType_tv = (TextView) itemView.findViewById(R.id.service_call_expenses_item_ObjectType);
            open_doc_btn = (ImageButton) itemView.findViewById(R.id.service_call_expenses_item_open_doc_btn);

            this.context = context;
            myViewHolderClicks = clicks;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myViewHolderClicks.onShortClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            myViewHolderClicks.onLongClick(v);
            // Returning true consumes the long press, so it does not also fire as a tap that would
            // open the document.
            return true;
        }


        public interface MyViewHolderClicks {
            public void onShortClick(View caller);

            public void onLongClick(View caller);
        }
    }
}
