package common.base.app;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Loads images with Glide, tied to the lifecycle of the given context or fragment.
 */
public class ImageLoader {

    /**
     * Requests stop with that Activity's lifecycle; an application context ties them to the app.
     */
    public static RequestManager withContext(Context context) {
        return Glide.with(context);
    }

    public static RequestManager withFragment(Fragment fragment) {
        return Glide.with(fragment);
    }
}
