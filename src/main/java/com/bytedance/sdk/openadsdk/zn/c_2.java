package com.bytedance.sdk.openadsdk.zn;

import com.bykv.vk.openvk.api.proto.Caller;

/**
 * Call delegate handed to te through zn(c_2): gives the Caller stored under a key.
 */
public interface c_2 {
    Caller zn(int key);
}
