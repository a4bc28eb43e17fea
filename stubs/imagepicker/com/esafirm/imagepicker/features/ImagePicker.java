// Stand-in for com.esafirm.imagepicker.features.ImagePicker (esafirm ImagePicker, served by no registry
// here): picks images with the system picker (ACTION_GET_CONTENT) and hands back the paths of their
// files, the picked content copied into the app's cache. The system picker keeps its own look, so
// theme and done-button text are not used; the title names the chooser.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    /** The request code start() uses, and shouldHandle expects. */
    public static final int REQUEST_CODE = 553;

    // Kept from the latest getIntent for the result: its limit, the paths it excludes, and a context.
    private static int pickLimit;
    private static final List<String> excludedPaths = new ArrayList<>();
    private static Context appContext;

    private final Activity activity;
    private final List<Image> excluded = new ArrayList<>();
    private String title;
    private int limit = Integer.MAX_VALUE;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker returnMode(ReturnMode returnMode) {
        return this;
    }

    /** Images already picked, left out of this pick. */
    public ImagePicker exclude(List<Image> images) {
        excluded.addAll(images);
        return this;
    }

    public ImagePicker theme(int theme) {
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        this.title = title;
        return this;
    }

    public ImagePicker toolbarDoneButtonText(String text) {
        return this;
    }

    public ImagePicker single() {
        return limit(1);
    }

    public ImagePicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Intent getIntent(Context context) {
        appContext = context.getApplicationContext();
        pickLimit = limit;
        excludedPaths.clear();
        for (Image image : excluded) {
            excludedPaths.add(image.path);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        return Intent.createChooser(intent, title);
    }

    public void start() {
        activity.startActivityForResult(getIntent(activity), REQUEST_CODE);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    public static Image getFirstImageOrNull(Intent data) {
        List<Image> images = getImages(data);
        return images.isEmpty() ? null : images.get(0);
    }

    /** The picked images, at most the limit, less the excluded ones. */
    public static ArrayList<Image> getImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<Image> images = new ArrayList<>();
        for (Uri uri : uris) {
            String path = pathOf(uri);
            if (images.size() < pickLimit && !excludedPaths.contains(path)) {
                images.add(new Image(path));
            }
        }
        return images;
    }

    // A file's own path; other content is copied to a cache file named after its uri. A copy that
    // fails leaves no file there, which the caller's reading of it then reports.
    private static String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(appContext.getCacheDir(), "image_picker");
        dir.mkdirs();
        File file = new File(dir, Integer.toHexString(uri.toString().hashCode()));
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            file.delete();
        }
        return file.getPath();
    }
}
