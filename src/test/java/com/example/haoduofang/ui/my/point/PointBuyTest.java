/*
 * Tests of the point purchase screen, reached from the My tab as user 1, against the stub server
 * and a PayTask whose static answer field decides the payment outcome. up follows the purchase
 * entry into PointBuyActivity and waits for the package list. The tests then check the default
 * package and its member price, and how each payment path changes the points in Store and in
 * MainActivity.userInfo. down restores PayTask.answer, because the field outlives a single test.
 */
package com.example.haoduofang.ui.my.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.Store;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.metro.CustomAdapter;
import com.example.haoduofang.ui.my.MyTabTest;
import com.example.haoduofang.ui.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointBuyTest {
    /**
     * Kept so that tests can follow screens started from MainActivity and read its userInfo after
     * a payment.
     */
    MainActivity main;
    PointBuyActivity buy;

    @Before
    public void up() throws Exception {
        StubServer.start();
        main = MyTabTest.startOnMyTab();
        main.findViewById(R.id.tv_point_buy).performClick();
        buy = TestSupport.follow(main, PointBuyActivity.class).get();
        // Tests read the packages through the list's adapter, so they start only once the adapter
        // is set.
        TestSupport.waitFor("packages", () -> ((ListView) buy.findViewById(R.id.lv_userbuypointtypelist)).getAdapter() != null);
    }

    @After
    public void down() throws Exception {
        // Without this reset, a PAID or FAILED answer set by one test would carry into the next
        // test.
        PayTask.answer = PayTask.Answer.UNPAID;
        StubServer.stop();
    }

    private String text(int id) {
        return ((TextView) buy.findViewById(id)).getText().toString();
    }

    /**
     * showedToast matches any toast shown so far, not only the latest one, so two toasts in a row
     * can each be awaited.
     */
    private static void waitToast(String text) {
        TestSupport.waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    @Test
    public void packagesMiddleChosenPricedWithMemberDiscount() {
        ListView list = buy.findViewById(R.id.lv_userbuypointtypelist);
        CustomAdapter adapter = (CustomAdapter) list.getAdapter();
        assertEquals(5, adapter.getCount());
        assertEquals("购买300积分，赠送40积分", adapter.getSelectData());
        assertEquals("黄金会员折扣90折", text(R.id.tv_discount_note));
        assertEquals("人民币原价：30.00元，现价：27.00元", text(R.id.tv_money_count));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.ll_pay_channel).getVisibility());

        // Picking row 0 reprices the same way: 60 points is 6.00, and 6.00 × 0.9 = 5.40.
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        assertEquals("购买60积分", adapter.getSelectData());
        assertEquals("人民币原价：6.00元，现价：5.40元", text(R.id.tv_money_count));
    }

    @Test
    public void alipayUnpaidAddsNothingPaidCreditsThePoints() {
        // The first payment runs with the answer down restores. It is cancelled and user 1 keeps
        // the starting 120 points.
        buy.findViewById(R.id.btn_pay_by_alipay).performClick();
        waitToast("支付取消");
        assertEquals(120, Store.userById(1).optInt("pointcount"));

        // A paid order credits the package plus its bonus: 120 + 300 + 40 = 460.
        PayTask.answer = PayTask.Answer.PAID;
        buy.findViewById(R.id.btn_pay_by_alipay).performClick();
        waitToast("支付成功");
        waitToast("支付成功，已到账340积分");
        assertEquals(460, Store.userById(1).optInt("pointcount"));
    }

    @Test
    public void wechatPayWithoutWechatPaysNothing() {
        buy.findViewById(R.id.btn_pay_by_wechatpay).performClick();
        waitToast("弹出微信支付，开始支付");
        // Each served entry ends with a space and the path, so this suffix matches only the
        // order-info request.
        assertTrue(StubServer.served.stream().anyMatch(x -> x.endsWith(" /wxpay/getorderinfo")));
        // the order goes to the WeChat SDK, which finds no WeChat app to hand it to
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.equals("sendReq failed for wechat app signature check failed")));
        // Lets pending callbacks run first, so that both the store and MainActivity's copy are
        // checked after the app had its chance to change them.
        TestSupport.idle();
        assertEquals(120, Store.userById(1).optInt("pointcount"));
        assertEquals(120, main.userInfo.pointcount);
    }

    @Test
    public void paymentPushesReportAndRefreshTheUser() {
        PayTask.answer = PayTask.Answer.PAID;
        // The image next to the Alipay button pays too. After a paid answer, the app shows the
        // server's message and MainActivity's own user is refreshed to 460, not just the store.
        buy.findViewById(R.id.iv_pay_by_alipay).performClick();
        waitToast("支付后台返回信息：支付成功");
        TestSupport.waitFor("user refreshed", () -> main.userInfo.pointcount == 460);

        // A failed payment shows its toast and adds nothing to the 460.
        PayTask.answer = PayTask.Answer.FAILED;
        buy.findViewById(R.id.iv_pay_by_alipay).performClick();
        waitToast("支付失败");
        assertEquals(460, Store.userById(1).optInt("pointcount"));
    }

    @Test
    public void agreementLinkOpensItsPage() {
        buy.findViewById(R.id.tv_userserviceagreement).performClick();
        // The agreement link opens WebViewActivity on the user service agreement page.
        WebViewActivity page = TestSupport.follow(main, WebViewActivity.class).get();
        assertEquals("http://houseinfo.example/appinfo/user_serviceagreement.html", page.getIntent().getStringExtra("webUrl"));
    }
}
