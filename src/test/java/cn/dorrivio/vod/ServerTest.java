/*
 * Base for Robolectric tests that talk over HTTP to a VodServer running in the same JVM. Before
 * each test it starts a server with one account on a free port and points vod.server at it, so
 * services built afterwards reach that server. waitFor pumps the main looper while polling, so
 * work posted to the main thread while a request runs is executed. toastAfterClick builds on
 * waitFor to return the message a click produces.
 */
package cn.dorrivio.vod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.VodServer;

@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static final String PHONE = "13800000000";
    protected VodServer server;

    @Before
    public void startServer() throws Exception {
        // ToastUtils needs the application registered through Utils.init before any toast can be
        // shown.
        Utils.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port; port() reports the one actually bound.
        server = new VodServer(0, PHONE, "123456");
        System.setProperty("vod.server", "http://127.0.0.1:" + server.port() + "/");
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // idle runs the tasks already posted to the main thread, and the sleep gives the server
        // and network threads time to progress between polls.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition is still false once the 10000 ms deadline has passed.
        assertTrue(condition.getAsBoolean());
    }

    /** Clicks the view and returns the text of the next toast. */
    protected static String toastAfterClick(View view) throws InterruptedException {
        // Taking the count before the click keeps a toast shown earlier from satisfying the wait.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        // Reads the text from the toast's standard message view, which is the TextView with id
        // android.R.id.message.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
