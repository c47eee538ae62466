// Stand-in for the ad SDK's caller interface (com.bykv.vk.openvk.api.proto).
package com.bykv.vk.openvk.api.proto;

public interface Caller {
    <T> T call(int type, ValueSet args, Class<T> returnType);
}
