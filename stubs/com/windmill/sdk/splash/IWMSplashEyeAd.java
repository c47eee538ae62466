// Stand-in for the WindMill ad SDK's splash-eye ad, which this stand-in never offers.
package com.windmill.sdk.splash;

public interface IWMSplashEyeAd {
}
