/** Stand-in for kbeanie image-chooser's ImageChooserListener under its shrunk name g: a(c) = onImageChosen, a(d) = onImagesChosen, a(String) = onError. */
package com.kbeanie.imagechooser.a;

public interface g {
    void a(c image);

    void a(d images);

    void a(String reason);
}
