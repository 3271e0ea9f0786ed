/** Stand-in for kbeanie image-chooser's ChosenImages under its shrunk name d: a() = size(), a(i) = getImage(i). */
package com.kbeanie.imagechooser.a;

import java.util.List;

public class d {
    private final List<c> images;

    d(List<c> images) {
        this.images = images;
    }

    public int a() {
        return images.size();
    }

    public c a(int index) {
        return images.get(index);
    }
}
