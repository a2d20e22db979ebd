/*
 * Holds a form for adding a free-text line to a sale with a description, price and quantity; the
 * item name and code come from shared preferences. validateItem checks the fields and, when they
 * pass, builds an Item into itemlist. The add button hands that item to the host activity. A long
 * press starts a drag that carries the item. After either action, on a small-device layout with a
 * frame pane, the frame is hidden and the receipt slides in, then the fields are cleared.
 */
package il.co.quatevo.ux.sales;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Item;

import java.util.ArrayList;
import java.util.List;

public class FreeTextFragment extends Fragment {
    private LinearLayout reciteLayout;
    private FrameLayout frameLayout;
    private Activity context;
    private EditText freeText,quantity,price;
    private TextView name;
    private Button add_btn;
    /**
     * Holds the item from the last successful validateItem; clearScreen empties it after each use,
     * so get(0) reads the current item.
     */
    private List<Item> itemlist;
    private int quant;
    private CardView freeItem_card_view;
    private On_Add_Free_Text_Item callback;
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * The "permissions_preferences" file supplies the free-text item's name and code.
     */
    private SharedPreferences shared_prefrences;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.free_text_fragment, container, false);
        context = getActivity();
        freeItem_card_view = rootView.findViewById(R.id.freeTextCard);
        add_btn = rootView.findViewById(R.id.free_text_fragment_add_btn);
        itemlist = new ArrayList<>();
        name = rootView.findViewById(R.id.product_name);
        price = rootView.findViewById(R.id.product_price);
        freeText = rootView.findViewById(R.id.free_Text_box);
        quantity = rootView.findViewById(R.id.qu);
        Button plus = rootView.findViewById(R.id.plusB);
        Button minus = rootView.findViewById(R.id.minusB);
        shared_prefrences = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        name.setText(shared_prefrences.getString("free_text_item_name", ""));

        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateItem()) {
                    // The host activity must implement On_Add_Free_Text_Item, or this cast throws
                    // ClassCastException.
                    callback = (On_Add_Free_Text_Item) getActivity();
                    callback.on_Add_Free_Text_Item(itemlist.get(0));
                    // The panes are swapped only when the host has them; Sales shows its receipt
                    // in a bottom sheet beside this fragment and has none.
                    if (context.findViewById(R.id.main_small_device) != null && frameLayout != null) {
                        frameLayout.setVisibility(View.GONE);
                        Animation slideLeftAnim = AnimationUtils.loadAnimation(context, R.anim.right);
                        reciteLayout.startAnimation(slideLeftAnim);
                        reciteLayout.setVisibility(View.VISIBLE);
                    }
                    clearScreen();
                }
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quant = currentQuantity() + 1;
                quantity.setText(String.valueOf(quant));
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // quant follows the field's current text and does not go below zero.
                quant = Math.max(0, currentQuantity() - 1);
                quantity.setText(String.valueOf(quant));
            }
        });

        freeItem_card_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(validateItem()) {
                    // Sets a static flag on Sales before the drag, so the drop side can tell a
                    // free-text item arrived.
                    Sales.free_text_item = true;
                    Item item = itemlist.get(0);
                    // Clears the item's catalogue fields and makes the net price equal the entered
                    // price, with no discount.
                    item.setPriceListCode("0");
                    item.setItemNetoPrice(item.getItemPrice());
                    item.setDiscountPrecent(0.0);
                    item.setItemBarCode("");
                    item.setAtcEntry(0);
                    item.setItemGroupId("");
                    item.setItemImageLink("");
                    item.setItemStoreNumber("");
                    item.setTaxCode("");
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(freeItem_card_view);
                    // The item travels as the drag's local state; the ClipData is empty.
                    v.startDrag(data, shadowBuilder, item, 0);
                    if (context.findViewById(R.id.main_small_device) != null && frameLayout != null) {
                        frameLayout.setVisibility(View.GONE);
                        Animation slideLeftAnim = AnimationUtils.loadAnimation(context, R.anim.right);
                        reciteLayout.startAnimation(slideLeftAnim);
                        reciteLayout.setVisibility(View.VISIBLE);
                    }
                    // This runs only when validation passed, so a failed long press keeps the
                    // fields.
                    clearScreen();
                }
                // Returns true even when validation fails, so the long press is consumed either
                // way.
                return true;
            }
        });
        return rootView;
    }
    /**
     * Reads the quantity field as a double and truncates it, so "2.7" gives 2 and plus sets 3;
     * empty or non-numeric text gives 0.
     */
    private int currentQuantity() {
        try {
            return (int) Double.parseDouble(quantity.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    public void  clearScreen(){
        itemlist.clear();
        name.setText("");
        price.setText("");
        freeText.setText("");
        quantity.setText("");
    }
    public boolean validateItem(){
        // Checks run in order and stop at the first failure. An empty price or quantity is set to
        // "0" along with the error, so the next press can pass with that zero.
        if(freeText.getText().toString() == null || freeText.getText().toString().isEmpty()){
            freeText.setError(getString(R.string.required_field_error_massage));
            return false ;
        }
        if(price.getText().toString() == null || price.getText().toString().isEmpty()){
            price.setError(getString(R.string.required_field_error_massage));
            price.setText("0");
            return  false;
        }
        if(quantity.getText().toString() == null || quantity.getText().toString().isEmpty()){
            quantity.setText("0");
            quantity.setError(getString(R.string.required_field_error_massage));
            return false ;
        }
        else{
            String LineTotal;
            try {
                // Line total is price times quantity as text: "12.5" and "2" give "25.0". Text
                // that is not a number fails here with no error shown.
                LineTotal = String.valueOf(Double.valueOf(price.getText().toString()) * Double.valueOf(quantity.getText().toString()));
            }
            catch (Exception e){
                return false;
            }
            String code =  shared_prefrences.getString("free_text_item_code","");
            Item temp_free_item = new Item();
            temp_free_item.setItemName(freeText.getText().toString());
            temp_free_item.setItemCode(code);
            temp_free_item.setItemPrice(price.getText().toString());
            temp_free_item.setQuantity(quantity.getText().toString());
            temp_free_item.setLineTotal(LineTotal);
            itemlist.add(temp_free_item);
            return true;
        }
    }

    /**
     * Only the section number goes into the arguments; item_name is not stored.
     */
    public static Fragment newInstance(int sectionNumber,String item_name) {
        Fragment fragment = new FreeTextFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public interface On_Add_Free_Text_Item{
        void on_Add_Free_Text_Item(Item item);
    }
}
