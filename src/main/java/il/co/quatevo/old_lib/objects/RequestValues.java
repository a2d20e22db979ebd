package il.co.quatevo.old_lib.objects;

/**
 * One key and value of a request body (DialogServiceCall → Task_Update_Service_Call). The value is
 * kept as text; a boolean is stored as "true" or "false".
 */
public class RequestValues {

    private String key;
    private String value;

    public RequestValues(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public RequestValues(String key, boolean value) {
        this.key = key;
        this.value = String.valueOf(value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
