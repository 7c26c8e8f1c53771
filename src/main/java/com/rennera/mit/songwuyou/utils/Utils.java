/*
 * Static helpers for toasts on the App context, input checks, activity navigation, window and
 * density sizes, and reads of the user fields that DataUtils.saveCurrentUser writes. Nothing is
 * cached here: each user getter reads PreferenceMap again.
 */
package com.rennera.mit.songwuyou.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rennera.mit.songwuyou.base.App;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.db.PreferenceMap;

/**
 * Small helpers: toasts, checks, navigation, screen sizes and the current user as stored by
 * DataUtils.saveCurrentUser.
 */
public class Utils {

    // 身份证前17位的加权因子和校验码
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11, so position 0 holds the code for a sum of 0, 11, 22 and
     * so on.
     */
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /**
     * Short toast on the application context. A null or empty message shows nothing. Call it on
     * the main thread.
     */
    public static void toast(String msg) {
        if (isEmpty(msg)) {
            return;
        }
        // The application context lets the toast be shown without a screen to attach it to.
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isMobileNum(String mobile) {
        // matches requires the whole string to fit, so spaces or a leading country code fail;
        // "12800000011" fails on its second digit.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * An 18-character ID number: 17 digits and a check character (digit or X) that matches
     * the weighted sum of the first 17.
     */
    public static boolean isIdCard(String idCard) {
        // The pattern guarantees 17 digits before the loop, so charAt(i) - '0' is always 0 to 9. A
        // lower-case x is accepted and upper-cased below.
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // Worked case: a sum of 35 gives 35 % 11 = 2, which selects 'X', so the last character
        // must be X or x.
        return ID_CARD_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    public static void goActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * Starts cls and finishes activity. It does not touch activity's views.
     */
    public static void goActivityAndFinish(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        // finish follows startActivity, so the new screen opens while this one closes.
        activity.finish();
    }

    public static void goActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void hideSoftInputView(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's token still names the window, so the keyboard can
        // still be hidden.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        // getSystemService can return null, and then nothing is done.
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Puts the cursor after the last character.
     */
    public static void setEditTextLastPosition(EditText editText) {
        // The length of the current text, so an empty field puts the cursor at 0.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Status bar height in px, 0 when the system does not define it.
     */
    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists.
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Screen width in px.
     */
    public static int getWindowsWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px instead of 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The logged-in user's id, "" when nobody has logged in.
     */
    public static String getCurrentUserId() {
        return PreferenceMap.getInstance(App.getInstance()).getStringData(Constant.USER_ID);
    }

    /**
     * The name saved at the last login, read from PreferenceMap on every call.
     */
    public static String getCurrentUserName() {
        return PreferenceMap.getInstance(App.getInstance()).getStringData(Constant.USER_NAME);
    }

    /**
     * 1 common user, 2 lawyer, 0 when nobody has logged in.
     */
    public static int getCurrentUserType() {
        return PreferenceMap.getInstance(App.getInstance()).getIntData(Constant.USER_TYPE);
    }

    /**
     * The review status stored at login (additStatus): 0 pending, 1 refused, 2 approved.
     */
    public static int getCheckStatus() {
        return PreferenceMap.getInstance(App.getInstance()).getIntData(Constant.EXAMINE_STATUS);
    }

    /**
     * Whether the profile (real-name information) is complete.
     */
    public static boolean isUserPefect() {
        // True only when userPerfect was 0 at the last save.
        return PreferenceMap.getInstance(App.getInstance()).getBooleanData(Constant.IS_PERFECT_INFORMATION);
    }
}
