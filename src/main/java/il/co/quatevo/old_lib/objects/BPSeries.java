/*
 * Pairs a series number with its name. parcelJSONObject reads both from a JSON object with the
 * keys Series and SeriesName, and BPSeriesList builds one instance this way for each array
 * element.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class BPSeries extends ESObject {

    //region Memebers
    private int series;
    private String seriesName;

    public BPSeries() {
    }

    public BPSeries(int series, String seriesName) {
        this.series = series;
        this.seriesName = seriesName;
    }

    public int getSeries() {
        return series;
    }

    public void setSeries(int series) {
        this.series = series;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    //endregion

    @Override
    public boolean parcelJSONObject(String jsonString) {
        // Both keys are required. A missing key, or a Series value that isn't numeric, returns
        // false without printing anything. If only SeriesName fails, series has already been
        // overwritten.
        try{
            JSONObject jsonObj = new JSONObject(jsonString);
            series = jsonObj.getInt("Series");
            seriesName = jsonObj.getString("SeriesName");
            return true;
        }catch (JSONException e){
            return false;
        }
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
