// Replacement for zhihu Matisse (not served here): picks MediaStore images through the system
// picker and hands back their Uris, which carry the _data column the callers read.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Matisse {
    private final Activity activity;
    private int maxSelectable = 1;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** The Uris the picker answered with. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * Types, countability, orientation, thumbnail scale, engine and preview are ignored in this
     * stub, unlike Matisse, which applies them in its own picker; only maxSelectable reaches the
     * system picker.
     */
    public Matisse choose(Set<MimeType> types) { return this; }
    public Matisse countable(boolean countable) { return this; }
    public Matisse maxSelectable(int max) { maxSelectable = max; return this; }
    public Matisse restrictOrientation(int orientation) { return this; }
    public Matisse thumbnailScale(float scale) { return this; }
    public Matisse imageEngine(ImageEngine engine) { return this; }
    public Matisse showPreview(boolean show) { return this; }

    public void forResult(int requestCode) {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(pick, requestCode);
    }
}
