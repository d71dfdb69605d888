package com.mivenia.zoo.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * The pull-to-refresh header of the home tab: it tells the refresh state and fades in and out
 * over the given time.
 */
public class CustomHeader extends TextView implements IHeaderCallBack {
    private final int duration;

    /**
     * duration is in milliseconds and is used by both fades.
     */
    public CustomHeader(Context context, int duration) {
        super(context);
        this.duration = duration;
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#666666"));
        setPadding(0, 24, 0, 24);
        onStateNormal();
    }

    @Override
    public void onStateNormal() {
        setText("下拉刷新");
    }

    @Override
    public void onStateRefreshing() {
        setText("正在刷新…");
        // Starts transparent so the refreshing text fades in.
        setAlpha(0f);
        animate().alpha(1f).setDuration(duration).start();
    }

    @Override
    public void onStateFinish() {
        setText("刷新完成");
        // Only fades out; onStateNormal later puts the pull text back.
        animate().alpha(0f).setDuration(duration).start();
    }
}
