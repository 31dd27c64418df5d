// Stand-in for the Unity Ads SDK (no registry serves it): initialisation completes, and every
// load fails, as on a device with no ad network.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public interface IListener {
        void onBannerLoaded(BannerView banner);

        void onBannerFailedToLoad(BannerView banner, BannerErrorInfo error);

        void onBannerClick(BannerView banner);

        void onBannerLeftApplication(BannerView banner);
    }

    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) { super(activity); }

    public void setListener(IListener listener) { this.listener = listener; }

    public void load() {
        if (listener != null) listener.onBannerFailedToLoad(this, new BannerErrorInfo("No fill"));
    }

    public void destroy() {}
}
