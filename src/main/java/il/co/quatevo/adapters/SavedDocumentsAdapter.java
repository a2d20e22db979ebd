/*
 * Shows saved documents in a RecyclerView as one flat list, where section header rows (isSection)
 * are followed by their document rows. It lets the user open, favorite, collapse, select and
 * delete those rows. onCreateViewHolder picks the row layout from getItemViewType, and
 * onBindViewHolder fills either a document row or a header; a header click flips isHide on the
 * rows that follow it and rebinds everything. Tapping a document row opens SavedDocumentDialog,
 * whose open and delete buttons play an animation and, when the circular reveal ends, either
 * launch an activity through the static open helpers or call back into this adapter's
 * deleteDocument. A long press starts an action mode in which taps toggle selection, and its menu
 * selects all rows or deletes the selected rows that are not favorites. The contexts used on these
 * paths are cast to SavedDocumentsActivity, whose mSavedDocument store is used to look up and
 * delete document data.
 */
package il.co.quatevo.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.DocumentDetails;
import il.co.quatevo.old_lib.objects.ReceiptDetails;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferDetails;
import il.co.quatevo.old_lib.saved_documents.SavedDocumentObject;
import il.co.quatevo.old_lib.saved_documents.database.SDDBConstants;
import il.co.quatevo.old_lib.saved_documents.database.SDDBHandler;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.SavedDocumentsActivity;
import il.co.quatevo.ux.receipts.ReceiptsActivity;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.wms.StockTransferActivity;
import il.co.quatevo.ux.wms.collection.CollectionActivity;

import java.util.List;

/**
 * Adapter over mDataSet, where each SavedDocumentObject is either a section header or a document
 * row. Adapter positions equal mDataSet indexes, because collapsed rows stay in the list and are
 * only drawn with zero size.
 */
public class SavedDocumentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for header rows; every row whose isSection is false gets CONTENT_VIEW instead.
     */
    public static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;
    /**
     * Non-null only while the multi-select action mode runs. Row taps check it to choose between
     * toggling selection and opening the sheet, and onDestroyActionMode sets it back to null.
     */
    private ActionMode mActionMode;
    /**
     * Status bar color put back when the action mode ends, because enableActionMode paints the bar
     * another color while rows are being selected.
     */
    private int previousColor;

    /**
     * Bottom sheet offering open and delete for one saved document. It reads the document and its
     * adapter position from the Bundle filled by openSavedDocumentDialog. It builds its views in
     * code in setupDialog and restyles them in onActivityCreated, once the arguments have been
     * read.
     */
    public static class SavedDocumentDialog extends BottomSheetDialogFragment {
        SavedDocumentObject mSavedDocument;
        /**
         * Adapter position captured when the row was tapped. deleteDocument later uses it as an
         * mDataSet index, so the list must not shift while the sheet is open.
         */
        int mLayoutPosition;
        /**
         * Filled in onCreate, before the framework calls setupDialog, which needs it to read
         * resources and build the views.
         */
        Context mContext;
        /**
         * Horizontal margin in pixels, applied to each side of the sheet container in setupDialog.
         */
        private int mWidth;
        /**
         * Created by createView during setupDialog and restyled in onActivityCreated, so these
         * must exist before onActivityCreated runs.
         */
        private LinearLayout openDocumentLayout, deleteDocumentLayout;
        private TextView mOpenDocumentTextView;
        private ImageView openDocumentButton, deleteDocumentButton;
        /**
         * Resolved from resources at the start of setupDialog, before createView uses them to pick
         * text sizes and margins.
         */
        private boolean isTablet;
        private boolean isLandscape;

        @Override public void onCreate(Bundle savedInstanceState) {
            mContext = getContext();
            super.onCreate(savedInstanceState);
        }

        @Override public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The window can be null, so the animation style and width are read only when it
            // exists.
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogBottomSheetAnimation;
                mWidth = getDialog().getWindow().getAttributes().width;
            }
            // Without arguments mSavedDocument stays null; the checks below and both click
            // handlers test for null before using it.
            if (getArguments() != null) {
                mSavedDocument = (SavedDocumentObject) getArguments().getSerializable("savedDocument");
                mLayoutPosition = getArguments().getInt("layoutPosition");
            }
            // Favorite documents get their open icon and label tinted in the favorite accent color
            // from the start.
            if (mSavedDocument != null && mSavedDocument.favorite) {
                openDocumentButton.setColorFilter(0xFFF09400, PorterDuff.Mode.SRC_IN);
                mOpenDocumentTextView.setTextColor(0xFFF09400);
            }
            // Favorites get no delete button, and the open button keeps only vertical margins.
            // Other documents show both buttons, sharing one LayoutParams with 24 dp side margins
            // (48 dp on tablets) and 32 dp vertical margins (64 dp on tablets).
            if (mSavedDocument != null && mSavedDocument.favorite) {
                deleteDocumentLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = AppUtils.dp2px(mContext, isTablet ? 64 : 32);
                lp.bottomMargin = AppUtils.dp2px(mContext, isTablet ? 64 : 32);
                openDocumentLayout.setLayoutParams(lp);
            } else {
                deleteDocumentLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = AppUtils.dp2px(mContext, isTablet ? 48 : 24);
                lp.leftMargin = AppUtils.dp2px(mContext, isTablet ? 48 : 24);
                lp.topMargin = AppUtils.dp2px(mContext, isTablet ? 64 : 32);
                lp.bottomMargin = AppUtils.dp2px(mContext, isTablet ? 64 : 32);
                openDocumentLayout.setLayoutParams(lp);
                deleteDocumentLayout.setLayoutParams(lp);
            }
        }

        /**
         * Builds the sheet's content in code rather than inflating a layout. It sets the view,
         * reaches the BottomSheetBehavior through the parent's CoordinatorLayout params, and sizes
         * the side margins from the display width.
         */
        @Override public void setupDialog(final Dialog dialog, int style) {
            isTablet = mContext.getResources().getBoolean(R.bool.is_tablet);
            isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            final View view = createView();
            dialog.setContentView(view);
            // The parent of the content view is the sheet container the dialog wraps it in. Its
            // layout params carry the behavior, so this lookup only works after setContentView.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
            final CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

            // The behavior is set up on show, once the view has been laid out. At that point
            // getHeight returns the real height, and using it as the peek height shows the whole
            // sheet at once.
            dialog.setOnShowListener(dialog1 -> {
                if (behavior != null) {
                    BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
                    bottomSheetBehavior.setPeekHeight(view.getHeight());
                    bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            // A sheet dragged all the way down is hidden, and dismiss then removes
                            // the fragment as well.
                            if (newState == BottomSheetBehavior.STATE_HIDDEN) dismiss();
                        }

                        @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                            // slideOffset runs from 0 down to -1 between collapsed and hidden. At
                            // -0.5 the container gets alpha 0.5 and scale 0.75, so it fades and
                            // shrinks as it is dragged down.
                            if (slideOffset < 0) {
                                ((View) view.getParent()).setAlpha(1 - Math.abs(slideOffset));
                                ((View) view.getParent()).setScaleX(1 - Math.abs(slideOffset) / 2);
                                ((View) view.getParent()).setScaleY(1 - Math.abs(slideOffset) / 2);
                            }
                        }
                    });
                }
            });

            if (dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                DisplayMetrics metrics = new DisplayMetrics();
                dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Margin fraction per side: 0 for a phone in portrait, 0.15 for a tablet or a
                // landscape phone, and 0.25 for a tablet in landscape. For example, a 2000 px wide
                // landscape tablet gets 500 px on each side.
                double scale = isTablet || isLandscape ? 0.15 : 0;
                scale = isTablet && isLandscape ? 0.25 : scale;

                mWidth = (int) (metrics.widthPixels * scale);

                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
                params.setMargins(mWidth, 0, mWidth, 0);
                ((View) view.getParent()).setLayoutParams(params);
            }
            ((View) view.getParent()).setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        }

        /**
         * Builds the card from two rows. The top row holds an empty title, a spacer and a close
         * button; the second row holds the delete and open buttons. Each button click plays its
         * animation and acts only when the circular reveal ends.
         */
        private View createView() {

            final MaterialCardView view = new MaterialCardView(mContext);
            view.setRadius(AppUtils.dp2px(mContext, 20));

            final LinearLayout topLayout = new LinearLayout(mContext);
            topLayout.setOrientation(LinearLayout.HORIZONTAL);

            // An ImageButton stored as an ImageView, 50 dp square; the spacer below copies its
            // params.
            final ImageView closeButton = new ImageButton(mContext);
            closeButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(mContext, 50), AppUtils.dp2px(mContext, 50)));
            closeButton.setImageResource(R.drawable.ic_close_black_24dp);

            final TextView titleView = new TextView(mContext);
            titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setLines(1);
            titleView.setMaxLines(1);
            titleView.setText("");

            //Space is for the x button beside the title
            Space space = new Space(mContext);
            // Sharing the close button's params gives the spacer the same 50 dp square size.
            space.setLayoutParams(closeButton.getLayoutParams());

            topLayout.addView(titleView);
            topLayout.addView(space);
            topLayout.addView(closeButton);

            // The theme's borderless ripple gives touch feedback without drawing a background box.
            TypedValue typedValue = new TypedValue();
            closeButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
            closeButton.setBackgroundResource(typedValue.resourceId);

            closeButton.setOnClickListener(v1 -> dismiss());

            final LinearLayout buttonsLayout = new LinearLayout(mContext);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonsLayout.setGravity(Gravity.CENTER);
            // 32 dp of padding on all four sides around the two buttons.
            int p = AppUtils.dp2px(mContext, 32);
            buttonsLayout.setPadding(p, p, p, p);


            //Open document button
            openDocumentLayout = new LinearLayout(mContext);
            openDocumentLayout.setOrientation(LinearLayout.VERTICAL);

            openDocumentButton = new ImageView(mContext);
            openDocumentButton.setImageResource(R.drawable.ic_file_document_outline_black_24dp);
            // Both icons start grey, and the tapped one is animated to its action color.
            openDocumentButton.setColorFilter(0xFFAAAAAA, PorterDuff.Mode.SRC_IN);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dp2px(mContext, 64), AppUtils.dp2px(mContext, 64));
            lp.gravity = Gravity.CENTER;
            openDocumentButton.setLayoutParams(lp);

            mOpenDocumentTextView = new TextView(mContext);
            mOpenDocumentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 22 : 18);
            mOpenDocumentTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mOpenDocumentTextView.setGravity(Gravity.CENTER);
            mOpenDocumentTextView.setTextColor(Color.GRAY);
            mOpenDocumentTextView.setText("פתח מסמך");

            openDocumentLayout.addView(openDocumentButton);
            openDocumentLayout.addView(mOpenDocumentTextView);

            typedValue = new TypedValue();
            openDocumentLayout.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
            openDocumentLayout.setBackgroundResource(typedValue.resourceId);

            //Delete document button
            deleteDocumentLayout = new LinearLayout(mContext);
            deleteDocumentLayout.setOrientation(LinearLayout.VERTICAL);

            deleteDocumentButton = new ImageView(mContext);
            deleteDocumentButton.setImageResource(R.drawable.ic_delete_black_24dp);
            deleteDocumentButton.setColorFilter(0xFFAAAAAA, PorterDuff.Mode.SRC_IN);
            // Shares the open icon's 64 dp centered params, so both icons are the same size.
            deleteDocumentButton.setLayoutParams(openDocumentButton.getLayoutParams());

            final TextView deleteTextView = new TextView(mContext);
            deleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 22 : 18);
            deleteTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            deleteTextView.setGravity(Gravity.CENTER);
            deleteTextView.setTextColor(Color.GRAY);
            deleteTextView.setText("מחיקה");

            deleteDocumentLayout.addView(deleteDocumentButton);
            deleteDocumentLayout.addView(deleteTextView);

            typedValue = new TypedValue();
            deleteDocumentLayout.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
            deleteDocumentLayout.setBackgroundResource(typedValue.resourceId);

            // Delete flow: fade the icon and label to the delete color, hide the close button,
            // shrink the open button, move the delete button to the card's center, then run a
            // circular reveal that shrinks the card to nothing. The document is deleted only when
            // the reveal ends.
            deleteDocumentLayout.setOnClickListener(v -> {
                deleteDocumentLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // ObjectAnimator sets the value through setColorFilter(int), and ArgbEvaluator
                // blends the two colors channel by channel, so the tint fades smoothly instead of
                // stepping through raw integer values.
                ValueAnimator colorAnimation = ObjectAnimator.ofInt(deleteDocumentButton, "colorFilter", 0xFFAAAAAA, 0xFFB71C1C);
                colorAnimation.setEvaluator(new ArgbEvaluator());
                colorAnimation.setDuration(1000);
                colorAnimation.start();

                colorAnimation = ObjectAnimator.ofInt(deleteTextView, "TextColor", Color.GRAY, 0xFFB71C1C);
                colorAnimation.setEvaluator(new ArgbEvaluator());
                colorAnimation.setDuration(1000);
                colorAnimation.start();

                closeButton.animate().alpha(0).setDuration(500).start();
                openDocumentLayout.animate().scaleX(0).scaleY(0).setDuration(500).start();
                // The target x centers the button horizontally, and the target y puts its bottom
                // edge at the card's vertical middle. For a 1000 px card and a 200 px button, x is
                // 500 - 100 = 400.
                deleteDocumentLayout.animate()
                                    .x(view.getWidth() / 2 - deleteDocumentLayout.getWidth() / 2)
                                    .y(view.getHeight() / 2 - deleteDocumentLayout.getHeight())
                                    .setDuration(500)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            // After the move, the card background fades from white
                                            // to the delete color using the default animator
                                            // duration.
                                            ValueAnimator colorAnimation = ObjectAnimator.ofInt(view, "cardBackgroundColor", Color.WHITE, 0xFFB71C1C);
                                            colorAnimation.setEvaluator(new ArgbEvaluator());
                                            colorAnimation.start();
                                        }
                                    }).start();
                // A circular reveal ending at radius 0 acts as a shrinking circle centered on the
                // card. The start radius is hypot(width, height / 2), which is larger than the
                // distance from the center to any corner, so the card starts fully visible. For a
                // 1000 by 400 card it starts at 1019 px.
                Animator reveal = ViewAnimationUtils.createCircularReveal(view, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2, (int) Math.hypot(view.getWidth(), view.getHeight() / 2), 0);
                reveal.addListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // dismiss runs first. The adapter is then fetched through the activity's
                        // RecyclerView, and deleteDocument removes the row at the stored position.
                        // Any failure, such as a host that is not a SavedDocumentsActivity, is
                        // printed and otherwise ignored.
                        dismiss();
                        if (mSavedDocument == null) return;
                        try {
                            RecyclerView recyclerView = ((SavedDocumentsActivity) mContext).getRecyclerView();
                            ((SavedDocumentsAdapter) recyclerView.getAdapter()).deleteDocument(mContext, mLayoutPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                reveal.setDuration(1000);
                reveal.start();
            });

            // Open flow, mirroring delete with the accent color. When the reveal ends it checks
            // permission for the document type and routes by type to one of the three static open
            // helpers.
            openDocumentLayout.setOnClickListener(v -> {
                openDocumentLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                ValueAnimator colorAnimation = ObjectAnimator.ofInt(openDocumentButton, "colorFilter", 0xFFAAAAAA, 0xFFF09400);
                colorAnimation.setEvaluator(new ArgbEvaluator());
                colorAnimation.setDuration(1000);
                colorAnimation.start();

                colorAnimation = ObjectAnimator.ofInt(mOpenDocumentTextView, "TextColor", Color.GRAY, 0xFFF09400);
                colorAnimation.setEvaluator(new ArgbEvaluator());
                colorAnimation.setDuration(1000);
                colorAnimation.start();

                closeButton.animate().alpha(0).setDuration(500).start();
                deleteDocumentLayout.animate().scaleX(0).scaleY(0).setDuration(500).start();

                openDocumentLayout.animate()
                                  .x(view.getWidth() / 2 - openDocumentLayout.getWidth() / 2)
                                  .y(view.getHeight() / 2 - openDocumentLayout.getHeight())
                                  .setDuration(500)
                                  .setListener(new AnimatorListenerAdapter() {
                                      @Override public void onAnimationEnd(Animator animation) {
                                          super.onAnimationEnd(animation);
                                          ValueAnimator colorAnimation = ObjectAnimator.ofInt(view, "cardBackgroundColor", Color.WHITE, 0xFFF09400);
                                          colorAnimation.setEvaluator(new ArgbEvaluator());
                                          colorAnimation.start();
                                      }
                                  }).start();
                Animator reveal = ViewAnimationUtils.createCircularReveal(view, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2, (int) Math.hypot(view.getWidth(), view.getHeight() / 2), 0);
                reveal.addListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dismiss();
                        if (mSavedDocument == null) return;
                        // Without permission for the type, only a toast is shown and nothing is
                        // opened.
                        if (!hasDocPermission(mSavedDocument.documentType))
                            AppUtils.showToast(mContext, mContext.getResources().getString(R.string.permissions_settings_activity_no_pemission_msg));
                        else
                            switch (mSavedDocument.documentType) {
                                // Sales and purchase types hold DocumentDetails and go to
                                // openDocumentDetails. Receipts and stock transfers have their own
                                // helpers, and any other type only shows a toast.
                                case DocumentType.QUOTATIONS:
                                case DocumentType.ORDERS:
                                case DocumentType.DELIVERY_NOTES:
                                case DocumentType.INVOICES:
                                case DocumentType.RETURNS:
                                case DocumentType.A_R_CREDIT:
                                case DocumentType.PURCHASE_ORDER:
                                case DocumentType.PURCHASE_GOODS_RECEIPT:
                                case DocumentType.PURCHASE_QUOTATIONS:
                                case DocumentType.RESERVE_INVOICE:
                                case DocumentType.RETURN_REQUEST:
                                    openDocumentDetails(mContext, mSavedDocument);
                                    break;
                                case DocumentType.RECEIPT:
                                    openReceiptDetails(mContext, mSavedDocument);
                                    break;
                                case DocumentType.STOCK_TRANSFER:
                                case DocumentType.STOCK_TRANSFER_REQUEST:
                                    openStockTransferDetails(mContext, mSavedDocument);
                                    break;
                                default:
                                    AppUtils.showToast(ApplicationLoader.context, "Unable to open the specific document type");
                            }
                    }
                });
                reveal.setDuration(1000);
                reveal.start();
            });
            // Delete is added first, so it comes before open in the horizontal row.
            buttonsLayout.addView(deleteDocumentLayout);
            buttonsLayout.addView(openDocumentLayout);


            // MaterialCardView is a FrameLayout, which would stack its children on top of each
            // other. This vertical holder instead places the title row above the buttons.
            LinearLayout topLayoutHolder = new LinearLayout(mContext);
            topLayoutHolder.setOrientation(LinearLayout.VERTICAL);
            topLayoutHolder.addView(topLayout);
            topLayoutHolder.addView(buttonsLayout);

            view.addView(topLayoutHolder);
            return view;
        }


        /**
         * When the sheet closes, the soft keyboard is hidden for whichever view holds focus in the
         * activity.
         */
        @Override public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (getActivity() != null) {
                AppUtils.hideKeyboard(getActivity().getCurrentFocus());
            }
        }
    }

    /**
     * Holder for a document row. Its listeners read mDataSet at the holder's current adapter
     * position on every event, so they keep following the row after insertions or removals.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton favorite;
        TextView cardName, documentNumber, date, time, state;

        public ViewHolder(View v) {
            super(v);

            cardName = v.findViewById(R.id.saved_documents_card_name);
            documentNumber = v.findViewById(R.id.saved_documents_doc_num);
            date = v.findViewById(R.id.saved_documents_date);
            time = v.findViewById(R.id.saved_documents_time);
            state = v.findViewById(R.id.saved_documents_state);
            favorite = v.findViewById(R.id.saved_documents_favorite);

            // Favorite toggle. It returns early when the activity's store has no entry for this
            // table name and docEntry. Otherwise it flips the flag in memory, writes it through
            // SDDBHandler, and animates the star only if the write reports success.
            favorite.setOnClickListener(v1 -> {
                SavedDocumentObject savedDocumentObj = mDataSet.get(getAdapterPosition());
                if (((SavedDocumentsActivity) v.getContext()).mSavedDocument.get(savedDocumentObj.tableName, savedDocumentObj.docEntry) == null) return;
                savedDocumentObj.favorite = !savedDocumentObj.favorite;
                boolean success = SDDBHandler.getInstance(v.getContext()).setFavorite(savedDocumentObj.tableName, savedDocumentObj.docEntry, savedDocumentObj.favorite);
                if (success) animateImageFavorite(favorite, savedDocumentObj.favorite);
            });

            // In action mode, a tap toggles the row's selection, repaints its background and
            // recounts the selected rows across the whole list. A count of 0 ends the mode;
            // otherwise the count becomes the title. Outside action mode, the tap opens the bottom
            // sheet.
            v.setOnClickListener(v1 -> {
                SavedDocumentObject savedDocumentObj = mDataSet.get(getAdapterPosition());
                if (mActionMode != null) {
                    savedDocumentObj.selected = !savedDocumentObj.selected;
                    v.setBackgroundColor(savedDocumentObj.selected ? 0xFFE0E0E0 : Color.WHITE);
                    int count = 0;
                    for (SavedDocumentObject row : mDataSet)
                        count += row.selected ? 1 : 0;
                    if (count == 0) mActionMode.finish();
                    else
                        mActionMode.setTitle(String.valueOf(count));
                } else {
                    openSavedDocumentDialog(v.getContext(), savedDocumentObj, getLayoutPosition());
                }
            });
            // A long press starts action mode if it is not already running, then performs a click,
            // which selects this row through the handler above. Returning true consumes the event,
            // so no ordinary click follows.
            v.setOnLongClickListener(v1 -> {
                if (mActionMode == null) enableActionMode(v.getContext());
                if (mActionMode != null) v.performClick();
                return true;
            });
        }
    }

    /**
     * Holder for a header row. It records the title's original background, size, gravity and
     * typeface, because binding a COLLECTION header overwrites them and a reused holder must be
     * restored for other headers.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView header;
        private ImageView arrow;
        private Drawable defaultBackground;
        private float defaultTextSize;
        private int defaultGravity;
        private Typeface defaultTypeface;

        private SectionViewHolder(@NonNull View v) {
            super(v);
            header = v.findViewById(R.id.sd_title);
            defaultBackground = header.getBackground();
            // getTextSize returns pixels, which is why the restore in onBindViewHolder passes
            // COMPLEX_UNIT_PX.
            defaultTextSize = header.getTextSize();
            defaultGravity = header.getGravity();
            defaultTypeface = header.getTypeface();
            arrow = v.findViewById(R.id.arrow);
        }
    }

    /**
     * Flat list of headers and document rows in display order. The adapter changes it in place
     * (isHide, selected, favorite and removals), so the list handed in must support removal.
     */
    private List<SavedDocumentObject> mDataSet;
    private List<SavedDocumentObject> copyMDataSet;

    private Activity mActivity;
    /**
     * Opened once in the constructor from the application context and kept for the adapter's
     * lifetime.
     */
    private SharedPreferences mPermissionPreferences;
    /**
     * activity supplies the resources and drawables used when binding headers. previousColor is
     * the status bar color restored when action mode ends.
     */
    public SavedDocumentsAdapter(Activity activity, int previousColor, List<SavedDocumentObject> dataSet) {
        this.previousColor = previousColor;
        mDataSet = dataSet;
        mActivity = activity;
        mPermissionPreferences = ApplicationLoader.context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v;
        // Headers and documents use separate layouts and holder classes; onBindViewHolder casts
        // the holder by the same view type.
        if (viewType == SECTION_VIEW) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.save_doc_row, parent, false);
            return new SectionViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_saved_documents, parent, false);
            return new ViewHolder(v);
        }
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) != SECTION_VIEW) {

            ViewHolder _holder = (ViewHolder) holder;

            SavedDocumentObject row = mDataSet.get(position);

            _holder.cardName.setText(row.cardName);
            // A document number of 0 is shown as empty text.
            _holder.documentNumber.setText(row.documentNumber != 0 ? String.valueOf(row.documentNumber) : "");
            _holder.date.setText(row.date);
            _holder.time.setText(row.time);
            _holder.state.setText(getState(row.state));
            // Sets the star's state and also replays its short tint animation on every bind.
            animateImageFavorite(_holder.favorite, row.favorite);

            // Hidden rows stay in the adapter but get GONE visibility and 0 by 0 layout params, so
            // a collapsed section takes no space. Visible rows get full-width, wrap-content params
            // back, because holders are reused across rows.
            _holder.itemView.setVisibility(mDataSet.get(position).isHide ? View.GONE : View.VISIBLE);
            if (mDataSet.get(position).isHide)
                _holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            else
                _holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

            // The background follows the selection flag, so reused holders show the right state.
            _holder.itemView.setBackgroundColor(row.selected ? 0xFFE0E0E0 : Color.WHITE);
        } else {
            SectionViewHolder _holder = (SectionViewHolder) holder;

            SavedDocumentObject row = mDataSet.get(position);
            // The header text is the name of the header row's documentType.
            _holder.header.setText(DocumentType.getInstance().getDocumentName(row.documentType));

            // COLLECTION headers get a colored, larger, centered, bold title. Every other header
            // is reset to the values saved in its holder.
            if (row.documentType == DocumentType.COLLECTION) {
                _holder.header.setBackgroundColor(mActivity.getResources().getColor(R.color.primary_dark_sap));
                // setTextSize(float) uses sp units, so this is 22 sp.
                _holder.header.setTextSize(22);
                _holder.header.setGravity(Gravity.CENTER);
                _holder.header.setTypeface(null, Typeface.BOLD);
            } else {
                _holder.header.setBackground(_holder.defaultBackground);
                _holder.header.setTextSize(TypedValue.COMPLEX_UNIT_PX, _holder.defaultTextSize);
                _holder.header.setGravity(_holder.defaultGravity);
                _holder.header.setTypeface(_holder.defaultTypeface);
            }
            // The arrow points up when the section is collapsed and down when it is expanded,
            // matching isSectionCollapsed.
            _holder.arrow.setImageDrawable(ContextCompat.getDrawable(mActivity, isSectionCollapsed(position)
                    ? R.drawable.ic_baseline_arrow_drop_up_24 : R.drawable.ic_baseline_arrow_drop_down_24));

            // A fresh listener is set on each bind. It reads the position at click time and
            // ignores clicks while the holder has no position.
            _holder.itemView.setOnClickListener(v -> {
                int pos = _holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // The arrow is set for the state after the toggle: an expanded section shows the
                // up arrow as it collapses.
                if (!isSectionCollapsed(pos))
                    _holder.arrow.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_baseline_arrow_drop_up_24));
                else
                    _holder.arrow.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_baseline_arrow_drop_down_24));

                // Flips isHide on each following row up to and including the next header, then
                // stops. With headers at 0 and 3 and rows at 1 and 2, clicking 0 flips rows 1 and
                // 2 and the header at 3; header binding never reads isHide.
                for (int i = pos + 1; i < mDataSet.size(); i++) {
                    mDataSet.get(i).isHide = !mDataSet.get(i).isHide;
                    if (mDataSet.get(i).isSection)
                        break;
                }
                // A full rebind is used because the number of changed rows varies from section to
                // section.
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Maps the stored state name to a status label. A null or unrecognized name gives empty text.
     */
    private String getState(String stateName) {
        if (stateName == null)
            return "";

        // Compares against the enum constants' name() values, so the stored text must match them
        // exactly, including case.
        if (stateName.equals(SDDBConstants.State.NEW.name())) {
            return "סטטוס: חדש";
        } else if (stateName.equals(SDDBConstants.State.EDIT.name())) {
            return "סטטוס: עריכה";
        } else if (stateName.equals(SDDBConstants.State.COPY_TO.name())) {
            return "סטטוס: העתק אל";
        } else if (stateName.equals(SDDBConstants.State.CREATED.name())) {
            return "סטטוס: הופק";
        }
        return "";
    }

    /**
     * A section counts as collapsed when the row right after it is a hidden document row. A header
     * followed directly by another header, or by the end of the list, is never collapsed.
     */
    private boolean isSectionCollapsed(int sectionPosition) {
        int next = sectionPosition + 1;
        return next < mDataSet.size() && !mDataSet.get(next).isSection && mDataSet.get(next).isHide;
    }

    @Override public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        return !mDataSet.get(position).isSection ? CONTENT_VIEW : SECTION_VIEW;
    }

    /**
     * Replaces the list reference without copying it, so later changes the caller makes to that
     * list show here as well.
     */
    public void setDataSet(List<SavedDocumentObject> savedDocumentsObjects) {
        this.mDataSet = savedDocumentsObjects;

        notifyDataSetChanged();
    }

    /**
     * The index is an adapter position, which equals the mDataSet index because hidden rows stay
     * in the list.
     */
    public SavedDocumentObject getDocument(int layoutPosition) {
        return mDataSet.get(layoutPosition);
    }

    /**
     * Passes the row and its position to the sheet through a Bundle, so SavedDocumentObject must
     * be Serializable. The context must be an AppCompatActivity to reach its support fragment
     * manager.
     */
    private void openSavedDocumentDialog(Context mContext, SavedDocumentObject mSavedDocumentObject, int layoutPosition) {
        Bundle args = new Bundle();
        args.putSerializable("savedDocument", mSavedDocumentObject);
        args.putInt("layoutPosition", layoutPosition);

        SavedDocumentDialog mDialog = new SavedDocumentDialog();
        mDialog.setArguments(args);
        mDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), SavedDocumentDialog.class.getSimpleName());
    }

    /**
     * Returns null for codes not listed, such as RECEIPT.
     */
    private static String getActionByDocType(int documentType) {
        // The returned string becomes the Intent action that openDocumentDetails and
        // openStockTransferDetails set before starting their activity.
        switch (documentType) {
            case DocumentType.QUOTATIONS:
                return "ACTION_SALES_QUOTATION";
            case DocumentType.ORDERS:
                return "ACTION_SALES_ORDERS";
            case DocumentType.DELIVERY_NOTES:
                return "ACTION_SALES_DELIVERY_NOTES";
            case DocumentType.INVOICES:
                return "ACTION_SALES_INVOICES";
            case DocumentType.RETURNS:
                return "ACTION_SALES_RETURNS";
            case DocumentType.A_R_CREDIT:
                return "ACTION_Sales_A_R_Credit";
            case DocumentType.PURCHASE_ORDER:
                return "ACTION_PURCHASES_ORDER";
            case DocumentType.PURCHASE_GOODS_RECEIPT:
                return "ACTION_PURCHASES_GOODS_RECEIPT_PO";
            case DocumentType.PURCHASE_QUOTATIONS:
                return "ACTION_PURCHASES_QUOTATION";
            case DocumentType.RESERVE_INVOICE:
                return "ACTION_Sales_RESERVE";
            case DocumentType.STOCK_TRANSFER_REQUEST:
                return "STOCK_TRANSFER_REQUEST";
            case DocumentType.PURCHASE_REQUEST:
                return "ACTION_PURCHASES_REQUEST";
            case DocumentType.STOCK_TRANSFER:
                return "STOCK_TRANSFER";
            case DocumentType.RETURN_REQUEST:
                return "ACTION_Sales_RETURN_REQUEST";
        }
        return null;
    }

    /**
     * Delegates the permission check to the DocumentType singleton.
     */
    static boolean hasDocPermission(int docType) {
        return DocumentType.getInstance().hasDocPermission(docType);
    }

    /**
     * Looks the document up in the activity's store by table name and docEntry, and does nothing
     * if it is missing. The "sale_clc" table goes to CollectionActivity, started from the
     * application context; other tables go to Sales. Both receive the action from
     * getActionByDocType and the docEntry as the "$_id" extra.
     */
    static void openDocumentDetails(Context mContext, SavedDocumentObject mSavedDocument) {
        DocumentDetails mDocDetails = (DocumentDetails) ((SavedDocumentsActivity) mContext)
                .mSavedDocument.get(mSavedDocument.tableName, mSavedDocument.docEntry);
        if (mDocDetails == null) return;

        if (mSavedDocument.tableName.equals("sale_clc")) {
            Intent intent = new Intent(ApplicationLoader.context, CollectionActivity.class);
            intent.setAction(getActionByDocType(mDocDetails.doc.DocumentType));
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
            // context such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("$_id", mSavedDocument.docEntry);
            // A failed start is printed and reported in a toast rather than propagated.
            try {
                ApplicationLoader.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(ApplicationLoader.context,String.format("%s\n%s", "Unable to open the document", e.toString()));
            }
        }else {
            Intent intent = new Intent(mContext, Sales.class);
            intent.setAction(getActionByDocType(mDocDetails.doc.DocumentType));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("$_id", mSavedDocument.docEntry);
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(mContext,String.format("%s\n%s", "Unable to open the document", e.toString()));
            }
        }
    }

    /**
     * Same pattern for stock transfers: "owtr_clc" goes to CollectionActivity, and any other table
     * goes to StockTransferActivity. Both are started from the application context, with the
     * action taken from the stored DocType.
     */
    static void openStockTransferDetails(Context mContext, SavedDocumentObject mSavedDocument) {
        StockTransferDetails mDocDetails = (StockTransferDetails) ((SavedDocumentsActivity) mContext)
                .mSavedDocument.get(mSavedDocument.tableName, mSavedDocument.docEntry);
        if (mDocDetails == null) return;

        if (mSavedDocument.tableName.equals("owtr_clc")) {
            Intent intent = new Intent(ApplicationLoader.context, CollectionActivity.class);
            intent.setAction(getActionByDocType(mDocDetails.doc.DocType));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("$_id", mSavedDocument.docEntry);
            try {
                ApplicationLoader.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(ApplicationLoader.context,String.format("%s\n%s", "Unable to open the document", e.toString()));
            }
        }else {
            Intent intent = new Intent(ApplicationLoader.context, StockTransferActivity.class);
            intent.setAction(getActionByDocType(mDocDetails.doc.DocType));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("$_id", mSavedDocument.docEntry);
            try {
                ApplicationLoader.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(ApplicationLoader.context,String.format("%s\n%s", "Unable to open the document", e.toString()));
            }
        }
    }

    /**
     * ReceiptsActivity gets no action, only the docEntry. The looked-up details serve only to
     * confirm that the entry exists before starting it.
     */
    static void openReceiptDetails(Context mContext, SavedDocumentObject mSavedDocument) {
        ReceiptDetails mDocDetails = (ReceiptDetails) ((SavedDocumentsActivity) mContext)
                .mSavedDocument.get(mSavedDocument.tableName, mSavedDocument.docEntry);
        if (mDocDetails == null) return;

        Intent intent = new Intent(mContext, ReceiptsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("$_id", mSavedDocument.docEntry);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(mContext, String.format("%s\n%s", "Unable to open the document", e.toString()));
        }
    }

    /**
     * Sets the final star icon and tint at once, then animates the tint from the opposite color
     * over 300 ms. The update listener overwrites the tint on each frame, so it ends on the same
     * color that was set first.
     */
    private void animateImageFavorite(final ImageButton view, boolean onDb) {
        view.setImageResource(onDb ? R.drawable.ic_star_24dp : R.drawable.ic_star_outline_24dp);
        view.setImageTintList(ColorStateList.valueOf(onDb ? 0xFFF09400 : 0xFF9EA3A7));

        ValueAnimator colorAnimation = new ValueAnimator();
        if (onDb)
            colorAnimation.setIntValues(0xFF9EA3A7, 0xFFF09400);
        else
            colorAnimation.setIntValues(0xFFF09400, 0xFF9EA3A7);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addUpdateListener(animation -> view.setImageTintList(ColorStateList.valueOf((int) animation.getAnimatedValue())));
        colorAnimation.setDuration(300);
        colorAnimation.start();
    }

    /**
     * Starts the multi-select mode: turns off the activity's swipe, adds delete and select-all
     * actions, and recolors the status bar. The context must be a SavedDocumentsActivity.
     */
    private void enableActionMode(Context mContext) {
        final AppCompatActivity activity = (AppCompatActivity) mContext;
        ((SavedDocumentsActivity) activity).setSwipe(false);
        mActionMode = activity.startActionMode(new ActionMode.Callback() {
            @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Item id 0 is delete and id 1 is select all; onActionItemClicked switches on
                // these ids. The order arguments place select all before delete.
                menu.add(Menu.NONE, 0, 1, "מחיקה")
                        .setIcon(R.drawable.ic_delete_white_24dp)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                menu.add(Menu.NONE, 1, 0, "בחר הכל")
                        .setIcon(R.drawable.ic_select_all_white_24dp)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The status bar takes the action-mode color here; onDestroyActionMode restores
                // previousColor.
                window.setStatusBarColor(0xFF7F0000);
                return true;
            }

            @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        removeDocuments(activity, mode);
                        break;
                    case 1:
                        selectAll();
                        break;
                }
                return false;
            }

            // Clears the field first, so row taps stop toggling selection. It then restores swipe
            // and the status bar color, clears every selection, and rebinds all rows to repaint
            // their backgrounds.
            @Override public void onDestroyActionMode(ActionMode mode) {
                mActionMode = null;
                mode.finish();
                ((SavedDocumentsActivity) activity).setSwipe(true);
                // setStatusBarColor is only available from API 21.
                if (Build.VERSION.SDK_INT >= 21) {
                    Window window = activity.getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(previousColor);
                }
                for (SavedDocumentObject i : mDataSet)
                    i.selected = false;
                notifyItemRangeChanged(0, mDataSet.size());
            }
        });
    }

    /**
     * Removes the row at position from the store and from the list. Neighbours that fall outside
     * the list are caught and left null. When the row is the only document under its header, the
     * header is removed too: with [header, doc, header], deleting position 1 removes positions 0
     * and 1.
     */
    public void deleteDocument(Context mContext, int position) {
        SavedDocumentObject prev = null;
        try {
            prev = mDataSet.get(position - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SavedDocumentObject me = null;
        try {
            me = mDataSet.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SavedDocumentObject next = null;
        try {
            next = mDataSet.get(position + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //If the item is the only one in its section (between two section headers, or last after a header),
        //remove the section header together with it
        if (prev != null && me != null && next != null && prev.isSection && !me.isSection && next.isSection
                || (prev != null && me != null && next == null && prev.isSection && !me.isSection)) {
            // The header and the row are removed by object, then one range notification starting
            // at the header's position covers both.
            mDataSet.remove(prev);
            mDataSet.remove(me);
            ((SavedDocumentsActivity) mContext).mSavedDocument.delete(me.tableName, me.docEntry, me);
            notifyItemRangeRemoved(position - 1, 2);
        } else if (me != null) { //Otherwise just delete the selected item
            (((SavedDocumentsActivity) mContext).mSavedDocument).delete(me.tableName, me.docEntry, me);
            mDataSet.remove(me);
            notifyItemRemoved(position);
        }
    }

    /**
     * Counts the selected rows for the confirmation message. On OK it walks the list, skipping
     * favorites and unselected rows, and deletes each selected row, together with its header when
     * the row is that header's only document. It then ends action mode.
     */
    private void removeDocuments(final AppCompatActivity activity, final ActionMode mode) {
        int count = 0;
        for (SavedDocumentObject i : mDataSet)
            count += i.selected ? 1 : 0;

        new AlertDialog.Builder(activity)
                .setMessage(String.format("למחוק %s תעודות?\nתעודות מועדפות לא ימחקו", count))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    for (int i = 0; i < mDataSet.size(); i++) {
                        SavedDocumentObject prev = null;
                        try {
                            prev = mDataSet.get(i - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SavedDocumentObject me = null;
                        try {
                            me = mDataSet.get(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SavedDocumentObject next = null;
                        try {
                            next = mDataSet.get(i + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Favorite rows are never deleted here, even when selected.
                        if (me != null && me.favorite) continue;
                        //If the item is the only one in its section (between two section headers, or last after a header),
                        //remove the section header together with it
                        if (prev != null && me != null && next != null && prev.isSection && !me.isSection && next.isSection
                                || (prev != null && me != null && next == null && prev.isSection && !me.isSection)) {
                            if (!me.selected) continue;
                            //Remove the section header and the deleting item
                            ((SavedDocumentsActivity) activity).mSavedDocument.delete(me.tableName, me.docEntry, me);
                            mDataSet.remove(prev);
                            mDataSet.remove(me);
                            notifyItemRangeRemoved(i - 1, 2);
                            i--; //Step back so the item shifted into this place is not skipped
                        } else { //Otherwise just delete the selected item
                            if (me == null || !me.selected) continue;
                            ((SavedDocumentsActivity) activity).mSavedDocument.delete(me.tableName, me.docEntry, me);
                            mDataSet.remove(me);
                            notifyItemRemoved(i);
                            i--; //Step back so the item shifted into this place is not skipped
                        }
                    }
                    mode.finish();
                }).show();
    }

    /**
     * Marks every document row as selected, leaving headers unselected. It shows the count as the
     * title and rebinds everything. Rows hidden in collapsed sections are selected as well.
     */
    private void selectAll() {
        if (mActionMode != null) {
            int count = 0;
            for (SavedDocumentObject row : mDataSet) {
                if (!row.isSection) {
                    row.selected = true;
                    count++;
                }
            }
            mActionMode.setTitle(String.valueOf(count));
            notifyDataSetChanged();
        }
    }

    /**
     * Scales the view from 90% to full size around its center over 400 ms, once, for any position
     * of 0 or more.
     */
    private void setAnimation(View itemView, int position) {
        if (position > -1) {
            Animation anim = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setRepeatCount(0);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setDuration(400);
            itemView.startAnimation(anim);
        }
    }
}
