/*
 * Keeps app and device identity in static fields and stores small key-value data in two ways: a
 * JSON string in SharedPreferences under kNormalData, and a JSON file named by saveFileName in the
 * directory from SystemUtil.getStoragePath. initFromMeta reads an XML resource into metaData,
 * takes channel, udidPrefix and gameAppId from it, and creates udidExt once in the local file.
 * getInstallId reads an id from an INSTALLATION file or, on first use, makes one from
 * getDeviceUuid or a random UUID and writes it there. getStoragePath puts udidPrefix into the
 * path, so file calls made before initFromMeta resolve to a different directory.
 */
package com.obrobex.tools;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AppInfo {
    /**
     * Set by initFromMeta from the "channel" entry; getChannel returns it unless overrideChannel
     * is positive.
     */
    public static int channel;
    /**
     * -1 means no override; getChannel ignores any value of 0 or below, so setChannel(0) also
     * falls back to channel.
     */
    public static int overrideChannel = -1;
    public static String uniqueId;
    /**
     * Read from the "udidPrex" meta entry; it also becomes a subdirectory in
     * SystemUtil.getStoragePath, so changing it moves where INSTALLATION and the local data file
     * are looked up.
     */
    public static String udidPrefix = "";
    /**
     * A random number string made once in initFromMeta and kept in the local data file under
     * "UdidExt", so it stays the same across launches while that file exists.
     */
    public static String udidExt = "";
    public static String appModel = "";
    public static String logUrl = "";
    public static String packageName;
    public static String appName;
    public static String versionName;
    public static int versionCode;
    public static int screenWidth;
    public static int screenHeight;
    public static String model;
    /**
     * Filled by SystemUtil.initDeviceInfo with getDeviceId's result: either the "md5|md5" pair or
     * the id from setDeviceId.
     */
    public static String idfa;
    public static String signatureHash;
    public static int operator;
    public static int networkType;

    public static String gameAppId = "";
    public static String appVersion = "";
    public static int userId;

    /**
     * Cached after the first getInstallId, so the file is not read again in this process.
     */
    private static String installId;
    /**
     * Only setDeviceId writes this; once set it is returned by getDeviceId and getDeviceUuid on
     * every Android version, except that getDeviceUuid still gives "" below Android 10 without
     * READ_PHONE_STATE.
     */
    private static String deviceId;

    /**
     * Opened lazily by whichever of getPref or putPref runs first; both use the same
     * "GameSharedPreferences" file.
     */
    private static SharedPreferences prefs;
    /**
     * Null until initFromMeta runs; until then getMetaData returns "" for every name.
     */
    private static Map<String, Object> metaData;
    /**
     * In-memory copy of the kNormalData preference, loaded on the first saveNormalData and
     * rewritten whole on each save.
     */
    private static JSONObject normalData;
    /**
     * In-memory copy of the local data file, loaded once by getLocalData; later changes to the
     * file on disk are not seen.
     */
    private static JSONObject localData;
    private static String saveFileName = "GSAVEDDATA";

    /**
     * Example: channel 3 with overrideChannel -1 returns 3; after setChannel(7) it returns 7.
     */
    public static int getChannel() {
        if (overrideChannel > 0) {
            return overrideChannel;
        }
        return channel;
    }
    /**
     * Below Android 10 with no id set, this returns "md5(first)|md5(second)". The first part comes
     * from getImeiOrAndroidId and the second from getAndroidId, and a missing part becomes the
     * literal "null". Without READ_PHONE_STATE both helpers return "", so the result is
     * "null|null". When the IMEI is unavailable, getImeiOrAndroidId falls back to the Android ID,
     * so both halves can be the same hash. Otherwise this returns deviceId, which is null until
     * setDeviceId runs.
     */
    public static String getDeviceId(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && deviceId == null) {
            String imei = SystemUtil.getImeiOrAndroidId(context);
            String androidId = SystemUtil.getAndroidId(context);
            String imei_md5, android_md5;
            imei_md5 = (imei != null && !imei.isEmpty()) ? SystemUtil.md5(imei) : "null";
            android_md5 = (androidId != null && !androidId.isEmpty()) ? SystemUtil.md5(androidId) : "null";

            return imei_md5 + "|" + android_md5;
        } else {    // 10及以上、或者是传入的设备ID
            return deviceId;
        }
    }

    /**
     * Flattens the XML into tag-name to text pairs. Every element except "root" must hold only
     * text, because nextText fails on child elements. A later duplicate tag replaces the earlier
     * value. Returns null when getXml throws before the map exists. A failure during parsing is
     * printed, and the entries read so far are returned.
     */
    public static Map<String, Object> loadXmlMeta(Context context, int resId) {
        Map<String, Object> meta = null;
        XmlResourceParser xmlParser = null;
        try {
            xmlParser = context.getResources().getXml(resId);
            if(xmlParser == null)return null;
            meta = new HashMap<String, Object>();

            int eventType = xmlParser.getEventType();
            String tagName;
            while (eventType != XmlResourceParser.END_DOCUMENT) {    //解析到是xml尾部就停止

                switch (eventType) {
                case XmlResourceParser.START_DOCUMENT:

                    break;
                case XmlResourceParser.START_TAG:

                    tagName = xmlParser.getName();
                    // nextText leaves the parser on the element's END_TAG, so the next() below
                    // moves past it instead of re-reading the text.
                    if(!tagName.equals("root"))meta.put(tagName, xmlParser.nextText());
                    break;
                case XmlResourceParser.END_TAG:
                    break;
                default:
                }

                eventType = xmlParser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (xmlParser != null) xmlParser.close();
        }
        return meta;
    }

    /**
     * "install-" plus a 36-character UUID gives a 44-character id; getInstallId uses it when no
     * usable device UUID exists.
     */
    private static String generateInstallId() {
        return "install-" + UUID.randomUUID().toString();
    }

    /**
     * Returns "" both when initFromMeta has not run and when the name is absent; loadXmlMeta
     * stores Strings, so toString returns them unchanged.
     */
    public static String getMetaData(Context context, String name) {
        Object value = null;
        if (metaData != null && metaData.get(name) != null) {
            value = metaData.get(name).toString();
        }
        if (value == null)
            value = "";
        return value.toString();
    }

    private static String getPref(Context context, String name, String defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    "GameSharedPreferences",
                    Context.MODE_PRIVATE);
        }
        return prefs.getString(name, defaultValue);
    }
    /**
     * Below Android 10 this needs READ_PHONE_STATE. It then returns deviceId if set, or else a
     * UUID built from the hash codes of the IMEI and the Android ID, or "" when either of those is
     * empty.
     */
    public static String getDeviceUuid(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return "";
            if (deviceId != null) {
                return deviceId;
            } else {
                String imei = getImei(context);
                String androidId = SystemUtil.getAndroidId(context);
                if (imei.isEmpty() || androidId.isEmpty()) {
                    return "";
                } else {
                    int hashImei = imei.hashCode();
                    int hashAndroidId = androidId.hashCode();
                    // The sum wraps as an int, and both the sum and the OR widen to long with sign
                    // extension, so the top 32 bits of each half are all 0 or all 1. Example: hash
                    // codes summing to 5 give a string starting "00000000-0000-0005", which
                    // getInstallId rejects because it contains "00000000"; a negative sum starts
                    // with "ffffffff" and is accepted.
                    UUID uuid = new UUID(hashImei + hashAndroidId, hashAndroidId | hashImei);
                    return uuid.toString().replace(" ", "");
                }
            }
        } else {
            return deviceId;
        }
    }


    /**
     * Returns the cached id, or on the first call reads INSTALLATION from the storage directory,
     * or creates that file. Any exception is rethrown unchecked, so callers such as
     * SystemUtil.initDeviceInfo fail rather than get null.
     */
    public static String getInstallId(Context context) {
        if (installId == null) {
            //先尝试读取文件的内容
            String pathname = SystemUtil.getStoragePath(context);
            File installation = new File(pathname, "INSTALLATION");
            try {
                if (!installation.exists()) {
                    String id = getDeviceUuid(context);
                    // A device UUID is used only if it has at least 8 characters and no run of
                    // "00000000". An empty result (no permission) or a null deviceId on Android
                    // 10+ also leads to the random id.
                    if (id == null || id.isEmpty() || id.length() < 8 || id.indexOf("00000000") >= 0) {
                        id = generateInstallId();
                    }
                    // Assigned before the write, so if writeInstallFile throws, this call throws
                    // but later calls return this id even though it was not saved.
                    installId = id;
                    writeInstallFile(installation, id);
                } else {
                    //读取内容
                    installId = readFile(installation);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return installId;
    }

    /**
     * Loads the local file into localData on the first call, and a missing file means an empty
     * object. On a read or JSON error it returns defaultValue and leaves localData null, so the
     * next call tries the file again.
     */
    public static String getLocalData(Context context, String name, String defaultValue) {
        if (localData == null) {
            String pathname = SystemUtil.getStoragePath(context);
            File saveFile = new File(pathname, saveFileName);
            try {
                if (saveFile.exists()) {
                    //读取内容
                    String data = readFileText(saveFile);
                    localData = new JSONObject(data);
                } else {
                    localData = new JSONObject();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return defaultValue;
            }
        }

        // optString gives "" for a missing key and turns numbers and booleans into text, so a
        // stored "" also yields defaultValue.
        String val = localData.optString(name);
        if (val == null || val.isEmpty()) return defaultValue;

        return val;
    }

    /**
     * Needs "channel", "udidPrex" and "gameAppId" entries, with channel parseable as an int; a
     * missing entry or a null map throws. udidPrefix is set before getLocalData, so the local file
     * is read from the prefixed directory.
     */
    public static void initFromMeta(Application application, int resourceId) {
        metaData = loadXmlMeta(application, resourceId);
        channel = Integer.parseInt(metaData.get("channel").toString());
        udidPrefix = metaData.get("udidPrex").toString();
        udidExt = getLocalData(application, "UdidExt", "");
        if (udidExt == null || udidExt.isEmpty()) {
            // Math.round over [0, 100000) gives 0 to 100000 inclusive; for example, 0.123456
            // becomes "12346".
            udidExt = "" + Math.round(Math.random() * 100000);
            saveLocalData(application, "UdidExt", udidExt);
        }
        gameAppId = metaData.get("gameAppId").toString();
    }

    /**
     * Returns "" without READ_PHONE_STATE, when there is no id or when any call fails.
     */
    public static String getImei(Context context) {
        String value = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // On Android 10 and above this call throws SecurityException for ordinary apps
                // even with the permission; the catch below turns that into "".
                String temp = tm.getDeviceId();
                if (temp != null) {
                    value = temp;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Reads the whole file into one array sized by its length and decodes it with the platform
     * default charset, which is also the charset writeInstallFile encodes with.
     */
    private static String readFile(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) raf.length()];
        raf.readFully(bytes);
        raf.close();
        return new String(bytes);
    }

    /**
     * Same steps as readFile; getLocalData uses it to read the JSON text written by
     * writeLocalFile.
     */
    private static String readFileText(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) raf.length()];
        raf.readFully(bytes);
        raf.close();
        return new String(bytes);
    }

    /**
     * Passing null restores the derived ids below Android 10; on 10 and above, getDeviceId and
     * getDeviceUuid then return null.
     */
    public static void setDeviceId(String id) {
        deviceId = id;
    }

    /**
     * apply() updates the in-memory prefs at once and writes to disk in the background, so a
     * following getPref already sees the value.
     */
    private static void putPref(Context context, String name, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    "GameSharedPreferences",
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(name, value);
        prefsEditor.apply();
    }

    public static void setChannel(int value) {
        overrideChannel = value;
    }

    /**
     * Also stored in the kNormalData preference JSON under "kUserId".
     */
    public static void setUserId(Context context, int value) {
        userId = value;
        saveNormalData(context, "kUserId", value);
    }

    /**
     * 类似保存字符串一样保存关键字到偏好设置中
     */
    public static void saveNormalData(Context context, String name, Object value) {
        // On first use this loads the saved JSON so earlier keys are kept, then rewrites the whole
        // object on every call. putOpt does nothing when value is null, so null cannot remove a
        // key. If the stored text is not valid JSON the constructor throws, normalData stays null
        // and nothing is saved.
        try {
            if (normalData == null) {
                String storedData = getPref(context, "kNormalData", "");
                if (storedData == null || storedData.isEmpty()) {
                    normalData = new JSONObject();
                } else {
                    normalData = new JSONObject(storedData);
                }
            }
            normalData.putOpt(name, value);
            putPref(context, "kNormalData", normalData.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * localData is not read from disk here, so calling this before any getLocalData replaces the
     * file with only this key; initFromMeta calls getLocalData first.
     */
    public static void saveLocalData(Context context, String name, String value) {
        if (localData == null) {
            localData = new JSONObject();
        }
        try {
            localData.put(name, value);

            String pathname = SystemUtil.getStoragePath(context);
            File saveFile = new File(pathname, saveFileName);
            writeLocalFile(saveFile, localData.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also saved under "kAppVersion" in the kNormalData preference.
     */
    public static void setAppVersion(Context context, String gameVersion) {
        appVersion = gameVersion;
        saveNormalData(context, "kAppVersion", gameVersion);
    }

    /**
     * Truncates any existing file; the id is encoded with the platform default charset.
     */
    private static void writeInstallFile(File installation, String id) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(id.getBytes());
        out.close();
    }

    /**
     * Overwrites the whole file with the full JSON on each save.
     */
    private static void writeLocalFile(File localFile, String data) throws IOException {
        FileOutputStream out = new FileOutputStream(localFile);
        out.write(data.getBytes());
        out.close();
    }
}
