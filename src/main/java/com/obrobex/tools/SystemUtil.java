/*
 * Wraps the Android platform queries used by the rest of the package: device and app identity,
 * network type, storage location, clipboard, vibration and image export. initDeviceInfo fills
 * AppInfo's static fields from an Activity. Through getStoragePath it depends on
 * AppInfo.udidPrefix, so AppInfo.initFromMeta should already have run for the install file to land
 * in the prefixed directory. Several getters return "" or 0 instead of throwing when a permission
 * is missing or a lookup fails. md5 produces the lowercase hex digest that AppInfo.getDeviceId
 * joins.
 */
package com.obrobex.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SystemUtil {

    /**
     * The clipboard write is posted to the UI thread and true is returned at once, before it runs,
     * so the result does not report whether the copy succeeded.
     */
    public static boolean copyToClipboard(Activity ctx,final String text) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy",text);
                clipboard.setPrimaryClip(clip);
            }
        });
        return true;
    }

    /**
     * Without READ_PHONE_STATE this returns ""; otherwise it returns Settings.Secure.getString's
     * value, which can be null.
     */
    public static String getAndroidId(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return "";
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    // 0: 无网络, 1: wifi, 2: 2g, 3: 3g, 4: LTE
    private static int getNetworkType(Activity ctx) {
        // Any other transport, or any mobile subtype not listed below such as NETWORK_TYPE_NR,
        // keeps 0, the same code as no network.
        int netType = 0;//网络类型
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1; // wifi
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();

            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
                netType = 4; // LTE
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                netType = 3; // 3g
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || nSubType == TelephonyManager.NETWORK_TYPE_IDEN) {
                netType = 2; // 2g
            }
        }
        return netType;
    }

    /**
     * 获取应用程序名称
     */
    private static String getAppName(Context context) {
        // Any Throwable from the package manager is swallowed, and null is returned.
        if (context == null) return null;
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * 机型|系统版本|宽*高|签名哈希
     */
    public static String getDeviceInfo() {
        // Reads AppInfo's screen size and signatureHash, which stay 0 and null until
        // initDeviceInfo runs, giving for example "model|13|0*0|null". After it runs, a 1080 by
        // 2400 screen appears as "1080*2400".
        String model = Build.MODEL;
        String os = Build.VERSION.RELEASE;
        String screen = "" + AppInfo.screenWidth + "*" + AppInfo.screenHeight;
        return "" + model + "|" + os + "|" + screen + "|" + AppInfo.signatureHash;
    }

    /**
     * Results are cached by drawable id. An existing file is returned as-is. A drawable that is
     * not a BitmapDrawable fails the cast, and the method returns "" and leaves no file.
     */
    public static String saveDrawableAsJpg(Activity context, int drawableId) {
        // getStoragePath ends with a separator, so "Images" becomes a subdirectory; for example,
        // drawable id 42 saves to ".../Images/42.jpg".
        String imagesDir = getStoragePath(context) + "Images";
        File path = new File(imagesDir);
        if (!path.exists()) {
            // mkdir creates only this last level; getStoragePath has already created the parent.
            path.mkdir();
        }
        String savedFilePath = imagesDir + File.separator + drawableId +".jpg";
        File file = new File(savedFilePath);
        try {
            if (file.exists()) {
                return savedFilePath;
            } else {
                file.createNewFile();
                // try-with-resources closes the stream before the return below or the delete in
                // the catch.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // 将Bitmap压缩成JPG编码，质量为100%存储
                    BitmapDrawable bdf = (BitmapDrawable)context.getResources().getDrawable(drawableId);
                    Bitmap bitmap = bdf.getBitmap();

                    // JPEG has no alpha channel, so any transparency in the drawable is not kept.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
                return savedFilePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An empty or partial file would be returned as saved on the next call.
            file.delete();
        }
        return "";
    }

    /**
     * Always "" on Android 10 and above and without READ_PHONE_STATE. Otherwise it is the IMEI, or
     * the Android ID when the IMEI is null.
     */
    public static String getImeiOrAndroidId(Context context) {
        String imei = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getDeviceId() != null) {
                    imei = tm.getDeviceId();
                } else {
                    imei = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            }
        }
        return imei;
    }

    /**
     * Joins the text of every clip item with no separator; coerceToText turns URI and intent items
     * into text. Returns "" when the clipboard is empty.
     */
    public static String getClipboardText(Context mContext) {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // 判断剪贴板是否有内容
        String result = "";
        if (cmb.hasPrimaryClip()) {
            ClipData clipData = cmb.getPrimaryClip();
            int count = clipData.getItemCount();

            for (int i = 0; i < count; i++) {
                ClipData.Item item = clipData.getItemAt(i);
                CharSequence str = item.coerceToText(mContext);
                result += str;
            }
        }
        return result;
    }

    /**
     * Chooses a base directory, then appends "/.<package>/", plus "<udidPrefix>/" when the prefix
     * is set. Below Android 10 with both storage permissions, the base is the shared external
     * storage root, or the internal files dir when that storage is not mounted. Otherwise the base
     * is the app's external files dir. Example: package com.x, prefix ab, Android 9 with
     * permissions gives "<external root>/.com.x/ab/". The result always ends with a separator,
     * which callers rely on when appending file names.
     */
    public static String getStoragePath(Context context) {
        // check 外存是否可以用
        String state = Environment.getExternalStorageState();
        String subPathName = "";
        if(AppInfo.udidPrefix != null && AppInfo.udidPrefix.length() > 0){
            subPathName = AppInfo.udidPrefix + File.separator;
        }
        String hiddenPath = "." + context.getPackageName();
        boolean isGranted = hasStoragePermission(context);
        int version = Build.VERSION.SDK_INT;

        String savePath;
        if (version < Build.VERSION_CODES.Q && isGranted) {
            //使用 SDCard存储
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                savePath = "" + context.getFilesDir();
            }
        } else {     // 使用应用专属外部目录
            savePath = "" + context.getExternalFilesDir("");
        }
        savePath += File.separator + hiddenPath + File.separator + subPathName;
        Log.i("Util", "version=" + version + ", isGranted=" + isGranted + ", savePath=" + savePath);
        if (savePath == null || savePath.isEmpty()) {
            return savePath;
        }
        File file = new File(savePath);
        // If the directory cannot be created, the internal files dir is used directly, without the
        // hidden folder or the prefix, so data saved there is shared by every prefix.
        if (!file.exists() && !file.mkdirs()) {
            savePath = context.getFilesDir() + File.separator;
        }
        return savePath;
    }

    // 签名证书的 SHA-1 摘要，Base64 编码
    private static String getSignatureHash(Context context) {
        // Uses only the first signer's certificate. The 20-byte SHA-1 encodes to 27 URL-safe
        // characters with no padding or line break, and any failure returns "".
        try {
            String packageName = context.getPackageName();
            Signature[] sigs = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES).signatures;
            byte[] cert = sigs[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] sha_1 = md.digest(cert);
            return new String(Base64.encode(sha_1, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        } catch (Exception e) {
        }
        return "";
    }
    /**
     * 检查读写外部存储权限
     */
    public static boolean hasStoragePermission(Context context) {
        // True only when both read and write are granted; getStoragePath needs this before it uses
        // shared storage.
        boolean r = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE));
        boolean w = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        return r && w;
    }

    // 获取app版本号,如果找不到就返回 0
    private static int getVersionCode(Context context){
        // Also 0 when the context, the package manager or the package name is missing.
        int version = 0;
        try {
            if((context == null) || (context.getPackageManager() == null) || (context.getPackageName() == null) || (context.getPackageName().equals(""))) return version;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if(packageInfo != null){
                version = packageInfo.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    // 取版本号名字
    private static String getVersionName(Context context){
        // "" when the context or the package info is missing, or when versionName is null.
        String version = "";
        try {
            if((context == null) || (context.getPackageManager() == null) || (context.getPackageName() == null) || (context.getPackageName().equals(""))) return version;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if(packageInfo != null){
                String name = packageInfo.versionName;
                if (name != null) {
                    version = name;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Encodes the string as UTF-8 and returns the 16-byte digest as 32 lowercase hex characters; a
     * null string throws.
     */
    public static String md5(String string) { byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);

        for (byte b : hash) {
            // Masks the sign, so byte -1 becomes 255 and prints as "ff".
            int i = b & 0xFF;
            // Pads values below 16, so 0x0a gives "0a" rather than "a" and every byte takes two
            // characters.
            if (i < 0x10) {
                hex.append('0');
            }
            hex.append(Integer.toHexString(i));

        }

        return hex.toString(); }

    // app 上下文作为参数
    public static void initDeviceInfo(Activity context) {
        // uniqueId from getDeviceUuid is only provisional: the end of this method replaces it with
        // the install id. When the "udidPrex" meta value is set, that id gets the value and "_" in
        // front, as in "ab_install-…". An exception from getInstallId propagates out of this
        // method after the screen size and packageName are set.
        AppInfo.networkType = getNetworkType(context);
        AppInfo.appName = getAppName(context);
        AppInfo.signatureHash = getSignatureHash(context);
        AppInfo.model = Build.MODEL;
        AppInfo.versionName = getVersionName(context);
        AppInfo.versionCode = getVersionCode(context);
        AppInfo.idfa = AppInfo.getDeviceId(context);
        AppInfo.uniqueId = 			AppInfo.getDeviceUuid(context);

        DisplayMetrics dm = new DisplayMetrics();
        // Pixel sizes follow the current orientation, so width and height swap between portrait
        // and landscape.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppInfo.screenWidth = dm.widthPixels;
        AppInfo.screenHeight = dm.heightPixels;
        AppInfo.packageName = context.getPackageName();

        // 初始化 设备ID
        String deviceId = AppInfo.getInstallId(context);
        if(deviceId == null)deviceId = "null";
        String udidPrefix = AppInfo.getMetaData(context, "udidPrex");
        if(udidPrefix != null && !udidPrefix.isEmpty())AppInfo.uniqueId = udidPrefix + "_" + deviceId;
        else AppInfo.uniqueId = deviceId;
    }

    /**
     * ms must be positive on Android 8 and above, where createOneShot throws for 0 or less. The
     * VIBRATE permission is not checked here and must be declared for the call to succeed.
     */
    @SuppressLint("MissingPermission")
    public static void vibrate(Context context, int ms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE);
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrationEffect);
        } else {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(ms);
        }
    }
}
