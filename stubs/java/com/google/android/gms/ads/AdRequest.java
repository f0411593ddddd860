/*
 * Stand-in for Google's ads SDK (com.google.android.gms.ads), which is not rebuilt here. In this
 * stand-in no ad ever loads.
 */
package com.google.android.gms.ads;

/** A request for an ad; it carries nothing. */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
