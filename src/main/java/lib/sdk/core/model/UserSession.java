package lib.sdk.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mivenia.zoo.MspApp;

import java.util.UUID;

/**
 * The signed-in user and this device. {@link #init()} fills the device fields, loads the stored
 * login and makes this the {@link #instance}; every setter stores its value, so a restart keeps
 * the login.
 */
public class UserSession {
    public static UserSession instance;

    private SharedPreferences prefs;
    private String uuid;
    private int screenWidth;
    private int screenHeight;

    /**
     * Must run before any getter, since prefs is null until then. The uuid is created once and
     * stored, so it stays the same across restarts until app data is cleared.
     */
    public void init() {
        Context app = MspApp.getApplication();
        prefs = app.getSharedPreferences("user_session", Context.MODE_PRIVATE);
        uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        // Screen size is in pixels, taken at this moment; rotation shows up only after refresh().
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Set last, so code reaching the session through instance finds prefs loaded.
        instance = this;
    }

    /** Reloads the stored values; they are read from storage on every get, so nothing is cached. */
    public void refresh() {
        // Re-running init keeps the stored uuid, rereads the screen size and makes this the
        // instance again.
        init();
    }

    private String get(String key) {
        // A key never stored reads as "", never null.
        return prefs.getString(key, "");
    }

    private void put(String key, String value) {
        // apply() writes to disk in the background, but get() sees the new value at once.
        prefs.edit().putString(key, value).apply();
    }

    public String getUuid() { return uuid; }
    public String getOs() { return "android"; }
    public String getOsVersion() { return Build.VERSION.RELEASE; }
    public String getDeviceName() { return Build.MODEL; }
    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }

    public String getUid() { return get("uid"); }
    public void setUid(String uid) { put("uid", uid); }
    public String getNickname() { return get("nickname"); }
    public void setNickname(String nickname) { put("nickname", nickname); }
    public String getAvatar() { return get("avatar"); }
    public void setAvatar(String avatar) { put("avatar", avatar); }
    public void setVip(int vip) { put("vip", String.valueOf(vip)); }
    public String getSsoId() { return get("sso_id"); }
    public void setSsoId(String ssoId) { put("sso_id", ssoId); }
    public String getMobile() { return get("mobile"); }
    public void setMobile(String mobile) { put("mobile", mobile); }
    public void setPassIm(String passIm) { put("pass_im", passIm); }
    public String getSkey() { return get("skey"); }
    public void setSkey(String skey) { put("skey", skey); }
    public void setIsAuditing(int isAuditing) { put("is_auditing", String.valueOf(isAuditing)); }
    public void setMcode(String mcode) { put("mcode", mcode); }

    /** The member's own code (mcode from login), the one others register with. */
    public String getPromoCode() { return get("mcode"); }

    /** A team is named after the member who leads it. */
    public String getTeamName() { return getNickname(); }

    public float getHbMoney() {
        try {
            // Unset reads as "", which fails to parse and gives 0.
            return Float.parseFloat(get("hb_money"));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * String.valueOf(12.5f) stores "12.5", which getHbMoney parses back.
     */
    public void setHbMoney(float hbMoney) { put("hb_money", String.valueOf(hbMoney)); }
}
