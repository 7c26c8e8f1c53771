/*
 * Base for Robolectric tests that drive whole app screens against a local StubServer, one fresh
 * server per test. Before each test the server's URL goes into the "app.server" system property,
 * and fixed location properties are set beside it. After each test, outstanding calls are waited
 * for and every server is stopped. The helpers build activities, type, click and read views. After
 * each interaction they call settle(), which alternates idling the main looper with polling the
 * dispatcher of the app's shared OkHttp client, so assertions see responses that have already been
 * handled. failNextCalls() redirects the app to a server that answers with errors, and tests must
 * point "app.server" back themselves.
 */
package com.rennera.mit.songwuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennera.mit.songwuyou.bean.User;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.utils.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import okhttp3.Dispatcher;
import stubserver.StubServer;
import top.cusoon.picselect.album.SelectPictureActivity;

/**
 * Runs a job as a person would: a fresh stand-in server per test, the app pointed at it through "app.server",
 * the device placed in Beijing, then the activity built the way the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTestBase {

    protected StubServer server;
    /**
     * Created only by failNextCalls(), so it stays null in most tests and stopServer() checks it
     * before stopping.
     */
    private HttpServer failing;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so consecutive tests never collide; url()
        // reports the port actually bound.
        server = StubServer.start(0);
        System.setProperty("app.server", server.url());
        System.setProperty("location.latitude", "39.915");
        System.setProperty("location.longitude", "116.404");
        System.setProperty("location.city", "北京市");
        System.setProperty("location.cityCode", "131");
    }

    @After
    public void stopServer() {
        // Settling before the stop lets calls still in flight finish and their callbacks run in
        // this test, not leak into the next one.
        settle();
        server.stop();
        if (failing != null) failing.stop(0);
    }

    /** Points the app at a server on this machine that answers every request with HTTP 500, until a test sets "app.server" back. */
    protected void failNextCalls() throws IOException {
        // Bound to loopback on a system-chosen port; a backlog of 0 makes HttpServer use the
        // system default.
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 tells HttpExchange the response has no body, so the 500 status is the
            // whole answer.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // The port is read back after binding because 0 was requested; from here on the app's
        // calls reach this server, not the StubServer.
        System.setProperty("app.server", "http://127.0.0.1:" + failing.getAddress().getPort());
    }

    /** Idles the main looper until no server call is running and every answer has been handled. */
    protected static void settle() {
        // Only calls made through OkhttpUtil's shared client are counted, so work on other clients
        // or threads needs await() instead.
        Dispatcher dispatcher = OkhttpUtil.getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Idling first runs callbacks already posted; a second idle then handles answers that
            // arrived meanwhile.
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                // That second idle may start a follow-up call, and the method returns only if none
                // is running afterwards; otherwise it keeps polling.
                if (dispatcher.runningCallsCount() == 0) return;
            }
            // A short pause gives OkHttp's threads time to finish before the next check.
            sleep(10);
        }
        // Reached only when calls were still running after 15 s, which fails the test instead of
        // hanging it.
        fail("a server call did not finish");
    }

    /** Idles the main looper until the condition holds (for work done off the OkHttp client, e.g. uploads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round settles first, so the condition is tested only after pending server
            // answers have been handled. The 15 s limit is checked between rounds, so the total
            // wait can exceed it.
            settle();
            if (condition.getAsBoolean()) return;
            sleep(20);
        }
        fail("condition not reached");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked so the static helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Saves the server's user as a login does (the preference keys and is_login). */
    protected void signIn(String userId) {
        // The server's JSON record is turned into the app's User with the app's own Gson wrapper,
        // so the saved fields match what a real login would store.
        User user = GsonUtils.getInstanct().fromJson(server.user(userId).toString(), User.class);
        DataUtils.saveCurrentUser(RuntimeEnvironment.getApplication(), user);
        PreferenceMap.getInstance(RuntimeEnvironment.getApplication()).setBooleanData("is_login", true);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume; settling afterwards means
        // its initial server loads have been shown before the test reads views.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** Whether the image view shows the drawable resource (drawables of one resource share their state). */
    protected static boolean shows(Activity a, int id, int drawable) {
        // Drawables loaded from one resource share a ConstantState, so comparing those states
        // tells which resource is shown without comparing pixels.
        return ((ImageView) a.findViewById(id)).getDrawable().getConstantState() == a.getDrawable(drawable).getConstantState();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Every click is followed by a settle, so the answers to any calls it starts are already
        // on screen when it returns.
        settle();
    }

    protected static String toast() {
        // Only the latest toast is returned, so a check reads the message from the most recent
        // action.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen the activity started. */
    protected static Intent next(Activity activity) {
        // Each call removes the intent from Robolectric's queue, so repeated calls walk through
        // the started screens in order and return null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next started screen, past the permission request (an intent without component). */
    protected static Intent nextScreen(Activity activity) {
        Intent intent = next(activity);
        while (intent != null && intent.getComponent() == null) intent = next(activity);
        return intent;
    }

    /** A real PNG (the launcher art) placed under Pictures, where the picker looks. */
    protected static File picture(String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored; it is false when the folder already exists, which is
        // fine.
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.mipmap.ic_launcher);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the copy; a call with the same
            // name overwrites the earlier file.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return file;
    }

    /** Taps the view that opens the picker, checks the picker was started and hands back one image. */
    protected static void pickPhoto(Activity activity, int id, String name) throws IOException {
        click(activity, id);
        Intent picker = nextScreen(activity);
        // The picker must be the app's SelectPictureActivity; any other screen fails the test
        // here.
        assertEquals(SelectPictureActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture(name).getPath());
        // The one path is handed back under "result_imgs" as a successful result, which reaches
        // the activity's onActivityResult as if the picker had returned.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result_imgs", paths));
        settle();
    }
}
