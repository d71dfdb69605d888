/*
 * Robolectric tests for ConnectionManager, used here both as a screen that signs a device in and
 * as a plain object that sends JSON requests and turns replies into maps. Each test starts the
 * local ApiServer first. The sign-in tests then check UserSession, the DataStore cache and the
 * server's device records.
 */
package com.mivenia.zoo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.Wait;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.network.http.callback.JsonCallback;
import core.common.base.cache.DataStore;
import lib.sdk.core.model.UserSession;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    @Before
    public void startServer() throws Exception {
        ApiServer.start();
    }

    @Test
    public void screenWithoutUidSignsTheDeviceIn() throws Exception {
        // The session starts with an empty uid, which makes the screen sign the device in.
        assertEquals("", UserSession.instance.getUid());
        Robolectric.buildActivity(ConnectionManager.class).setup();
        Wait.until(() -> !UserSession.instance.getUid().isEmpty());
        // The server hands out guest uids that start with g.
        assertTrue(UserSession.instance.getUid().startsWith("g"));
        DataStore store = DataStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("yes", store.getString("need_login"));
        // The login answer is cached as a HashMap under login_dictionary, holding the same uid as
        // the session.
        HashMap<?, ?> saved = (HashMap<?, ?>) store.getObject("login_dictionary");
        assertEquals(UserSession.instance.getUid(), saved.get("uid"));
        assertEquals("official", ApiServer.state.getJSONArray("devices").getJSONObject(0).getString("channel"));
    }

    @Test
    public void refusedDeviceIsAskedToLogIn() throws Exception {
        // Listing the device's uuid as banned makes the server refuse the sign-in.
        ApiServer.state.getJSONArray("banned_uuids").put(UserSession.instance.getUuid());
        Robolectric.buildActivity(ConnectionManager.class).setup();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A refused device gets no uid.
        assertEquals("", UserSession.instance.getUid());
    }

    @Test
    public void failedRequestAnswersAnEmptyMapWithTheError() {
        // The array holds the map and the error because the anonymous callback can only write
        // through an effectively final variable.
        final Object[] answer = new Object[2];
        new ConnectionManager().postJsonRequest("{}", "No/such", new JsonCallback() {
            @Override
            public void onResponse(JsonMap jsonMap, Exception error) {
                answer[0] = jsonMap;
                answer[1] = error;
            }
        });
        // Polled because the callback arrives asynchronously; a non-null map marks that it has
        // come.
        Wait.until(() -> answer[0] != null);
        assertTrue(((JsonMap) answer[0]).isEmpty());
        assertNotNull(answer[1]);
    }

    @Test
    public void convertersNestImageListsAndFlattenGame() throws Exception {
        ConnectionManager manager = new ConnectionManager();
        JsonMap reply = new JsonMap("{\"list\":[{\"id\":7,\"image_list\":[{\"url\":\"a.jpg\"}],"
                + "\"game\":{\"wgtName\":\"g1\",\"wgt_version\":2}}]}");
        // Numbers come back as strings, image_list becomes a list of maps, and game becomes a
        // nested map.
        ArrayList<HashMap<String, Object>> rows = manager.jsonListToMaps(reply.getList("list"));
        assertEquals("7", rows.get(0).get("id"));
        assertEquals("a.jpg", ((ArrayList<HashMap<String, Object>>) rows.get(0).get("image_list")).get(0).get("url"));
        assertEquals("2", ((HashMap<?, ?>) rows.get(0).get("game")).get("wgt_version"));

        rows = manager.jsonArrayToList(new JSONArray("[{\"n\":1,\"image_list\":[{\"url\":\"b.jpg\"}]}]"));
        assertEquals("1", rows.get(0).get("n"));
        assertEquals("b.jpg", ((ArrayList<HashMap<String, Object>>) rows.get(0).get("image_list")).get(0).get("url"));
        // A row without game gets no entry for it.
        assertNull(rows.get(0).get("game"));
    }
}
