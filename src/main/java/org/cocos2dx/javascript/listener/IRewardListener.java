/*
 * Callback contract with a single hook for when an ad finishes loading.
 */
package org.cocos2dx.javascript.listener;

public interface IRewardListener {

    void  onAdLoad();
}
