/*
 * Runs the native bridge as an Android service: onCreate initializes it, and onBind gives each
 * client a Stub. That Stub copies each incoming Bundle into a String map, calls the bridge and
 * copies any result map back into a Bundle. modifyConfig reaches the native side only when the
 * manifest entry for this service is not exported.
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

public class UnitermService extends Service
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The boolean returned by initialize is ignored.
		UnitermNativeBridge.initialize(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to recreate the service if its process is killed.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Each onBind call builds a new anonymous Stub, and every Stub calls into the same static
		// native bridge.
		return new IUnitermService.Stub()
		{
			@Override
			public Bundle runTrans(Bundle request)
			{
				// Convert the Bundle to a HashMap
				HashMap<String, String> requestHash = new HashMap<>();
				Set<String> keys = request.keySet();
				for (String key : keys)
				{
					// getString returns null for values that are not Strings, so those keys are
					// stored with null values.
					requestHash.put(key, request.getString(key));
				}

				// Do the transaction
				HashMap<String, String> responseHash = UnitermNativeBridge.run_trans(requestHash);

				// Convert the response HashMap to a bundle
				keys = responseHash.keySet();
				Bundle response = new Bundle();
				for (String key : keys)
				{
					response.putString(key, responseHash.get(key));
				}

				return response;
			}

			@Override
			public boolean modifyConfig(Bundle settings)
			{
				// Permit only if the service is not exported
				boolean exported = false;
				try
				{
					ComponentName serviceComponentName = new ComponentName(getApplicationContext(), UnitermService.class);
					PackageManager pm = getPackageManager();
					// Reads the exported flag for this service from its manifest entry.
					ServiceInfo serviceInfo = pm.getServiceInfo(serviceComponentName, PackageManager.GET_META_DATA);
					exported = serviceInfo.exported;
				}
				catch (Exception e)
				{
					// Default to secure
					return false;
				}

				// An exported service rejects every settings change and returns false without
				// calling the native side.
				if (exported)
				{
					return false;
				}

				// Convert the Bundle to a HashMap
				HashMap<String, String> settingsHash = new HashMap<>();
				Set<String> keys = settings.keySet();
				for (String key : keys)
				{
					settingsHash.put(key, settings.getString(key));
				}

				return UnitermNativeBridge.modifyconfig(settingsHash);
			}
		};
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopSelf();
	}
}
