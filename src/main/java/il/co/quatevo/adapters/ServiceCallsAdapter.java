/*
 * Shows a list of service calls in a RecyclerView. Each entry whose section flag is set renders as
 * a "load more" row built in code; every other entry renders as an expandable card. The adapter
 * holds the caller's list by reference, so addItem and removeItem change that same list and notify
 * single insertions or removals, while setDataSet swaps the list and redraws every row. The
 * expanded state of each card lives in its ServiceCall: toggleSectionInput writes it and
 * onBindViewHolder reads it back, so reused views match the model. A non-null search text given to
 * the constructor highlights matches in three text fields on every bind.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.ServiceCall;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.service.ServiceActivity;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceCallsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType for entries flagged as section; onCreateViewHolder treats any
     * type other than CONTENT_VIEW as this one.
     */
    public static final int SECTION_VIEW = 0;
    public static final int CONTENT_VIEW = 1;

    /**
     * Serves as the context for color lookups and tasks, and is cast to ServiceActivity for the
     * load-more and edit actions.
     */
    private Activity mActivity;

    /**
     * The same list object the caller passed in or set later; addItem and removeItem change it in
     * place, so the caller sees those changes too.
     */
    private List<ServiceCall> mDataSet;

    /**
     * Search text to highlight; null turns highlighting off, and the value stays fixed for the
     * adapter's lifetime.
     */
    private String searched_char;

    /**
     * Footer row built entirely in code: a hidden progress bar followed by a "load more" button,
     * centered in a full-width LinearLayout.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearLayout;
        public Button button;
        public ProgressBar progressBar;

        public SectionViewHolder(View view) {
            super(view);

            // The root view must be a LinearLayout; onCreateViewHolder passes in a fresh one for
            // this reason.
            linearLayout = (LinearLayout) view;
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            // Wrapping the context applies the SapButtonStyle theme to the button created below.
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(view.getContext(), R.style.SapButtonStyle);

            button = new Button(contextThemeWrapper);

            button.setText(view.getContext().getString(R.string.service_calls_load_more));

            button.setTextAppearance(view.getContext(), android.R.style.TextAppearance_DeviceDefault_Medium);

            button.setTextColor(Color.WHITE);

            Drawable drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_sync_black_24dp);

            button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            button.setCompoundDrawablePadding(AppUtils.dp2px(view.getContext(), 10));

            // Index 0 holds the left compound drawable, which was set just above, so the tint
            // reaches the sync icon.
            button.getCompoundDrawables()[0].setTint(Color.WHITE);

            progressBar = new ProgressBar(view.getContext());

            progressBar.setVisibility(View.GONE);

            linearLayout.addView(progressBar);
            linearLayout.addView(button);

            // A click asks ServiceActivity to fetch more calls and swaps the button for the
            // spinner; on any other host the click does nothing. Binding the row again restores
            // the button.
            button.setOnClickListener(v -> {
                if (mActivity instanceof ServiceActivity) {
                    ((ServiceActivity) mActivity).getServiceCallList();
                    button.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

        }
    }


    /**
     * Card row for one service call; the details area starts hidden and is then shown or hidden on
     * each bind from the model's collapse flag.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CardView service_call_item_card_view;

        LinearLayout layout_collapse_service_call;
        LinearLayout collapsed_layout_service_call;
        ImageView arrow_collapse_service_call;

        TextView startDate_tv;
        TextView callID_tv;
        TextView custmrName_tv;
        TextView subject_tv;
        TextView docNum;

        ImageView service_call_status;

        ImageButton attachment_files;

        Button edit_service_call_layout;
        Button share_service_call_layout;

        public ViewHolder(View itemView) {
            super(itemView);

            service_call_item_card_view = itemView.findViewById(R.id.service_call_item_card_view);

            subject_tv = itemView.findViewById(R.id.service_call_item_subject);
            startDate_tv = itemView.findViewById(R.id.service_call_item_startDate);
            callID_tv = itemView.findViewById(R.id.service_call_item_callID);
            docNum = (TextView) itemView.findViewById(R.id.service_call_doc_num);
            custmrName_tv = itemView.findViewById(R.id.service_call_item_custmrName);
            attachment_files = (ImageButton) itemView.findViewById(R.id.service_call_attachment_files);
            service_call_status = (ImageView) itemView.findViewById(R.id.service_call_status);

            edit_service_call_layout = (Button) itemView.findViewById(R.id.edit_service_call_layout);
            share_service_call_layout = (Button) itemView.findViewById(R.id.share_service_call_layout);

            layout_collapse_service_call = (LinearLayout) itemView.findViewById(R.id.layout_collapse_service_call);
            collapsed_layout_service_call = (LinearLayout) itemView.findViewById(R.id.collapsed_layout_service_call);
            arrow_collapse_service_call = (ImageView) itemView.findViewById(R.id.arrow_collapse_service_call);

            collapsed_layout_service_call.setVisibility(View.GONE);
        }

        private void setItemVisibility(boolean isVisible) {

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();

            int height = params.height;

            if (!isVisible) {
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }

            itemView.setLayoutParams(params);
        }
    }

    /**
     * The list is kept by reference, not copied; searched may be null to show plain text.
     */
    public ServiceCallsAdapter(Activity activity, List<ServiceCall> dataSet, String searched) {
        mActivity = activity;
        mDataSet = dataSet;
        searched_char = searched;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == CONTENT_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.service_call_recycler_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            // Section rows get a new LinearLayout created from the application context rather than
            // from the parent's context.
            holder = new SectionViewHolder(new LinearLayout(ApplicationLoader.context));
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The section flag alone picks the type; for example, an entry appended by addItem has
        // section set to true and becomes SECTION_VIEW.
        if (!mDataSet.get(position).section) {
            return CONTENT_VIEW;
        }
        return SECTION_VIEW;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        if (viewType == SECTION_VIEW) { // Section
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            ServiceCall serviceCall = mDataSet.get(position);
            // Rebinding resets the footer to its idle state, undoing the spinner shown by an
            // earlier click.
            sectionViewHolder.progressBar.setVisibility(View.GONE);
            sectionViewHolder.button.setVisibility(View.VISIBLE);

        } else {

            ViewHolder contentHolder = (ViewHolder) holder;
            ServiceCall serviceCall = mDataSet.get(position);

            // Background, details visibility and arrow angle are all set from isCollapse on every
            // bind, because holders are reused and would otherwise keep another row's state. True
            // means expanded: grey card, details shown, arrow at 180.
            contentHolder.service_call_item_card_view.setCardBackgroundColor(serviceCall.isCollapse() ? ContextCompat.getColor(mActivity,R.color.grey_200) : Color.WHITE);

            contentHolder.collapsed_layout_service_call.setVisibility(serviceCall.isCollapse() ? View.VISIBLE : View.GONE);

            contentHolder.arrow_collapse_service_call.setRotation(serviceCall.isCollapse() ? 180f : 0f);

            // The listener captures this bind's ServiceCall, so a toggle writes its state into the
            // right model object.
            contentHolder.layout_collapse_service_call.setOnClickListener(view -> toggleSectionInput(contentHolder.collapsed_layout_service_call, contentHolder.arrow_collapse_service_call, contentHolder.service_call_item_card_view, serviceCall));

            contentHolder.subject_tv.setText(serviceCall.getSubject());
            contentHolder.startDate_tv.setText(serviceCall.getStartDate());
            contentHolder.callID_tv.setText(String.valueOf(serviceCall.getCallID()));
            contentHolder.custmrName_tv.setText(serviceCall.getCustmrName());
            contentHolder.docNum.setText(String.valueOf(serviceCall.getDocNum()));
            // Only status code -3 shows the open lock; any other value shows the closed lock.
            contentHolder.service_call_status.setImageResource(serviceCall.getStatusCode() == -3 ? R.drawable.ic_lock_open_black_24dp : R.drawable.ic_lock_black_24dp);

            // Opens the edit dialog only when the call has a non-empty card code. The cast and the
            // call sit inside the try block, so any exception there, including one from a host
            // that is not ServiceActivity, is printed and the click is ignored.
            contentHolder.edit_service_call_layout.setOnClickListener(view -> {
                try {
                    if (serviceCall.getCardCode() != null && !serviceCall.getCardCode().isEmpty()) {
                        ((ServiceActivity) mActivity).openServiceCallDialog(serviceCall, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Runs the HTML task on the shared thread pool, so several may run at once. The
            // constant 191 is passed both to the constructor and as the third execute argument,
            // next to the call ID.
            contentHolder.share_service_call_layout.setOnClickListener(v -> new Task_Get_Document_HTML(mActivity, String.valueOf(191), String.valueOf(serviceCall.getCallID()), serviceCall.getCardCode()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", String.valueOf(serviceCall.getCallID()), String.valueOf(191)));

            // An activity entry of zero hides the attachments button; otherwise a click fetches
            // the file list for that entry.
            contentHolder.attachment_files.setVisibility(serviceCall.getActEntry() == 0 ? View.GONE : View.VISIBLE);

            contentHolder.attachment_files.setOnClickListener(v -> new Task_Get_Document_Attachment_Files_List(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", String.valueOf(serviceCall.getActEntry())));

            // Matching is case-insensitive because both sides are lowercased, and Pattern.quote
            // makes the search text literal. The highlighted field keeps its case. For
            // example, search "ab" in "Cabab" shows "Cabab" with spans 1-3 and 3-5. Fields without
            // a match keep the text set above.
            if (searched_char != null) {
                // First of three blocks of the same form, here applied to the customer name field.
                String card_code = serviceCall.getCustmrName();
                if (card_code.toLowerCase().contains(searched_char.toLowerCase())) {
                    Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(card_code);
                    Matcher m = Pattern.compile(Pattern.quote(searched_char.toLowerCase())).matcher(card_code.toLowerCase());
                    while (m.find()) {
                        wordToSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), m.start(), m.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    contentHolder.custmrName_tv.setText(wordToSpan);
                }
            }

            // Same highlighting applied to the start date text.
            if (searched_char != null) {
                String card_name = serviceCall.getStartDate();
                if (card_name.toLowerCase().contains(searched_char.toLowerCase())) {
                    Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(card_name);
                    Matcher m = Pattern.compile(Pattern.quote(searched_char.toLowerCase())).matcher(card_name.toLowerCase());
                    while (m.find()) {
                        wordToSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), m.start(), m.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    contentHolder.startDate_tv.setText(wordToSpan);
                }
            }

            // And to the subject text; each of the three blocks runs on its own, so one row can
            // show highlights in several fields.
            if (searched_char != null) {
                String card_code = serviceCall.getSubject();
                if (card_code.toLowerCase().contains(searched_char.toLowerCase())) {
                    Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(card_code);
                    Matcher m = Pattern.compile(Pattern.quote(searched_char.toLowerCase())).matcher(card_code.toLowerCase());
                    while (m.find()) {
                        wordToSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), m.start(), m.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    contentHolder.subject_tv.setText(wordToSpan);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Appends a footer entry, a blank ServiceCall with section set, at the end and notifies only
     * that position; with 20 calls it lands at index 20.
     */
    public void addItem() {
        ServiceCall sectionServiceCallItem = new ServiceCall();
        sectionServiceCallItem.section = true;
        mDataSet.add(mDataSet.size(), sectionServiceCallItem);
        notifyItemInserted(mDataSet.size() - 1);
    }

    /**
     * Replaces the list reference and redraws every row; later addItem and removeItem calls work
     * on the new list.
     */
    public void setDataSet(List<ServiceCall> serviceCalls) {
        mDataSet = serviceCalls;
        notifyDataSetChanged();
    }

    /**
     * Removes only the first section entry found and notifies its index; if the list holds no
     * section entry, nothing changes.
     */
    public void removeItem() {
        for (int i = 0; i < mDataSet.size(); i++) {
            if (mDataSet.get(i).section) {
                mDataSet.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Flips one card between expanded and collapsed. The arrow's current angle decides the
     * direction: at 0 the card expands and the arrow turns to 180; at any other angle it collapses
     * and the arrow turns to 0. The new state is stored on the ServiceCall so that a later bind
     * shows the same state.
     */
    private void toggleSectionInput(final View layout_collapse_orders, final View arrow_collapse_orders, final CardView service_call_card_view, final ServiceCall service) {

        float to = arrow_collapse_orders.getRotation() == 0f ? 1f : 0f;

        float from = arrow_collapse_orders.getRotation() == 0 ? 180f : 0f;

        boolean expanded = to == 1f;

        arrow_collapse_orders.animate().setDuration(250).rotation(from);

        service.setCollapse(expanded);

        if (!expanded) {
            ViewAnimationUtils.collapse(layout_collapse_orders);
        } else {
            ViewAnimationUtils.expand(layout_collapse_orders);
        }

        service_call_card_view.setCardBackgroundColor(expanded ? ContextCompat.getColor(mActivity,R.color.grey_200) : Color.WHITE);
    }

}
