/*
 * Defines the callbacks a rewarded-video ad flow reports to its caller. These cover pre-check and
 * check results, failure messages, reward data as string pairs, download progress, and playback
 * start, error, completion and close with its duration. They also cover landing page open and
 * close, and clicks with the playback position.
 */
package org.cocos2dx.javascript.listener;

import java.util.HashMap;

/**
 * 激励视频广告回调接口
 */
public interface IRewardVideoAdListener {

    /**
     * Shared log tag; as an interface field it is implicitly public, static and final.
     */
    public static final String TAG="IRewardVideoAdListener";

    /**
     * 广告预校验成功（广告存在）
     */
    void onAdPreSuccess();

    /**
     * 广告校验成功（广告存在）
     */
    void onAdSuccess();

    /**
     * 广告校验失败（无广告下发）
     */
    void onAdFailed(String message);

    /**
     * 奖励回调
     */
    void onReward(HashMap<String, String> data);

    /**
     * 激励视频播放完成
     */
    void onVideoPlayComplete();

    /**
     * 激励视频下载开始
     */
    void DownloadStart(String message);

    /**
     * 激励视频下载完成
     */
    void DownloadFinished(String message);

    /**
     * 激励视频广告下载失败
     */
    void DownloadFaild(String message);

    /**
     * 激励视频广告关闭
     * videoDuration 视频时长
     */
    void onVideoPlayClose(long videoDuration);

    /**
     * 激励视频播放页 打开
     */
    void onLandingPageOpen();

    /**
     * 激励视频播放页 关闭
     */
    void onLandingPageClose();

    /**
     * 广告点击
     */
    void onAdClick(long curPosition);

    /**
     * 激励视频广告播放开始
     */
    void onVideoPlayStart();

    /**
     * 激励视频广告播放出错
     */
    void onVideoPlayError(String s);
}
