/*
 * Holds the filter and identity fields for a document-list request, filled through a fluent
 * Builder. Each Builder method sets one field on a single DocumentListRequest created by the
 * Builder's constructor and returns the same Builder, so calls can be chained in any order. build
 * returns that same instance, not a copy, so setter calls made after build still change the
 * returned request. Fields never set keep Java defaults: null for strings and lists, 0 for
 * DocType, Top and GroupCode, and false for IsDraft.
 */
package il.co.quatevo.old_lib.objects;

import il.co.quatevo.old_lib.objects.udf.DocumentUDF;

import java.io.Serializable;
import java.util.List;

/**
 * Request object made only of public fields, so it can be filled either directly or through
 * Builder.
 */
public class DocumentListRequest implements Serializable {


    public String CardCode;
    public String Location;
    public String DeviceId;
    public String FCM_Token;
    public String Token;
    public String DocStatus;
    /**
     * DocType is an int and defaults to 0 when unset, so 0 cannot be told apart from "not given".
     */
    public int DocType;
    public String FromDocDate;

    public String FromDueDate;
    public String TillDocDate;
    public String TillDueDate;
    public int Top;
    public String NumAtCard;
    public boolean IsDraft;
    public String OrderBy;
    public String slpCode;
    public int GroupCode;
    public String Project;
    /**
     * UDF filter values, stored by reference from the Builder with no copy made.
     */
    public List<DocumentUDF> UDFVal;


    public static class Builder {

        /**
         * The one request instance this Builder fills. Every setter writes into it and build hands
         * it out.
         */
        DocumentListRequest documentListRequest;

        public Builder() {
            documentListRequest = new DocumentListRequest();
        }

        public Builder DeviceId(String deviceId) {
            documentListRequest.DeviceId = deviceId;
            return this;
        }

        public Builder FCM_Token(String FCM_Token) {
            documentListRequest.FCM_Token = FCM_Token;
            return this;
        }

        public Builder Location(String location) {
            documentListRequest.Location = location;
            return this;
        }

        public Builder Token(String token) {
            documentListRequest.Token = token;
            return this;
        }

        public Builder CardCode(String cardCode) {
            documentListRequest.CardCode = cardCode;
            return this;
        }

        public Builder DocStatus(String docStatus) {
            documentListRequest.DocStatus = docStatus;
            return this;
        }

        public Builder DocType(int docType) {
            documentListRequest.DocType = docType;
            return this;
        }

        public Builder FromDocDate(String fromDocDate) {
            documentListRequest.FromDocDate = fromDocDate;
            return this;
        }

        public Builder FromDueDate(String fromDueDate) {
            documentListRequest.FromDueDate = fromDueDate;
            return this;
        }

        public Builder GroupCode(int groupCode) {
            documentListRequest.GroupCode = groupCode;
            return this;
        }

        public Builder IsDraft(boolean isDraft) {
            documentListRequest.IsDraft = isDraft;
            return this;
        }

        public Builder NumAtCard(String numAtCard) {
            documentListRequest.NumAtCard = numAtCard;
            return this;
        }

        public Builder OrderBy(String orderBy) {
            documentListRequest.OrderBy = orderBy;
            return this;
        }

        public Builder Project(String project) {
            documentListRequest.Project = project;
            return this;
        }

        public Builder TillDocDate(String tillDocDate) {
            documentListRequest.TillDocDate = tillDocDate;
            return this;
        }

        public Builder TillDueDate(String tillDueDate) {
            documentListRequest.TillDueDate = tillDueDate;
            return this;
        }

        public Builder slpCode(String slpCode) {
            documentListRequest.slpCode = slpCode;
            return this;
        }

        /**
         * Unset, Top stays 0. This class applies no limit of its own.
         */
        public Builder Top(int top) {
            documentListRequest.Top = top;
            return this;
        }

        /**
         * The list is kept by reference, so changes the caller makes later to it show up in the
         * request.
         */
        public Builder UDFVal(List<DocumentUDF> UDFVal) {
            documentListRequest.UDFVal = UDFVal;
            return this;
        }

        /**
         * Returns the shared instance itself. Calling build twice on one Builder gives the same
         * object, not two separate requests.
         */
        public DocumentListRequest build() {
            return documentListRequest;
        }
    }

}
