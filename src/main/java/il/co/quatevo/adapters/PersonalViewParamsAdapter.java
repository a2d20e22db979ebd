/*
 * Shows one checkbox per entry of an ObjectViewList and records which entries are checked. The
 * record is a semicolon-joined list of entry names in the "settings_preferences" file under the
 * key "must_in_personal_view". Binding reads that string to set each box, and toggling rewrites
 * it: checking appends the name and unchecking filters it out. The stored string is the only
 * checked-state, so it does not depend on which holder shows which row.
 */
package il.co.quatevo.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.ObjectViewList;

public class PersonalViewParamsAdapter extends RecyclerView.Adapter<PersonalViewParamsAdapter.ViewHolder> {

    private ObjectViewList mDataSet;
    private Context context;
    /**
     * Opened once in the constructor in private mode; every read and write of the checked list
     * goes through it.
     */
    private SharedPreferences mSettingsPreferences;

    public PersonalViewParamsAdapter(ObjectViewList dataSet, Context context){
        mDataSet = dataSet;
        this.context = context;

        mSettingsPreferences =
                context.getSharedPreferences(
                        "settings_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public PersonalViewParamsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.personal_view_params_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.cb_pv_param.setText(mDataSet.getObjectViewList().get(position).getDescription());
        // Clears the listener left over from the holder's previous row. Otherwise setChecked on
        // the next line would fire that listener and rewrite the preference for the old position.
        holder.cb_pv_param.setOnCheckedChangeListener(null);
        holder.cb_pv_param.setChecked(isSaved(mDataSet.getObjectViewList().get(position).getName()));

        // The lambda captures the bind-time position and reads the stored string fresh on each
        // toggle, so earlier toggles on other rows are kept.
        holder.cb_pv_param.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String muatInPersonalView = mSettingsPreferences.getString(
                    "must_in_personal_view", "");

            // When checking, ";" is added only if something is already stored. For example, "a"
            // plus "b" gives "a;b", and an empty string plus "b" gives "b".
            if(isChecked){
                if(!muatInPersonalView.isEmpty()){
                    muatInPersonalView += ";";
                    muatInPersonalView += mDataSet.getObjectViewList().get(position).getName();
                    mSettingsPreferences.edit().putString(
                            "must_in_personal_view", muatInPersonalView)
                            .apply();
                }else {
                    mSettingsPreferences.edit().putString(
                            "must_in_personal_view",
                            mDataSet.getObjectViewList().get(position).getName())
                            .apply();
                }
            }else{
                if(!muatInPersonalView.isEmpty()){

                    // Unchecking rebuilds the string from the remaining non-empty entries. For
                    // example, "a;b;c" minus "b" becomes "a;c". Nothing is
                    // written when the stored string is empty.
                    String[] splits = muatInPersonalView.split(";");
                    muatInPersonalView = "";
                    for(int i = 0; i < splits.length; i++){
                        String name = mDataSet.getObjectViewList().get(position).getName();
                        if(splits[i].isEmpty() || splits[i].equals(name)){
                            continue;
                        }
                        if(!muatInPersonalView.isEmpty()){
                            muatInPersonalView += ";";
                        }
                        muatInPersonalView += splits[i];
                    }

                    mSettingsPreferences.edit().putString(
                            "must_in_personal_view",
                            muatInPersonalView)
                            .apply();
                }
            }
        });
    }

    private boolean isSaved(String name) {
        // Each stored entry must equal the whole name, so "ab" does not match a stored "a;abc".
        for (String saved : mSettingsPreferences.getString("must_in_personal_view", "").split(";")) {
            if (saved.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return mDataSet.getObjectViewList().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private CheckBox cb_pv_param;
        private TextView valdationValue;

        public ViewHolder(View view) {
            super(view);
            cb_pv_param = view.findViewById(R.id.cb_pv_param);
            valdationValue = view.findViewById(R.id.validation_value);
        }
    }
}
