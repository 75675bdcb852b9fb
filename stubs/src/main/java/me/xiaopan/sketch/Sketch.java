package me.xiaopan.sketch;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Stand-in for Sketch's entry point (the Sketch image library is not served): its memory cache
 * is Glide's, the library SketchImageView hands loading on to. The obfuscated names the app calls
 * are kept: aQ(Context) = with, aQ() = configuration, vc() = memory cache, dt() = clear.
 */
public class Sketch {

    private final Context context;

    private Sketch(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Sketch aQ(Context context) {
        return new Sketch(context);
    }

    public Configuration aQ() {
        return new Configuration();
    }

    public class Configuration {
        public MemoryCache vc() {
            return new MemoryCache();
        }
    }

    public class MemoryCache {
        public void dt() {
            Glide.get(context).clearMemory();
        }
    }
}
