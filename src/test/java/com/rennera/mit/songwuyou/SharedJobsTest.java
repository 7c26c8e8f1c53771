/*
 * Tests screens and services shared by both roles against the stub server. These cover the account
 * screen, invites, agreement and About pages, the version-update dialog, push message handling,
 * the image viewer, and the crash handler. Most tests seed users on the server, sign in, start an
 * activity through the base class and then drive it. Results are read from views, toasts, started
 * intents, shown dialogs, posted notifications or files written to app storage. Background work is
 * awaited with await() or settle(), or by idling the main looper, before asserting.
 */
package com.rennera.mit.songwuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennera.mit.songwuyou.customDialog.VersionUpdateDialog;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.exceptionCatch.CrashHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.jpush.android.api.JPushInterface;
import top.cusoon.picselect.album.SelectPictureActivity;

/** Jobs 8-13 and 33: account, invites, documents and About, version check, push, image viewer, crash handler. */
public class SharedJobsTest extends JobTestBase {

    /**
     * The Robolectric application is shared by every test for preferences, broadcasts, system
     * services and the files directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ------------------------------------------------------------------ 8 my account

    @Test
    public void myAccount_masksPhone_changesAvatar_logsOut() throws Exception {
        String id = server.addUser("13812345678", "abc123", 1, true);
        signIn(id);
        MyAccountActivity a = start(MyAccountActivity.class,
                new Intent(app, MyAccountActivity.class).putExtra("avatar_url", (String) null));
        // An 11-digit number keeps its first three and last four digits, with the middle four
        // masked.
        assertEquals("138****5678", text(a, R.id.tv_phone));

        click(a, R.id.rl_change_avatar);
        Intent picker = next(a);
        assertEquals(SelectPictureActivity.class.getName(), picker.getComponent().getClassName());
        File photo = picture("avatar.png");
        // Feeds the picker's result back as if one image had been chosen. The upload and the image
        // load are asynchronous, so both are polled.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result_imgs", new ArrayList<>(Arrays.asList(photo.getPath()))));
        await(() -> server.user(id).get("headImg").getAsString().startsWith("/uploadImages/"));
        // Checking against the default icon shows that the uploaded picture was loaded, not just
        // that some drawable was set.
        await(() -> ((ImageView) a.findViewById(R.id.iv_avatar)).getDrawable() != null
                && !shows(a, R.id.iv_avatar, R.mipmap.icon_avatar_default)); // the uploaded picture, not the placeholder

        // Confirming logout clears the login flag, opens the password login screen and finishes
        // this activity.
        click(a, R.id.btn_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertFalse(PreferenceMap.getInstance(app).getBooleanData("is_login"));
        assertEquals(LoginByPasswordActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void myAccount_emptyPickAndCancelledLogout_changeNothing() {
        String id = server.addUser("13900001111", "abc123", 2, true);
        signIn(id);
        MyAccountActivity a = start(MyAccountActivity.class);
        // The head image is compared as its JSON text so that a missing or null value compares as
        // well as a path.
        String before = server.user(id).get("headImg").toString();
        click(a, R.id.rl_change_avatar);
        // An OK result with an empty list only toasts and uploads nothing.
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result_imgs", new ArrayList<String>()));
        settle();
        assertEquals("没有可上传的图片！", toast());
        assertEquals(before, server.user(id).get("headImg").toString());

        click(a, R.id.btn_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        settle();
        assertTrue(PreferenceMap.getInstance(app).getBooleanData("is_login"));
        assertFalse(a.isFinishing());

        // only a 3+4+4 run of digits is masked
        PreferenceMap.getInstance(app).setStringData("user_phone", "0101234");
        assertEquals("0101234", text(start(MyAccountActivity.class), R.id.tv_phone));
    }

    // ------------------------------------------------------------------ 9 my invites

    @Test
    public void myInvites_showCodeAndInvitees_lawyersWithFirm() {
        // Two of the three other users carry this user's recommend code and one does not, so
        // exactly two invitees are expected.
        String me = server.addUser("13800000001", "abc123", 1, true);
        String code = server.user(me).get("recommendCode").getAsString();
        String client = server.addUser("13800000002", "abc123", 1, true);
        String lawyer = server.addUser("13800000003", "abc123", 2, true);
        server.addUser("13800000004", "abc123", 1, true);
        server.user(client).addProperty("otherRecommendCode", code);
        server.user(lawyer).addProperty("otherRecommendCode", code);
        signIn(me);

        MyInviteActivity a = start(MyInviteActivity.class);
        assertEquals(code, text(a, R.id.tv_code));
        ListView lv = (ListView) a.findViewById(R.id.lv_data);
        ListAdapter adapter = lv.getAdapter();
        assertEquals(2, adapter.getCount());
        boolean sawClient = false, sawLawyer = false;
        // Rows are matched by name because their order is not asserted. The lawyer row shows the
        // firm in the type field, and the client row hides that field.
        for (int i = 0; i < 2; i++) {
            View row = adapter.getView(i, null, lv);
            TextView type = (TextView) row.findViewById(R.id.tv_type);
            String name = ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString();
            if (name.equals(server.user(lawyer).get("userInfoName").getAsString())) {
                sawLawyer = true;
                assertEquals(View.VISIBLE, type.getVisibility());
                assertEquals("示例律师事务所", type.getText().toString());
            } else {
                sawClient = name.equals(server.user(client).get("userInfoName").getAsString());
                assertEquals(View.GONE, type.getVisibility());
            }
        }
        assertTrue(sawClient && sawLawyer);
    }

    // ------------------------------------------------------------------ 10 documents and About

    @Test
    public void documents_openInBrowser_andAboutShowsVersion() {
        RegisterActivity reg = start(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("current_role", 1));
        click(reg, R.id.tv_service);
        // Intents without a component are skipped until the explicit browser intent appears.
        Intent intent = next(reg);
        while (intent.getComponent() == null) intent = next(reg);
        CommonBrowser b = start(CommonBrowser.class, intent);
        assertEquals("服务协议", text(b, R.id.tv_title));
        assertEquals("http://www.appserver.example/8b3d30085bd83239c2ba9fad7c09cb9b_2_8.html",
                shadowOf((WebView) b.findViewById(R.id.wv_browser)).getLastLoadedUrl());

        AboutActivity about = start(AboutActivity.class);
        assertEquals(app.getString(R.string.app_name), text(about, R.id.tv_app_name));
        // Only the suffix is checked, so any prefix the screen adds before the version number
        // passes.
        assertTrue(text(about, R.id.tv_version).endsWith("1.0"));
    }

    // ------------------------------------------------------------------ 11 version check

    @Test
    public void versionCheck_otherVersionShowsUpdate_sameVersionNone() {
        signIn(server.addUser("13800000011", "abc123", 1, true));
        // The server version only has to differ from the app's; the later test with 0.9 shows that
        // an older number also triggers the dialog.
        server.version().addProperty("versionNumber", "2.0");
        server.version().addProperty("versionContent", "修复了若干问题");
        server.version().addProperty("versionUrl", "http://download.example/app.apk");
        CommonUserMainActivity home = start(CommonUserMainActivity.class);
        VersionUpdateDialog dialog = versionDialog();
        assertNotNull(dialog);
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("修复了若干问题", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // Confirming sends an ACTION_VIEW intent for the download URL and closes the dialog.
        // Intents with other actions started alongside it are skipped.
        dialog.findViewById(R.id.tv_confirm).performClick();
        Intent view = next(home);
        while (!Intent.ACTION_VIEW.equals(view.getAction())) view = next(home);
        assertEquals("http://download.example/app.apk", view.getDataString());
        assertFalse(dialog.isShowing());

        // Dialogs shown so far are forgotten so that the matching-version check starts clean.
        ShadowDialog.reset();
        server.version().addProperty("versionNumber", "1.0");
        signIn(server.addUser("13800000012", "abc123", 2, true));
        start(LawyerMainActivity.class);
        assertNull(versionDialog());
    }

    @Test
    public void versionCheck_lawyerHome_cancelCloses() {
        signIn(server.addUser("13800000013", "abc123", 2, true));
        server.version().addProperty("versionNumber", "0.9");
        start(LawyerMainActivity.class);
        VersionUpdateDialog dialog = versionDialog();
        assertEquals("0.9", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    private static VersionUpdateDialog versionDialog() {
        // Returns the first VersionUpdateDialog that is still showing, or null when there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof VersionUpdateDialog && d.isShowing()) return (VersionUpdateDialog) d;
        }
        return null;
    }

    // ------------------------------------------------------------------ 12 push

    @Test
    public void push_customMessageNotifies_inAppMessageToasts_aliasIsUserId() {
        // The payload's title and message become the notification's title and text, and its entity
        // is toasted.
        String json = "{\"title\":\"订单提醒\",\"message\":\"您的订单已被接单\",\"entity\":\"请查看订单\"}";
        String id = server.addUser("13800000021", "abc123", 1, true);
        signIn(id);
        start(CommonUserMainActivity.class);
        // Opening a home screen sets the push alias to the signed-in user's id, for either role.
        assertEquals(id, JPushInterface.getAlias());
        // Both the custom receive action and the library's received-message action are handled the
        // same way. Idling the looper lets the receiver run before asserting.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, json));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotification("订单提醒", "您的订单已被接单");
        assertEquals("请查看订单", toast());

        notificationManager().cancelAll();
        String lawyer = server.addUser("13800000022", "abc123", 2, true);
        signIn(lawyer);
        start(LawyerMainActivity.class);
        assertEquals(lawyer, JPushInterface.getAlias());
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, json.replace("订单提醒", "新消息").replace("请查看订单", "有新的需求")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotification("新消息", "您的订单已被接单");
        assertEquals("有新的需求", toast());

        // a payload that is not the expected JSON posts nothing and toasts nothing
        notificationManager().cancelAll();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"title\":\"x\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notificationManager()).size());
        assertEquals("有新的需求", toast());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void assertNotification(String title, String text) {
        // Exactly one notification is expected, so earlier ones must be cancelled between cases.
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals(title, all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // ------------------------------------------------------------------ 13 image viewer

    @Test
    public void viewImage_showsGivenIndex_andCountsPages() throws Exception {
        ArrayList<String> images = new ArrayList<>(Arrays.asList(
                picture("a.png").getPath(), picture("b.png").getPath(), picture("c.png").getPath()));
        // param2 carries the image paths and param3 the starting index. The counter shows index +
        // 1 over the total, so index 1 shows 2/3.
        ViewImageActivity a = start(ViewImageActivity.class, new Intent(app, ViewImageActivity.class)
                .putStringArrayListExtra("param2", images).putExtra("param3", 1));
        ViewPager pager = (ViewPager) a.findViewById(R.id.wl_lib_vp_images);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(a, R.id.wl_lib_tv_text));
        // The image load is asynchronous, so the visible page's drawable is polled before paging.
        await(() -> shownPage(pager).getDrawable() != null);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", text(a, R.id.wl_lib_tv_text));
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/3", text(a, R.id.wl_lib_tv_text));
    }

    /** The pager's page that lies at its scroll position, i.e. the one on screen. */
    private static ImageView shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is on screen when its left edge equals the pager's horizontal scroll. Failing
            // loudly is better than returning a neighbouring, off-screen page.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (ImageView) pager.getChildAt(i);
        }
        throw new AssertionError("no page on screen");
    }

    // ------------------------------------------------------------------ 33 crash handler

    @Test
    public void crashHandler_writesReport_andCallsPreviousHandler() throws Exception {
        // The global handler is saved and restored in finally, so later tests keep the original
        // handler even if this one fails.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> previous = new AtomicReference<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.set(e));
            // Calling init twice must still give one report file and one call to the recording
            // handler installed before it.
            CrashHandler.getInstance().init(app);
            CrashHandler.getInstance().init(app);
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom in worker");
            }, "worker-1");
            // The uncaught exception is raised on a named worker thread, and join waits for the
            // handler to finish before the file is read.
            thread.start();
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
        assertEquals("boom in worker", previous.get().getMessage());
        // Reports are matched by the crash- prefix and .log suffix in the files directory, and
        // exactly one is expected. It must hold the app version, the thread name and the exception
        // line.
        File[] reports = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-") && name.endsWith(".log"));
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("versionName=1.0"));
        assertTrue(report.contains("thread=worker-1"));
        assertTrue(report.contains("IllegalStateException: boom in worker"));
    }
}
