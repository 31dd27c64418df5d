// Stand-in for the AdMob SDK (no registry serves it): a device with no ad network, where every
// load fails with no fill.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
