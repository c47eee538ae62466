/*
 * Holds process-wide settings set by two init calls. One stores the real screen width in pixels,
 * read from an Activity's default display. The other creates an Images directory under the path
 * that SystemUtil.getStoragePath returns.
 */
package com.obrobex.tools;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.HashMap;

public class AppEnv {

    private static HashMap imageSizeList = new HashMap<>();
    private static String imagesDir = "";

    /**
     * Stays 1 until initScreenWidth runs, so width-based arithmetic never divides by zero before
     * init.
     */
    public static int screenWidth = 1;

    public static void initScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    public static void initImagesDir(Application application) {
        // "Images" is appended with no separator, and mkdir creates only this last level, so the
        // storage path must end with a separator and must already exist.
        imagesDir = SystemUtil.getStoragePath(application) + "Images";
        File rootDir = new File(imagesDir);
        rootDir.mkdir();
    }

} // class
