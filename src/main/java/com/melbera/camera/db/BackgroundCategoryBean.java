package com.melbera.camera.db;

/**
 * A row of the background_category table: one installed background pack, found by its name.
 */
public class BackgroundCategoryBean {

    private Long id;
    private String name;

    public BackgroundCategoryBean(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
