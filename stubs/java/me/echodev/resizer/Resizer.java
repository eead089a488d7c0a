// Stand-in for Resizer (me.echodev.resizer; not served on Maven Central).
// Scales an image down with android.graphics so that its longer side is at most 1080 px (smaller images
// keep their size) and writes it as a JPEG of the given quality to <outputDirPath>/<outputFilename>.jpg.
package me.echodev.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Resizer {
    private static final int TARGET_LENGTH = 1080;

    private final Context context;
    private int quality = 80;
    private String outputFilename;
    private String outputDirPath;
    private File sourceImage;

    public Resizer(Context context) {
        this.context = context;
    }

    public Resizer setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Resizer setOutputFilename(String outputFilename) {
        this.outputFilename = outputFilename;
        return this;
    }

    /** When null, the app's cache folder is used. */
    public Resizer setOutputDirPath(String outputDirPath) {
        this.outputDirPath = outputDirPath;
        return this;
    }

    public Resizer setSourceImage(File sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public File getResizedFile() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceImage.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Resizer: not an image: " + sourceImage);
        }
        // Decode at the smallest power-of-two reduction that still covers the target, then scale exactly.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= TARGET_LENGTH) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(sourceImage.getPath(), options);
        if (bitmap == null) {
            throw new IOException("Resizer: cannot decode " + sourceImage);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > TARGET_LENGTH) {
            float scale = TARGET_LENGTH / (float) longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File dir = outputDirPath != null ? new File(outputDirPath) : context.getCacheDir();
        dir.mkdirs();
        String name = outputFilename != null ? outputFilename : sourceImage.getName();
        File output = new File(dir, name + ".jpg");
        try (OutputStream out = new FileOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        return output;
    }
}
