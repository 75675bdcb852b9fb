package defaultpackage;

public interface CollageCoverListener {
    /**
     * end: the cover went back in place; false when it was hidden before.
     */
    void onCoverAnimEnd(boolean end);
}
