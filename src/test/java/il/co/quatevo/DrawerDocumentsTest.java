package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.DrawerItem;
import il.co.quatevo.ux.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ErpServerStub;

@RunWith(RobolectricTestRunner.class)
public class DrawerDocumentsTest {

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

    private DashboardActivity dashboard() {
        Intent intent = new Intent(context, DashboardActivity.class)
                .putExtra("checkAutoSync", true)
                .putExtra("fromLogin", true);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the drawer row of the item, expanding its group first, and returns the intent it started. */
    private Intent clickDrawerItem(Activity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.drawer_recycler_global);
        List<DrawerItem> items = Constants.initDrawerLayout(activity);
        for (int i = 0; i < items.size(); i++) {
            DrawerItem item = items.get(i);
            if (item.getId() == id) {
                row(list, i).performClick();
                return shadowOf(activity).getNextStartedActivity();
            }
            if (item.getHas_children() && item.getChild_list() != null) {
                for (int c = 0; c < item.getChild_list().size(); c++) {
                    if (item.getChild_list().get(c).getId() == id) {
                        row(list, i).performClick();      // expand
                        row(list, i + 1 + c).performClick();
                        Intent started = shadowOf(activity).getNextStartedActivity();
                        row(list, i).performClick();      // collapse again
                        return started;
                    }
                }
            }
        }
        throw new AssertionError("drawer item " + id + " is not shown");
    }

    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForLayoutPosition(position);
        if (holder == null) {
            StringBuilder b = new StringBuilder("row " + position + " h=" + list.getHeight() + " count=" + list.getAdapter().getItemCount() + " children=");
            for (int k = 0; k < list.getChildCount(); k++) b.append(list.getChildAdapterPosition(list.getChildAt(k))).append('@').append(list.getChildAt(k).getTop()).append(',');
            throw new AssertionError(b.toString());
        }
        return holder.itemView;
    }

    @Test
    public void probeAll() throws Exception {
        int[] ids = {239, 240, 241, 242, 243, 244, 236, 237, 247, 248, 203, 204, 216,
                208, 209, 210, 250, 238, 233, 230, 231, 211, 234, 232, 212, 451, 300, 214};
        DashboardActivity dash = dashboard();
        StringBuilder report = new StringBuilder();
        for (int id : ids) {
            try {
                Intent intent = clickDrawerItem(dash, id);
                assertNotNull("no intent for " + id, intent);
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
                shadowOf(Looper.getMainLooper()).idle();
                Activity a = c.get();
                report.append("OK ").append(id).append(' ').append(cls.getSimpleName()).append(" title=").append(a.getTitle()).append('\n');
            } catch (Throwable t) {
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                String s = sw.toString();
                report.append("FAIL ").append(id).append(' ').append(s, 0, Math.min(4000, s.length())).append('\n');
            }
        }
        System.out.println("=====REPORT\n" + report);
    }
}
