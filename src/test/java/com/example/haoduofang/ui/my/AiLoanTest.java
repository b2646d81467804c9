package com.example.haoduofang.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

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
import com.example.haoduofang.ui.home.HomeFragment;
import com.example.haoduofang.ui.loan.LoanCalcActivity;
import com.example.haoduofang.ui.pojo.AiCreateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AiLoanTest {

    @Before
    public void up() throws Exception {
        System.out.println("TIMING up " + System.currentTimeMillis());
        StubServer.start();
        TestSupport.privacyAccepted();
    }

    @After
    public void down() throws Exception {
        System.out.println("TIMING down " + System.currentTimeMillis());
        StubServer.stop();
        System.out.println("TIMING stopped " + System.currentTimeMillis());
    }

    private static ListView list(MyAiCreateActivity a) {
        return a.findViewById(R.id.lv_aicreatelist);
    }

    @Test
    public void myAiCreationsListAndDeleteAfterConfirm() throws Exception {
        TestSupport.savedLogin("13800000001", "abc123");
        System.out.println("TIMING 1 " + System.currentTimeMillis());
        MainActivity main = TestSupport.startMain().get();
        System.out.println("TIMING 2 " + System.currentTimeMillis());
        TestSupport.waitFor("login", main::getIsLogin);
        System.out.println("TIMING 3 " + System.currentTimeMillis());
        MyAiCreateActivity ai = Robolectric.buildActivity(MyAiCreateActivity.class).setup().get();
        System.out.println("TIMING 4 " + System.currentTimeMillis());
        TestSupport.waitFor("creations", () -> list(ai).getAdapter().getCount() == 2);
        System.out.println("TIMING 5 " + System.currentTimeMillis());
        AiCreateInfo newest = (AiCreateInfo) list(ai).getAdapter().getItem(0);
        System.out.println("TIMING 6 " + System.currentTimeMillis());
        assertEquals("珠江新城三房 南北通透", newest.title);
        System.out.println("TIMING 7 " + System.currentTimeMillis());

        list(ai).getAdapter().getView(0, null, list(ai)).findViewById(R.id.btn_delete).performClick();
        System.out.println("TIMING 8 " + System.currentTimeMillis());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("TIMING 9 " + System.currentTimeMillis());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        System.out.println("TIMING 10 " + System.currentTimeMillis());
        TestSupport.waitFor("deleted", () -> list(ai).getAdapter().getCount() == 1);
        System.out.println("TIMING 11 " + System.currentTimeMillis());

        MyAiCreateActivity again = Robolectric.buildActivity(MyAiCreateActivity.class).setup().get();
        System.out.println("TIMING 12 " + System.currentTimeMillis());
        TestSupport.waitFor("kept by the stand-in", () -> list(again).getAdapter().getCount() == 1);
        System.out.println("TIMING 13 " + System.currentTimeMillis());
        assertEquals("天河区精装两房 近地铁 拎包入住", ((AiCreateInfo) list(again).getAdapter().getItem(0)).title);
        System.out.println("TIMING 14 " + System.currentTimeMillis());
    }

    private static String text(LoanCalcActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loanCalculatorEqualInstalmentsAndRefusals() {
        MainActivity main = TestSupport.startMain().get();
        ((HomeFragment) main.currentFragment).start_MortgageActivity();
        LoanCalcActivity loan = TestSupport.follow(main, LoanCalcActivity.class).get();

        loan.findViewById(R.id.btn_calc).performClick();
        assertEquals("请输入贷款金额", TestSupport.toast());
        ((EditText) loan.findViewById(R.id.et_amount)).setText("100");
        ((EditText) loan.findViewById(R.id.et_rate)).setText("0");
        ((EditText) loan.findViewById(R.id.et_years)).setText("30");
        loan.findViewById(R.id.btn_calc).performClick();
        assertEquals("请输入年利率", TestSupport.toast());
        assertEquals("", text(loan, R.id.tv_monthpay));

        ((EditText) loan.findViewById(R.id.et_rate)).setText("4.9");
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
        assertSame(one.getRoot(), one.main);
        ActivityPayHistoryBinding pay = ActivityPayHistoryBinding.inflate(inflater);
        assertNotNull(pay.hsvAllRecyclerView);
        ActivitySelectDetailModelBinding model = ActivitySelectDetailModelBinding.inflate(inflater);
        assertNotNull(model.rvDetaillist);
    }
}
