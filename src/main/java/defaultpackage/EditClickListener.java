package defaultpackage;

/**
 * A tap on the selected text of a CanvasEditTextView, to edit it.
 */
public interface EditClickListener {

    void onEditClick(TextBean bean);
}
