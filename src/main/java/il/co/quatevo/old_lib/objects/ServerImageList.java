/*
 * Compares image entries sent by a server with a list held here and collects the ones to fetch in
 * deltaImgList. parcelJSONObject fills sImgList from an img_list response.
 * setDeltaServerImageList1 matches each img_list element against sImgList by ItemCode and queues
 * unknown codes or entries whose server CreateDate is newer. Both date checks compare
 * minute-precision stamps in MM-dd-yyyy HH:mm form. No method here clears deltaImgList, so results
 * of repeated calls accumulate.
 */
package il.co.quatevo.old_lib.objects;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class ServerImageList {
    private ArrayList<ServerImageListeObject> sImgList;
    /**
     * Entries to download; it starts empty and only grows.
     */
    private ArrayList<ServerImageListeObject> deltaImgList;

    public ServerImageList(ArrayList<ServerImageListeObject> sImgList) {
        this.sImgList = sImgList;
        deltaImgList = new ArrayList<>();
    }

    public ServerImageList() {
        sImgList = new ArrayList<>();
        deltaImgList = new ArrayList<>();
    }

    public ArrayList<ServerImageListeObject> getsImgList() {
        return sImgList;
    }

    public void setsImgList(ArrayList<ServerImageListeObject> sImgList) {
        this.sImgList = sImgList;
    }

    public boolean parcelJSONObject(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject error = jsonObject.getJSONObject("Error");
            // A non-zero Error.ErrorCode, or a missing Error or img_list key, returns false before
            // anything is added.
            if (error.getInt("ErrorCode") != 0)
                return false;
            JSONArray jsonArray = jsonObject.getJSONArray("img_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                ServerImageListeObject sImgObj = new ServerImageListeObject();
                // Each element is appended even if its own parse fails, and existing entries are
                // kept, so duplicates can build up over repeated calls.
                sImgObj.parcelJSONObject(jsonArray.getJSONObject(i).toString());
                sImgList.add(sImgObj);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public ArrayList<ServerImageListeObject> getDeltaImgList() {
        return deltaImgList;
    }

    public boolean setDeltaServerImageList1(Activity c, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject error = jsonObject.getJSONObject("Error");
            if (error.getInt("ErrorCode") != 0)
                return false;
            JSONArray jsonArray = jsonObject.getJSONArray("img_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                String itemCode = itemObj.getString("ItemCode");
                ServerImageListeObject sImgObj = getEquivalentObject(sImgList, itemCode);
                // An ItemCode not found in sImgList is new: it is parsed from this element and
                // queued.
                if (sImgObj == null) {
                    sImgObj = new ServerImageListeObject();
                    sImgObj.parcelJSONObject(itemObj.toString());
                    deltaImgList.add(sImgObj);
                } else {
                    // For a known code, only CreateDate is read from the element. If it is later,
                    // the sImgList entry already held is queued, not a fresh parse of this
                    // element. A missing CreateDate fails the whole call.
                    String CreateDateStr = itemObj.getString("CreateDate");
                    if (localImgObIsOlderThenServerImgOb1(CreateDateStr, sImgObj)) {
                        deltaImgList.add(sImgObj);
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * find all new images and save it to Delta List
     *
     * @param c .
     * @return the image list to download
     */
    public ArrayList<ServerImageListeObject> setDeltaServerImageList(Activity c) {

        for (ServerImageListeObject serverImageListeObject : sImgList) {
            ServerImageListeObject localImgObj = getEquivalentObject(null, serverImageListeObject.getItemCode());
            if (localImgObj == null) {
                deltaImgList.add(serverImageListeObject);
                continue;
            }

            // Queued only when its CreateDate is strictly later than the local match's; equal
            // stamps or an unparseable date leave it out.
            if (localImgObIsOlderThenServerImgOb(serverImageListeObject, localImgObj)) {
                deltaImgList.add(serverImageListeObject);
            }
        }
        return deltaImgList;
    }


    /**
     * True only if the server date is strictly after the local one. Either date failing to parse
     * gives false, so nothing is queued. Both dates use MM-dd-yyyy HH:mm, e.g. 03-15-2020 09:30.
     */
    private boolean localImgObIsOlderThenServerImgOb1(String sImgObCreateDateStr, ServerImageListeObject localImgOb) {
        SimpleDateFormat c = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date d;
        try {
            Date d1 = c.parse(localImgOb.getCreateDate()); //local
            d = f.parse(sImgObCreateDateStr); //server
            if (d.after(d1))
                return true;
        } catch (ParseException ignored) {

        }
        return false;
    }

    /**
     * Same check as the variant above, but both stamps come from objects. At minute precision, two
     * stamps in the same minute compare equal and give false. SimpleDateFormat is lenient by
     * default, so an out-of-range field such as month 13 rolls over instead of failing.
     */
    private boolean localImgObIsOlderThenServerImgOb(ServerImageListeObject serverImgOb, ServerImageListeObject localImgOb) {
        SimpleDateFormat c = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date d;
        try {
            Date d1 = c.parse(localImgOb.getCreateDate()); //local
            d = f.parse(serverImgOb.getCreateDate()); //server
            if (d.after(d1))
                return true;
        } catch (ParseException ignored) {

        }
        return false;
    }

    /**
     * Linear scan returning the first entry whose ItemCode equals the given one, or null when none
     * does; with duplicate codes, later ones are never found.
     */
    private ServerImageListeObject getEquivalentObject(ArrayList<ServerImageListeObject> list, String itemCode) {
        for (ServerImageListeObject serverImageListeObject : list) {
            if (serverImageListeObject.getItemCode().equals(itemCode))
                return serverImageListeObject;
        }
        return null;
    }
}
