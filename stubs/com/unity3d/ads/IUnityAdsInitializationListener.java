// Stand-in for the Unity Ads SDK (no registry serves it): initialisation completes, and every
// load fails, as on a device with no ad network.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
