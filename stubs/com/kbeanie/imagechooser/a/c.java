/** Stand-in for kbeanie image-chooser's ChosenImage under its shrunk name c: a() = original file, b() = thumbnail, c() = small thumbnail. */
package com.kbeanie.imagechooser.a;

public class c {
    private final String filePathOriginal;
    private final String fileThumbnail;
    private final String fileThumbnailSmall;

    c(String filePathOriginal, String fileThumbnail, String fileThumbnailSmall) {
        this.filePathOriginal = filePathOriginal;
        this.fileThumbnail = fileThumbnail;
        this.fileThumbnailSmall = fileThumbnailSmall;
    }

    public String a() {
        return filePathOriginal;
    }

    public String b() {
        return fileThumbnail;
    }

    public String c() {
        return fileThumbnailSmall;
    }
}
