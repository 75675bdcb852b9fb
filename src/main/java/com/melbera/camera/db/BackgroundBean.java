package com.melbera.camera.db;

/**
 * A row of the background table: a colour (type 3) or an image file (type 4) of a background pack.
 */
public class BackgroundBean {

    private Long categoryId;
    private String name;
    private Integer type;
    private int color;
    private String localPath;

    public BackgroundBean(Long categoryId, String name, Integer type, int color, String localPath) {
        this.categoryId = categoryId;
        this.name = name;
        this.type = type;
        this.color = color;
        this.localPath = localPath;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public String getLocalPath() {
        return localPath;
    }
}
