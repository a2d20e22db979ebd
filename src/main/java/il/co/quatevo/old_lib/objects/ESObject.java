/*
 * Base for objects that convert to and from JSON and Android ContentValues; it holds a token and a
 * database id shared by every subclass. Subclasses implement createJSONObject, parcelJSONObject
 * and getContentValues. The nested Interface declares the same three methods with defaults that
 * return null or false, so a class can take part without extending this one.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONObject;

public abstract class ESObject {
    private String token;
    private int db_id;

    public abstract JSONObject createJSONObject();

    public abstract boolean parcelJSONObject(String str);

    public abstract ContentValues getContentValues();

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public interface Interface {
        default JSONObject createJSONObject() {
            return null;
        }

        default boolean parcelJSONObject(String str) {
            return false;
        }

        default ContentValues getContentValues() {
            return null;
        }

    }

}
