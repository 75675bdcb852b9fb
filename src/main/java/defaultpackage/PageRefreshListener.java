package defaultpackage;

/** Lets a gallery page ask the gallery screen to refresh a tab. */
public interface PageRefreshListener {
    void onTabRefresh(int position);

    void refreshPage(int position);
}
