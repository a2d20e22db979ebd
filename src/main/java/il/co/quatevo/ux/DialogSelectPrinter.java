/*
 * Lets the user tick printer names in a list and sends a file to the ticked printers. The adapter
 * and the dialog share mSelectedPrinters: ticking or unticking a checkbox adds or removes that
 * name. The print button hands that list and the file name to TaskPrintPDF and closes the dialog.
 */
package il.co.quatevo.ux;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.tasks.TaskPrintPDF;

import java.util.ArrayList;

public class DialogSelectPrinter extends AlertDialog {
    private Context mContext;
    private ArrayList<String> mPrinters;
    /**
     * Names ticked so far; initializeViews creates it afresh, so it is empty each time onCreate
     * runs.
     */
    private ArrayList<String> mSelectedPrinters;
    private RecyclerView mPrintersRecyclerView;
    private LinearLayout mPrintBtn;
    private String mFileName;

    public DialogSelectPrinter(@NonNull Context context, ArrayList<String> printers, String fileName) {
        super(context);
        mContext = context;
        mPrinters = printers;
        mFileName = fileName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_printer, null);
        initializeViews(dialog);

        // The view must be set before super.onCreate, because AlertDialog builds its content from
        // it there.
        this.setView(dialog);
        super.onCreate(savedInstanceState);
    }

    private void initializeViews(View dialog) {
        mSelectedPrinters = new ArrayList<>();
        mPrintersRecyclerView = dialog.findViewById(R.id.rv_printers);
        mPrintersRecyclerView.setHasFixedSize(true);
        mPrintersRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mPrintersRecyclerView.setAdapter(new DialogSelectPrinterAdapter(mPrinters));
        mPrintBtn = dialog.findViewById(R.id.btn_print);
        // Printing starts with whatever is ticked, including nothing, and the dialog closes
        // straight after the task is started.
        mPrintBtn.setOnClickListener(v -> {
            new TaskPrintPDF(mContext, mFileName, mSelectedPrinters).execute();
            this.dismiss();
        });
    }


    public class DialogSelectPrinterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<String> mDataSet;

        public DialogSelectPrinterAdapter(ArrayList<String> dataSet) {
            mDataSet = dataSet;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_print, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // The listener is cleared first because the setChecked call below would otherwise fire
            // the listener left from the row this holder showed before, adding or removing that
            // row's name.
            viewHolder.printerName.setOnCheckedChangeListener(null);
            viewHolder.printerName.setText(mDataSet.get(position));
            // A recycled checkbox is set to show whether this row's name is in the
            // selection.
            viewHolder.printerName.setChecked(mSelectedPrinters.contains(mDataSet.get(position)));
            // Selection is kept by name, so two rows with the same name share one checked state,
            // and unticking removes one occurrence of the name.
            viewHolder.printerName.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    mSelectedPrinters.add(mDataSet.get(position));
                } else {
                    mSelectedPrinters.remove(mDataSet.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.mDataSet.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private CheckBox printerName;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                printerName = itemView.findViewById(R.id.checkbox_printer);
            }
        }
    }
}
