// Stand-in for the AdMob SDK (no registry serves it): a device with no ad network, where every
// load fails with no fill.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
