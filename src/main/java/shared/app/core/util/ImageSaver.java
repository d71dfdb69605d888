/*
 * Draws an ImageView into a new bitmap and writes it as a JPEG into the shared images collection
 * through the activity's content resolver. A failure to create or write the gallery entry comes
 * back as a ParseException at offset 0.
 */
package shared.app.core.util;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.OutputStream;
import java.text.ParseException;

/**
 * Saves what an ImageView shows to the gallery as a JPEG.
 */
public class ImageSaver {
    private final Activity activity;

    public ImageSaver(Activity activity) {
        this.activity = activity;
    }

    /** @throws ParseException when the picture can't be written to the gallery */
    public void save(ImageView view) throws ParseException {
        // createBitmap rejects a zero size, so a view that has not been laid out yet is saved as a
        // blank 1 by 1 image.
        int width = Math.max(1, view.getWidth()), height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "share_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new ParseException("no gallery entry", 0);
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // JPEG quality is 90 of 100; the stream closes when the try block ends, even on
            // failure.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new ParseException(e.toString(), 0);
        }
    }
}
