/*
 * Banner widget that shows one BannerItem per page as a full-width image, with the item's title in
 * the indicator text view. The base banner calls onCreateItemView to build each page and
 * onTitleSelect when a page becomes selected; both read the item from mDatas by position.
 */
package com.mivenia.zoo.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.mivenia.zoo.R;

import common.base.app.ImageLoader;
import core.common.base.model.BannerItem;
import shared.app.core.ui.ViewFinder;

public class SimpleImageBanner extends BaseIndicatorBanner<BannerItem, SimpleImageBanner> {

    /**
     * Flat grey drawable shown instead of an image when an item has no URL; one instance is shared
     * by all pages.
     */
    private ColorDrawable placeholderDrawable = new ColorDrawable(Color.parseColor("#555555"));

    public SimpleImageBanner(Context context) {
        this(context, null, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View onCreateItemView(int position) {
        View inflate = View.inflate(mContext, R.layout.item_banner_image, null);
        ImageView iv = ViewFinder.find(inflate, R.id.iv);

        BannerItem item = mDatas.get(position);

        int displayWidth = mDisplayMetrics.widthPixels;
        //按屏幕宽度动态设置ImageView的宽高,高为宽的2/5
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A 1080 px wide screen gives 1080 * 2 / 5 = 432 px of height; the int cast drops any
        // fraction.
        iv.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, (int) (displayWidth * 2 * 1.0f / 5)));

        String url = item.imageUrl;
        // Null and empty URLs both take the placeholder path, so the loader is only called with a
        // non-empty URL.
        if (TextUtils.isEmpty(url)) {
            iv.setImageDrawable(placeholderDrawable);
        } else {
            ImageLoader.withContext(mContext)
                    .load(url)
                    .into(iv);
        }

        return inflate;
    }

    @Override
    public void onTitleSelect(TextView indicatorTv, int position) {
        BannerItem item = mDatas.get(position);
        indicatorTv.setText(item.title);
    }
}
