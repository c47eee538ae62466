package com.obrobex.tools;

/**
 * 上报设备信息和事件
 */
public class GameReporter {

    /**
     * Five ';'-separated fields, while sysInfo itself uses '|'. Needs SystemUtil.initDeviceInfo
     * first, or the size, hash and idfa fields are empty.
     */
    public static void reportDeviceInfo() {
        String sysInfo = SystemUtil.getDeviceInfo();
        //收集渠道初始设备信息
        RemoteLogger.log(1001, String.format("%d;%d;%s;%s;%s", 0, 0, "未知", sysInfo, AppInfo.idfa));
    }

    // 上报事件
    public static void reportEvent(String value) {
        RemoteLogger.log(1200, value);
    }
}
