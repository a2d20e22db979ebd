/*
 * Shows BPCard items in a RecyclerView using the bp_basic_card layout, reading image size, font
 * size and which fields to show from the settings_preferences store. Each bind fills five texts,
 * highlights matches of the constructor's search text in name and code, then colours text,
 * background and image tint from the card's flags and, under a Sales or StockTransferActivity
 * host, from that host's selection. Tapping a row opens a BPDetails_Dialog; long-pressing starts a
 * drag carrying the BPCard and half-expands the host's bottom sheet. setScale, setDataSet and
 * changeColorDataSet change state and rebind every row.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BPCardsAdapter extends RecyclerView.Adapter<BPCardsAdapter.ViewHolder> {
    private Activity mActivity;
    /**
     * Held by reference; getDataSet and getList return this same list, and setDataSet replaces it.
     */
    public ArrayList<BPCard> mDataset;
    /**
     * Fixed at construction; null turns highlighting off, and matching ignores case.
     */
    private String searched_char;
    /**
     * One flag for the whole adapter, so a tap on any row blocks taps on every row until the
     * delayed reset.
     */
    private boolean is_clicked;
    /**
     * Name text size in scaled pixels, as TextView.setTextSize(float) reads it; 16 is the fallback
     * when bp_card_font_size is not stored.
     */
    private float mFontSize = 16f;
    private SharedPreferences mSettingsPreferences;
    /**
     * Side length in pixels of the square card image; a stored bp_card_scale wins over the default
     * from AppUtils.dp2px.
     */
    private float scale;


    public BPCardsAdapter(Activity activity, ArrayList<BPCard> myDataset, String searched_char) {
        this.mActivity = activity;
        this.mDataset = myDataset;
        this.searched_char = searched_char;
        mSettingsPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        scale = mSettingsPreferences.getFloat("bp_card_scale", AppUtils.dp2px(ApplicationLoader.context, 52));
        mFontSize = mSettingsPreferences.getFloat("bp_card_font_size", mFontSize);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bp_basic_card, parent, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // All five texts are set plainly on every bind, so a reused row loses an earlier highlight
        // before the search blocks may replace name and code with a spanned copy.
        holder.bpName.setText(mDataset.get(position).getCardName());
        holder.bpSP.setText(mDataset.get(position).getCardCode());
        holder.bp_address.setText(mDataset.get(position).getAddress());
        holder.bp_phone.setText(mDataset.get(position).getPhone1());
        holder.bp_mail.setText(mDataset.get(position).getEMail());

        // contains is checked first so the spannable and pattern are built only for rows that
        // match.
        if (searched_char != null) {
            CharSequence cName = mDataset.get(position).getCardName();
            boolean found = cName.toString().toLowerCase().contains(searched_char.toLowerCase());
            if (found) {
                // The highlighted copy is built from the original text, so a matching name or
                // code keeps its case.
                Spannable WordtoSpan = Spannable.Factory.getInstance().newSpannable(cName.toString());
                try {
                    // The search text is matched literally, like the contains check above. If an
                    // exception is thrown, it is caught and the plain name set above stays.
                    Pattern pattern = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                    Matcher matcher = pattern.matcher(mDataset.get(position).getCardName().toLowerCase());
                    boolean hasMatch = true;
                    while (hasMatch) {
                        hasMatch = matcher.find();
                        if (hasMatch) {
                            // The span length is the search text's length, which fits a literal
                            // match. Example: "ab" in "Abcab" gets spans 0–2 and 3–5.
                            WordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), (matcher.start() + searched_char.length()),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    holder.bpName.setText(WordtoSpan);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (searched_char != null) {
            // Same highlighting as for the name, applied to the card code shown in bpSP.
            CharSequence cCode = mDataset.get(position).getCardCode();
            boolean found = cCode.toString().toLowerCase().contains(searched_char.toLowerCase());
            if (found) {
                Spannable WordtoSpan = Spannable.Factory.getInstance().newSpannable(cCode.toString());
                try {
                    Pattern pattern = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                    Matcher matcher = pattern.matcher(mDataset.get(position).getCardCode().toLowerCase());
                    boolean hasMatch = true;
                    while (hasMatch) {
                        hasMatch = matcher.find();
                        if (hasMatch) {
                            WordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), (matcher.start() + searched_char.length()),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    holder.bpSP.setText(WordtoSpan);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Rows the host reports as selected get the highlight background, others white; under any
        // other host the background is not set here.
        if (mActivity instanceof Sales) {
            holder.cv.setBackgroundColor(!((Sales) mActivity).isCardSelected(mDataset.get(position).getCardCode()) ? Color.WHITE : 0xfffff0bb);
        } else if (mActivity instanceof StockTransferActivity) {
            holder.cv.setBackgroundColor(!((StockTransferActivity) mActivity).isCardSelected(mDataset.get(position).getCardCode()) ? Color.WHITE : 0xfffff0bb);
        }
        // Red takes precedence: suppliers and cards whose ValidFor is "N" are red even if marked.
        // Marked cards turn orange only when the mark_bp setting is on, which defaults to off.
        if (mDataset.get(position).isSupplier() || mDataset.get(position).ValidFor.equals("N")) {
            holder.bpName.setTextColor(ContextCompat.getColor(mActivity, R.color.red_900));
            holder.bpSP.setTextColor(ContextCompat.getColor(mActivity, R.color.red_200));
        } else {
            if (mDataset.get(position).isMarked() && mSettingsPreferences.getBoolean("mark_bp", false)) {
                holder.bpName.setTextColor(ContextCompat.getColor(mActivity, R.color.orange_500));
                holder.bpSP.setTextColor(ContextCompat.getColor(mActivity, R.color.orange_200));
            } else {
                holder.bpName.setTextColor(Color.BLACK);
                holder.bpSP.setTextColor(ContextCompat.getColor(mActivity, android.R.color.tab_indicator_text));
            }
        }

        // The image is square, scale by scale; the int cast drops the fraction, so 52.7 becomes
        // 52.
        holder.cardImageView.setLayoutParams(new LinearLayout.LayoutParams((int) scale, (int) scale));
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the row height follows the fields left
        // visible below.
        holder.itemView.getLayoutParams().height = -2;
        // A field shows only when its setting is on and its text is non-empty; name and code
        // default to shown, address, phone and mail to hidden. Example: an empty phone stays
        // hidden even with bpf_vm_phone on.
        holder.bpName.setVisibility(mSettingsPreferences.getBoolean("bpf_vm_name", true) && !mDataset.get(position).getCardName().isEmpty() ? View.VISIBLE : View.GONE);
        holder.bpSP.setVisibility(mSettingsPreferences.getBoolean("bpf_vm_code", true) && !mDataset.get(position).getCardCode().isEmpty() ? View.VISIBLE : View.GONE);
        holder.bp_address.setVisibility(mSettingsPreferences.getBoolean("bpf_vm_address", false) && !mDataset.get(position).getAddress().isEmpty() ? View.VISIBLE : View.GONE);
        holder.bp_phone.setVisibility(mSettingsPreferences.getBoolean("bpf_vm_phone", false) && !mDataset.get(position).getPhone1().isEmpty() ? View.VISIBLE : View.GONE);
        holder.bp_mail.setVisibility(mSettingsPreferences.getBoolean("bpf_vm_mail", false) && !mDataset.get(position).getEMail().isEmpty() ? View.VISIBLE : View.GONE);
        holder.bpName.setTextSize(mFontSize);
        // Tint precedence is not active, then marked, then the default; unlike the text colour,
        // the marked tint does not depend on the mark_bp setting.
        if (mDataset.get(position).isBpNotActive()) {
            holder.cardImageView.setImageTintList(ColorStateList.valueOf(0xffe84e40));
        } else if (mDataset.get(position).isMarked()) {
            holder.cardImageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.orange_500)));
        } else {
            holder.cardImageView.setImageTintList(ColorStateList.valueOf(0xff90a4ae));
        }
    }

    /**
     * Also rereads bp_card_font_size, so a caller that stores a new size before calling this sees
     * it in the full rebind.
     */
    public void setScale(float scale) {
        this.scale = scale;
        mFontSize = mSettingsPreferences.getFloat("bp_card_font_size", mFontSize);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public ArrayList<BPCard> getDataSet() {
        return mDataset;
    }

    /**
     * Every incoming card's marked flag is cleared before the list is swapped in, so no mark from
     * an earlier use carries over; the list is kept by reference.
     */
    public void setDataSet(ArrayList<BPCard> dataSet) {
        for (int i = 0; i < dataSet.size(); i++) {
            dataSet.get(i).setMarked(false);
        }
        mDataset = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Marks each current card whose code appears in dataSet and unmarks the rest. If dataSet is
     * empty every card is unmarked.
     */
    public void changeColorDataSet(ArrayList<BPCard> dataSet) {
        for (int i = 0; i < mDataset.size(); i++) {
            mDataset.get(i).setMarked(false);
            // Cards are compared by card code and the inner loop stops at the first match, so each
            // current card costs at most dataSet.size() comparisons. Example: current codes A, B,
            // C with dataSet holding B marks only B.
            for (int j = 0; j < dataSet.size(); j++) {
                if (mDataset.get(i).getCardCode().equals(dataSet.get(j).getCardCode())) {
                    mDataset.get(i).setMarked(true);
                    break;
                } else {
                    mDataset.get(i).setMarked(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same list as getDataSet, typed as List.
     */
    public List<BPCard> getList() {
        return mDataset;
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public SectionViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        public TextView bpName;
        public TextView bpSP;
        public TextView bp_address;
        public TextView bp_phone;
        public TextView bp_mail;
        public ImageView cardImageView;
        public LinearLayout card_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.bp_card);
            bpName = itemView.findViewById(R.id.bpName);
            bpSP = itemView.findViewById(R.id.bp_SP);
            bp_address = itemView.findViewById(R.id.bp_address);
            bp_phone = itemView.findViewById(R.id.bp_phone);
            bp_mail = itemView.findViewById(R.id.bp_mail);
            card_layout = itemView.findViewById(R.id.card_layout);
            cardImageView = itemView.findViewById(R.id.card_image_view);

            // Read once when the holder is built, so a change of prefered_language reaches only
            // rows created afterwards; with "iw" the card layout is forced right-to-left, and the
            // default is "en".
            if (mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("prefered_language", "en").equals("iw")) {
                ViewCompat.setLayoutDirection(card_layout, ViewCompat.LAYOUT_DIRECTION_RTL);
            }

            itemView.setOnClickListener(view -> {
                if (!is_clicked) {
                    is_clicked = true;
                    // getAdapterPosition is read at tap time, so the dialog shows the card now at
                    // this row.
                    BPDetails_Dialog bpDetails_dialog = new BPDetails_Dialog(mActivity, mDataset.get(getAdapterPosition()));
                    bpDetails_dialog.show();
                    // Handler() binds to the current thread's looper; the click runs on the UI
                    // thread, so the flag is cleared there after 1000 ms.
                    new Handler().postDelayed(() -> is_clicked = false, 1000);
                }
            });

            itemView.setOnLongClickListener(view -> {
                // Only Sales and StockTransferActivity hosts get a drag; under any other host a
                // long press does nothing here.
                if (mActivity instanceof Sales || mActivity instanceof StockTransferActivity) {
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    ClipData dragData = ClipData.newPlainText("", "");
                    View.DragShadowBuilder myShadow = new View.DragShadowBuilder(itemView);
                    // The BPCard is passed as the drag's local state, which a drop listener can
                    // read through DragEvent.getLocalState(); the ClipData is empty and the flags
                    // are 0.
                    itemView.startDrag(dragData, myShadow, mDataset.get(getAdapterPosition()), 0);
                    if (mActivity instanceof Sales) {
                        ((Sales) mActivity).setBottomSheetSate(BottomSheetBehavior.STATE_HALF_EXPANDED);
                    } else if (mActivity instanceof StockTransferActivity) {
                        ((StockTransferActivity) mActivity).setBottomSheetSate(BottomSheetBehavior.STATE_HALF_EXPANDED);
                    }
                }
                // Returning false leaves the long click unconsumed.
                return false;
            });
        }
    }
}
