/*
 * Runnable that calls k() on the held request and then tells the loader the request completed; an
 * exception from either call is printed and the loader is destroyed instead.
 */
package defaultpackage;

import com.amazon.device.ads.er;

class AdLoadTask implements Runnable {
    final AmazonAdLoader loader;
    final er request;

    AdLoadTask(AmazonAdLoader loader, er request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            request.k();
            loader.onRequestComplete();
        } catch (Exception e) {
            e.printStackTrace();
            loader.destroy();
        }
    }
}
