package me.xiaopan.sketch;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Stand-in for Sketch's entry point (the Sketch image library is not served): its memory cache
 * is Glide's, the library SketchImageView hands loading on to.
 */
public class Sketch {

    private final Context context;

    private Sketch(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Sketch with(Context context) {
        return new Sketch(context);
    }

    public Configuration getConfiguration() {
        return new Configuration();
    }

    public class Configuration {
        public MemoryCache getMemoryCache() {
            return new MemoryCache();
        }
    }

    public class MemoryCache {
        public void clear() {
            Glide.get(context).clearMemory();
        }
    }
}
