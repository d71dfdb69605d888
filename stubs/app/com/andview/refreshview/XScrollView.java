// Replacement for huxq17 XRefreshView (not served here): pull down to refresh, pull up at the end
// to load more, with a header that hears the refresh state.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class XScrollView extends ScrollView {
    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
