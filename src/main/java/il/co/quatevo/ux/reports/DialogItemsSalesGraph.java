/*
 * Dialog that shows a title passed in at creation above the sales graph layout. getInstance puts
 * the title into the arguments, and onCreate reads it back. onViewCreated then writes it into the
 * title view once the layout has been inflated.
 */
package il.co.quatevo.ux.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import il.co.quatevo.R;

public class DialogItemsSalesGraph extends DialogFragment {

    private TextView tvTitle;
    private String mTitle;

    /**
     * Create the dialog through this factory rather than the constructor, because onCreate reads
     * the title from the arguments and needs them set.
     */
    public static DialogItemsSalesGraph getInstance(String title){
        DialogItemsSalesGraph dialog = new DialogItemsSalesGraph();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive re-creation of the fragment, so the title is kept after a
        // configuration change.
        mTitle = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater li = LayoutInflater.from(getContext());
        return li.inflate(R.layout.dialog_items_sales_graph, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    private void initializeViews(View view) {
        tvTitle = view.findViewById(R.id.title_text_view);
        tvTitle.setText(mTitle);
    }
}
