/*
 * Gives a screen typed, final references to the views of the activity_pay_history layout so it can
 * read the date fields, check boxes and radio buttons and fill the two RecyclerViews without its
 * own lookups. inflate builds the layout and passes the root to bind; bind can also wrap a root
 * inflated elsewhere. bind checks all eighteen child ids before calling the private constructor,
 * so an instance only exists when every one was found, and a missing view ends in a
 * NullPointerException instead.
 */
package com.example.haoduofang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.haoduofang.R;

/**
 * ViewBinding类
 */
public final class ActivityPayHistoryBinding implements ViewBinding {
  /**
   * The layout's top view; bind passes the same cast object as main, so getRoot() and main are one
   * view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnQuery;

  @NonNull
  public final CheckBox cbAliPay;

  @NonNull
  public final CheckBox cbOther;

  @NonNull
  public final CheckBox cbWechatPay;

  @NonNull
  public final RecyclerView dataRecyclerView;

  @NonNull
  public final EditText etEnddate;

  @NonNull
  public final EditText etStartdate;

  @NonNull
  public final RecyclerView headerRecyclerView;

  @NonNull
  public final HorizontalScrollView hsvAllRecyclerView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivMessage;

  @NonNull
  public final LinearLayout llSelectDate;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final RadioButton rbDateAll;

  @NonNull
  public final RadioButton rbDateDuration;

  @NonNull
  public final RadioButton rbDateLast3month;

  @NonNull
  public final RadioButton rbDateThismonth;

  @NonNull
  public final TextView tvNoresult;

  @NonNull
  public final TextView tvPagetitle;

  /**
   * Private so that bind is the only way to get an instance, and every field therefore comes from
   * a successful lookup there.
   */
  private ActivityPayHistoryBinding(@NonNull LinearLayout rootView, @NonNull Button btnQuery,
      @NonNull CheckBox cbAliPay, @NonNull CheckBox cbOther, @NonNull CheckBox cbWechatPay,
      @NonNull RecyclerView dataRecyclerView, @NonNull EditText etEnddate,
      @NonNull EditText etStartdate, @NonNull RecyclerView headerRecyclerView,
      @NonNull HorizontalScrollView hsvAllRecyclerView, @NonNull ImageView ivBack,
      @NonNull ImageView ivMessage, @NonNull LinearLayout llSelectDate, @NonNull LinearLayout main,
      @NonNull RadioButton rbDateAll, @NonNull RadioButton rbDateDuration,
      @NonNull RadioButton rbDateLast3month, @NonNull RadioButton rbDateThismonth,
      @NonNull TextView tvNoresult, @NonNull TextView tvPagetitle) {
    this.rootView = rootView;
    this.btnQuery = btnQuery;
    this.cbAliPay = cbAliPay;
    this.cbOther = cbOther;
    this.cbWechatPay = cbWechatPay;
    this.dataRecyclerView = dataRecyclerView;
    this.etEnddate = etEnddate;
    this.etStartdate = etStartdate;
    this.headerRecyclerView = headerRecyclerView;
    this.hsvAllRecyclerView = hsvAllRecyclerView;
    this.ivBack = ivBack;
    this.ivMessage = ivMessage;
    this.llSelectDate = llSelectDate;
    this.main = main;
    this.rbDateAll = rbDateAll;
    this.rbDateDuration = rbDateDuration;
    this.rbDateLast3month = rbDateLast3month;
    this.rbDateThismonth = rbDateThismonth;
    this.tvNoresult = tvNoresult;
    this.tvPagetitle = tvPagetitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPayHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no container layout parameters and is not added to any view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPayHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so inflation can build layout parameters for it; attachToRoot
    // stays false and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_pay_history, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; a null parent makes this call
      // throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPayHistoryBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a lookup returns null and breaks out of this
    // labeled block, id names exactly that view for the error message.
    missingId: {
      // Lookups run in alphabetical order of field names and stop at the first miss; if both
      // cb_other and tv_noresult are absent, only cb_other is reported and the rest are never
      // searched.
      id = R.id.btn_query;
      Button btnQuery = ViewBindings.findChildViewById(rootView, id);
      if (btnQuery == null) {
        break missingId;
      }

      id = R.id.cb_ali_pay;
      CheckBox cbAliPay = ViewBindings.findChildViewById(rootView, id);
      if (cbAliPay == null) {
        break missingId;
      }

      id = R.id.cb_other;
      CheckBox cbOther = ViewBindings.findChildViewById(rootView, id);
      if (cbOther == null) {
        break missingId;
      }

      id = R.id.cb_wechat_pay;
      CheckBox cbWechatPay = ViewBindings.findChildViewById(rootView, id);
      if (cbWechatPay == null) {
        break missingId;
      }

      id = R.id.dataRecyclerView;
      RecyclerView dataRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (dataRecyclerView == null) {
        break missingId;
      }

      id = R.id.et_enddate;
      EditText etEnddate = ViewBindings.findChildViewById(rootView, id);
      if (etEnddate == null) {
        break missingId;
      }

      id = R.id.et_startdate;
      EditText etStartdate = ViewBindings.findChildViewById(rootView, id);
      if (etStartdate == null) {
        break missingId;
      }

      id = R.id.headerRecyclerView;
      RecyclerView headerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (headerRecyclerView == null) {
        break missingId;
      }

      id = R.id.hsv_all_recyclerView;
      HorizontalScrollView hsvAllRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (hsvAllRecyclerView == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_message;
      ImageView ivMessage = ViewBindings.findChildViewById(rootView, id);
      if (ivMessage == null) {
        break missingId;
      }

      id = R.id.ll_select_date;
      LinearLayout llSelectDate = ViewBindings.findChildViewById(rootView, id);
      if (llSelectDate == null) {
        break missingId;
      }

      // The root itself is used as main rather than a child; if it is not a LinearLayout this cast
      // throws ClassCastException, but only after the twelve lookups above have succeeded.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.rb_date_all;
      RadioButton rbDateAll = ViewBindings.findChildViewById(rootView, id);
      if (rbDateAll == null) {
        break missingId;
      }

      id = R.id.rb_date_duration;
      RadioButton rbDateDuration = ViewBindings.findChildViewById(rootView, id);
      if (rbDateDuration == null) {
        break missingId;
      }

      id = R.id.rb_date_last3month;
      RadioButton rbDateLast3month = ViewBindings.findChildViewById(rootView, id);
      if (rbDateLast3month == null) {
        break missingId;
      }

      id = R.id.rb_date_thismonth;
      RadioButton rbDateThismonth = ViewBindings.findChildViewById(rootView, id);
      if (rbDateThismonth == null) {
        break missingId;
      }

      id = R.id.tv_noresult;
      TextView tvNoresult = ViewBindings.findChildViewById(rootView, id);
      if (tvNoresult == null) {
        break missingId;
      }

      id = R.id.tv_pagetitle;
      TextView tvPagetitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPagetitle == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned a view; the root is cast again for the
      // rootView parameter.
      return new ActivityPayHistoryBinding((LinearLayout) rootView, btnQuery, cbAliPay, cbOther,
          cbWechatPay, dataRecyclerView, etEnddate, etStartdate, headerRecyclerView,
          hsvAllRecyclerView, ivBack, ivMessage, llSelectDate, main, rbDateAll, rbDateDuration,
          rbDateLast3month, rbDateThismonth, tvNoresult, tvPagetitle);
    }
    // Only reached by a break; getResourceName turns the int id into its full resource name so the
    // message says which view the layout lacks, for example one naming rb_date_all when that radio
    // button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
