package defaultpackage;

public interface OnSearchImgListener {
    /**
     * path: the downloaded picture; category: the search's position among the suggestions.
     */
    void onSearchResult(boolean success, String path, int category);

    void onDownloadStart();
}
