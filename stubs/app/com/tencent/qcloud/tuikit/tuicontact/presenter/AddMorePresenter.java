// Stand-in for Tencent TUIKit (instant messaging), a service not rebuilt here.
// It has no IM server: a user's profile is just its id.
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

public class AddMorePresenter {
    public void getUserInfo(String id, IUIKitCallback<ContactItemBean> callback) {
        if (id == null || id.isEmpty()) {
            callback.onError("contact", 6017, "empty id");
        } else {
            callback.onSuccess(new ContactItemBean(id));
        }
    }
}
