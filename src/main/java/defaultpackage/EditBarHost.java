package defaultpackage;

/**
 * The editing screen as the tool bars see it: the bottom bar, the progress cover and the tools
 * it offers.
 */
public interface EditBarHost {
    void showEffectName(String effectName);

    void showEffectProgress(int progress, int max);

    void switchBottomBar(boolean showFrameIcon, int progressBarType);

    void showProgressCover();

    void hideProgressCover();

    boolean isToolSupported(int number);
}
