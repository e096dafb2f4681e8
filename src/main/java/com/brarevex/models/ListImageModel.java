/*
 * Plain data holder that pairs an int drawable resource id with a display name, both read and
 * written through getters and setters.
 */
package com.brarevex.models;

public class ListImageModel {

    private int image_drawable;
    private String name;

    public int getImage_drawable() {
        return image_drawable;
    }

    public String getName() {
        return name;
    }

    public void setImage_drawable(int image_drawable) {
        this.image_drawable = image_drawable;
    }

    public void setName(String name) {
        this.name = name;
    }
}
