/*
 * Asks for a number of label copies and sends a label print for the document named in the
 * arguments. onCreateView reads printCode, docType and docNum from the arguments (each stays 0
 * without them), onViewCreated keeps the context, and initializeViews styles the quantity field
 * and wires the add, remove, close and print buttons. getQuantity and the print handler both read
 * the field as an integer and fall back to 1 when it does not parse.
 */
package il.co.quatevo.ux.sales;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.utils.AppUtils;

public class DialogLabelAmount extends DialogFragment {

	private int docNum,docType,printCode;
	private EditText quantityEditText;
	private ImageButton btnClose;
	private Button btnPrint;
	private FloatingActionButton fabAdd, fabRemove;
	private Context mContext;

	public static DialogLabelAmount getInstance(){
		return new DialogLabelAmount();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		if(getArguments() != null){
			printCode = getArguments().getInt("printCode");
			docType = getArguments().getInt("docType");
			docNum = getArguments().getInt("docNum");
		}

		return inflater.inflate(R.layout.dialog_label_amount,container,false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContext = getContext();
		initializeViews(view);
	}

	private void initializeViews(View v){
		quantityEditText = v.findViewById(R.id.quantity);
		btnClose = v.findViewById(R.id.close_dialog);
		btnPrint = v.findViewById(R.id.print);
		fabAdd = v.findViewById(R.id.fab_add);
		fabRemove = v.findViewById(R.id.fab_remove);

		// Remove starts disabled and is enabled by the first add.
		fabRemove.setEnabled(false);
		quantityEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		quantityEditText.setGravity(Gravity.CENTER);
		// createRoundRectDrawable passes its angle argument to the paint colour, so 0xffeeeeee
		// here is the fill colour.
		quantityEditText.setBackgroundDrawable(DialogLabelAmount.createRoundRectDrawable(AppUtils.dp2px(mContext, 22), 0xffeeeeee));
		quantityEditText.setMinWidth(AppUtils.dp2px(mContext, 40));
		quantityEditText.setPadding(AppUtils.dp2px(mContext, 8), 0, AppUtils.dp2px(mContext, 8), 0);
		quantityEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(mContext, 40)));

		fabAdd.setOnClickListener(v1 -> {
			int currentValue = getQuantity();
			quantityEditText.setText(String.valueOf(currentValue+1));
			// Each click runs a fresh 0 to 90 degree rotation, a visual cue only.
			ObjectAnimator.ofFloat(fabAdd, "rotation", 0f, 90f).start();
			fabRemove.setEnabled(true);
		});
		fabRemove.setOnClickListener(v2 -> {
			// Clamping to 2 before subtracting keeps the result at 1 or more: a field of 0, 1 or
			// unparsable text becomes 1, and 5 becomes 4.
			int currentValue = Math.max(getQuantity(), 2);
			quantityEditText.setText(String.valueOf(currentValue-1));
			ObjectAnimator.ofFloat(fabRemove, "rotation", 0f, -180f).start();
			// Reaching 1 disables the button until the next add.
			if(currentValue-1 == 1) {
				fabRemove.setEnabled(false);
			}
		});
		btnClose.setOnClickListener(view -> dismiss());
		btnPrint.setOnClickListener(view -> {
			// Unparsable text prints one label.
			int quant = 1;
			try {
				quant = Integer.parseInt(quantityEditText.getText().toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			//send to print
			Constants.printLabel(printCode,null, docType, docNum,mContext,quant);
			// Hides the keyboard before the dialog is dismissed.
			AppUtils.hideKeyboard(btnPrint,true);
			dismiss();
		});
	}

	/**
	 * Builds a solid rounded rectangle: all eight values (an x and a y radius for each corner)
	 * equal radius, and the null inset and inner radii leave no hole. The angle argument becomes
	 * the fill colour.
	 */
	public static Drawable createRoundRectDrawable(int radius, int angle){
		ShapeDrawable defaultDrawble=new ShapeDrawable(new RoundRectShape(
				new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
				null,
				null));
		defaultDrawble.getPaint().setColor(angle);
		return defaultDrawble;
	}

	private int getQuantity(){
		int quant = 1;
		try {
			quant = Integer.parseInt(quantityEditText.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return quant;
	}
}
