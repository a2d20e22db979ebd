/*
 * One document node of the connection map, filled from a JSON entry and later given a
 * RectangleView by MapPainter. MapPainter uses docType to choose the column and matches baseNumber
 * against other entries' docNumber to draw arrows. It also matches docNumber against targetNumber
 * to set the height of an entry that is alone in its column. The view must be set before arrows
 * are drawn, since their ends come from its margins.
 */
package il.co.quatevo.connection_mapper.objects;

import android.content.ContentValues;

import il.co.quatevo.connection_mapper.views.RectangleView;
import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionsMapObject extends ESObject {

    /**
     * Compared with every entry's docNumber in MapPainter.drawArrows; each match draws one arrow.
     */
    private int baseNumber;
    private String baseRef;
    private int baseType;
    private int docNumber;
    /**
     * Values 1 to 6 get a column and a label in MapPainter; other values get neither.
     */
    private int docType;
    private String shipDate;
    private int targetType;
    /**
     * Filled from the key "TrgetNumber", spelled that way in parcelJSONObject.
     */
    private int targetNumber;
    private int view_type;
    /**
     * Set by MapPainter.drawObjectsBySection and null until then.
     */
    private RectangleView view;

    public ConnectionsMapObject() {

    }

    public int getBaseNumber() {
        return baseNumber;
    }

    public void setBaseNumber(int baseNumber) {
        this.baseNumber = baseNumber;
    }

    public String getBaseRef() {
        return baseRef;
    }

    public void setBaseRef(String baseRef) {
        this.baseRef = baseRef;
    }

    public int getBaseType() {
        return baseType;
    }

    public void setBaseType(int baseType) {
        this.baseType = baseType;
    }

    public int getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(int docNumber) {
        this.docNumber = docNumber;
    }

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public String getShipDate() {
        return shipDate;
    }

    public void setShipDate(String shipDate) {
        this.shipDate = shipDate;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public int getTargetNumber() {
        return targetNumber;
    }

    public void setTargetNumber(int targetNumber) {
        this.targetNumber = targetNumber;
    }

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    public RectangleView getView() {
        return view;
    }

    public void setView(RectangleView view) {
        this.view = view;
    }

    @Override
    public boolean parcelJSONObject(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Each getInt or getString throws JSONException on a missing key or a wrong type,
            // which gives false; fields assigned before the failing key keep their new values.
            this.baseNumber = object.getInt("BaseNumber");
            this.baseRef = object.getString("BaseRef");
            this.baseType = object.getInt("BaseType");
            this.docNumber = object.getInt("DocNumber");
            this.docType = object.getInt("DocType");
            this.shipDate = object.getString("ShipDate");
            this.targetType = object.getInt("TargetType");
            this.targetNumber = object.getInt("TrgetNumber");
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
