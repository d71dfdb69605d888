// Replacement for huxq17 XRefreshView (not served here): pull down to refresh, pull up at the end
// to load more, with a header that hears the refresh state.
package com.andview.refreshview.callback;

public interface IHeaderCallBack {
    void onStateNormal();

    void onStateRefreshing();

    void onStateFinish();
}
