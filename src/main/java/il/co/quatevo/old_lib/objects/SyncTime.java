package il.co.quatevo.old_lib.objects;

/**
 * A last-sync date and time as GeneralRoomHandler hands them out. Both stay null when nothing is
 * stored.
 */
public class SyncTime {

    private String date;
    private String time;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
