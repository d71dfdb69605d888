/*
 * Robolectric tests of how WXEntryActivity handles a WeChat login answer: an accepted answer
 * passes its code to the game's script bridge, a cancelled one passes nothing, and the screen
 * finishes in both cases.
 */
package com.mivenia.zoo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /** Hands a WeChat login answer with code abc123 and the given error code to a new WXEntryActivity. */
    private WXEntryActivity answer(int errCode) {
        // lastScript is static, so it is reset before each answer to keep one test's script from
        // showing up in the next.
        Cocos2dxJavascriptJavaBridge.lastScript = null;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "abc123";
        entry.onResp(resp);
        // Idling runs whatever the answer posted to the main looper before the checks read the
        // results.
        ShadowLooper.idleMainLooper();
        return entry;
    }

    @Test
    public void authCodeReachesTheGameAndTheScreenCloses() {
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK);
        assertEquals("cc.director.emit('getWXcode',{'code':'abc123'})", Cocos2dxJavascriptJavaBridge.lastScript);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aCancelledAnswerOnlyCloses() {
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertNull(Cocos2dxJavascriptJavaBridge.lastScript);
        assertTrue(entry.isFinishing());
    }
}
