/*
 * Abstract contract for reading, adding and clearing all stored log records.
 */
package il.co.quatevo.db.QuateVo.dao;

import il.co.quatevo.old_lib.objects.Logs;

import java.util.List;

public abstract class LogsDao {
    public abstract List<Logs> getLogs();

    public abstract void insertLogs(Logs data);

    public abstract void deleteAllLogs();
}
