// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app's
// adapters call. See README.md.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
