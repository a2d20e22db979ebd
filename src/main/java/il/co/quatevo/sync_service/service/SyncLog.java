/*
 * Plain record of one sync log entry written by SyncService.
 */
package il.co.quatevo.sync_service.service;

public class SyncLog {
    public int _id;
    public String Message;
    public String ErrorCode;
    public String DateAndTime;
}
