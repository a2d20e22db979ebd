/*
 * Stock figures for one item in one warehouse (on hand, committed, on order, available).
 * parcelJSONObject fills them from JSON, and Parcelable carries them between Android components.
 * The two-argument constructor builds an instance that carries only header and section values, and
 * those two fields are neither parsed from JSON nor written to a parcel.
 */
package il.co.quatevo.old_lib.objects.stock_transfer;

import android.os.Parcel;
import android.os.Parcelable;

import il.co.quatevo.old_lib.objects.ESObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StockInWarehouses.java
 * <p/>
 * This Class represents the Item and it's details.
 */

public class StockInWarehouses implements Parcelable, Serializable, ESObject.Interface {

    private double AvailableInv;
    private String InvUom;
    private double IsCommited;
    private String ItemCode;
    private String ItemName;
    private double OnHand;
    private double OnOrder;
    private String WhsCode;
    private String WhsName;
    private String header;
    private boolean section;

    /**
     * Leaves all stock fields at zero or null.
     */
    public StockInWarehouses(String header, boolean section) {
        this.header = header;
        this.section = section;
    }
    public StockInWarehouses() {
    }

    public double getAvailableInv() {

        return AvailableInv;
    }

    public void setAvailableInv(double AvailableInv) {
        this.AvailableInv = AvailableInv;
    }

    public String getInvUom() {
        return InvUom;
    }

    public void setInvUom(String InvUom) {
        this.InvUom = InvUom;
    }

    public double getIsCommited() {
        return IsCommited;
    }

    public void setIsCommited(double IsCommited) {
        this.IsCommited = IsCommited;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String ItemCode) {
        this.ItemCode = ItemCode;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }

    public double getOnHand() {
        return OnHand;
    }

    public void setOnHand(double OnHand) {
        this.OnHand = OnHand;
    }

    public double getOnOrder() {
        return OnOrder;
    }

    public void setOnOrder(double OnOrder) {
        this.OnOrder = OnOrder;
    }

    public String getWhsCode() {
        return WhsCode;
    }

    public void setWhsCode(String WhsCode) {
        this.WhsCode = WhsCode;
    }

    public String getWhsName() {
        return WhsName;
    }

    public void setWhsName(String WhsName) {
        this.WhsName = WhsName;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    @Override
    public boolean parcelJSONObject(String jsonObject) {
        try {
            // Every key except WhsName is required: get* throws on a missing one and the method
            // returns false. WhsName uses optString, so an absent name becomes an empty string and
            // parsing still succeeds.
            JSONObject response = new JSONObject(jsonObject);
            AvailableInv = response.getDouble("AvailableInv");
            InvUom = response.getString("InvUom");
            IsCommited = response.getDouble("IsCommited");
            ItemCode = response.getString("ItemCode");
            ItemName = response.getString("ItemName");
            OnHand = response.getDouble("OnHand");
            OnOrder = response.getDouble("OnOrder");
            WhsCode = response.getString("WhsCode");
            WhsName = response.optString("WhsName");
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the nine stock fields in exactly the order writeToParcel writes them. Reordering
     * either side shifts values into the wrong fields; swapping OnHand and OnOrder, for example,
     * would read each as the other. header and section are not in the parcel, so an instance
     * rebuilt here has header null and section false.
     */
    protected StockInWarehouses(Parcel in) {
        AvailableInv = in.readDouble();
        InvUom = in.readString();
        IsCommited = in.readDouble();
        ItemCode = in.readString();
        ItemName = in.readString();
        OnHand = in.readDouble();
        OnOrder = in.readDouble();
        WhsCode = in.readString();
        WhsName = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(AvailableInv);
        dest.writeString(InvUom);
        dest.writeDouble(IsCommited);
        dest.writeString(ItemCode);
        dest.writeString(ItemName);
        dest.writeDouble(OnHand);
        dest.writeDouble(OnOrder);
        dest.writeString(WhsCode);
        dest.writeString(WhsName);
    }

    /**
     * Static factory that the Android framework uses to rebuild single instances and arrays from a
     * parcel.
     */
    public static final Creator<StockInWarehouses> CREATOR = new Creator<StockInWarehouses>() {
        @Override
        public StockInWarehouses createFromParcel(Parcel in) {
            return new StockInWarehouses(in);
        }

        @Override
        public StockInWarehouses[] newArray(int size) {
            return new StockInWarehouses[size];
        }
    };
}
