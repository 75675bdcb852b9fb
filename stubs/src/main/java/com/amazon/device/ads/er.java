package com.amazon.device.ads;

/**
 * Stand-in for an internal ad request type of the Amazon ads SDK (not served here): the request
 * is answered at once, with no network.
 */
public class er {

    public boolean requested;

    public void k() {
        requested = true;
    }
}
