// Stand-in for the AppNexus SDK's NativeAdResponse (not served): the placeholder ad's assets.
package com.appnexus.opensdk;

public class NativeAdResponse {
    public String getTitle() {
        return "Advertisement";
    }

    public String getDescription() {
        return "";
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public String getImageUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }
}
