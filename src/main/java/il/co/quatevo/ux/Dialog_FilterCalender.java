/*
 * Shows a calendar filter dialog with from and until date fields and a BP card picker. Tapping the
 * card opens DialogSelectBPCard, whose callback stores the chosen card in mBpCard and shows its
 * name and code. The clear button blanks only those two labels and leaves mBpCard as it was.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BPCard;

public class Dialog_FilterCalender extends Dialog {
    private CardView select_bp_card;
    private EditText et_from_date, et_until_date;
    private Activity activity;
    private TextView dialog_filter_calender_bp_name, dialog_filter_calender_bp_code;
    private ImageButton button_clear_card;
    private BPCard mBpCard;

    public Dialog_FilterCalender(Activity activity) {
        super(activity);

        this.activity = activity;
        // The layout must be set before initializeViews so that findViewById can resolve the
        // views.
        setContentView(R.layout.dialog_calender_filter);
        initializeViews();
    }

    private void initializeViews() {
        select_bp_card = findViewById(R.id.calender_filter_select_bp_card);
        et_from_date = findViewById(R.id.et_from_date);
        et_until_date = findViewById(R.id.et_until_date);
        dialog_filter_calender_bp_name = findViewById(R.id.dialog_filter_calender_bp_name);
        dialog_filter_calender_bp_code = findViewById(R.id.dialog_filter_calender_bp_code);
        button_clear_card = findViewById(R.id.button_clear_card);

        select_bp_card.setOnClickListener(view -> {
            // The picker reports its choice through this callback; the labels update only when a
            // card is returned.
            new DialogSelectBPCard(activity, result -> {
                mBpCard = result;
                dialog_filter_calender_bp_name.setText(mBpCard.getCardName());
                dialog_filter_calender_bp_code.setText(mBpCard.getCardCode());
            });
        });

        button_clear_card.setOnClickListener(view -> {
            dialog_filter_calender_bp_name.setText("");
            dialog_filter_calender_bp_code.setText("");
        });
    }
}
