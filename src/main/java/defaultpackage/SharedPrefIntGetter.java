/*
 * Reads one int preference lazily. The preferences, key and default are captured when the object
 * is built, and call reads the value and returns it boxed.
 */
package defaultpackage;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

public final class SharedPrefIntGetter implements Callable {

  private SharedPreferences preferences;
  private String key;
  private Integer defaultValue;

  public SharedPrefIntGetter(SharedPreferences preferences, String key, Integer defaultValue) {
    this.preferences = preferences;
    this.key = key;
    this.defaultValue = defaultValue;
  }

  @Override
  public final Object call() throws Exception {
    // A null defaultValue throws NullPointerException when it is unboxed.
    return preferences.getInt(this.key, this.defaultValue);
  }
}
