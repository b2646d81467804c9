/*
 * Reads loan amount in units of 10,000 yuan, annual rate in percent and a term in years, and shows
 * the equal-instalment monthly payment, total interest and total repayment. A tap on the calculate
 * button runs calc(), which reads each field through readNumber, stops with a toast at the first
 * missing or non-positive value, and writes the three results into text views. Toasts go through
 * the shared MainActivity.instance.
 */
package com.example.haoduofang.ui.loan;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;

import java.util.Locale;

/** 房贷计算器：等额本息 */
public class LoanCalcActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoanCalcActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_calc);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_calc).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_calc) {
            calc();
        }
    }

    /**
     * Returns the trimmed field as a double; an empty or unparsable field yields 0, so calc's "<=
     * 0" checks reject it like a missing value.
     */
    double readNumber(int resId) {
        String text = ((EditText) findViewById(resId)).getText().toString().trim();
        try {
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void calc() {
        double amount = readNumber(R.id.et_amount) * 10000;   // 万元 -> 元
        double yearRate = readNumber(R.id.et_rate);
        // The cast truncates toward zero, so "2.5" years becomes 2 and "0.9" becomes 0, which is
        // then rejected.
        int years = (int) readNumber(R.id.et_years);
        if (amount <= 0) {
            MainActivity.instance.showToastShort(this, "请输入贷款金额");
            return;
        }
        if (yearRate <= 0) {
            MainActivity.instance.showToastShort(this, "请输入年利率");
            return;
        }
        if (years <= 0) {
            MainActivity.instance.showToastShort(this, "请输入贷款年限");
            return;
        }
        // 等额本息：每月还款 = 本金 × 月利率 × (1+月利率)^月数 / ((1+月利率)^月数 - 1)
        double monthRate = yearRate / 100 / 12;
        // Rate and term are already known to be positive here, so pow is above 1 and the divisor
        // (pow - 1) cannot be zero.
        int months = years * 12;
        double pow = Math.pow(1 + monthRate, months);
        // Example: 100 (10,000 yuan) at 4.9% for 30 years gives amount 1,000,000, monthRate about
        // 0.004083, 360 months, pow about 4.336 and a monthly payment of about 5307 yuan.
        double monthPay = amount * monthRate * pow / (pow - 1);
        double totalPay = monthPay * months;
        double totalInterest = totalPay - amount;
        ((TextView) findViewById(R.id.tv_monthpay)).setText(String.format(Locale.CHINA, "每月还款：%.2f元", monthPay));
        ((TextView) findViewById(R.id.tv_totalinterest)).setText(String.format(Locale.CHINA, "支付利息：%.2f元", totalInterest));
        ((TextView) findViewById(R.id.tv_totalpay)).setText(String.format(Locale.CHINA, "还款总额：%.2f元", totalPay));
    }
}
