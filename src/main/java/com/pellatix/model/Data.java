/*
 * Immutable row holding two titles, a description and an int image value, all set once by the
 * constructor.
 */
package com.pellatix.model;

/**
 * One row of Busqueda's ticket list.
 */
public class Data {
    private String title1;
    private String title2;
    private String desc;
    /**
     * Primitive, so it is never null; the constructor sets it like the strings.
     */
    private int image1;

    public Data(String title1, String title2, String desc, int image1) {
        this.title1 = title1;
        this.title2 = title2;
        this.desc = desc;
        this.image1 = image1;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public String getDesc() {
        return desc;
    }

    public int getImage1() {
        return image1;
    }
}
