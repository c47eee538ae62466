// Stand-in for the WindMill ad SDK's reward details, which this stand-in leaves empty.
package com.windmill.sdk.reward;

public class WMRewardInfo {
}
