// Stand-in for the Unity Ads SDK (no registry serves it): initialisation completes, and every
// load fails, as on a device with no ad network.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) { this.errorMessage = errorMessage; }

    @Override
    public String toString() { return errorMessage; }
}
