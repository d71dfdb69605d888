package com.mivenia.zoo.im.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivenia.zoo.MspApp;

/**
 * The instant-messaging login of the signed-in member (user id and signature), kept on disk for
 * the next IM login.
 */
public class UserInfo {
    private static UserInfo instance;

    /**
     * Fetched from the application on each call, so MspApp must already be created.
     */
    private SharedPreferences prefs() {
        return MspApp.getApplication().getSharedPreferences("im_user", Context.MODE_PRIVATE);
    }

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public void setUserId(String userId) {
        // apply() writes to disk in the background, while the new value is readable at once.
        prefs().edit().putString("user_id", userId).apply();
    }

    public void setUserSig(String userSig) {
        prefs().edit().putString("user_sig", userSig).apply();
    }
}
