package defaultpackage;

/**
 * One entry of the editing-tool guide: its title, its message and its code.
 */
public class GuideItem {

    private final int titleRes;
    private final String message;
    private final String code;

    public GuideItem(int titleRes, String message, String code) {
        this.titleRes = titleRes;
        this.message = message;
        this.code = code;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getMessage() {
        return message;
    }
}
