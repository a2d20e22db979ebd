/*
 * Pairs a Google Maps Marker with a card code, an id and a flag for whether opportunities exist,
 * so code holding a marker can reach the record behind it. It only stores and returns these values
 * and checks none of them.
 */
package il.co.quatevo.objects;

import com.google.android.gms.maps.model.Marker;

public class SapMapMarker {

    private Marker marker;
    private String cardCode;
    private String id;
    private boolean hasOpportunities;


    /**
     * Leaves marker, cardCode and id null and hasOpportunities false until the setters run.
     */
    public SapMapMarker() {
    }

    public SapMapMarker(Marker marker, String cardCode, String id,boolean hasOpportunities) {
        this.marker = marker;
        this.cardCode = cardCode;
        this.id = id;
        this.hasOpportunities = hasOpportunities;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isHasOpportunities() {
        return hasOpportunities;
    }

    public void setHasOpportunities(boolean hasOpportunities) {
        this.hasOpportunities = hasOpportunities;
    }
}
