package defaultpackage;

import android.content.Context;

public class AdLoaderFactory {

    public static FirstAdLoader createFirstLoader(Context context, AdParams param) {
        AdLoaderRegistry.getInstance().init(context);
        FirstAdLoader loader = new FirstAdLoader();
        FirstAdRequest ad_b = new FirstAdRequest(context, loader.getCallback(), param);
        ad_b.start();
        AdLoaderRegistry.getInstance().register(loader, ad_b);
        return loader;
    }

    public static SecondAdLoader createSecondLoader(Context context, AdParams param) {
        AdLoaderRegistry.getInstance().init(context);
        SecondAdLoader loader = new SecondAdLoader();
        SecondAdRequest ad_c = new SecondAdRequest(context, loader.getCallback(), param);
        ad_c.start();
        AdLoaderRegistry.getInstance().register(loader, ad_c);
        return loader;
    }

    public static ThirdAdLoader createThirdLoader(Context context, AdParams param) {
        AdLoaderRegistry.getInstance().init(context);
        ThirdAdLoader loader = new ThirdAdLoader();
        ThirdAdRequest ad_facebook = new ThirdAdRequest(context, loader.getCallback(), param);
        ad_facebook.start();
        AdLoaderRegistry.getInstance().register(loader, ad_facebook);
        return loader;
    }
}
