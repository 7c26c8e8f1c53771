/*
 * Reads fields out of server replies with org.json and Gson, and writes the logged-in user into
 * PreferenceMap under the Constant keys that Utils reads back. The string helpers return ""
 * instead of throwing, so callers test for emptiness. The list helpers return null when parsing
 * fails. toastIfFailed is the first check on a reply before its data is read.
 */
package com.rennera.mit.songwuyou.utils;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.bean.MoneyForMonth;
import com.rennera.mit.songwuyou.bean.MoneyLogForMonth;
import com.rennera.mit.songwuyou.bean.User;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * JSON helpers for the server replies, and the local copy of the logged-in user.
 */
public class DataUtils {

    /**
     * The JSON text of the object under key, or "" when json is not an object or the value is
     * missing or not an object.
     */
    public static String getJsonObjectString(String json, String key) {
        // Null or empty text returns at once, before any parsing.
        if (Utils.isEmpty(json)) {
            return "";
        }
        try {
            // optJSONObject gives null for a missing key or for a value of another type, such as a
            // string or an array, instead of throwing.
            JSONObject object = new JSONObject(json).optJSONObject(key);
            return object == null ? "" : object.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Whether the reply says "success": false; its "message" is then shown as a toast. A reply
     * that is not JSON, or has no "success", is not taken as a failure.
     */
    public static boolean toastIfFailed(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // An empty or missing "message" shows no toast, since Utils.toast ignores it, but the
            // reply still counts as failed.
            if (!object.optBoolean("success", true)) {
                Utils.toast(object.optString("message"));
                return true;
            }
        } catch (JSONException e) {
            // Unparseable text falls through to false, so the caller goes on to read the reply.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The JSON text of the array under key, "[]" for an empty array, or "" when json is not an
     * object or the array is missing.
     */
    public static String getJsonArrayString(String json, String key) {
        if (Utils.isEmpty(json)) {
            return "";
        }
        try {
            JSONArray array = new JSONObject(json).optJSONArray(key);
            // toString serialises the array again, so the result is compact JSON whatever the
            // spacing of the input.
            return array == null ? "" : array.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 存储当前用户信息: id, name, phone, type, review status (additStatus), whether the profile is
     * complete (userPerfect 0) and the avatar, under the keys of base.Constant.
     */
    public static void saveCurrentUser(Context context, User user) {
        PreferenceMap preferenceMap = PreferenceMap.getInstance(context);
        preferenceMap.setStringData(Constant.USER_ID, user.getId());
        preferenceMap.setStringData(Constant.USER_NAME, user.getUserInfoName());
        preferenceMap.setStringData(Constant.USER_PHONE, user.getUserInfoPhone());
        preferenceMap.setIntData(Constant.USER_TYPE, user.getUserType());
        preferenceMap.setIntData(Constant.EXAMINE_STATUS, user.getAdditStatus());
        // A userPerfect of 0 is stored as true and any other value as false.
        preferenceMap.setBooleanData(Constant.IS_PERFECT_INFORMATION, user.getUserPerfect() == 0);
        preferenceMap.setStringData(Constant.HEADER_IMG, user.getHeadImg());
    }

    /**
     * Balance flows: each element of list is a month {monthDate, allMoney, details:[MoneyDetail]}.
     * null when the array cannot be read as such.
     */
    public static List<MoneyForMonth> getMoneyDetai(JSONArray list) {
        try {
            // The array is turned back into text for Gson, and the anonymous TypeToken keeps the
            // generic element type of the list.
            return GsonUtils.getInstanct().fromJson(list.toString(), new TypeToken<List<MoneyForMonth>>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Withdrawal records: the array text holds months {monthDate, allMoney, details:[MoneyDetail]}.
     * null for "" or text that cannot be read as such.
     */
    public static List<MoneyLogForMonth> getMoneyLogDetai(String jsonArray) {
        try {
            // Same parse as getMoneyDetai but starting from text, so the output of
            // getJsonArrayString can be passed straight in.
            return GsonUtils.getInstanct().fromJson(jsonArray, new TypeToken<List<MoneyLogForMonth>>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
