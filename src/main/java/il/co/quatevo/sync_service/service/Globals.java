/*
 * Shared string constants for the restart broadcast and the stored sync stamp.
 */
package il.co.quatevo.sync_service.service;

public class Globals {
    public static final String RESTART_INTENT = "il.co.quatevo.service_test.restarter";
    public static final String LAST_TIME_UPDATED = "last_time_updated";
}
