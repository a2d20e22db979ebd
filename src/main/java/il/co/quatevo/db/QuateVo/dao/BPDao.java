/*
 * Abstract data-access for BPCard rows that merges incoming cards with stored ones by card code.
 * Each incoming card takes the stored _id of its match before being handed to the abstract insert
 * methods. Cards with no match keep their own _id.
 */
package il.co.quatevo.db.QuateVo.dao;

import il.co.quatevo.old_lib.objects.BPCard;

import java.util.List;

public abstract class BPDao {

    public void updateOrInsertBps(List<BPCard> items) {
        for (int i = 0; i < items.size(); i++){
            BPCard temp = getBpByCode(items.get(i).getCardCode());
            if (temp != null) {
                items.get(i)._id = temp._id;
            }
        }
        insertBPs(items);
    }

    /**
     * A card whose code is not stored is neither written nor given a new id; the method only
     * reports false.
     */
    public boolean updateSingleCard(BPCard card) {
        BPCard temp = getBpByCode(card.getCardCode());
        if (temp != null) {
            card._id = temp._id;
            insertSingleBP(card);
            return true;
        } else {
            return false;
        }
    }

    public abstract void insertBPs(List<BPCard> bps);

    public abstract void insertSingleBP(BPCard bp);

    public abstract List<BPCard> getAllBPCards();

    public abstract BPCard getBpByCode(String cardCode);

    public abstract List<Integer> getPriceListListTableForAgentLocalCards();

}
