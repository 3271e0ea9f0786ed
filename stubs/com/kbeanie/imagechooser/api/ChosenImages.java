/** Stand-in for kbeanie image-chooser's ChosenImages: the pictures chosen together. */
package com.kbeanie.imagechooser.api;

import java.util.List;

public class ChosenImages {
    private final List<ChosenImage> images;

    ChosenImages(List<ChosenImage> images) {
        this.images = images;
    }

    public int size() {
        return images.size();
    }

    public ChosenImage getImage(int index) {
        return images.get(index);
    }
}
