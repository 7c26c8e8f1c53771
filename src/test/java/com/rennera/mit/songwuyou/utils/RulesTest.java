/*
 * Pins down the plain rules that the account flows build on: which phone and ID numbers pass, how
 * the message-code countdown is rebuilt from timestamps kept in App's static fields, how reply
 * text is cut into object and array parts, and which preference keys and getters give back a saved
 * user. The cooldown test writes those static timestamps directly and resets them at the end, so
 * tests after it start with no countdown.
 */
package com.rennera.mit.songwuyou.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.rennera.mit.songwuyou.ForgetPasswordActivity;
import com.rennera.mit.songwuyou.JobTestBase;
import com.rennera.mit.songwuyou.LoginByCodeActivity;
import com.rennera.mit.songwuyou.R;
import com.rennera.mit.songwuyou.RegisterActivity;
import com.rennera.mit.songwuyou.SelectRoleActivity;
import com.rennera.mit.songwuyou.base.App;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.bean.User;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The pure rules the account jobs rest on: phone and ID checks, the code cooldown, reply parsing, the saved user. */
public class RulesTest extends JobTestBase {

    @Test
    public void mobileNumberIsElevenDigitsStartingWith13To19() {
        assertTrue(Utils.isMobileNum("13800000000"));
        assertTrue(Utils.isMobileNum("19912345678"));
        // The second digit decides here: 128… fails while 138… and 199… pass, and the length must
        // be exactly eleven, so both 10 and 12 digits fail.
        assertFalse(Utils.isMobileNum("12800000000"));
        assertFalse(Utils.isMobileNum("1380000000"));
        assertFalse(Utils.isMobileNum("138000000001"));
        assertFalse(Utils.isMobileNum("1380000000a"));
        // Empty and null input both answer false rather than throwing.
        assertFalse(Utils.isMobileNum(""));
        assertFalse(Utils.isMobileNum(null));
    }

    @Test
    public void idCardNeedsEighteenCharactersAndTheRightCheckDigit() {
        // The cases fit the standard weighted check: the first 17 digits weighted
        // 7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2 sum to 126, 126 mod 11 is 5, and remainder 5 maps to
        // check digit 7, so a final 8 fails.
        assertTrue(Utils.isIdCard("110101199001011237"));
        assertTrue(Utils.isIdCard("11010519491231002X"));
        assertTrue(Utils.isIdCard("11010519491231002x"));
        assertFalse(Utils.isIdCard("110101199001011238"));
        assertFalse(Utils.isIdCard("110105194912310029"));
        assertFalse(Utils.isIdCard("11010119900101123"));
        assertFalse(Utils.isIdCard("1101011990010112370"));
        // A letter other than X in the check place fails even though the length is right.
        assertFalse(Utils.isIdCard("11010119900101123A"));
        assertFalse(Utils.isIdCard(null));
    }

    /**
     * Reads the code button's label: the idle label counts as 0, anything else has every non-digit
     * stripped and the rest parsed, so a label with no digits would throw.
     */
    private static int secondsLeft(Activity screen) {
        String text = ((android.widget.TextView) screen.findViewById(R.id.btn_get_message_code)).getText().toString();
        return text.equals("获取验证码") ? 0 : Integer.parseInt(text.replaceAll("\\D", ""));
    }

    private static void assertAbout(int expected, int actual) {
        // Accepts a count up to two seconds below the expected one, so expected 40 passes for 38,
        // 39 or 40, since time passes between setting a timestamp and reading the label.
        assertTrue("expected about " + expected + " s, was " + actual, actual <= expected && actual >= expected - 2);
    }

    @Test
    public void codeCooldownOfSixtySecondsSurvivesLeavingTheScreen() {
        server.addUser("13800000070", "pw", 1);
        // Cleared first so a countdown left by another test cannot show on the first screen.
        App.lastGetMessageTimeForLogin = 0;
        LoginByCodeActivity first = start(LoginByCodeActivity.class);
        assertEquals(0, secondsLeft(first));
        ((android.widget.TextView) first.findViewById(R.id.et_phone)).setText("13800000070");
        first.findViewById(R.id.btn_get_message_code).performClick();
        settle();
        // Right after the click the full 60 shows, with no time yet passed.
        assertEquals(60, secondsLeft(first));
        // a new visit resumes what is left of the 60 s
        assertAbout(60, secondsLeft(start(LoginByCodeActivity.class)));
        // Backdating the stored time by 20 s makes a fresh screen show about 40 left, so the count
        // comes from App.lastGetMessageTimeForLogin rather than from an earlier screen.
        App.lastGetMessageTimeForLogin = System.currentTimeMillis() - 20000;
        LoginByCodeActivity later = start(LoginByCodeActivity.class);
        assertAbout(40, secondsLeft(later));
        // Idling the main looper 41 s lets the screen's countdown run out, after which the label
        // is back to the idle text and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals(0, secondsLeft(later));
        assertTrue(later.findViewById(R.id.btn_get_message_code).isEnabled());
        // A time more than 60 s back yields no countdown at all.
        App.lastGetMessageTimeForLogin = System.currentTimeMillis() - 61000;
        assertEquals(0, secondsLeft(start(LoginByCodeActivity.class)));

        // register and password reset share one time
        App.lastGetMessageTimeForRegister = System.currentTimeMillis() - 30000;
        // RegisterActivity needs its role extra to start; it and ForgetPasswordActivity both read
        // App.lastGetMessageTimeForRegister, so one backdate shows about 30 on each.
        assertAbout(30, secondsLeft(start(RegisterActivity.class, new android.content.Intent(
                RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra(SelectRoleActivity.CURRENT_ROLE, 1))));
        assertAbout(30, secondsLeft(start(ForgetPasswordActivity.class)));
        // Reset so later tests see no running countdown.
        App.lastGetMessageTimeForRegister = 0;
    }

    @Test
    public void replyParsingGivesEmptyTextForMissingParts() {
        // The reply holds an object, a two-item array, a null and an empty array, so each getter
        // meets every kind of value.
        String reply = "{\"success\":true,\"entity\":{\"id\":\"u1\"},\"list\":[1,2],\"none\":null,\"empty\":[]}";
        assertEquals("{\"id\":\"u1\"}", DataUtils.getJsonObjectString(reply, "entity"));
        // The object getter answers an empty string, never null, for a missing key, a null value
        // or an array value.
        assertEquals("", DataUtils.getJsonObjectString(reply, "missing"));
        assertEquals("", DataUtils.getJsonObjectString(reply, "none"));
        assertEquals("", DataUtils.getJsonObjectString(reply, "list"));
        assertEquals("[1,2]", DataUtils.getJsonArrayString(reply, "list"));
        // An empty array still comes back as [] rather than an empty string.
        assertEquals("[]", DataUtils.getJsonArrayString(reply, "empty"));
        assertEquals("", DataUtils.getJsonArrayString(reply, "missing"));
        assertEquals("", DataUtils.getJsonArrayString(reply, "entity"));
        // Text that is not JSON, an empty string and null input all end in an empty string as
        // well.
        assertEquals("", DataUtils.getJsonObjectString("not json", "entity"));
        assertEquals("", DataUtils.getJsonArrayString("", "list"));
        assertEquals("", DataUtils.getJsonObjectString(null, "entity"));
    }

    @Test
    public void savedUserIsReadBackUnderItsKeys() {
        User user = GsonUtils.getInstanct().fromJson("{\"id\":\"u7\",\"userInfoPhone\":\"13800000007\",\"userInfoName\":\"张三\","
                + "\"userType\":2,\"userState\":0,\"userPerfect\":0,\"additStatus\":1,\"headImg\":\"/uploadImages/a.png\"}", User.class);
        DataUtils.saveCurrentUser(RuntimeEnvironment.getApplication(), user);
        PreferenceMap prefs = PreferenceMap.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("u7", prefs.getStringData(Constant.USER_ID));
        assertEquals("13800000007", prefs.getStringData(Constant.USER_PHONE));
        assertEquals("/uploadImages/a.png", prefs.getStringData(Constant.HEADER_IMG));
        // The Utils getters read back the same saved user through the preferences.
        assertEquals("u7", Utils.getCurrentUserId());
        assertEquals("张三", Utils.getCurrentUserName());
        assertEquals(2, Utils.getCurrentUserType());
        assertEquals(1, Utils.getCheckStatus());
        // userPerfect 0 reads back as perfected here, and 1 as not.
        assertTrue(Utils.isUserPefect());

        user = GsonUtils.getInstanct().fromJson("{\"id\":\"u8\",\"userType\":1,\"userPerfect\":1}", User.class);
        // Saving again overwrites the first user; additStatus, absent from this reply, reads back
        // as 0.
        DataUtils.saveCurrentUser(RuntimeEnvironment.getApplication(), user);
        assertEquals(1, Utils.getCurrentUserType());
        assertEquals(0, Utils.getCheckStatus());
        assertFalse(Utils.isUserPefect());
    }
}
