/*
 * Holds one filter pack's row as plain values: id, name and pkgName are fixed by the constructor,
 * while the icon URL and the first filter's id have setters and can be replaced after the row is
 * read.
 */
package com.melbera.camera.db;

/**
 * A row of the filter_category table: one installed filter pack.
 */
public class FilterCategoryBean {

    private String id;
    private String name;
    private String pkgName;
    private String iconUrl;
    private String firstFilterId;

    public FilterCategoryBean(String id, String name, String pkgName, String iconUrl, String firstFilterId) {
        this.id = id;
        this.name = name;
        this.pkgName = pkgName;
        this.iconUrl = iconUrl;
        this.firstFilterId = firstFilterId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * UseEffectInfo.addFilter compares this value so that each pack is recorded only once.
     */
    public String getPkgName() {
        return pkgName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getFirstFilterId() {
        return firstFilterId;
    }

    public void setFirstFilterId(String firstFilterId) {
        this.firstFilterId = firstFilterId;
    }
}
