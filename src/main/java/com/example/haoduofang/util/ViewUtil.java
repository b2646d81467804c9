/*
 * Small view helpers: dp conversion, class-name checks against the application's top activity,
 * hiding the soft keyboard when a touch lands outside the focused EditText, and a short
 * float-and-fade animation for add and remove hints.
 */
package com.example.haoduofang.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.haoduofang.MyApplication;

public class ViewUtil {
    public static int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way as ScreenUtils.dip2px: 10dp at density 2.75 gives 28.
        return (int) (dp * scale + 0.5f);
    }

    public static String getClassName(Context context) {
        return context.getClass().getSimpleName();
    }

    // 当前最上层的界面是否是 MainActivity
    public static boolean checkIsInMainActivity(Context context) {
        Activity top = MyApplication.getInstance().getTopActivity();
        // Matches by simple name only, so any class named MainActivity passes, and a null top
        // activity gives false.
        return top != null && top.getClass().getSimpleName().equals("MainActivity");
    }

    // 点击位置不在当前获得焦点的 EditText 内时需要收起键盘
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            // The edges are in window coordinates and are compared with event.getX/getY, so the
            // event must use the same origin; a touch exactly on an edge counts as outside.
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // A view that is not an EditText never asks for the keyboard to close.
        return false;
    }

    public static void hideOneInputMethod(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // Focus is cleared even when the input method service is unavailable.
        editText.clearFocus();
    }

    // 显示 添加(上浮)/删除(下沉) 的提示文字, 动画结束后隐藏
    public static void aniShowAdd(TextView textView, boolean bAdd) {
        if (textView == null) return;
        textView.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        // Moves the view by its own full height, up (-1.0) for add and down (+1.0) for remove,
        // while it fades from opaque to transparent over 800 ms.
        float toY = bAdd ? -1.0f : 1.0f;
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toY));
        set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        set.setDuration(800);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the view at the end keeps the faded text from showing again once the
                // animation stops applying.
                textView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textView.startAnimation(set);
    }
}
