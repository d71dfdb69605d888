// Stand-in for Tencent TUIKit (instant messaging), a service not rebuilt here.
package com.tencent.qcloud.tuikit.tuicontact.bean;

import java.io.Serializable;

public class ContactItemBean implements Serializable {
    private final String id;

    public ContactItemBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
