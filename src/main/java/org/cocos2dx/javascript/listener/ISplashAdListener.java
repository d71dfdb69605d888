/*
 * Callbacks reporting whether a splash ad displayed, with a failure message, plus click and close
 * events.
 */
package org.cocos2dx.javascript.listener;

public interface ISplashAdListener {

    /**
     * 显示开屏广告成功
     */
    void onSplashAdSuccess();

    /**
     * 显示开屏广告失败
     */
    void onSplashAdFailed(String msg);

    /**
     * 显示开屏广告点击
     */
    void onSplashAdClick();

    /**
     * 显示开屏广告关闭
     */
    void onSplashAdClose();

}
