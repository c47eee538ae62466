/*
 * Runs once per process before any activity. It loads app info from the sdk_config_msdk XML, sets
 * up the image directory and loads local configs, in that order.
 */
package com.obrobex.app;

import android.app.Application;

import com.obrobex.tools.AppEnv;
import com.obrobex.tools.AppInfo;
import com.obrobex.tools.LocalConfigStore;
import com.djing.datiyouqu.R;

/**
 * 应用全局
 */
public class AppMain extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.initFromMeta(this, R.xml.sdk_config_msdk);
        AppEnv.initImagesDir(this);
        LocalConfigStore.loadConfigs(this);
    }
}
