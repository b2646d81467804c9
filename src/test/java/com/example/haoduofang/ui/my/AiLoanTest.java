/*
 * Robolectric tests that drive the app against a local stub server: listing and deleting AI
 * creations from the My tab, the mortgage calculator's input checks and equal-instalment results,
 * and inflation of three view bindings. Each test starts MainActivity through TestSupport and
 * reaches its screen by clicks. Server replies arrive asynchronously, so each test waits on the UI
 * with TestSupport.waitFor before asserting. fromMyTab is public and static so other tests can
 * reuse the My-tab navigation.
 */
package com.example.haoduofang.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.databinding.ActivityLoginOneBinding;
import com.example.haoduofang.databinding.ActivityPayHistoryBinding;
import com.example.haoduofang.databinding.ActivitySelectDetailModelBinding;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.community.CommunityTest;
import com.example.haoduofang.ui.loan.LoanCalcActivity;
import com.example.haoduofang.ui.pojo.AiCreateInfo;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AiLoanTest {

    /**
     * Runs before each test. The stub server is started and privacy is marked accepted before any
     * activity is launched.
     */
    @Before
    public void up() throws Exception {
        StubServer.start();
        TestSupport.privacyAccepted();
    }

    @After
    public void down() throws Exception {
        // Pairs with StubServer.start in up, so every test gets its own server run.
        StubServer.stop();
    }

    /** Taps an entry of the My tab and follows the screen it opens. */
    public static <T extends Activity> T fromMyTab(MainActivity main, int entry, Class<T> cls) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_my);
        // Lets the tab switch finish, so the entry view exists before it is clicked.
        TestSupport.idle();
        main.findViewById(entry).performClick();
        // Picks up the activity of type cls that the click started, and returns it.
        return TestSupport.follow(main, cls).get();
    }

    private static ListView list(MyAiCreateActivity a) {
        // The view is looked up anew on each call instead of being cached.
        return a.findViewById(R.id.lv_aicreatelist);
    }

    @Test
    public void myAiCreationsListAndDeleteAfterConfirm() throws Exception {
        // A saved login is stored before MainActivity starts, so the app logs in by itself. The
        // test then waits on getIsLogin before opening the creations list.
        TestSupport.savedLogin("13800000001", "abc123");
        MainActivity main = TestSupport.startMain().get();
        TestSupport.waitFor("login", main::getIsLogin);
        MyAiCreateActivity ai = fromMyTab(main, R.id.tv_my_ai_create, MyAiCreateActivity.class);
        TestSupport.waitFor("creations", () -> list(ai).getAdapter().getCount() == 2);
        // Item 0 of the adapter is the newest creation.
        AiCreateInfo newest = (AiCreateInfo) list(ai).getAdapter().getItem(0);
        assertEquals("珠江新城三房 南北通透", newest.title);

        // getView with a null convertView builds a fresh row for position 0, so its delete button
        // can be clicked without the ListView having laid out children. The click only opens a
        // confirmation dialog.
        list(ai).getAdapter().getView(0, null, list(ai)).findViewById(R.id.btn_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms the delete, after which the list drops from two items to
        // one.
        TestSupport.waitFor("deleted", () -> list(ai).getAdapter().getCount() == 1);

        // Reopening the screen reloads from the server, so the single remaining, older item shows
        // that the delete reached the server and not only the adapter.
        MyAiCreateActivity again = fromMyTab(main, R.id.tv_my_ai_create, MyAiCreateActivity.class);
        TestSupport.waitFor("kept by the stand-in", () -> list(again).getAdapter().getCount() == 1);
        assertEquals("天河区精装两房 近地铁 拎包入住", ((AiCreateInfo) list(again).getAdapter().getItem(0)).title);
    }

    private static String text(LoanCalcActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loanCalculatorEqualInstalmentsAndRefusals() {
        MainActivity main = TestSupport.startMain().get();
        LoanCalcActivity loan = CommunityTest.fromHome(main, "房贷计算", LoanCalcActivity.class);

        // With every field empty, the amount is checked first and refused with a toast.
        loan.findViewById(R.id.btn_calc).performClick();
        assertEquals("请输入贷款金额", TestSupport.toast());
        ((EditText) loan.findViewById(R.id.et_amount)).setText("100");
        ((EditText) loan.findViewById(R.id.et_rate)).setText("0");
        ((EditText) loan.findViewById(R.id.et_years)).setText("30");
        // A rate of 0 counts as not entered: the rate toast is shown and the monthly-payment field
        // stays empty.
        loan.findViewById(R.id.btn_calc).performClick();
        assertEquals("请输入年利率", TestSupport.toast());
        assertEquals("", text(loan, R.id.tv_monthpay));

        ((EditText) loan.findViewById(R.id.et_rate)).setText("4.9");
        // Principal is 1910616.19 total minus 910616.19 interest, which is 1,000,000, so the
        // entered 100 is scaled by 10,000. With r = 4.9%/12 ≈ 0.0040833 and n = 30×12 = 360,
        // P·r·(1+r)^n/((1+r)^n−1) ≈ 5307.27, and 360 × 5307.27 ≈ 1910616.19.
        loan.findViewById(R.id.btn_calc).performClick();
        assertEquals("每月还款：5307.27元", text(loan, R.id.tv_monthpay));
        assertEquals("支付利息：910616.19元", text(loan, R.id.tv_totalinterest));
        assertEquals("还款总额：1910616.19元", text(loan, R.id.tv_totalpay));
    }

    @Test
    public void givenBindingsInflateTheirLayouts() {
        MainActivity main = TestSupport.startMain().get();
        LayoutInflater inflater = LayoutInflater.from(main);
        ActivityLoginOneBinding one = ActivityLoginOneBinding.inflate(inflater);
        // The binding's main field is the same view as its root, so the layout's root view carries
        // that id.
        assertSame(one.getRoot(), one.main);
        ActivityPayHistoryBinding pay = ActivityPayHistoryBinding.inflate(inflater);
        // Non-null fields show that those ids exist in the inflated layouts.
        assertNotNull(pay.hsvAllRecyclerView);
        ActivitySelectDetailModelBinding model = ActivitySelectDetailModelBinding.inflate(inflater);
        assertNotNull(model.rvDetaillist);
    }
}
