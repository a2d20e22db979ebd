package il.co.quatevo.old_lib.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the licence server's APKsList reply: a folder, or a file in a folder (FileName is
 * null for a folder).
 */
public class APKObject {

    @SerializedName("FileName")
    private String fileName;

    @SerializedName("FolderName")
    private String folderName;

    public String getFileName() {
        return fileName;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * Filled by Gson from "APKsList" and "Error".
     */
    public static class APKsList {

        @SerializedName("APKsList")
        private List<APKObject> apkObjectList;

        @SerializedName("Error")
        private ErrorObject.Error error;

        public APKsList() {
            apkObjectList = new ArrayList<>();
        }

        public List<APKObject> getApkObjectList() {
            return apkObjectList;
        }

        public ErrorObject.Error getError() {
            return error;
        }
    }
}
