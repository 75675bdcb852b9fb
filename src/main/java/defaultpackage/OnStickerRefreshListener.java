/*
 * Declares one argument-free callback, onRefresh, for implementers to react to.
 */
package defaultpackage;

public interface OnStickerRefreshListener {
    void onRefresh();
}
