/*
 * Robolectric tests that drive the account screens on a fresh device. Each test starts activities,
 * types into fields, clicks views, then checks the toast, the next Intent and the stored
 * preferences. Users and SMS codes come from the server object of JobTestBase, and each test adds
 * its own users with distinct phone numbers. The helpers below reduce Intent and dialog checks to
 * one line, and passwordLogin runs a whole login so that later tests can repeat it after a
 * password changes.
 */
package com.rennera.mit.songwuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rennera.mit.songwuyou.base.App;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.db.PreferenceMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 1-7: welcome, splash routing, register, the two logins, reset and change of the password. */
public class AccountJobsTest extends JobTestBase {

    /**
     * Read and written directly, both to set up splash routing and to check what a login saved.
     */
    private PreferenceMap prefs;

    @Before
    public void freshDevice() {
        prefs = PreferenceMap.getInstance(RuntimeEnvironment.getApplication());
        // the code cooldown lives in static fields, which outlive a test
        App.lastGetMessageTimeForLogin = 0;
        // Login and register keep separate timestamps; both are cleared so that any test can
        // request a code at once.
        App.lastGetMessageTimeForRegister = 0;
    }

    /**
     * Compares class names, and a missing Intent fails with null as the actual value instead of
     * throwing a NullPointerException.
     */
    private static void assertOpens(Activity activity, Class<?> cls) {
        Intent intent = nextScreen(activity);
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /**
     * Advances the main looper's clock, which is what moves the SMS countdown on the code buttons.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Only a dialog that is still showing counts, so one dismissed earlier reads as null.
     */
    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private LoginByPasswordActivity passwordLogin(String phone, String password) {
        LoginByPasswordActivity login = start(LoginByPasswordActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        // The returned activity lets a caller check where the attempt led, whether or not it
        // succeeded.
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void firstLaunchShowsWelcomeThenSplashWithRegisterAndLogin() {
        // With IS_FIRST_INSTALL unset, splash finishes at once and opens the welcome pages.
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(splash.isFinishing());
        assertOpens(splash, WelcomeActivity.class);

        WelcomeActivity welcome = start(WelcomeActivity.class);
        // Three pages are expected, so index 2 in welcomeStart is the last one.
        assertEquals(3, ((ViewPager) welcome.findViewById(R.id.welcome_vp)).getAdapter().getCount());
        welcomeStart(welcome);
        // Leaving the welcome pages sets the flag that keeps them from opening again.
        assertTrue(prefs.getBooleanData(Constant.IS_FIRST_INSTALL));
        assertTrue(welcome.isFinishing());
        assertOpens(welcome, SplashActivity.class);

        // Second launch with nobody logged in: splash stays open and offers both buttons.
        splash = start(SplashActivity.class);
        assertFalse(splash.isFinishing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_register).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_login).getVisibility());
        click(splash, R.id.btn_register);
        assertOpens(splash, SelectRoleActivity.class);
        // A new splash is started for the second button, so each click is checked on its own
        // activity.
        splash = start(SplashActivity.class);
        click(splash, R.id.btn_login);
        assertOpens(splash, LoginByPasswordActivity.class);
    }

    /** The start button sits on the third welcome page. */
    private static void welcomeStart(WelcomeActivity welcome) {
        ViewPager pager = welcome.findViewById(R.id.welcome_vp);
        // Jumps without animation so the third page is current before the button is looked up.
        pager.setCurrentItem(2, false);
        settle();
        pager.findViewById(R.id.btn_start).performClick();
        settle();
    }

    @Test
    public void splashOpensTheHomeOfTheLoggedInType() {
        // Marks the welcome pages as seen, so splash routes by the logged-in user instead.
        prefs.setBooleanData(Constant.IS_FIRST_INSTALL, true);
        signIn(server.addUser("13800000001", "pw1", 1));
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(splash.isFinishing());
        assertOpens(splash, CommonUserMainActivity.class);

        // Signing in a second user replaces the first, and user type 2 leads to the lawyer home.
        signIn(server.addUser("13800000002", "pw2", 2));
        splash = start(SplashActivity.class);
        assertOpens(splash, LawyerMainActivity.class);
    }

    @Test
    public void registerLawyerWithInviteCode() {
        String inviter = server.addUser("13800000009", "pw", 1);
        // The inviter's own recommendCode is what a new user enters as the invite code.
        String inviteCode = server.user(inviter).get("recommendCode").getAsString();

        SelectRoleActivity role = start(SelectRoleActivity.class);
        click(role, R.id.btn_next_step);
        // Without a chosen role, next step only shows a toast and opens nothing.
        assertEquals("请先选择注册身份！", toast());
        assertNull(nextScreen(role));
        click(role, R.id.iv_role_lawyer);
        assertTrue(role.findViewById(R.id.tv_lawyer).isSelected());
        assertFalse(role.findViewById(R.id.tv_user).isSelected());
        click(role, R.id.btn_next_step);
        Intent intent = nextScreen(role);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // The chosen role travels as an int extra, 2 for lawyer, which matches the userType the
        // server stores later.
        assertEquals(2, intent.getIntExtra(SelectRoleActivity.CURRENT_ROLE, 0));

        RegisterActivity register = start(RegisterActivity.class, intent);
        View getCode = register.findViewById(R.id.btn_get_message_code);
        // The code button starts disabled and stays disabled for a 10-digit phone.
        assertFalse(getCode.isEnabled());
        type(register, R.id.et_phone, "1380000001");
        assertFalse(getCode.isEnabled());
        type(register, R.id.et_phone, "13800000009");
        click(register, R.id.btn_get_message_code);
        // A number that is already registered is refused, and the button shows no countdown.
        assertEquals("该手机号已注册", toast());
        assertEquals("获取验证码", text(register, R.id.btn_get_message_code));
        type(register, R.id.et_phone, "13800000010");
        assertTrue(getCode.isEnabled());
        click(register, R.id.btn_get_message_code);
        assertFalse(getCode.isEnabled());
        // A 60-second countdown starts, and after 10 seconds of looper time it reads 50s.
        assertEquals("获取验证码(60s)", text(register, R.id.btn_get_message_code));
        idleFor(10);
        assertEquals("获取验证码(50s)", text(register, R.id.btn_get_message_code));
        type(register, R.id.et_phone, "13800000010"); // editing the phone keeps the cooldown
        assertFalse(getCode.isEnabled());

        // The code is read back from the server, so the test does not depend on its value.
        type(register, R.id.et_message_code, server.lastSmsCode("13800000010"));
        type(register, R.id.et_password, "secret1");
        // Tapping iv_recommend opens the invite field; a second tap, as in the next test, closes
        // it again.
        click(register, R.id.iv_recommend);
        type(register, R.id.et_recommend_code, inviteCode);
        click(register, R.id.btn_treaty);
        click(register, R.id.btn_submit_register_data);

        assertEquals("注册成功！", toast());
        assertOpens(register, LoginByPasswordActivity.class);
        // The stored user keeps the role, the password and the inviter's code exactly as typed.
        assertEquals(2, server.userByPhone("13800000010").get("userType").getAsInt());
        assertEquals("secret1", server.userByPhone("13800000010").get("userPwd").getAsString());
        assertEquals(inviteCode, server.userByPhone("13800000010").get("otherRecommendCode").getAsString());
        // After the full minute the button is enabled again and its plain text is back.
        idleFor(60);
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", text(register, R.id.btn_get_message_code));
    }

    @Test
    public void registerChecksStopAtTheFirstMissingField() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra(SelectRoleActivity.CURRENT_ROLE, 1);
        RegisterActivity register = start(RegisterActivity.class, intent);
        // Each submit supplies one more field, so each toast checks the next rule in turn: treaty,
        // phone format, code, password, invite code.
        click(register, R.id.btn_submit_register_data);
        assertEquals("请先阅读并同意相关协议条款！", toast());
        click(register, R.id.btn_treaty);
        // A second digit of 2 lies outside 3 to 9, so the format check fails.
        type(register, R.id.et_phone, "12800000011");
        click(register, R.id.btn_submit_register_data);
        assertEquals("手机号不符合规范！", toast());
        type(register, R.id.et_phone, "13800000011");
        click(register, R.id.btn_submit_register_data);
        assertEquals("请填写短信验证码！", toast());
        type(register, R.id.et_message_code, "123456");
        click(register, R.id.btn_submit_register_data);
        assertEquals("请填写注册密码！", toast());
        type(register, R.id.et_password, "pw");
        click(register, R.id.iv_recommend);
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_recommend).getVisibility());
        click(register, R.id.btn_submit_register_data);
        assertEquals("请填写邀请码！", toast());
        // Closing the invite field drops that check, so the request goes on and fails on the
        // made-up code.
        click(register, R.id.iv_recommend);
        click(register, R.id.btn_submit_register_data);
        assertEquals("验证码错误", toast());
        assertNull(nextScreen(register));
        // The failed attempt leaves no user record behind.
        assertNull(server.userByPhone("13800000011"));

        // without a role the screen closes at once
        assertTrue(start(RegisterActivity.class).isFinishing());
    }

    @Test
    public void loginByPasswordSavesTheUserAndOpensItsHome() {
        String id = server.addUser("13800000020", "pw20", 1);
        // A 10-digit phone gets the format toast and nothing opens.
        Activity login = passwordLogin("1380000002", "pw20");
        assertEquals("手机号不符合规范！", toast());
        assertNull(nextScreen(login));
        login = passwordLogin("13800000020", "wrong");
        // A wrong password gets one message for phone and password alike.
        assertEquals("手机号或密码错误", toast());
        assertNull(nextScreen(login));

        login = passwordLogin("13800000020", "pw20");
        assertOpens(login, CommonUserMainActivity.class);
        // Success both opens the home for type 1 and finishes the login screen.
        assertTrue(login.isFinishing());
        assertTrue(prefs.getBooleanData(Constant.IS_LOGIN));
        assertEquals(id, prefs.getStringData(Constant.USER_ID));
        assertEquals("13800000020", prefs.getStringData(Constant.USER_PHONE));
        assertEquals(1, prefs.getIntData(Constant.USER_TYPE));
    }

    @Test
    public void frozenOrDeletedAccountGetsTheDialogAndNoLogin() {
        String id = server.addUser("13800000030", "pw30", 2);
        // Each pair holds a userState value and the dialog title it should produce.
        String[][] states = {{"1", "账户冻结"}, {"2", "账户丢失"}};
        for (String[] state : states) {
            // Changes the state on the server record between rounds, so one account serves both
            // rounds.
            server.user(id).addProperty("userState", Integer.parseInt(state[0]));
            Activity login = passwordLogin("13800000030", "pw30");
            Dialog dialog = latestDialog();
            assertEquals(state[1], ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
            assertNull(nextScreen(login));
            assertFalse(login.isFinishing());
            assertFalse(prefs.getBooleanData(Constant.IS_LOGIN));
            // Confirm must close the dialog, so the next round starts with no dialog showing.
            dialog.findViewById(R.id.btn_confirm).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void loginBySmsCode() {
        String id = server.addUser("13800000040", "pw40", 2);
        LoginByCodeActivity login = start(LoginByCodeActivity.class);
        type(login, R.id.et_phone, "13800000040");
        click(login, R.id.btn_login);
        // Login asks for a code before any code has been requested.
        assertEquals("请输入短信验证码！", toast());
        click(login, R.id.btn_get_message_code);
        // Requesting a code disables the button for the cooldown.
        assertFalse(login.findViewById(R.id.btn_get_message_code).isEnabled());
        type(login, R.id.et_message_code, server.lastSmsCode("13800000040"));
        click(login, R.id.btn_login);

        // The user was created with type 2, so the lawyer home opens.
        assertOpens(login, LawyerMainActivity.class);
        assertTrue(prefs.getBooleanData(Constant.IS_LOGIN));
        assertEquals(id, prefs.getStringData(Constant.USER_ID));
        assertEquals(2, prefs.getIntData(Constant.USER_TYPE));
    }

    @Test
    public void resetPasswordBySmsCodeThenLogIn() {
        String id = server.addUser("13800000050", "old50", 1);
        LoginByPasswordActivity from = start(LoginByPasswordActivity.class);
        click(from, R.id.btn_forget_password);
        assertOpens(from, ForgetPasswordActivity.class);
        // The login screen stays open underneath the reset screen.
        assertFalse(from.isFinishing());

        ForgetPasswordActivity reset = start(ForgetPasswordActivity.class);
        type(reset, R.id.et_phone, "13800000050");
        click(reset, R.id.btn_get_message_code);
        assertEquals("获取验证码(60s)", text(reset, R.id.btn_get_message_code));
        click(reset, R.id.btn_reset_password);
        assertEquals("请填写短信验证码！", toast());
        type(reset, R.id.et_message_code, server.lastSmsCode("13800000050"));
        click(reset, R.id.btn_reset_password);
        assertEquals("请填写新密码！", toast());
        type(reset, R.id.et_password, "new50");
        String code = text(reset, R.id.et_message_code);
        // Picks a code that is sure to differ from the real one, whatever the real one is.
        type(reset, R.id.et_message_code, code.equals("000000") ? "111111" : "000000");
        click(reset, R.id.btn_reset_password);
        assertEquals("验证码错误", toast());
        assertNull(nextScreen(reset));
        // Putting the real code back succeeds, which shows that the earlier error left the code
        // usable.
        type(reset, R.id.et_message_code, code);
        click(reset, R.id.btn_reset_password);
        assertEquals("密码重置成功！", toast());
        assertOpens(reset, LoginByPasswordActivity.class);
        // The password on the server record has been replaced.
        assertEquals("new50", server.user(id).get("userPwd").getAsString());

        // Logging in with the new password checks the reset from end to end.
        assertOpens(passwordLogin("13800000050", "new50"), CommonUserMainActivity.class);
    }

    @Test
    public void changePasswordFromMyAccount() {
        String id = server.addUser("13800000060", "old60", 1);
        // The password change acts on the signed-in user.
        signIn(id);
        MyAccountActivity account = start(MyAccountActivity.class);
        click(account, R.id.rl_change_password);
        assertOpens(account, ChangePasswordActivity.class);

        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        click(change, R.id.btn_submit);
        assertEquals("请填写原密码！", toast());
        type(change, R.id.et_old_password, "wrong");
        click(change, R.id.btn_submit);
        // The missing-field checks run before the old password is compared, so a wrong old
        // password first gets the new-password toast.
        assertEquals("请填写新密码！", toast());
        type(change, R.id.et_new_password, "new60");
        click(change, R.id.btn_submit);
        assertEquals("原密码错误", toast());
        // A wrong old password keeps the screen open for another try.
        assertFalse(change.isFinishing());
        type(change, R.id.et_old_password, "old60");
        click(change, R.id.btn_submit);
        assertEquals("密码修改成功！", toast());
        assertTrue(change.isFinishing());

        // Clears the login flag, so the next attempts show whether a login sets it again.
        prefs.setBooleanData(Constant.IS_LOGIN, false);
        Activity login = passwordLogin("13800000060", "old60");
        // The old password no longer opens any home.
        assertNull(nextScreen(login));
        assertFalse(prefs.getBooleanData(Constant.IS_LOGIN));
        assertOpens(passwordLogin("13800000060", "new60"), CommonUserMainActivity.class);
    }
}
