package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request (the SDK is not rebuilt here): a plain value that an
 * {@link AdView} is given.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
