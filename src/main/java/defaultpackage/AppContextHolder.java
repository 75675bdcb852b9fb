package defaultpackage;

import android.content.Context;

/**
 * Holds the application context, set once by the Application in onCreate.
 */
public class AppContextHolder {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
