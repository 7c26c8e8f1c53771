/*
 * Stand-in for the JPush client SDK (a push service that cannot be had here): the service the
 * app extends for the push channel. Here it is a plain Service that allows no binding.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
