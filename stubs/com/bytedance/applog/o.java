// Stand-in for AppLog's start config: it keeps what it is given.
package com.bytedance.applog;

public class o {
    final String appId;
    final String channel;
    int uriConfig;
    boolean autoStart;

    public o(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public o w0(int value) {
        uriConfig = value;
        return this;
    }

    public o s0(boolean value) {
        autoStart = value;
        return this;
    }
}
