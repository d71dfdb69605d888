// Stand-in for Tencent TUIKit (instant messaging), a service not rebuilt here.
// Shows the id of the profile it was handed in the "content" extra.
package com.tencent.qcloud.tuikit.tuicontact.classicui.pages;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

public class FriendProfileActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContactItemBean contact = (ContactItemBean) getIntent().getSerializableExtra("content");
        TextView text = new TextView(this);
        text.setText(contact == null ? "" : contact.getId());
        setContentView(text);
    }
}
