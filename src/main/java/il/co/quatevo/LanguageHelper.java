/*
 * Shows a language-picker dialog and reports which language the user taps.
 * openDialogSelectLanguage fills a fixed list of seven languages, stores the listener, and shows
 * the list in a RecyclerView inside an AlertDialog. The inner adapter and its row holders read the
 * outer list and listener, so they only work once that method has set them. getCountryFlag
 * separately maps a language code to a flag drawable, with the USA flag as the fallback.
 */
package il.co.quatevo;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LanguageHelper {

    /**
     * Rebuilt on every dialog open; its order is the row order, and the adapter and click handler
     * index it by position.
     */
    private List<Language> mDataSet;
    /**
     * Replaced on each open; when it is null, tapping a row does nothing.
     */
    private onLanguageSelectedListener mListener;

    public void openDialogSelectLanguage(Context context, onLanguageSelectedListener listener) {
        mListener = listener;

        // A fresh list on each call keeps repeated opens from piling up duplicate entries.
        mDataSet = new ArrayList<>();
        mDataSet.add(new Language("English", "en", R.drawable.flag_usa));
        mDataSet.add(new Language("עברית", "iw", R.drawable.flag_israel));
        mDataSet.add(new Language("عربيه", "ar", R.drawable.flag_jordan));
        mDataSet.add(new Language("Deutsch", "de", R.drawable.flag_germany));
        mDataSet.add(new Language("Nederland", "nl", R.drawable.flag_netherlands));
        mDataSet.add(new Language("Magyar", "hu", R.drawable.flag_hungary));
        mDataSet.add(new Language("Slovenčina", "sk", R.drawable.flag_slovakia));

        // The wrapper applies the ScrollbarRecyclerView style to this list view alone, not to the
        // dialog.
        RecyclerView recyclerView = new RecyclerView(new ContextThemeWrapper(context, R.style.ScrollbarRecyclerView));
        // Safe to declare because the list is fixed while the dialog is showing.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new CustomDividerDecoration(24, 67));
        recyclerView.setAdapter(new LanguageAdapter());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.system_settings_activity_language_spinner_first_item));
        // Passing no listener means Cancel just dismisses the dialog without calling mListener.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(recyclerView);
        builder.show();
    }

    /**
     * Matches the exact code string, so "en" and any unknown code, such as "fr", fall through to
     * flag_usa; a null code makes the String switch throw NullPointerException.
     */
    public static int getCountryFlag(String countryCode) {
        switch (countryCode) {
            case "iw":
                return R.drawable.flag_israel;
            case "ar":
                return R.drawable.flag_jordan;
            case "de":
                return R.drawable.flag_germany;
            case "nl":
                return R.drawable.flag_netherlands;
            case "hu":
                return R.drawable.flag_hungary;
            case "sk":
                return R.drawable.flag_slovakia;
            default:
                return R.drawable.flag_usa;
        }
    }

    /**
     * An inner, non-static class, so each instance also holds a reference to its enclosing
     * LanguageHelper.
     */
    final class Language implements Serializable {
        final String languageName;
        final String languageCode;
        final int flag;

        Language(String languageName, String languageCode, int flag) {
            this.languageName = languageName;
            this.languageCode = languageCode;
            this.flag = flag;
        }
    }

    /**
     * Reads the outer mDataSet directly, so its item count tracks that list.
     */
    class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int SECTION_VIEW = 0;
        private static final int CONTENT_VIEW = 1;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row is built in code from a bare LinearLayout, and the ViewHolder constructor
            // fills in its children.
            return new ViewHolder(new LinearLayout(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = ((ViewHolder) viewHolder);
            // The position indexes mDataSet directly, so the third row, for example, shows "عربيه"
            // with flag_jordan.
            holder.languageName.setText(mDataSet.get(position).languageName);
            holder.flag.setImageResource(mDataSet.get(position).flag);

        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Every row reports the same type, so all rows share the one layout the ViewHolder builds.
         */
        @Override
        public int getItemViewType(int position) {
            return CONTENT_VIEW;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView languageName;
            LinearLayout linearLayout;
            ImageView flag;

            private ViewHolder(View view) {
                super(view);

                linearLayout = (LinearLayout) view;
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // Resolving the theme's selectableItemBackground gives each row the standard
                // pressed feedback for the current theme.
                TypedValue outValue = new TypedValue();
                view.getContext().getTheme().resolveAttribute(
                        android.R.attr.selectableItemBackground, outValue, true);
                linearLayout.setBackgroundResource(outValue.resourceId);

                languageName = new TextView(view.getContext());
                languageName.setTextColor(Color.BLACK);
                languageName.setTextAppearance(view.getContext(), android.R.style.TextAppearance_Medium);
                languageName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                languageName.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                // The MATCH_PARENT sizes are overwritten just below, making the flag a fixed 56dp
                // square with a 10dp left margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                flag = new ImageView(view.getContext());
                flag.setScaleType(ImageView.ScaleType.CENTER);
                layoutParams.width = AppUtils.dp2px(view.getContext(), 56);
                layoutParams.height = AppUtils.dp2px(view.getContext(), 56);
                layoutParams.setMargins(AppUtils.dp2px(view.getContext(), 10), 0, 0, 0);
                flag.setLayoutParams(layoutParams);

                // The flag is added before the name, so it appears to the left of the text in a
                // left-to-right layout.
                addViews(flag, languageName);

                // The position is read when the click happens, not when the holder is built,
                // because holders are reused for different rows.
                view.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onLanguageSelected(mDataSet.get(getAdapterPosition()));
                    }
                });
            }

            /**
             * Appends the views in argument order.
             */
            void addViews(View... views) {
                for (View view : views) {
                    linearLayout.addView(view);
                }
            }
        }
    }

    /**
     * Receives the Language object for the tapped row.
     */
    public interface onLanguageSelectedListener {
        void onLanguageSelected(Language language);
    }
}
