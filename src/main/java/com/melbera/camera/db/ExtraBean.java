package com.melbera.camera.db;

/**
 * A row of the extra table: an installed sticker pack (type 0) or template (type 5) and the file
 * or folder it was saved to.
 */
public class ExtraBean {

    private String name;
    private String pkgName;
    private int type;
    private boolean buy;
    private int versionCode;
    private int status;
    private String path;
    private boolean downloadOnGP;
    private int imageCount;

    public static ExtraBean create(String name, String pkgName, int type, boolean buy, int versionCode,
                                   int status, String path, boolean downloadOnGP) {
        ExtraBean bean = new ExtraBean();
        bean.name = name;
        bean.pkgName = pkgName;
        bean.type = type;
        bean.buy = buy;
        bean.versionCode = versionCode;
        bean.status = status;
        bean.path = path;
        bean.downloadOnGP = downloadOnGP;
        return bean;
    }

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getType() {
        return type;
    }

    public boolean isBuy() {
        return buy;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    public boolean isDownloadOnGP() {
        return downloadOnGP;
    }

    /** For a template, the number of photos it holds. */
    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }
}
