/*
 * Shows the saved documents in one RecyclerView list grouped into sections, with swipe-to-delete.
 * onCreate sets the layout and drawer, then setNewSavedDocuments installs an empty
 * SavedDocumentsAdapter, setSectionList fills it with header rows and documents read from
 * mSavedDocument, and initItemTouchHelper attaches the swipe handling. The swipe callback keeps
 * one flag, canDeleteDocument, that onChildDraw sets from the swiped document's favorite state and
 * that onSwiped and convertToAbsoluteDirection read, so favorite documents are drawn grey, barely
 * move and are not deleted. setSwipe lets other code detach and re-attach that swipe handling.
 */
package il.co.quatevo.ux;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.SavedDocumentsAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.saved_documents.SavedDocumentObject;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SavedDocumentsActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Documents read by setSectionList before header rows are inserted; the adapter receives a
     * separate list built from it.
     */
    private List<SavedDocumentObject> mDataSet;
    /**
     * Created in initItemTouchHelper and null until then, so setSwipe depends on that method
     * having run.
     */
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_documents_activity);
        Constants.initializeDrawer(this);
        setNewSavedDocuments();
    }

    /**
     * Order matters here: the adapter is set before setSectionList, which only pushes data when an
     * adapter exists, and before initItemTouchHelper, which returns early without one.
     */
    private void setNewSavedDocuments() {
        mRecyclerView = findViewById(R.id.new_saved_documents_recycler);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));
        // Starts with an empty list and passes the window's status bar colour to the adapter.
        mRecyclerView.setAdapter(new SavedDocumentsAdapter(this, getWindow().getStatusBarColor(), new ArrayList<SavedDocumentObject>()));

        setSectionList();
        initItemTouchHelper();
    }

    /**
     * Builds the flat list the adapter shows: each run of documents sharing a documentType is
     * preceded by a header object built from that type and true, first for
     * mSavedDocument.getAll(), then for the sale and stock collection tables under one extra
     * header.
     */
    private void setSectionList() {
        mDataSet = mSavedDocument.getAll();
        String tempId = "";
        // Reversing before the stable sort keeps documents of the same type in reverse of the
        // order getAll returned. Example: [A type 1, B type 2, C type 1] becomes [C, B, A], sorts
        // to [C, A, B], and the loop yields [header 1, C, A, header 2, B].
        Collections.reverse(mDataSet);
        Collections.sort(mDataSet, (obj1, obj2) -> {
            return Integer.compare(obj1.documentType, obj2.documentType);
        });

        List<SavedDocumentObject> list = new ArrayList<>();
        for (int i = 0; i < mDataSet.size(); i++) {
            SavedDocumentObject savedDocumentObject = mDataSet.get(i);
            String objectTypeStr = String.valueOf(savedDocumentObject.documentType);
            // tempId starts empty, so the first document always gets a header; afterwards a header
            // is added only when the type differs from the previous one, which groups correctly
            // because the list is sorted by type.
            if (!(TextUtils.equals(tempId, objectTypeStr))) {
                list.add(new SavedDocumentObject(Integer.parseInt(objectTypeStr), true));
                tempId = objectTypeStr;
            }
            list.add(mDataSet.get(i));
        }

        // add collection documents, sort it by type.
        List<SavedDocumentObject> collectionList = mSavedDocument.getCollectionSaleTable();
        // When the sale table list exists, the stock table entries are appended to that same
        // returned list; otherwise the stock table list is used on its own.
        if (collectionList != null) {
            collectionList.addAll(mSavedDocument.getCollectionStockTable());
        } else {
            collectionList = mSavedDocument.getCollectionStockTable();
        }
        // Reset so the first collection type gets its own header even when it equals the last
        // regular document type.
        tempId = "";
        Collections.reverse(collectionList);
        Collections.sort(collectionList, (obj1, obj2) -> {
            return Integer.compare(obj1.documentType, obj2.documentType);
        });

        // With no collection documents, neither the collection header nor any type headers are
        // added.
        if (!collectionList.isEmpty()) {
            list.add(new SavedDocumentObject(5000000, true)); // section header for the collection documents
            for (int i = 0; i < collectionList.size(); i++) {
                SavedDocumentObject savedDocumentObject = collectionList.get(i);
                String objectTypeStr = String.valueOf(savedDocumentObject.documentType);
                if (!(TextUtils.equals(tempId, objectTypeStr))) {
                    list.add(new SavedDocumentObject(Integer.parseInt(objectTypeStr), true));
                    tempId = objectTypeStr;
                }
                list.add(collectionList.get(i));
            }
        }

        // Replaces the empty list set in setNewSavedDocuments with the finished sectioned list.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
            ((SavedDocumentsAdapter) mRecyclerView.getAdapter()).setDataSet(list);
    }

    /**
     * Passing null to attachToRecyclerView detaches the helper, disabling swipes until this is
     * called again with true.
     */
    public void setSwipe(boolean state) {
        mItemTouchHelper.attachToRecyclerView(state ? mRecyclerView : null);
    }

    private void initItemTouchHelper() {
        if (mRecyclerView.getAdapter() == null) return;
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT |
                ItemTouchHelper.RIGHT) {

            // Shared between onChildDraw, which sets it to whether the swiped document is not a
            // favorite, and onSwiped, which deletes only when it is true.
            boolean canDeleteDocument = false;

            @Override
            public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
                // Only lets an item be dropped over an item of the same view type.
                return current.getItemViewType() == target.getItemViewType();
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder
                    viewHolder) {
                // Rows whose view type is 0 can be neither dragged nor swiped; the rest allow
                // up/down drag and start/end swipe, though long-press drag is off and onMove
                // refuses every move.
                if (viewHolder.getItemViewType() == 0) return 0;
                int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder,
                                 int direction) {
                // Deletes through the adapter at the swiped position, vibrating first, only if the
                // last draw found a non-favorite document.
                if (canDeleteDocument) {
                    AppUtils.vibrate(getApplicationContext());
                    ((SavedDocumentsAdapter) mRecyclerView.getAdapter())
                            .deleteDocument(SavedDocumentsActivity.this, viewHolder.getAdapterPosition());
                }
            }

            @Override
            public int convertToAbsoluteDirection(int flags, int layoutDirection) {
                // While the flag is false, one query answers 0, meaning no direction, and sets the
                // flag back to true; later queries use the normal conversion until onChildDraw
                // clears the flag again.
                if (!canDeleteDocument) {
                    canDeleteDocument = true;
                    return 0;
                }

                return super.convertToAbsoluteDirection(flags, layoutDirection);
            }


            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                                    float dY, int actionState, boolean isCurrentlyActive) {

                // Checking if the item is in swipe state to draw the background.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && recyclerView.getAdapter() != null) {
                    // Any exception while reading the document or drawing is printed and super is
                    // not called, so the item is not translated in that frame.
                    try {
                        SavedDocumentObject obj = ((SavedDocumentsAdapter) recyclerView.getAdapter())
                                .getDocument(viewHolder.getAdapterPosition());

                        View itemView = viewHolder.itemView;
                        // One third of the row height, used as both the icon's size and its
                        // margin. Example: a 120 px row gives 40, so the icon is 40 px wide, 40 px
                        // in from the edge and 40 px from top and bottom.
                        float height = (float) (itemView.getBottom() - itemView.getTop()) / 3;
                        int greyColor = -6380633;

                        // Swipe left
                        if (dX < 0F) {
                            // Swipe left: the background fills from the item's right edge back by
                            // the swipe distance; favorites get the grey colour and no delete
                            // icon.
                            canDeleteDocument = !obj.favorite;
                            ColorDrawable background = new ColorDrawable(obj.favorite ? greyColor : getResources().getColor(android.R.color.holo_red_dark));
                            background.setBounds(itemView.getRight()
                                            + (int) dX, itemView.getTop(),
                                    itemView.getRight(), itemView.getBottom());
                            background.draw(c);

                            if (!obj.favorite) {
                                // Draw delete icon
                                Drawable icon = ContextCompat.getDrawable(SavedDocumentsActivity.this, R.drawable.ic_delete_white_24dp);
                                if (icon != null) {
                                    // The icon occupies the square between one and two thirds of
                                    // the row height in from the right edge.
                                    icon.setBounds(
                                            itemView.getRight() - (int) height * 2,
                                            itemView.getTop() + (int) height,
                                            itemView.getRight() - (int) height,
                                            itemView.getBottom() - (int) height);
                                    icon.draw(c);
                                }
                            }

                            // View Transition
                            dX = obj.favorite ? dX / 10 : dX;
                            // A favorite is translated by only a tenth of the finger's movement,
                            // e.g. a 300 px swipe moves it 30 px, so it visibly resists the swipe.
                            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        } else { // Swipe right
                            // Swipe right mirrors the left case from the item's left edge, with dX
                            // zero or positive.
                            canDeleteDocument = !obj.favorite;
                            ColorDrawable background = new ColorDrawable(obj.favorite ? greyColor : getResources().getColor(android.R.color.holo_red_dark));

                            // Draw background according swipe X value
                            background.setBounds(itemView.getLeft(), itemView.getTop(),
                                    itemView.getLeft() + (int) dX, itemView.getBottom());
                            background.draw(c);

                            if (!obj.favorite) {
                                // Draw delete icon
                                Drawable icon = ContextCompat.getDrawable(SavedDocumentsActivity.this, R.drawable.ic_delete_white_24dp);
                                if (icon != null) {
                                    icon.setBounds(
                                            itemView.getLeft() + (int) height,
                                            itemView.getTop() + (int) height,
                                            itemView.getLeft() + (int) height * 2,
                                            itemView.getBottom() - (int) height);
                                    icon.draw(c);
                                }
                            }

                            // View Transition
                            dX = obj.favorite ? dX / 10 : dX;
                            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-swipe states such as drag use the default drawing.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType,
                                             float animateDx, float animateDy) {
                // Drag animations last 200 ms and every other kind 250 ms.
                return animationType == ItemTouchHelper.ANIMATION_TYPE_DRAG ? 200 : 250;
            }
        });
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
