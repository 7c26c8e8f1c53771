/*
 * Entry screen that routes the user or offers register and login. setLayout reads stored flags
 * first. If IS_FIRST_INSTALL reads false it opens WelcomeActivity. If the user is logged in it
 * opens the main screen for user type 1 or 2. In every case it still styles the status bar and
 * returns the splash layout. initViews asks for any missing runtime permissions on API 23 and
 * later. The two buttons hand off to role selection or to password login and close this screen.
 */
package com.rennera.mit.songwuyou;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {
    private Button btn_register;
    private Button btn_login;
    /**
     * Starts as null; a line is appended for each permission for which addPermission returns true.
     */
    private String permissionInfo;
    /**
     * Request code passed with the batched permission request.
     */
    private final int SDK_PERMISSION_REQUEST = 127;

    @Override
    public void initViews() {
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_login = (Button) findViewById(R.id.btn_login);
        getPersimmions();
    }

    @Override
    public void initDatas() {

    }


    @TargetApi(23)
    private void getPersimmions() {
        // Runtime permission checks only exist from API 23, so older versions skip the whole
        // block.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            /***
             * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
             */
            // 定位精确位置
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // 读写权限
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // 相机
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // addPermission returns true when the permission is already granted or when a
            // rationale should be shown; only when it returns false has the permission been queued
            // for the request.
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }
            // All missing permissions go out in one request, and only when at least one is
            // missing.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        // When a rationale is due the permission is left out of this request and true is returned.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is only passed on to the superclass; a denial is not handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initActions() {
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivityAndFinish(instance, SelectRoleActivity.class);
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivityAndFinish(instance, LoginByPasswordActivity.class);
            }
        });
    }


    @Override
    public int setLayout() {
        // A false IS_FIRST_INSTALL flag sends the user to the welcome screen and skips the login
        // check.
        if (!PreferenceMap.getInstance(instance).getBooleanData(Constant.IS_FIRST_INSTALL)) {
            Utils.goActivityAndFinish(instance, WelcomeActivity.class);
        } else {
            if (PreferenceMap.getInstance(instance).getBooleanData(Constant.IS_LOGIN)) {
                // Type 1 opens CommonUserMainActivity and type 2 opens LawyerMainActivity; any
                // other value leaves the user on this screen.
                int currentUserType = Utils.getCurrentUserType();
                if (currentUserType == 1) {
                    Utils.goActivityAndFinish(instance, CommonUserMainActivity.class);
                } else if (currentUserType == 2) {
                    Utils.goActivityAndFinish(instance, LawyerMainActivity.class);
                }
            }
        }
        // This styling and the layout return also run after a redirect above.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_splash;
    }
}
