// Stand-in for Google's consent SDK (no registry serves it): the request location is unknown.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) { return INSTANCE; }

    public boolean isRequestLocationInEeaOrUnknown() { return true; }
}
