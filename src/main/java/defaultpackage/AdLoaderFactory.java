/*
 * Builds one of three loader kinds, each paired with a request that reports into the loader's
 * callback. Every method follows the same order: initialise the shared registry with the context,
 * create the loader, create and start its request, then register the pair. Because of this order,
 * the registry already has the context before any request runs.
 */
package defaultpackage;

import android.content.Context;

public class AdLoaderFactory {

    public static FirstAdLoader createFirstLoader(Context context, AdParams param) {
        AdLoaderRegistry.getInstance().init(context);
        FirstAdLoader loader = new FirstAdLoader();
        FirstAdRequest request = new FirstAdRequest(context, loader.getCallback(), param);
        request.start();
        AdLoaderRegistry.getInstance().register(loader, request);
        return loader;
    }

    public static SecondAdLoader createSecondLoader(Context context, AdParams param) {
        AdLoaderRegistry.getInstance().init(context);
        SecondAdLoader loader = new SecondAdLoader();
        SecondAdRequest request = new SecondAdRequest(context, loader.getCallback(), param);
        request.start();
        AdLoaderRegistry.getInstance().register(loader, request);
        return loader;
    }

    public static ThirdAdLoader createThirdLoader(Context context, AdParams param) {
        AdLoaderRegistry.getInstance().init(context);
        ThirdAdLoader loader = new ThirdAdLoader();
        ThirdAdRequest request = new ThirdAdRequest(context, loader.getCallback(), param);
        request.start();
        AdLoaderRegistry.getInstance().register(loader, request);
        return loader;
    }
}
