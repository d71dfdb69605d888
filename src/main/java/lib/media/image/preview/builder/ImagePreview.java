/*
 * The builder collects image addresses, a start index and an indicator flag, and start puts them
 * into an intent as the "images", "index" and "indicator" extras, which PreviewActivity reads back
 * under the same keys. The activity builds its whole view in code: a ViewPager whose adapter makes
 * one ImageView per page, loaded through ImageLoader, and a bottom-centered text showing the page
 * number out of the total. Renaming a key on one side only drops that setting to its default.
 */
package lib.media.image.preview.builder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import common.base.app.ImageLoader;

/**
 * Opens a full-screen viewer of images, swiped one by one, from a given one, with a "2/3"
 * indicator when asked.
 */
public class ImagePreview {
    private final Activity activity;
    /**
     * Defaults to an empty list, so a viewer started without setImageList has no pages.
     */
    private ArrayList<String> images = new ArrayList<>();
    private boolean showIndicator;
    /**
     * Zero-based; 0 opens the first image.
     */
    private int index;

    public ImagePreview(Activity activity) {
        this.activity = activity;
    }

    public ImagePreview setImageList(ArrayList<String> images) {
        this.images = images;
        return this;
    }

    public ImagePreview setShowIndicator(boolean show) {
        this.showIndicator = show;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public void start() {
        activity.startActivity(new Intent(activity, PreviewActivity.class)
                .putStringArrayListExtra("images", images).putExtra("index", index).putExtra("indicator", showIndicator));
    }

    /** The viewer: a pager of the images over black; a tap closes it. */
    public static class PreviewActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final ArrayList<String> images = getIntent().getStringArrayListExtra("images");
            FrameLayout root = new FrameLayout(this);
            root.setBackgroundColor(Color.BLACK);
            ViewPager pager = new ViewPager(this);
            // An id lets the pager save and restore its state with the activity.
            pager.setId(View.generateViewId());
            final TextView indicator = new TextView(this);
            indicator.setTextColor(Color.WHITE);
            indicator.setVisibility(getIntent().getBooleanExtra("indicator", false) ? View.VISIBLE : View.GONE);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return images.size();
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    // instantiateItem returns the page view itself, so identity is the match.
                    return view == object;
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    ImageView image = new ImageView(PreviewActivity.this);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Tapping any page closes the viewer.
                    image.setOnClickListener(v -> finish());
                    ImageLoader.withContext(PreviewActivity.this).load(images.get(position)).into(image);
                    container.addView(image);
                    return image;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    // Pages leaving the range the pager keeps are removed, and they are rebuilt
                    // when they come back.
                    container.removeView((View) object);
                }
            });
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Shown one-based: the third of five pages reads "3/5".
                    indicator.setText((position + 1) + "/" + images.size());
                }
            });
            int start = getIntent().getIntExtra("index", 0);
            pager.setCurrentItem(start);
            // The text is set here as well, since no page-selected call comes when the pager opens
            // on its first page. An index of 1 with 3 images starts at "2/3".
            indicator.setText((start + 1) + "/" + images.size());
            root.addView(pager);
            root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            setContentView(root);
        }
    }
}
