/*
 * Describes one attached file by entry number, date, extension, name, line and target path. The
 * values come from the constructor, the setters or parcelJSONObject. Only reading from JSON is
 * implemented; createJSONObject and getContentValues return null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAttachment extends ESObject implements Serializable {


    /**
     * Package-private, so classes in this package can read and write these fields without the
     * accessors.
     */
    int AbsEntry;
    String Date;
    String FileExt;
    String FileName;
    int Line;
    String trgtPath;



    public int getAbsEntry() {
        return AbsEntry;
    }

    public void setAbsEntry(int absEntry) {
        AbsEntry = absEntry;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getFileExt() {
        return FileExt;
    }

    public void setFileExt(String fileExt) {
        FileExt = fileExt;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public int getLine() {
        return Line;
    }

    public void setLine(int line) {
        Line = line;
    }

    public String getTrgtPath() {
        return trgtPath;
    }

    public void setTrgtPath(String trgtPath) {
        this.trgtPath = trgtPath;
    }

    public FileAttachment() {
    }

    public FileAttachment(int absEntry, String date, String fileExt, String fileName, int line, String trgtPath) {
        AbsEntry = absEntry;
        Date = date;
        FileExt = fileExt;
        FileName = fileName;
        Line = line;
        this.trgtPath = trgtPath;
    }

    /**
     * All six keys are required and read in order, so a missing key returns false after the
     * earlier fields are already overwritten. JSON without "FileName" updates AbsEntry, Date and
     * FileExt but leaves FileName, Line and trgtPath unchanged.
     */
    @Override
    public boolean parcelJSONObject(String jsonObject) {
        try {
            JSONObject json_obj = new JSONObject(jsonObject);


            this.AbsEntry = json_obj.getInt("AbsEntry");
            this.Date = json_obj.getString("Date");
            this.FileExt = json_obj.getString("FileExt");
            this.FileName = json_obj.getString("FileName");
            this.Line = json_obj.getInt("Line");
            this.trgtPath = json_obj.getString("trgtPath");

            return true;
        } catch (JSONException e) {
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
