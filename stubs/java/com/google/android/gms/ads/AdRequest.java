// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): an ad request; it carries
// nothing, as no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * The device id is ignored here; the library's builder records it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
