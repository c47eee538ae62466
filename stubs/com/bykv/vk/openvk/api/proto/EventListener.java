// Stand-in for the ad SDK's event listener interface (com.bykv.vk.openvk.api.proto).
package com.bykv.vk.openvk.api.proto;

public interface EventListener {
    void onEvent(int event, ValueSet data);
}
