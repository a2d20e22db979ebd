package il.co.quatevo.old_lib.objects;

/**
 * A row of the logs table (LogsDao_Impl): what was sent or received, when, and to which URL.
 */
public class Logs {

    public int _id;
    public String data;
    public String time;
    public String date;
    public String url;

    public Logs() {
    }

    public Logs(String data, String time, String date, String url) {
        this.data = data;
        this.time = time;
        this.date = date;
        this.url = url;
    }
}
