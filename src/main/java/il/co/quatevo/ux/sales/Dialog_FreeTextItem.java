package il.co.quatevo.ux.sales;

import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Item;

/**
 * Dialog-themed screen (started by Sales from the line-type spinner) that takes the text of a free
 * text line ("T" special line, up to 254 characters) for the document. The line is handed back
 * through takeAddedLine, which Sales reads when it returns to the front.
 */
public class Dialog_FreeTextItem extends AppCompatActivity {

    private static Item sAddedLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_free_text_item_activity);
        setTitle(R.string.item_details_dialog_free_text);

        EditText text = findViewById(R.id.dialog_free_text_item_text);
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});

        findViewById(R.id.dialog_free_text_item_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.dialog_free_text_item_save).setOnClickListener(v -> {
            String lineText = text.getText().toString().trim();
            if (lineText.isEmpty()) {
                text.setError(getString(R.string.required_field_error_massage));
                return;
            }
            FreeTextItem line = new FreeTextItem();
            line.isSpecialLine = true;
            line.LineType = "T";
            line.LineText = lineText;
            line.setLineTotal("0.0");
            sAddedLine = line;
            finish();
        });
    }

    /**
     * The line the user saved last, once; null when there is none.
     */
    public static Item takeAddedLine() {
        Item line = sAddedLine;
        sAddedLine = null;
        return line;
    }
}
