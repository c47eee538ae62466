// Stand-in for the ad SDK's bridge interface (com.bykv.vk.openvk.api.proto).
package com.bykv.vk.openvk.api.proto;

public interface Bridge {
    <T> T call(int type, ValueSet args, Class<T> returnType);

    ValueSet values();
}
