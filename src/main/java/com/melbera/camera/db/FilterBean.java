package com.melbera.camera.db;

/**
 * A row of the filter table: one installed filter of a category, with the file it was unpacked to.
 */
public class FilterBean {

    private String packageName;
    private String name;
    private String categoryId;
    private String icon;
    private String apkUri;

    public FilterBean(String packageName, String name, String categoryId, String icon, String apkUri) {
        this.packageName = packageName;
        this.name = name;
        this.categoryId = categoryId;
        this.icon = icon;
        this.apkUri = apkUri;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getIcon() {
        return icon;
    }

    /** The path of the filter's file. */
    public String getApkUri() {
        return apkUri;
    }
}
