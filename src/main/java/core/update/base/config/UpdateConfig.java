/*
 * Plain settings bag read by UpdateManager, with chainable setters that each set one field and
 * return this.
 */
package core.update.base.config;

/**
 * How the update dialog looks and what happens after the download.
 */
public class UpdateConfig {
    /**
     * False skips the offer dialog and starts the download at once.
     */
    public boolean dialogEnabled = true;
    public boolean showProgress;
    /**
     * 0 means the dialog shows no icon.
     */
    public int iconRes;
    /**
     * Colors are ARGB ints; the defaults are opaque greys and a blue.
     */
    public int titleColor = 0xFF333333;
    public int buttonColor = 0xFF3366CC;
    public int contentColor = 0xFF666666;
    public boolean cancelable = true;
    /**
     * When true the installer opens as soon as the download ends, and showNotification is then not
     * consulted.
     */
    public boolean autoInstall = true;
    public boolean showNotification;

    public UpdateConfig setDialogEnabled(boolean enabled) { dialogEnabled = enabled; return this; }
    public UpdateConfig setShowProgress(boolean show) { showProgress = show; return this; }
    public UpdateConfig setIconRes(int res) { iconRes = res; return this; }
    public UpdateConfig setTitleColor(int color) { titleColor = color; return this; }
    public UpdateConfig setButtonColor(int color) { buttonColor = color; return this; }
    public UpdateConfig setContentColor(int color) { contentColor = color; return this; }
    public UpdateConfig setCancelable(boolean value) { cancelable = value; return this; }
    public UpdateConfig setAutoInstall(boolean value) { autoInstall = value; return this; }
    public UpdateConfig setShowNotification(boolean value) { showNotification = value; return this; }
}
