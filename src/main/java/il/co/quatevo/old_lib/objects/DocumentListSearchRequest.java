/*
 * Request object for a document-list search. The nested Builder fills it one field at a time, and
 * callers then read its public fields. Every Builder setter writes straight into the single
 * instance that the Builder's constructor creates, then returns the Builder, so calls can be
 * chained in any order.
 */
package il.co.quatevo.old_lib.objects;

public class DocumentListSearchRequest {
    public String FCM_Token;
    public String Location;
    public String Token;
    public String DeviceId;
    public String DocContainNumber;
    public String NumAtCard;
    public int DocType;
    public boolean IsDraft;

    public static class Builder {
        DocumentListSearchRequest documentListRequest;

        public Builder() {
            documentListRequest = new DocumentListSearchRequest();
        }

        public Builder DeviceId  (String DeviceId ) {
            this.documentListRequest.DeviceId  = DeviceId;
            return this;
        }

        public Builder  FCM_Token (String FCM_Token ) {
            this.documentListRequest.FCM_Token  = FCM_Token;
            return this;
        }

        public Builder Location (String Location ) {
            this.documentListRequest.Location  = Location;
            return this;
        }

        public Builder  Token (String Token ) {
            this.documentListRequest.Token  = Token;
            return this;
        }

        public Builder  DocContainNumber (String DocContainNumber ) {
            this.documentListRequest.DocContainNumber  = DocContainNumber;
            return this;
        }
        public Builder  NumAtCard (String NumAtCard ) {
            this.documentListRequest.NumAtCard  = NumAtCard;
            return this;
        }
        public Builder  DocType (int DocType ) {
            this.documentListRequest.DocType  = DocType;
            return this;
        }

        public Builder IsDraft  (boolean IsDraft ) {
            this.documentListRequest.IsDraft  = IsDraft;
            return this;
        }

        /**
         * Returns the same instance the setters have been filling, not a copy. A second build call
         * therefore returns the same object, and setters called after build still change it.
         * Fields that were never set stay null, DocType stays 0 and IsDraft stays false.
         */
        public DocumentListSearchRequest build() {
            return documentListRequest;
        }
    }
}
