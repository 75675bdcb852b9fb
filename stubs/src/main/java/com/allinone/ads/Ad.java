package com.allinone.ads;

import java.io.Serializable;

/**
 * Stand-in for the vendor ad SDK's loaded ad (the SDK and its ad networks can't be had here).
 * Every request is answered, without network, by this one plain placeholder: a title, a line of
 * text and a solid cover image, with an action label.
 */
public class Ad implements Serializable {

    /** Intent extra that carries an ad to the SDK's ad views and screens. */
    public static final String EXTRA_AD = "com.allinone.ads.extra.AD";

    private final String placementId;

    public Ad(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getTitle() {
        return "Sample ad";
    }

    public String getText() {
        return "An advertiser's message would show here.";
    }

    public String getActionText() {
        return "Open";
    }

    /** The cover image is one solid colour. */
    public int getImageColor() {
        return 0xFF4A90D9;
    }

    /** A stable name of the cover image, which has no address of its own. */
    public String getImageUri() {
        return "placeholder:" + placementId;
    }
}
