/*
 * Drives the market tab of HomeActivity under Robolectric against the local ApiServer, checking
 * the listing grid, the sell form and the records page. Before each test, open() starts the
 * server, sets the session uid to 1001, builds a visible HomeActivity and clicks the third child
 * of home_tabs; close() passes the controller to Wait.close. page() idles the main looper and
 * returns the view of the first visible fragment of a given type, so every lookup sees the page
 * that is currently shown. The sell test edits ApiServer.state partway through to reach the
 * balance-shortage branch.
 */
package com.mivenia.zoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivenia.zoo.HomeActivity;
import com.mivenia.zoo.R;
import com.mivenia.zoo.Wait;
import com.mivenia.zoo.WebappX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import core.common.base.cache.DataStore;
import lib.sdk.core.model.UserSession;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MarketFragmentTest {
    /**
     * Set anew by open() before each test and shared by the helpers and test bodies.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void open() throws Exception {
        ApiServer.start();
        // A uid alone is not enough to open listings: the first test still gets the login toast
        // until need_login is stored as no.
        UserSession.instance.setUid("1001");
        controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        home = controller.get();
        ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(2).performClick();
    }

    @After
    public void close() {
        Wait.close(controller);
    }

    /**
     * Idling the looper first applies any fragment transaction left by a tab click. Hidden
     * fragments of the same type are skipped, so only the shown page is returned, and a missing
     * page fails the test right here with an AssertionError instead of a null.
     */
    private View page(Class<? extends Fragment> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private View market() {
        return page(MarketFragment.class);
    }

    @Test
    public void listingsByCategoryAndSearchOpenOnlyWhenLoggedIn() {
        // The counts follow what ApiServer returns: 9 rows for the default category, 3 after
        // menu2, and 2 once the query 50 is searched within that category.
        View list = page(MarketListFragment.class);
        GridView grid = list.findViewById(R.id.listview);
        Wait.until(() -> grid.getCount() == 9);
        list.findViewById(R.id.menu2).performClick();
        Wait.until(() -> grid.getCount() == 3);
        ((EditText) list.findViewById(R.id.search_q)).setText("50");
        list.findViewById(R.id.btn_search).performClick();
        Wait.until(() -> grid.getCount() == 2);

        // The first row gives only the login toast while need_login is unset; the looper is idled
        // so the toast is posted before it is read.
        grid.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("请先登录才能查看", ShadowToast.getTextOfLatestToast());
        // Storing need_login as no is what lets the second row open. Its URL carries listing id 9
        // and a skey parameter.
        DataStore.getInstance(RuntimeEnvironment.getApplication()).putString("need_login", "no");
        grid.performItemClick(null, 1, 1);
        // getNextStartedActivity also removes the intent from the shadow's queue, so a later check
        // won't see it again.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(WebappX.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").contains("#/pages/trade/order_detail?id=9&skey="));
    }

    @Test
    public void sellNeedsAmountMethodAndRulesThenShowsInRecords() throws Exception {
        market().findViewById(R.id.tab_002).performClick();
        View sell = page(MarketFabuFragment.class);
        GridView amounts = sell.findViewById(R.id.money_list);
        // Three amount choices must load before the checks on the payment radios and the 5% fee
        // line.
        Wait.until(() -> amounts.getCount() == 3);
        assertEquals(View.VISIBLE, sell.findViewById(R.id.radioButton2).getVisibility());
        assertEquals(View.GONE, sell.findViewById(R.id.radioButton3).getVisibility());
        assertEquals("3、您当前手续费为5%", ((TextView) sell.findViewById(R.id.my_fee)).getText().toString());

        // The sell button validates in a fixed order (amount, then payment method, then the rules
        // checkbox). Each click is followed by idling the looper so the latest toast belongs to
        // that step.
        sell.findViewById(R.id.btn_sell).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请选择您要售出的金豆数量", ShadowToast.getTextOfLatestToast());
        amounts.performItemClick(null, 1, 1);
        sell.findViewById(R.id.btn_sell).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请选择收款方式"));
        ((RadioButton) sell.findViewById(R.id.radioButton2)).setChecked(true);
        sell.findViewById(R.id.btn_sell).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请确认并同意交易规则"));
        ((CheckBox) sell.findViewById(R.id.checkBoxXY)).setChecked(true);
        sell.findViewById(R.id.btn_sell).performClick();
        // The reply comes back later, so the test waits on the toast text rather than reading it
        // at once.
        Wait.until(() -> "已提交出售".equals(ShadowToast.getTextOfLatestToast()));
        // Dropping the first member's num_gmd to 40 in server state makes the same amount choice
        // exceed the balance, so the second sale gets the shortage toast instead of being
        // submitted.
        ApiServer.state.getJSONArray("members").getJSONObject(0).put("num_gmd", "40");
        amounts.performItemClick(null, 1, 1);
        sell.findViewById(R.id.btn_sell).performClick();
        Wait.until(() -> "金豆不足".equals(ShadowToast.getTextOfLatestToast()));

        // The sell fragment is captured before the tab switch so the test can check afterwards
        // that it is no longer registered on the default EventBus.
        Fragment fabu = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof MarketFabuFragment) fabu = f;
        market().findViewById(R.id.tab_003).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(fabu));
        GridView records = page(MarketRecordFragment.class).findViewById(R.id.listview);
        // The single record is the sale submitted above, and its status view must show the pending
        // text.
        Wait.until(() -> records.getCount() == 1);
        assertEquals("待成交", ((TextView) records.getAdapter().getView(0, null, null).findViewById(R.id.status)).getText().toString());
        // The sale is in the hall too.
        market().findViewById(R.id.tab_001).performClick();
        GridView hall = page(MarketListFragment.class).findViewById(R.id.listview);
        // The hall count rises from the 9 rows of the first test to 10, the extra row being the
        // sale just made.
        Wait.until(() -> hall.getCount() == 10);
        // Only the shown page stays under the tabs.
        int pages = 0;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MarketListFragment || f instanceof MarketFabuFragment || f instanceof MarketRecordFragment) pages++;
        }
        assertEquals(1, pages);
    }
}
