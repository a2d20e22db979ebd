/*
 * Shows the parameters of a personal report in a list and, on OK, starts
 * Task_Get_PersonalReports_CR with them. The parameter list and the report file name come from the
 * arguments "parameters_array" and "fileName" in onCreateView. onViewCreated puts the list into a
 * PersonalReportsAdapter and wires the OK button, which reads the rows back from that adapter. The
 * class extends the framework android.app.DialogFragment, not the androidx one.
 */
package il.co.quatevo.ux.sales;

import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.PersonalReportsAdapter;
import il.co.quatevo.old_lib.objects.PersonalReports;
import il.co.quatevo.old_lib.tasks.Task_Get_PersonalReports_CR;

import java.util.ArrayList;

public class DialogPersonalReports extends DialogFragment {

    private String fileName;
    private ArrayList<PersonalReports.PersonalReportsParameters> mDataSet;

    /**
     * Fragments are re-created through a public no-argument constructor, so the data travels in
     * the arguments instead.
     */
    public DialogPersonalReports() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Asks for the keyboard to show when the dialog opens; if the dialog or its window is
            // unavailable, the error is only printed.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments() != null) {
            mDataSet = (ArrayList<PersonalReports.PersonalReportsParameters>) getArguments().getSerializable("parameters_array");
            fileName = getArguments().getString("fileName");
        }
        return inflater.inflate(R.layout.dialog_personal_report_params, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_personal_reports);
        //item changes don't affect the size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // With no parameter list, no adapter is set and OK only dismisses.
        if (mDataSet != null) {
            PersonalReportsAdapter adapter = new PersonalReportsAdapter(getActivity(), mDataSet);
            recyclerView.setAdapter(adapter);
        }


        Button btnOk = view.findViewById(R.id.btn_ok_pr_parameters);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerView.getAdapter() != null) {
                    String strFileName = fileName;
                    PersonalReportsAdapter adapter = (PersonalReportsAdapter) recyclerView.getAdapter();
                    // Rows are taken from the adapter when OK is clicked rather than from
                    // mDataSet.
                    ArrayList<PersonalReports.PersonalReportsParameters> arrayList = adapter.getDataSet();
                    Task_Get_PersonalReports_CR subTask = new Task_Get_PersonalReports_CR(getActivity(), arrayList);
                    // The task runs on the shared thread-pool executor with the file name, a null
                    // and the string "2" as its parameters.
                    subTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strFileName, null, String.valueOf(2));
                }
                // Dismisses whether or not a task was started.
                dismiss();
            }
        });


    }

}
