// Stand-in for the ad SDK's keyed value set (com.bykv.vk.openvk.api.proto).
package com.bykv.vk.openvk.api.proto;

public interface ValueSet {
    <T> T objectValue(int key, Class<T> type);

    int intValue(int key);

    float floatValue(int key);

    long longValue(int key);
}
