/*
 * Turns encoded image bytes into a bitmap that fits a maximum box. A bounds-only pass reads the
 * size, an optional EXIF read gives the rotation, the sample size doubles until the image fits,
 * then a full decode runs and its result is rotated. decode is the entry point and rotationOf
 * serves it.
 */
package app.music;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Decodes image bytes within a maximum size, subsampling by powers of two (inSampleSize).
 */
public final class ImageDecoder {
    private static final String TAG = "ImageDecoder";
    private final boolean writeLogs;

    public ImageDecoder(boolean writeLogs) {
        this.writeLogs = writeLogs;
    }

    /** The bitmap no wider than maxWidth and no higher than maxHeight, or null if the bytes are no image. */
    Bitmap decode(byte[] data, int maxWidth, int maxHeight, boolean considerExif) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so the size is known without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int rotation = considerExif ? rotationOf(data) : 0;
        // A quarter turn swaps the sides that must fit.
        int width = rotation % 180 == 0 ? options.outWidth : options.outHeight;
        int height = rotation % 180 == 0 ? options.outHeight : options.outWidth;
        int sampleSize = 1;
        // For example, a 3000x2000 image within 1024x1024 tries 1, then 2, then 4; 3000/4 = 750
        // and 2000/4 = 500 fit, so sampleSize is 4.
        while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        if (writeLogs) {
            Logger.d(TAG, "Decode " + width + "x" + height + " within " + maxWidth + "x" + maxHeight
                    + ", inSampleSize " + sampleSize);
        }
        // The same options object is reused, so inJustDecodeBounds must be cleared or this decode
        // would return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Turns the decoded bitmap by the EXIF angle; passing true filters the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int rotationOf(byte[] data) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // EXIF that cannot be read counts as no rotation.
            return 0;
        }
    }
}
