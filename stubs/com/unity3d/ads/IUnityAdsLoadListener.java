// Stand-in for the Unity Ads SDK (no registry serves it): initialisation completes, and every
// load fails, as on a device with no ad network.
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
