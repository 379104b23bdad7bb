// Stand-in for Google Mobile Ads (play-services-ads), which is not served here.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public interface InitializationStatus {
    /** The stand-in has no mediation adapters. */
    default Map<String, Object> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
