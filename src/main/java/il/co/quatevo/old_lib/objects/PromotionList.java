/*
 * Gson-mapped promotion response for an item. It carries the error block, a single-promotion flag,
 * the details of one promotion, the discounted item line, and a list of promotions with their
 * repeat counts. No method here parses or checks anything; each field is set by Gson from the JSON
 * key in its annotation, or by the setters. The object has no logic that ties the single-promotion
 * flag to which of the other parts are filled.
 */
package il.co.quatevo.old_lib.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromotionList {


    /**
     * Gson reads each key exactly as written in its annotation. Renaming a Java field is harmless,
     * but editing an annotation string changes which JSON key is read.
     */
    @SerializedName("Error")
    private ErrorObject.Error error;
    @SerializedName("IsSinlgePromote")
    private boolean isSinglePromote;
    /**
     * Gson fills this with details of one promotion: whether it is forced, its description, its id
     * and its maximum repeats.
     */
    @SerializedName("PromoteDetails")
    private PromoteDetails promoteDetails;


    /**
     * Gson fills this with the priced item line: discount, quantity, unit prices before and after
     * discount, and the row total.
     */
    @SerializedName("PromoteItem")
    private PromoteItem promoteItem;
    /**
     * Gson fills this with the promotions listed in the response, each with the number of times it
     * repeats.
     */
    @SerializedName("PromotesList")
    private List<PromotesList> promotesLists;

    public ErrorObject.Error getError() {
        return error;
    }

    public void setError(ErrorObject.Error error) {
        this.error = error;
    }

    public boolean isSinglePromote() {
        return isSinglePromote;
    }

    public void setSinglePromote(boolean singlePromote) {
        isSinglePromote = singlePromote;
    }

    public PromoteDetails getPromoteDetails() {
        return promoteDetails;
    }

    public void setPromoteDetails(PromoteDetails promoteDetails) {
        this.promoteDetails = promoteDetails;
    }

    public PromoteItem getPromoteItem() {
        return promoteItem;
    }

    public void setPromoteItem(PromoteItem promoteItem) {
        this.promoteItem = promoteItem;
    }

    public List<PromotesList> getPromotesLists() {
        return promotesLists;
    }

    public void setPromotesLists(List<PromotesList> promotesLists) {
        this.promotesLists = promotesLists;
    }

    /**
     * This is a non-static inner class, so code outside Gson can only create one through an
     * existing PromotionList instance.
     */
    public class PromoteDetails {


        @SerializedName("IsForcePromote")
        private boolean forcePromote;
        @SerializedName("PromoteDescription")
        private String promoteDescription;
        @SerializedName("PromoteId")
        private int promoteId;
        /**
         * This is an int cap read straight from MaxRepeats; nothing in this class enforces it.
         */
        @SerializedName("MaxRepeats")
        private int maxRepeats;

        public boolean isForcePromote() {
            return forcePromote;
        }

        public void setForcePromote(boolean forcePromote) {
            this.forcePromote = forcePromote;
        }

        public String getPromoteDescription() {
            return promoteDescription;
        }

        public void setPromoteDescription(String promoteDescription) {
            this.promoteDescription = promoteDescription;
        }

        public int getPromoteId() {
            return promoteId;
        }

        public void setPromoteId(int promoteId) {
            this.promoteId = promoteId;
        }

        public int getMaxRepeats() {
            return maxRepeats;
        }

        public void setMaxRepeats(int maxRepeats) {
            this.maxRepeats = maxRepeats;
        }
    }

    /**
     * This is a static nested class, so it can be created without a PromotionList. Discount is an
     * int while the prices and row total are doubles.
     */
    public static class PromoteItem {
        @SerializedName("Discount")
        private int discount;
        @SerializedName("ItemCode")
        private String itemCode;
        @SerializedName("Quantity")
        private int quantity;
        @SerializedName("TotalRow")
        private double totalRow;
        @SerializedName("UnitPriceAfterDisc")
        private double unitPriceAfterDisc;
        @SerializedName("UnitPriceBeforeDisc")
        private double unitPriceBeforeDisc;

        public int getDiscount() {
            return discount;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public String getItemCode() {
            return itemCode;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public double getTotalRow() {
            return totalRow;
        }

        public void setTotalRow(double totalRow) {
            this.totalRow = totalRow;
        }

        public double getUnitPriceAfterDisc() {
            return unitPriceAfterDisc;
        }

        public void setUnitPriceAfterDisc(double unitPriceAfterDisc) {
            this.unitPriceAfterDisc = unitPriceAfterDisc;
        }

        public double getUnitPriceBeforeDisc() {
            return unitPriceBeforeDisc;
        }

        public void setUnitPriceBeforeDisc(double unitPriceBeforeDisc) {
            this.unitPriceBeforeDisc = unitPriceBeforeDisc;
        }
    }

    /**
     * This is a non-static inner class, like PromoteDetails, so creating one in code needs an
     * enclosing PromotionList.
     */
    public class PromotesList {


        @SerializedName("PromoteDescription")
        private String promoteDescription;
        @SerializedName("PromoteId")
        private int promoteId;
        @SerializedName("RepeatTimes")
        private int repeatTimes;

        public int getRepeatTimes() {
            return repeatTimes;
        }

        public void setRepeatTimes(int repeatTimes) {
            this.repeatTimes = repeatTimes;
        }

        public String getPromoteDescription() {
            return promoteDescription;
        }

        public void setPromoteDescription(String promoteDescription) {
            this.promoteDescription = promoteDescription;
        }

        public int getPromoteId() {
            return promoteId;
        }

        public void setPromoteId(int promoteId) {
            this.promoteId = promoteId;
        }
    }


}
