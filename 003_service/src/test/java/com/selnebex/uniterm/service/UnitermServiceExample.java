/*
 * Drives this part's UnitermService from the command line. Robolectric creates the service,
 * asInterface turns onBind's binder into an IUnitermService, and runTrans and, optionally,
 * modifyConfig are called with Bundles parsed from system properties. It then prints the
 * versioncode.txt and uniterm.ini that starting the service leaves in the work dir.
 */
package com.selnebex.uniterm.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts this part's UnitermService as Android does, binds it and calls it as a client would,
 * with the pairs of -Dtrans=k=v,k=v (runTrans) and -Dconfig=k=v,... (modifyConfig). Shared by
 * the service parts; plain test runs leave it out. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitermServiceExample {
    /**
     * Parses the same way into string extras: "amount=1.00,note=a=b" puts amount="1.00" and
     * note="a=b". Empty pieces are skipped, and a key without '=' gets "".
     */
    private static Bundle bundle(String pairs) {
        Bundle bundle = new Bundle();
        for (String pair : pairs.split(",")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            bundle.putString(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return bundle;
    }

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        UnitermService service = Robolectric.buildService(UnitermService.class).create().get();
        IUnitermService uniterm = IUnitermService.Stub.asInterface(service.onBind(new Intent(ctx, UnitermService.class)));

        System.out.println("runTrans: " + uniterm.runTrans(bundle(System.getProperty("trans", ""))));
        // The property is tested against null, not against empty, so modifyConfig is skipped only
        // when -Dconfig is absent; -Dconfig= with nothing after it sends an empty Bundle.
        if (System.getProperty("config") != null) {
            System.out.println("modifyConfig: " + uniterm.modifyConfig(bundle(System.getProperty("config"))));
        }
        File workDir = new File(ctx.getFilesDir(), "uniterm");
        System.out.println("versioncode.txt: " + Files.readString(new File(workDir, "versioncode.txt").toPath()));
        System.out.print("uniterm.ini:\n" + Files.readString(new File(workDir, "uniterm.ini").toPath()));
    }
}
