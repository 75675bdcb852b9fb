/*
 * Process-wide holder of the current style index, which maps style-array resources to the style id
 * at that index and tells listeners when the index changes. initialize() must run before other
 * calls, since setup supplies the context used for preferences and resource loading. The chosen
 * index is saved in SharedPreferences and restored by setup, which falls back to the default when
 * the stored index is too large. Each array resource is read once and cached by resource id, and
 * getStyleId picks its entry at the current index. Listeners are kept by a StyleDispatcher, by
 * default a ListenerList of weak references.
 */
package defaultpackage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.rey.material.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StyleManager {
    private SparseArray<int[]> styleCache = new SparseArray<int[]>();
    private int styleCount;
    private int currentStyle;
    private Context context;
    private StyleDispatcher listeners;
    /**
     * Preferences file name and key both come from StringLookup.
     */
    private static final String PREFS_NAME = StringLookup.lookup("");
    private static final String KEY_STYLE = StringLookup.lookup("");

    /**
     * Reads the v_styleId attribute from a view's attributes and default style, returning 0 when
     * it is unset; the TypedArray is recycled before returning.
     */
    public static int readStyleId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray styleTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ThemableView, defStyleAttr, defStyleRes);
        int styleId = styleTypedArray.getResourceId(R.styleable.ThemableView_v_styleId, 0);
        styleTypedArray.recycle();
        return styleId;
    }

    private static volatile StyleManager instance;

    /**
     * 初始化实例
     */
    public static void initialize(Context context, int styleCount, int defaultStyleId, StyleDispatcher listeners) {
        getInstance().setup(context, styleCount, defaultStyleId, listeners);
    }
    /**
     * 获取实例
     */
    public static StyleManager getInstance() {
        // Double-checked locking; the volatile field makes the instance created by one thread
        // visible to the others.
        if (null == instance) {
            synchronized (StyleManager.class) {
                if (null == instance) {
                    instance = new StyleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化方法
     */
    protected void setup(Context context, int styleCount, int defaultStyleId, StyleDispatcher listeners) {
        this.context = context;
        // A null dispatcher is replaced by a weak-reference ListenerList.
        this.listeners = listeners == null? new ListenerList(): listeners;
        this.styleCount = styleCount;
        this.currentStyle = prefs().getInt(KEY_STYLE, defaultStyleId);
        // A stored index of styleCount or more, e.g. 5 with styleCount 3, is replaced by the
        // default, saved and announced to listeners.
        if (this.currentStyle >= this.styleCount) {
            applyStyle(defaultStyleId);
        }
    }

    private int[] loadStyleIds(Context context, int resId) {
        // Entries without a resource id become 0.
        TypedArray array = context.getResources().obtainTypedArray(resId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }

    private int[] getStyleIds(int resId) {
        // Each array is loaded only on its first request and then served from the SparseArray
        // cache.
        int[] ids = styleCache.get(resId);
        if (ids == null) {
            ids = loadStyleIds(context, resId);
            styleCache.put(resId, ids);
        }
        return ids;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void notifyListeners(int styleId) {
        listeners.notifyStyle(styleId);
    }

    public boolean applyStyle(int style) {
        boolean changed = false;
        // Only the main thread may change the style; calls from other threads return false and
        // change nothing.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (currentStyle != style) {
                changed = true;
                currentStyle = style;
                // commit() writes synchronously, so the new index is saved before listeners hear
                // of it.
                prefs().edit().putInt(KEY_STYLE, currentStyle).commit();
                notifyListeners(currentStyle);
            }
        }
        return changed;
    }

    public int getStyleId(int resId) {
        return getStyleIdAt(resId, currentStyle);
    }

    public int getStyleIdAt(int resId, int i) {
        int[] ids = getStyleIds(resId);
        // i must lie within the array's length, or an ArrayIndexOutOfBoundsException is thrown.
        return ids[i];
    }

    public void addListener(StyleListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(StyleListener listener) {
        listeners.removeListener(listener);
    }

    public static interface StyleDispatcher {
        void addListener(StyleListener listener);
        void removeListener(StyleListener listener);
        void notifyStyle(int styleId);
    }

    public static interface StyleListener {
        void onStyleChanged(StyleEvent event);
    }

    public static class StyleEvent {
        public final int styleId;

        public StyleEvent(int styleId) {
            this.styleId = styleId;
        }
    }

    public static class ListenerList implements StyleDispatcher {
        /**
         * Weak references let listeners be garbage-collected without being removed; cleared
         * entries are pruned during each add, remove and notify.
         */
        ArrayList<WeakReference<StyleListener>> listeners = new ArrayList<WeakReference<StyleListener>>();

        @Override
        public void addListener(StyleListener listener) {
            boolean exist = false;
            // Walks backwards so removals do not shift entries not yet visited, and registers the
            // same instance only once.
            for(int i=listeners.size() - 1; i >= 0; i--) {
                WeakReference<StyleListener> ref = listeners.get(i);
                if (ref.get() == null) {
                    listeners.remove(i);
                } else {
                    if (ref.get() == listener) {
                        exist = true;
                    }
                }
            }
            if (!exist) {
                listeners.add(new WeakReference<StyleListener>(listener));
            }
        }

        @Override
        public void removeListener(StyleListener listener) {
            for(int i=listeners.size() - 1; i >= 0; i--) {
                WeakReference<StyleListener> ref = listeners.get(i);
                // Removes every entry for this listener together with any cleared ones.
                if (ref.get() == null || ref.get() == listener) {
                    listeners.remove(i);
                }
            }
        }
@Override
public void notifyStyle (int styleId){
        // One event object is shared by all listeners; iterating from the end notifies the most
        // recently added listener first and drops cleared references along the way.
        StyleEvent event = new StyleEvent(styleId);
        for (int i = listeners.size() - 1; i >= 0; i--) {
        WeakReference<StyleListener> ref = listeners.get(i);
        if (ref.get() == null) {
        listeners.remove(i);
        } else {
        ref.get().onStyleChanged(event);
        }
        }
        }
        }
        }
