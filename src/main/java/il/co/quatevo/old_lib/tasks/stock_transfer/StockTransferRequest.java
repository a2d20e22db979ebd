/*
 * Holds the filter values for a stock transfer list query, filled in through the fluent Builder
 * and sent field by field as the request body.
 */
package il.co.quatevo.old_lib.tasks.stock_transfer;

public class StockTransferRequest {
    public String cardCode;
    public int docType;
    public int docNum;
    public String fromDocDate;
    public boolean isDraft;
    public String slpCode;
    public String tillDocDate;

    /**
     * Each setter writes straight into the single instance created in the constructor, and build()
     * returns that same object. Setters called after build() therefore change a request already
     * handed out. Fields never set keep Java defaults: null strings, 0 for ints, false for
     * isDraft.
     */
    public static class Builder {
        private StockTransferRequest request;
        public Builder() {
            this.request = new StockTransferRequest();
        }

        public Builder cardCode(String cardCode) {
            this.request.cardCode = cardCode;
            return this;
        }
        public Builder docType(int docType) {
            this.request.docType = docType;
            return this;
        }
        public Builder docNum(int docNum) {
            this.request.docNum = docNum;
            return this;
        }
        public Builder fromDocDate(String fromDocDate) {
            this.request.fromDocDate = fromDocDate;
            return this;
        }
        public Builder isDraft(boolean isDraft) {
            this.request.isDraft = isDraft;
            return this;
        }
        public Builder slpCode(String slpCode) {
            this.request.slpCode = slpCode;
            return this;
        }
        public Builder tillDocDate(String tillDocDate) {
            this.request.tillDocDate = tillDocDate;
            return this;
        }

        public StockTransferRequest build() {
            return request;
        }
    }
}
