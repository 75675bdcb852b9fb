package defaultpackage;

/**
 * Lifecycle callbacks for a view or its components.
 */
@Deprecated
public interface ViewLifecycle {
	
	void onResume();
	
	void onPause();
	
	/**
	 * Declared after onPause, but this interface enforces no call order.
	 */
	void onDestroy();
}
