package defaultpackage;

/**
 * A background to apply: the installed pack's id and the background's name.
 */
public class BackgroundApplyInfo {

    public Long categoryId;
    public String itemName;
}
