/*
 * Lists business-partner cards for SalesOpportunitiesActivity, showing name and code in one colour
 * for card type "L" and in another for all other types. When a search text was given, each
 * occurrence of it is highlighted in yellow, ignoring case in the name but matching case exactly
 * in the code. A tinted icon marks inactive cards, and tapping a row hands that card to the
 * activity's set_card_lead_selected.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.ux.sales_opportunities.SalesOpportunitiesActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BPLeadsAdapter extends RecyclerView.Adapter<BPLeadsAdapter.ViewHolder> {

    private Activity mActivity;
    public ArrayList<BPCard> mDataset;
    private String searched_char;
    private SalesOpportunitiesActivity act;

    public BPLeadsAdapter(Activity activity, ArrayList<BPCard> dataset , String _searched_char) {
        mActivity = activity;
        mDataset = dataset;
        searched_char = _searched_char;
        // The activity must be a SalesOpportunitiesActivity; any other type fails this cast when
        // the adapter is built.
        act = (SalesOpportunitiesActivity) mActivity;
    }

    @NonNull
    @Override
    public BPLeadsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cards_lids, parent, false);
        return new BPLeadsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BPLeadsAdapter.ViewHolder holder, int position) {

        holder.leads_card_name.setText(mDataset.get(position).getCardName());
        holder.leads_card_code.setText(mDataset.get(position).getCardCode());
        // Colours are set on every bind, so a recycled row never keeps the colour of an earlier
        // card.
        holder.leads_card_name.setTextColor(mDataset.get(position).getCardType().equals("L") ? 0xff007dc0 : 0xff444444);
        holder.leads_card_code.setTextColor(mDataset.get(position).getCardType().equals("L") ? 0xff007dc0 : 0xff444444);
        if (searched_char != null) {
            String txt = mDataset.get(position).getCardName();
            // Both strings are lowercased for this test and for the search below, so a search for
            // "ac" marks "Acme".
            if (txt.toLowerCase().contains(searched_char.toLowerCase())) {
                // The spannable is built from the original name, so a highlighted name keeps its
                // capitalisation. Without a match, the text set above stays.
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(txt);
                // the search text is matched literally, not as a regular expression
                Pattern pattern = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher matcher = pattern.matcher(txt.toLowerCase());
                // Each match is marked from its start for the length of the search text. For
                // example, the name "Acme acme" with search "AC" is matched in "acme acme" at 0
                // and 5, giving spans 0–2 and 5–7.
                while (matcher.find()) {
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.leads_card_name.setText(spannable);
            }
        }

        // The card code test uses the text as typed, so here case must match.
        if (searched_char != null) {
            String txt = mDataset.get(position).getCardCode();
            if (txt.contains(searched_char)) {
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(txt);
                Pattern pattern = Pattern.compile(Pattern.quote(searched_char));
                Matcher matcher = pattern.matcher(txt);
                while (matcher.find()) {
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.leads_card_code.setText(spannable);
            }
        }

        // Both branches set a tint, so a recycled icon never keeps an earlier card's state.
        if(mDataset.get(position).isBpNotActive()) {
            holder.cardImageView.setImageTintList(ColorStateList.valueOf(0xffe84e40));
        }else{
            holder.cardImageView.setImageTintList(ColorStateList.valueOf(0xff90a4ae));
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A single row type is used for every position.
        return 1;
    }

    public ArrayList<BPCard> getDataSet() {
        return mDataset;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView leads_card_name;
        TextView leads_card_code;
        ImageView cardImageView;

        public ViewHolder(View itemView) {

            super(itemView);

            leads_card_name = (TextView) itemView.findViewById(R.id.leads_card_name);
            leads_card_code = (TextView) itemView.findViewById(R.id.leads_card_code);
            cardImageView = (ImageView) itemView.findViewById(R.id.cardImageView);
            // The card is read at the row's adapter position at the moment of the tap.
            itemView.setOnClickListener(v -> {
                act.set_card_lead_selected(mDataset.get(getAdapterPosition()));
            });
        }


    }
}
