/*
 * Shows the receipt's checks in a RecyclerView and keeps three copies in step: the fragment's
 * list, the static lastReceipt payment list and the check list in the activity's mReceiptDetails.
 * On view creation the checks stored in mReceiptDetails are rebuilt as Check objects and set on
 * lastReceipt, then refreshCheckAdapter takes lastReceipt's list as the source, rebinds the
 * adapter and rewrites mReceiptDetails from it. The add button opens AddCheckRow_Dialog with a
 * bank list that is shared by all instances and loaded from the database only if nothing set it
 * before. clearFields empties the lists and tells the adapter.
 */
package il.co.quatevo.ux.receipts;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CheckFragmentAdapter;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BankObject;
import il.co.quatevo.old_lib.objects.ReceiptDetails;
import il.co.quatevo.old_lib.objects.payment.Check;

import java.util.ArrayList;

/**
 * Use the {@link CheckFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CheckFragment extends BaseFragment implements ReceiptsActivity.FragmentCommunicator {


    private RecyclerView mRecyclerView;

    /**
     * After restoreCheckList or refreshCheckAdapter this is the same list object that
     * lastReceipt's payment holds, so changes through either reference are seen by both and by the
     * adapter.
     */
    private ArrayList<Check> checks_array_list;

    private Context mContext;

    public static CheckFragment newInstance() {
        return new CheckFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReceiptsActivity.add(this);
        // Taken in onCreate so later methods can cast it to ReceiptsActivity and reach
        // mReceiptDetails and the application context.
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.check_fragment, container, false);
    }

    @Override
    public void onViewCreated(View mView, Bundle savedInstanceState) {
        super.onViewCreated(mView, savedInstanceState);

        this.initializeView(mView);
    }

    private void initializeView(View mView) {
        checks_array_list = new ArrayList<>();
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.check_fragment_recycler_view);

        // set recyclerView
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration());
        // This first adapter wraps an empty list; restoreCheckList and refreshCheckAdapter, called
        // at the end of this method, replace it.
        mRecyclerView.setAdapter(new CheckFragmentAdapter(checks_array_list));


        // click on add check row button
        mView.findViewById(R.id.check_fragment_add_check_row_btn).setOnClickListener(view -> {
            BPCard bpCard = ((ReceiptsActivity) getActivity()).geBPCard();

            // The bank list is loaded from the database only while the static field is null, so
            // later clicks reuse it.
            if (bankNames == null) {
                GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler((Application) mContext.getApplicationContext());
                bankNames = (ArrayList<BankObject>) generalRoomHandler.getAllBanksList();
            }

            AddCheckRow_Dialog dialog = new AddCheckRow_Dialog(getActivity(), bankNames, bpCard);
            dialog.show();
        });

        this.restoreCheckList();
        this.refreshCheckAdapter();
    }


    /**
     * Static, so one list is shared by every CheckFragment and stays set after an instance is
     * gone; setBankNamesList can fill it in advance so the first click skips the database query.
     */
    private static ArrayList<BankObject> bankNames;

    public static void setBankNamesList(ArrayList<BankObject> bankNames) {
        CheckFragment.bankNames = bankNames;
    }


    /**
     * Builds a new Check for each entry in mReceiptDetails, copying every field, and gives the
     * resulting list to lastReceipt and a new adapter.
     */
    private void restoreCheckList() {
        checks_array_list = new ArrayList<>();

        for (int i = 0; i < ((ReceiptsActivity) mContext).mReceiptDetails.payment.checkList.size(); i++) {
            ReceiptDetails.Payment.CheckList mCheckList = ((ReceiptsActivity) mContext).mReceiptDetails.payment.checkList.get(i);

            Check c1 = new Check();
            c1.setAccounttNum(mCheckList.AccounttNum);
            c1.setCountryCode(mCheckList.CountryCode);
            c1.setBankCode(mCheckList.BankCode);
            c1.setBranch(mCheckList.Branch);
            c1.setCheckNumber(mCheckList.CheckNumber);
            c1.setCheckSum(mCheckList.CheckSum);
            c1.setDetails(mCheckList.Details);
            c1.setDueDate(mCheckList.DueDate);
            c1.setTransferable(mCheckList.Transferable);

            checks_array_list.add(c1);
        }

        // The payment keeps this exact list object, not a copy.
        ReceiptsActivity.lastReceipt.getPayment().setCheckArrayList(checks_array_list);
        mRecyclerView.setAdapter(new CheckFragmentAdapter(checks_array_list));
    }

    @Override
    public void clearFields() {
        // This list may be the one lastReceipt holds, in which case the clear of the payment list
        // at the end finds it already empty.
        if (this.checks_array_list != null) {
            this.checks_array_list.clear();
        }

        if (mRecyclerView != null) {
            // The adapter is notified so the rows it shows disappear along with the cleared list.
            CheckFragmentAdapter adapter = (CheckFragmentAdapter) mRecyclerView.getAdapter();
            adapter.notifyDataSetChanged();
        }

        ReceiptsActivity.lastReceipt.getPayment().getCheckArrayList().clear();
    }

    @Override
    public void refreshCheckAdapter() {
        checks_array_list = ReceiptsActivity.lastReceipt.getPayment().getCheckArrayList();
        mRecyclerView.setAdapter(new CheckFragmentAdapter(checks_array_list));

        if (((ReceiptsActivity) mContext).mReceiptDetails != null) {
            // Only a non-empty list is replaced; an empty one is reused as is, so in both cases
            // the loop below starts from no entries and repeated refreshes add no duplicates.
            if (((ReceiptsActivity) mContext).mReceiptDetails.payment.checkList.size() > 0) {
                ((ReceiptsActivity) mContext).mReceiptDetails.payment.checkList = new ArrayList<>();
            }
        }

        // Each Check is copied field by field into a new CheckList entry, so mReceiptDetails holds
        // its own objects, not the Check instances.
        for (int i = 0; i < checks_array_list.size(); i++) {
            ReceiptDetails.Payment.CheckList Checklist = new ReceiptDetails.Payment.CheckList();
            Checklist.AccounttNum = checks_array_list.get(i).getAccounttNum();
            Checklist.BankCode = checks_array_list.get(i).getBankCode();
            Checklist.Branch = checks_array_list.get(i).getBranch();
            Checklist.CheckNumber = checks_array_list.get(i).getCheckNumber();
            Checklist.CheckSum = checks_array_list.get(i).getCheckSum();
            Checklist.CountryCode = checks_array_list.get(i).getCountryCode();
            Checklist.Details = checks_array_list.get(i).getDetails();
            Checklist.DueDate = checks_array_list.get(i).getDueDate();
            Checklist.Transferable = checks_array_list.get(i).isTransferable();

            ((ReceiptsActivity) mContext).mReceiptDetails.payment.checkList.add(Checklist);
        }

        ((ReceiptsActivity) mContext).update();
    }
}
