/*
 * Runs a sticky Android service that initializes the native bridge once on creation and exposes it
 * to bound clients through an AIDL stub. Each binder call copies the incoming Bundle into a string
 * map and calls the bridge. For runTrans, the returned map is copied back into a new Bundle.
 * modifyConfig reaches the bridge only when the service's own manifest entry reports it as not
 * exported.
 */
package com.selnebex.uniterm.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Set;

public class UnitermService extends Service {
    public UnitermService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate precedes onBind, so the config directory and native state are set up before any
        // client call arrives.
        UnitermNativeBridge.initialize(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and therefore initialization.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IUnitermService.Stub() {
            @Override
            public Bundle runTrans(Bundle bParams) {
                HashMap<String, String> params = new HashMap<String, String>();

                for (String k : bParams.keySet()) {
                    // getString yields null for values that are not strings, so such entries reach
                    // the native side as null values.
                    params.put(k, bParams.getString(k));
                }

                // The native result is a string map, copied entry by entry into a fresh Bundle for
                // the client.
                HashMap<String, String> retval = UnitermNativeBridge.run_trans(params);

                Set<String> keys = retval.keySet();
                Bundle b_retval = new Bundle();

                for (String k : keys) {
                    b_retval.putString(k, retval.get(k));
                }

                return b_retval;
            }

            @Override
            public boolean modifyConfig(Bundle bConfig) {
                ServiceInfo us_info = null;

                // Refuse config changes when the service is exported or its info can't be read.
                try {
                    // The check reads the service's own manifest entry at call time, so it follows
                    // whatever the installed package declares.
                    us_info = getPackageManager().getServiceInfo(new ComponentName(getApplicationContext(), UnitermService.class), PackageManager.GET_META_DATA);
                } catch (Exception e) { return false; }

                if (us_info.exported) { // service is exported, return false
                    return false;
                }

                HashMap<String, String> config = new HashMap<String, String>();

                for (String k : bConfig.keySet()) {
                    config.put(k, bConfig.getString(k));
                }

                return UnitermNativeBridge.modifyconfig(config);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
}
