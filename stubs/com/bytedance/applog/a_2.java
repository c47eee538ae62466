// Stand-in for AppLog: no reporting server is reached. The OAID comes from a device service that
// isn't here, so one random id is made per process and handed to every observer.
package com.bytedance.applog;

import android.app.Application;

import java.util.UUID;

public class a_2 {
    private static final String oaid = UUID.randomUUID().toString();
    private static boolean encrypt;
    private static o config;

    public static void d(boolean value) {
        encrypt = value;
    }

    public static void b(Application application, o startConfig) {
        config = startConfig;
    }

    public static void e(i observer) {
        observer.a(new i.a_2(oaid));
    }
}
