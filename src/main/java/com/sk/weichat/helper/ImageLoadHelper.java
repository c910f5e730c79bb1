/*
 * Shows an image file in an ImageView once the file appears on disk. The calling thread sets the
 * placeholder, and a new thread polls for the file and decodes it; the result or the error image
 * is then posted back to the main thread. decode reads the bounds first, samples the image down by
 * powers of two, then scales it to the exact size asked.
 */
package com.sk.weichat.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;

public class ImageLoadHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The screens start a file's download just before they show it: wait this long for it. */
    private static final long WAIT_MILLIS = 5000;

    /**
     * Shows the placeholder, then the file decoded to width x height (its own size where they are
     * 0), or the error image when the file doesn't come or can't be decoded.
     */
    public static void loadImage(Context context, final File file, int placeholderRes, final int errorRes,
                                 final int width, final int height, final ImageView view) {
        // Runs on the calling thread, which must be the main thread because it touches the view.
        view.setImageResource(placeholderRes);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + WAIT_MILLIS;
                Bitmap bitmap = null;
                // A file that exists but does not decode yet, such as one still being written, is
                // tried again every 100 ms until the deadline.
                while (bitmap == null && System.currentTimeMillis() < end) {
                    if (file.exists()) {
                        bitmap = decode(file, width, height);
                    }
                    if (bitmap == null) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // An interrupt ends the wait, and the error image is shown.
                            break;
                        }
                    }
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else {
                            view.setImageResource(errorRes);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap decode(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image still covers the target. A 4000x3000 file
        // asked at 500x500 goes to 2, then to 4, and stops there because 3000/8 is 375, so it
        // decodes at 1000x750.
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Stretches to exactly width x height, so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
