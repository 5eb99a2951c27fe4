/*
 * Tests the service part through its AIDL interface under Robolectric. startAndBind creates and
 * binds the service, and the tests check what that leaves in files/uniterm, what runTrans answers
 * and when modifyConfig is refused. One test writes an older versioncode.txt first, to show that
 * defaults are merged into an existing uniterm.ini only after a version change. The last test
 * routes calls through a separate Binder so that the Proxy side is covered too.
 */
package com.selnebex.uniterm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Shared by the service parts: each runs it against its own UnitermNativeBridge and resources. */
@RunWith(RobolectricTestRunner.class)
public class UnitermServiceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final File workDir = new File(ctx.getFilesDir(), "uniterm");

    /** Starts the service as Android does, and binds it. */
    private IBinder startAndBind() {
        // create() runs onCreate, so whatever the service prepares there is in place before onBind
        // is called.
        UnitermService service = Robolectric.buildService(UnitermService.class).create().get();
        return service.onBind(new Intent(ctx, UnitermService.class));
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    private File file(String name) {
        return new File(workDir, name);
    }

    private List<String> ini() throws Exception {
        return Files.readAllLines(file("uniterm.ini").toPath());
    }

    @Test
    public void startPreparesTheWorkDir() throws Exception {
        startAndBind();
        // A fresh start records the current version and writes the default settings, among them
        // log_level=info and trans_timeout=60.
        assertEquals(Integer.toString(BuildConfig.VERSION_CODE), Files.readString(file("versioncode.txt").toPath()));
        assertTrue(ini().containsAll(List.of("log_level=info", "trans_timeout=60")));
    }

    @Test
    public void startMergesOnlyAfterAnOlderVersion() throws Exception {
        workDir.mkdirs();
        // Example: with VERSION_CODE 12, versioncode.txt says 11 and the existing ini sets
        // trans_timeout=5. The start must rewrite the version to 12, keep trans_timeout=5 over the
        // default 60, and add the missing log_level=info.
        Files.writeString(file("versioncode.txt").toPath(), Integer.toString(BuildConfig.VERSION_CODE - 1));
        Files.writeString(file("uniterm.ini").toPath(), "trans_timeout=5\n");
        startAndBind();
        assertEquals(Integer.toString(BuildConfig.VERSION_CODE), Files.readString(file("versioncode.txt").toPath()));
        assertTrue(ini().containsAll(List.of("trans_timeout=5", "log_level=info")));
        assertFalse(ini().contains("trans_timeout=60"));

        // The stored version now equals the current one, so a second start must leave the file
        // exactly as written, with no defaults added.
        Files.writeString(file("uniterm.ini").toPath(), "trans_timeout=7\n");
        startAndBind();
        assertEquals("trans_timeout=7\n", Files.readString(file("uniterm.ini").toPath()));
    }

    @Test
    public void runTransThroughTheBinder() throws Exception {
        // The binder goes to asInterface just as onBind returned it, unlike the last test, which
        // wraps it in another Binder.
        Bundle response = IUnitermService.Stub.asInterface(startAndBind()).runTrans(bundle("amount", "12.50"));
        assertEquals("12.50", response.getString("amount"));
        assertEquals("approved", response.getString("result"));
    }

    @Test
    public void modifyConfigOnlyWhileNotExported() throws Exception {
        IUnitermService service = IUnitermService.Stub.asInterface(startAndBind());
        assertTrue(service.modifyConfig(bundle("merchant_id", "M-778")));
        assertTrue(ini().contains("merchant_id=M-778"));

        ServiceInfo info = ctx.getPackageManager().getServiceInfo(new ComponentName(ctx, UnitermService.class), 0);
        // The exported flag is flipped after the service was bound, so the refusal shows that the
        // check is made on each call rather than once at start.
        info.exported = true;
        shadowOf(ctx.getPackageManager()).addOrUpdateService(info);
        assertFalse(service.modifyConfig(bundle("merchant_id", "M-999")));
        assertFalse(ini().contains("merchant_id=M-999"));
    }

    /** A client in another process holds only a binder: asInterface gives it the Proxy. */
    @Test
    public void callsFromAnotherProcessGoThroughTheProxy() throws Exception {
        IBinder stub = startAndBind();
        // This Binder has no local interface attached, so asInterface wraps it in the Proxy. Each
        // call is then written to a Parcel, forwarded by onTransact to the real binder's transact
        // and read back, which covers the marshalling on both sides.
        IUnitermService remote = IUnitermService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        });
        assertFalse(remote instanceof IUnitermService.Stub);
        Bundle response = remote.runTrans(bundle("amount", "3.10"));
        assertEquals("3.10", response.getString("amount"));
        assertEquals("approved", response.getString("result"));
        assertTrue(remote.modifyConfig(bundle("merchant_id", "M-778")));
        assertTrue(ini().contains("merchant_id=M-778"));
    }
}
