/*
 * A non-cancelable prompt that either triggers a settings import or, once the manager password is
 * entered, lets the user skip it. The caller's Callback gets false from the positive button and
 * true when the typed password matches manager_password in permissions_preferences. The dialog
 * closes only through one of these two paths.
 */
package il.co.quatevo.license;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.old_lib.utils.AppUtils;

public class LicenseImportedDialog extends AlertDialog {

    private Callback mListener;
    private TextInputLayout textInputLayout;
    private EditText editText;
    private LinearLayout linearLayout;
    private SharedPreferences mPermissionsPreferences;

    /**
     * Builds the password field inside a layout that stays hidden until it is needed. The buttons
     * get null listeners here only so that they exist; their real handlers are attached in
     * onCreate.
     */
    public LicenseImportedDialog(Context context, Callback listener) {
        super(context);
        mListener = listener;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mPermissionsPreferences = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        textInputLayout = new TextInputLayout(context);
        textInputLayout.setCounterEnabled(false);
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setHintEnabled(true);
        textInputLayout.setPasswordVisibilityToggleEnabled(true);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setBackground(null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One shared params object gives both the input layout and its container the same 16dp
        // margins.
        params.setMargins(AppUtils.dp2px(context,16), AppUtils.dp2px(context,16), AppUtils.dp2px(context,16), AppUtils.dp2px(context,16));
        linearLayout = new LinearLayout(context);
        textInputLayout.setLayoutParams(params);
        linearLayout.setLayoutParams(params);
        textInputLayout.addView(editText);
        linearLayout.addView(textInputLayout);
        // Stays hidden until the first press of the neutral button.
        linearLayout.setVisibility(View.GONE);
        setView(linearLayout);
        setTitle("ייבוא רשיון");
        // getButton returns these buttons only after onCreate, which is why their click handling
        // is set there.
        setButton(DialogInterface.BUTTON_POSITIVE, "ייבוא הגדרות", (DialogInterface.OnClickListener) null);
        setButton(DialogInterface.BUTTON_NEUTRAL, "דלג", (DialogInterface.OnClickListener) null);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the wrong-password error that the neutral button sets.
                textInputLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting listeners directly on the button views replaces AlertDialog's default handling,
        // so a press no longer dismisses the dialog by itself. Each branch dismisses explicitly,
        // and only when a listener is set.
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.OnPasswordConfirmed(false);
                dismiss();
            }
        });
        getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
            // The neutral button works in two stages. The first press reveals the field and
            // retitles both the dialog and the button; later presses check the password.
            if (linearLayout.getVisibility() == View.GONE) {
                linearLayout.setVisibility(View.VISIBLE);
                setTitle("הכנס סיסמה");
                getButton(DialogInterface.BUTTON_NEUTRAL).setText("אישור");
            } else {
                // The input is lower-cased and trimmed, then compared exactly with the stored
                // manager password. That password falls back to "955", the same default Esnecil
                // writes.
                String enteredPassword = editText.getText().toString().toLowerCase().trim();
                String ManagerPassword = mPermissionsPreferences.getString("manager_password", "955");
                if (enteredPassword.equals(ManagerPassword)) {
                    if (mListener != null) {
                        mListener.OnPasswordConfirmed(true);
                        dismiss();
                    }
                } else {
                    // On a mismatch the dialog stays open: it shows an error, shakes the field by
                    // 2dp and vibrates.
                    textInputLayout.setError("סיסמה שגויה");
                    AppUtils.shakeView(textInputLayout, AppUtils.dp2px(ApplicationLoader.context, 2), 0);
                    AppUtils.vibrate(ApplicationLoader.context);
                }
            }
        });
    }

    /**
     * Receives true after a correct password and false from the positive button.
     */
    public interface Callback{
        void OnPasswordConfirmed(boolean imported);
    }
}
