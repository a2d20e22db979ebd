/*
 * Shows the list of goods documents for the document type passed in the fragment's arguments.
 * getDocumentList clears the old rows, shows a loading message and, when the device is online,
 * runs TaskGetGoodsList; its JSON reply is checked for an error code, parsed with Gson, reversed
 * and handed to setAdapter. setAdapter updates the adapter and the empty view on the UI thread.
 * The parsed result is kept in mDataSet across state saves, so onViewStateRestored reuses it and
 * fetches only when nothing was saved. The empty view is created in onViewCreated, so
 * getDocumentList and setAdapter work only after the view exists.
 */
package il.co.quatevo.ux.wms.goods_management;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseFragment;
import il.co.quatevo.EmptyView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.wms.GoodsDocumentListAdapter;
import il.co.quatevo.old_lib.tasks.TaskGetGoodsList;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGoodsFragment extends BaseFragment {
    private Context mContext;
    private EmptyView mEmptyView;
    private int mDocumentType;
    private RecyclerView mRecyclerView;
    private TaskGetGoodsList mTaskGetGoodsList;
    private ManagementGoodsActivity.GoodsListObject mDataSet;

    public static CreateGoodsFragment getInstance() {
        return new CreateGoodsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();

        if (getArguments() != null) {
            // Without arguments or this key, the type stays 0.
            mDocumentType = getArguments().getInt("documentType", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_goods_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recycler_view_goods_management);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));
        // Starting with an empty adapter lets the later getAdapter() checks pass before any data
        // arrives.
        mRecyclerView.setAdapter(new GoodsDocumentListAdapter(new ArrayList<>()));

        mEmptyView = new EmptyView(mContext);
        mEmptyView.setText("אין תוכן להצגה");
        ConstraintLayout root = view.findViewById(R.id.content_main);
        root.addView(mEmptyView);
    }

    private void getDocumentList() {

        if (mRecyclerView != null
                && mRecyclerView.getAdapter() != null) {
            // The previous result list is cleared in place so stale rows vanish while the new
            // request loads.
            if (mDataSet != null && mDataSet.GoodsList != null) {
                mDataSet.GoodsList.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setImageResources(0);
        mEmptyView.setText(getString(R.string.global_loading));

        if (AppUtils.isDeviceOnline(mContext)) {
            // An earlier request still running is cancelled before a new one is started.
            if (mTaskGetGoodsList != null && mTaskGetGoodsList.getStatus() == AsyncTask.Status.RUNNING) {
                mTaskGetGoodsList.cancel(true);
            }

            mTaskGetGoodsList = new TaskGetGoodsList(mContext, result -> {
                try {
                    JSONObject jsonResponse = new JSONObject(result);

                    // A reply without an "Error" object throws JSONException and ends in the empty
                    // state through the catch below.
                    JSONObject error = jsonResponse.getJSONObject("Error");
                    if (error.getInt("ErrorCode") != 0) {
                        AppUtils.showJsonAlertDialog(mContext, jsonResponse, true);
                        setAdapter(null);
                    } else {
                        mDataSet = new Gson().fromJson(result, ManagementGoodsActivity.GoodsListObject.class);
                        // The server order is reversed for display, so [A, B, C] is shown as C, B,
                        // A.
                        Collections.reverse(mDataSet.GoodsList);
                        setAdapter(mDataSet.GoodsList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setAdapter(null);
                }
            });
            // Runs on the shared thread pool, not the serial default executor, passing the
            // document type as the only parameter.
            mTaskGetGoodsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    String.valueOf(mDocumentType));
        } else {
            AppUtils.showSnackBar(mRecyclerView, getString(R.string.sales_no_internet_connection_snack_bar));
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setImageResources(R.drawable.ic_info_outline_black_24dp);
            mEmptyView.setText(getString(R.string.sales_no_internet_connection_snack_bar));
            mEmptyView.startAnimation();
        }
    }

    private void setAdapter(final List<ManagementGoodsActivity.GoodsListObject.GoodsList> dataSet) {

        // All view changes are posted to the UI thread, so this can be called from the task
        // callback.
        ApplicationLoader.runOnUIThread(() -> {
            // A null list leaves the adapter's rows untouched; only the empty view below changes.
            if (mRecyclerView != null
                    && mRecyclerView.getAdapter() != null
                    && dataSet != null) {
                ((GoodsDocumentListAdapter) mRecyclerView.getAdapter()).setDataSet(dataSet);

                LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(
                        mRecyclerView.getContext(), R.anim.layout_animation_from_bottom
                );
                mRecyclerView.setLayoutAnimation(animationController);
                mRecyclerView.scheduleLayoutAnimation();
            }

            // Both null and empty lists lead to the "nothing to show" state with its animation.
            if (dataSet != null && dataSet.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setImageResources(R.drawable.ic_sticker_check_outline_24dp);
                mEmptyView.setText("אין תוכן להצגה");
                mEmptyView.startAnimation();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Assumes the host is ManagementGoodsActivity; any other host makes this cast throw
        // ClassCastException.
        if (getContext() != null) {
            ((ManagementGoodsActivity) getContext()).invalidateOptionsMenu();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the last parsed result, or null if nothing has loaded yet.
        outState.putSerializable("mDataSet", mDataSet);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A saved list with goods is shown without a network call; otherwise a fresh fetch starts.
        if (savedInstanceState != null){
            mDataSet = (ManagementGoodsActivity.GoodsListObject) savedInstanceState.getSerializable("mDataSet");
            if (mDataSet != null && mDataSet.GoodsList != null) {
                setAdapter(mDataSet.GoodsList);
            } else {
                getDocumentList();
            }
        } else {
            getDocumentList();
        }
    }
}
