package il.co.quatevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.adapters.NavigationDrawerAdapter;
import il.co.quatevo.objects.DrawerItem;
import il.co.quatevo.ux.DashboardActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

@RunWith(RobolectricTestRunner.class)
public class DrawerOtherTest {

    private ErpServerStub server;
    private Context context;
    private DashboardActivity dashboard;

    @Before
    public void logIn() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(context, DashboardActivity.class).putExtra("checkAutoSync", true).putExtra("fromLogin", true))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private void clickDrawerItem(int id) throws Exception {
        RecyclerView drawer = dashboard.findViewById(R.id.drawer_recycler_global);
        Field field = NavigationDrawerAdapter.class.getDeclaredField("mDataSet");
        field.setAccessible(true);
        List<DrawerItem> items = (List<DrawerItem>) field.get(drawer.getAdapter());
        int position = indexOf(items, id);
        if (position < 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getChild_list() != null && indexOf(items.get(i).getChild_list(), id) >= 0) {
                    click(drawer, i);
                    break;
                }
            }
            position = indexOf(items, id);
        }
        if (position < 0) throw new AssertionError("no drawer item " + id);
        click(drawer, position);
    }

    private static int indexOf(List<DrawerItem> items, int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) return i;
        }
        return -1;
    }

    private static void click(RecyclerView drawer, int position) {
        drawer.scrollToPosition(position);
        drawer.measure(View.MeasureSpec.makeMeasureSpec(drawer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(drawer.getHeight(), View.MeasureSpec.EXACTLY));
        drawer.layout(drawer.getLeft(), drawer.getTop(), drawer.getRight(), drawer.getBottom());
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void explore() throws Exception {
        int[] ids = {205, 502, 501, 302, 303, 304, 305, 271, 272, 223, 225, 226, 280, 281, 213, 452, 219};
        StringBuilder report = new StringBuilder();
        for (int id : ids) {
            try {
                logIn2();
                clickDrawerItem(id);
                Intent intent = shadowOf(dashboard).getNextStartedActivity();
                if (intent == null) { report.append(id).append(": no intent\n"); continue; }
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity a = Robolectric.buildActivity(cls, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                report.append(id).append(": OK ").append(cls.getSimpleName()).append(" title=").append(a.getTitle()).append('\n');
            } catch (Throwable t) {
                java.io.StringWriter sw = new java.io.StringWriter();
                t.printStackTrace(new java.io.PrintWriter(sw));
                String s = sw.toString();
                report.append(id).append(": FAIL ").append(s.substring(0, Math.min(3000, s.length()))).append('\n');
            }
        }
        System.out.println("=====REPORT\n" + report);
    }

    private void logIn2() {
        dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(context, DashboardActivity.class).putExtra("checkAutoSync", true).putExtra("fromLogin", true))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
