package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import androidx.room.Room;

import com.google.gson.Gson;

import il.co.quatevo.db.QuateVo.AppDatabase;
import il.co.quatevo.db.last_document.LastDocumentDB;
import il.co.quatevo.old_lib.objects.AttendedUserList;
import il.co.quatevo.old_lib.objects.AttendedUsers;
import il.co.quatevo.old_lib.objects.BPAddresses;
import il.co.quatevo.old_lib.objects.TerritoriesList;
import il.co.quatevo.old_lib.objects.WarehouseList;
import il.co.quatevo.sync_service.service.SyncLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens both Room databases through their checked-in *_Impl classes and stores what the general
 * sync receives, then reads it back the way the screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomDaoTest {

    private AppDatabase db;
    private LastDocumentDB lastDocumentDB;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase.class).allowMainThreadQueries().build();
        lastDocumentDB = Room.inMemoryDatabaseBuilder(context, LastDocumentDB.class).allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
        lastDocumentDB.close();
    }

    @Test
    public void generalSyncRepliesAreStoredAndReadBack() {
        Gson gson = new Gson();
        // The replies as RetrofitGeneralSyncController receives them.
        AttendedUserList attended = gson.fromJson("{\"Error\":{\"ErrorCode\":0},"
                + "\"attended_user_list\":[{\"AttendedUser_id\":7,\"AttendedUser_name\":\"Dana\"}],"
                + "\"employee_list\":[{\"Employee_id\":3,\"Employee_name\":\"Avi\"},{\"Employee_id\":4,\"Employee_name\":\"Noa\"}]}",
                AttendedUserList.class);
        TerritoriesList territories = gson.fromJson("{\"Error\":{\"ErrorCode\":0},"
                + "\"TerritoriesList\":[{\"TerritoryID\":2,\"Descript\":\"North\",\"Parent\":0}]}", TerritoriesList.class);
        WarehouseList warehouses = gson.fromJson("{\"Error\":{\"ErrorCode\":0},"
                + "\"WhsList\":[{\"WhsCode\":\"01\",\"WhsName\":\"Main\",\"IsBinAllocation\":true}]}", WarehouseList.class);
        assertEquals(0, attended.getError().ErrorCode);
        assertEquals(3, attended.getAttendedUsersList().size());

        db.fullSyncDao().insertAllGeneralTables(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                territories.getTerritoriesList(), warehouses.getWarehouseList(), new ArrayList<>(),
                new ArrayList<>(), attended.getAttendedUsersList());

        List<AttendedUsers> users = db.attendedUserDao().getAttendedUsersList();
        assertEquals(1, users.size());
        assertEquals(7, users.get(0).getAttendedUser_id());
        assertEquals("Dana", users.get(0).toString());
        List<AttendedUsers> employees = db.attendedUserDao().getAttendedEmployeesList();
        assertEquals(2, employees.size());
        assertEquals("Avi", employees.get(0).getEmployee_name());

        assertEquals("Main", db.warehouseListDao().getWarehouseByCode("01").getWhsName());
    }

    @Test
    public void businessPartnerAddressesRoundTrip() {
        BPAddresses address = new Gson().fromJson("{\"AddressId\":\"HQ\",\"AddressType\":\"2\",\"CardCode\":\"C100\","
                + "\"City\":\"Haifa\",\"Street\":\"Herzl\",\"StreetNo\":\"5\",\"County\":\"North\",\"LineNum\":1,\"isDefault\":true}",
                BPAddresses.class);
        db.bpAddressDao().insertBPAddress(Collections.singletonList(address));

        BPAddresses stored = db.bpAddressDao().getBpByCode("HQ");
        assertNotNull(stored);
        assertEquals("Haifa", stored.getCity());
        assertEquals("North", stored.getCounty());
        assertEquals("1", stored.LineNum);
        assertEquals(true, stored.is_default());
    }

    @Test
    public void lastDocumentDatabaseKeepsSyncLogs() {
        SyncLog log = new SyncLog();
        log.Message = "done";
        log.ErrorCode = "0";
        log.DateAndTime = "01/01/2024 10:00";
        lastDocumentDB.syncLogDao().insertNewLog(log);
        assertEquals("done", lastDocumentDB.syncLogDao().getAllSyncLogs().get(0).Message);
    }
}
