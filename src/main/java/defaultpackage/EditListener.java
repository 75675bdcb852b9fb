package defaultpackage;

/**
 * Changes of the texts on a CanvasEditTextView.
 */
public interface EditListener {

    void onChanged();

    void onBeanRemoved(TextBean bean);

    void onContentStateChanged(boolean hasContent);

    void onBeanSelected(int fontId, int fontSize, String text);
}
