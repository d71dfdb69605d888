/*
 * Base ViewGroup that fills itself with one child view per adapter item and rebuilds those
 * children whenever the adapter reports a change. setAdapter installs a DataSetObserver whose
 * onChanged calls rebuildChildren. The observer is registered on attach and unregistered on
 * detach, and observerRegistered keeps those calls paired. When the view is created with an
 * Activity context, the adapter and observer are also dropped once that Activity is destroyed.
 * Subclasses supply measuring and layout and may replace rebuildChildren.
 */
package com.mivenia.zoo.home.view;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import shared.app.core.model.flow.ActivityLifecycleAdapter;
import shared.app.core.model.flow.FlowBaseAdapter;

import java.util.Objects;

public abstract class AdapterLayout extends ViewGroup {

    /**
     * True from a successful registerObserver until the matching unregisterObserver, so the
     * observer is neither registered twice nor unregistered when it is not registered.
     */
    private boolean observerRegistered = false;
    public FlowBaseAdapter adapter;
    public DataSetObserver observer;

    public AdapterLayout(Context context) {
        this(context, null);
    }

    public AdapterLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdapterLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof Activity) {
            //Activity 销毁时解除与适配器的绑定
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // The callback is registered on the application, so it fires for every
                    // activity; only the activity this view was created with is acted on.
                    if (activity == context) {
                        //取消注册适配器的观察者
                        if (adapter != null && observer != null) {
                            adapter.unregisterDataSetObserver(observer);
                            adapter = null;
                            observer = null;
                        }
                        //解绑生命周期回调自身
                        ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
    }

    /**
     * Replaces every child: all current views are removed and getView is called once per item, in
     * order, so item views are not reused across rebuilds. Does nothing while no adapter is set.
     */
    public void rebuildChildren() {
        if (adapter == null) {
            return;
        }
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View itemView = adapter.getView(i, this);//由适配器创建View 再添加进来
            itemView.setFocusable(true);
            addView(itemView);
        }
    }

    private void registerObserver() {
        if (adapter != null && observer != null && !observerRegistered) {
            adapter.registerDataSetObserver(observer);
            observerRegistered = true;
        }
    }

    private void unregisterObserver() {
        if (adapter != null && observer != null && observerRegistered) {
            observerRegistered = false;
            adapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerObserver();
    }

    @Override
    public void onDetachedFromWindow() {
        unregisterObserver();
        super.onDetachedFromWindow();
    }

    public void setAdapter(FlowBaseAdapter adapter) {
        // The old observer is removed first. A null adapter then throws NullPointerException,
        // after that removal has already happened.
        unregisterObserver();
        this.adapter = Objects.requireNonNull(adapter, "FlowBaseAdapter is null");
        this.observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuildChildren();//重建布局
            }

        };
        // Registers at once, attached or not, and builds the children immediately so the current
        // data shows without waiting for a change notification.
        registerObserver();
        rebuildChildren();
    }

}
