/**
 * Stand-in for kbeanie image-chooser's ImageChooserManager (not served).
 * choose fires the system picture picker (type 291) or camera (294) with the type as request code;
 * submit copies the chosen picture into the app's files and reports it, with thumbnails if asked.
 * The camera is asked for no output file, so it hands back its picture in the result.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageChooserManager {
    private static final int CAPTURE_PICTURE = 294;
    private final Activity activity;
    private final int type;
    private final boolean shouldCreateThumbnails;
    private Bundle extras;
    private ImageChooserListener listener;
    private String filePath;

    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void reinitialize(String filePath) {
        this.filePath = filePath;
    }

    public void clearOldFiles() {
        File[] files = folder().listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }

    public String choose() throws Exception {
        Intent intent;
        if (type == CAPTURE_PICTURE) {
            filePath = new File(folder(), System.currentTimeMillis() + ".jpg").getPath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        if (extras != null) intent.putExtras(extras);
        activity.startActivityForResult(intent, type);
        return filePath;
    }

    /**
     * This runs on the caller's thread and calls the listener before returning, whereas the
     * library processes the picture on a background thread and calls the listener from that
     * thread.
     */
    public void submit(int requestCode, Intent data) {
        try {
            if (requestCode == CAPTURE_PICTURE) {
                Bitmap picture = (Bitmap) data.getExtras().get("data");
                write(picture, filePath);
                listener.onImageChosen(image(filePath));
                return;
            }
            ClipData clip = data.getClipData();
            if (clip != null && clip.getItemCount() > 1) {
                List<ChosenImage> images = new ArrayList<>();
                for (int i = 0; i < clip.getItemCount(); i++) images.add(image(copy(clip.getItemAt(i).getUri())));
                listener.onImagesChosen(new ChosenImages(images));
            } else {
                listener.onImageChosen(image(copy(clip != null ? clip.getItemAt(0).getUri() : data.getData())));
            }
        } catch (Exception e) {
            listener.onError(e.toString());
        }
    }

    private File folder() {
        File folder = new File(activity.getFilesDir(), "imagechooser");
        folder.mkdirs();
        return folder;
    }

    private String copy(Uri uri) throws IOException {
        File file = new File(folder(), System.nanoTime() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file.getPath();
    }

    private ChosenImage image(String path) throws IOException {
        if (!shouldCreateThumbnails) return new ChosenImage(path, null, null);
        Bitmap picture = BitmapFactory.decodeFile(path);
        return new ChosenImage(path, thumbnail(picture, path, "_thumb", 400), thumbnail(picture, path, "_thumb_small", 150));
    }

    /** A copy whose longer side is at most maxSide pixels. */
    private String thumbnail(Bitmap picture, String path, String suffix, int maxSide) throws IOException {
        String thumbPath = path.replace(".jpg", suffix + ".jpg");
        float scale = Math.min(1f, (float) maxSide / Math.max(picture.getWidth(), picture.getHeight()));
        write(Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                Math.max(1, Math.round(picture.getHeight() * scale)), true), thumbPath);
        return thumbPath;
    }

    private void write(Bitmap picture, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
