package defaultpackage;

/** Selection state of a gallery page, reported to the gallery screen's top panel. */
public interface OnItemCheckListener {
    /** Selection mode entered or left: the checked panel replaces the title panel. */
    void onCheckPanelToggle(boolean showCheckPanel);

    /** The number of checked photos and videos. */
    void onPositionChanged(boolean show, int position);

    /** The number of checked items, shown as "checked/total". */
    void onCheckedCountChanged(boolean show, int checkedCount);

    /** Whether every item of the page is checked. */
    void onSelectModeChanged(boolean selectMode);
}
