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
    @Test
    public void authCodeReachesTheGameAndTheScreenCloses() {
        Cocos2dxJavascriptJavaBridge.lastScript = null;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "abc123";
        entry.onResp(resp);
        ShadowLooper.idleMainLooper();
        assertEquals("cc.director.emit('getWXcode',{'code':'abc123'})", Cocos2dxJavascriptJavaBridge.lastScript);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aCancelledAnswerOnlyCloses() {
        Cocos2dxJavascriptJavaBridge.lastScript = null;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.code = "abc123";
        entry.onResp(resp);
        ShadowLooper.idleMainLooper();
        assertNull(Cocos2dxJavascriptJavaBridge.lastScript);
        assertTrue(entry.isFinishing());
    }
}
