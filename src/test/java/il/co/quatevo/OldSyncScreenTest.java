package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.ux.Syncronize;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ErpServerStub;

/**
 * The older sync screen, opened the way Sales opens it when no customer is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSyncScreenTest {

    private ErpServerStub server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void syncBpActionStoresTheCustomersAndMarksTheRowDone() throws Exception {
        Syncronize activity = Robolectric.buildActivity(Syncronize.class,
                new Intent(context, Syncronize.class).setAction("ACTION_SYNC_BP")).setup().get();
        View done = activity.findViewById(R.id.imageView_sy_bp);
        TestServer.waitFor(() -> done.getVisibility() == View.VISIBLE);

        // the stand-in's three customers (not its supplier or lead) are stored locally
        List<BPCard> cards = new GeneralRoomHandler(activity.getApplication()).getAllCards(1);
        assertEquals(3, cards.size());
        assertEquals("C1001", cards.get(0).getCardCode());
        assertEquals("C1003", cards.get(2).getCardCode());
        // the row shows the finished sync with its count, and the date is kept for the next delta
        String shown = ((TextView) activity.findViewById(R.id.textView_sy_bp_progress_percent)).getText().toString();
        assertTrue(shown, shown.contains("הסנכרון בוצע בהצלחה") && shown.contains(" 3 "));
        assertFalse(context.getSharedPreferences("Sync_Date", Context.MODE_PRIVATE)
                .getString("LAST_DATE_SYNC_Cards", "").isEmpty());
    }
}
