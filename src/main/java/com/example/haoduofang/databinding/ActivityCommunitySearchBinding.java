/*
 * Turns the community search layout into a set of typed, non-null view references. inflate builds
 * the view tree from the layout resource and hands the root to bind. bind looks up each required
 * child by id and passes them all to the private constructor. The holder keeps only final
 * references, so its fields never change after bind returns, and getRoot hands back the top
 * LinearLayout.
 */
package com.example.haoduofang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.haoduofang.R;
import com.example.haoduofang.ui.flowlayout.TagFlowLayout;

/**
 * Each public field is non-null on any instance, because bind throws rather than build one while a
 * view is absent.
 */
public final class ActivityCommunitySearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSearchMap;

  @NonNull
  public final EditText etSearchname;

  @NonNull
  public final TagFlowLayout idSearchFlowlayout;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCleanall;

  @NonNull
  public final ImageView ivMessage;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final LinearLayout llSearchHistory;

  @NonNull
  public final LinearLayout llSearchRange;

  @NonNull
  public final ListView lvCommunitybaseList;

  /**
   * Not looked up among the children: it is the root itself cast to LinearLayout, so it equals
   * what getRoot returns.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final RadioButton rbSearchMycity;

  @NonNull
  public final RadioButton rbSearchMycountry;

  @NonNull
  public final RadioButton rbSearchMyprovince;

  @NonNull
  public final RadioGroup rgSearchRange;

  @NonNull
  public final TextView tvCommunitycount;

  @NonNull
  public final TextView tvNosearchresult;

  @NonNull
  public final TextView tvSearchHistoryNote;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so only bind can create an instance, and only after every view has been found; it
   * just stores the references.
   */
  private ActivityCommunitySearchBinding(@NonNull LinearLayout rootView, @NonNull Button btnSearchMap,
      @NonNull EditText etSearchname, @NonNull TagFlowLayout idSearchFlowlayout,
      @NonNull ImageView ivBack, @NonNull ImageView ivCleanall, @NonNull ImageView ivMessage,
      @NonNull ImageView ivSearch, @NonNull LinearLayout llSearch,
      @NonNull LinearLayout llSearchHistory, @NonNull LinearLayout llSearchRange,
      @NonNull ListView lvCommunitybaseList, @NonNull LinearLayout main,
      @NonNull RadioButton rbSearchMycity, @NonNull RadioButton rbSearchMycountry,
      @NonNull RadioButton rbSearchMyprovince, @NonNull RadioGroup rgSearchRange,
      @NonNull TextView tvCommunitycount, @NonNull TextView tvNosearchresult,
      @NonNull TextView tvSearchHistoryNote, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnSearchMap = btnSearchMap;
    this.etSearchname = etSearchname;
    this.idSearchFlowlayout = idSearchFlowlayout;
    this.ivBack = ivBack;
    this.ivCleanall = ivCleanall;
    this.ivMessage = ivMessage;
    this.ivSearch = ivSearch;
    this.llSearch = llSearch;
    this.llSearchHistory = llSearchHistory;
    this.llSearchRange = llSearchRange;
    this.lvCommunitybaseList = lvCommunitybaseList;
    this.main = main;
    this.rbSearchMycity = rbSearchMycity;
    this.rbSearchMycountry = rbSearchMycountry;
    this.rbSearchMyprovince = rbSearchMyprovince;
    this.rgSearchRange = rgSearchRange;
    this.tvCommunitycount = tvCommunitycount;
    this.tvNosearchresult = tvNosearchresult;
    this.tvSearchHistoryNote = tvSearchHistoryNote;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCommunitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attachment, so the root gets no layout params from a
    // container until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCommunitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // always done separately below, because passing true would make inflate return the parent
    // instead of the layout root.
    View root = inflater.inflate(R.layout.activity_community_search, parent, false);
    // If attachToParent is true while parent is null, parent.addView throws a
    // NullPointerException, so that combination needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a missing view is still reported even though the root may
    // already sit inside the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCommunitySearchBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id.
    int id;
    // The labeled block gives a single failure exit: each break skips the return at its end and
    // falls through to the throw below.
    missingId: {
      // Lookups run in a fixed order, and id is set before each one. If both btn_search_map and
      // et_searchname were absent, only btn_search_map would be reported.
      id = R.id.btn_search_map;
      Button btnSearchMap = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchMap == null) {
        break missingId;
      }

      id = R.id.et_searchname;
      EditText etSearchname = ViewBindings.findChildViewById(rootView, id);
      if (etSearchname == null) {
        break missingId;
      }

      id = R.id.id_search_flowlayout;
      TagFlowLayout idSearchFlowlayout = ViewBindings.findChildViewById(rootView, id);
      if (idSearchFlowlayout == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_cleanall;
      ImageView ivCleanall = ViewBindings.findChildViewById(rootView, id);
      if (ivCleanall == null) {
        break missingId;
      }

      id = R.id.iv_message;
      ImageView ivMessage = ViewBindings.findChildViewById(rootView, id);
      if (ivMessage == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ll_search;
      LinearLayout llSearch = ViewBindings.findChildViewById(rootView, id);
      if (llSearch == null) {
        break missingId;
      }

      id = R.id.ll_search_history;
      LinearLayout llSearchHistory = ViewBindings.findChildViewById(rootView, id);
      if (llSearchHistory == null) {
        break missingId;
      }

      id = R.id.ll_search_range;
      LinearLayout llSearchRange = ViewBindings.findChildViewById(rootView, id);
      if (llSearchRange == null) {
        break missingId;
      }

      id = R.id.lv_communitybase_list;
      ListView lvCommunitybaseList = ViewBindings.findChildViewById(rootView, id);
      if (lvCommunitybaseList == null) {
        break missingId;
      }

      // This step does no lookup and does not touch id, so a failure in a later lookup still
      // reports that later id.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.rb_search_mycity;
      RadioButton rbSearchMycity = ViewBindings.findChildViewById(rootView, id);
      if (rbSearchMycity == null) {
        break missingId;
      }

      id = R.id.rb_search_mycountry;
      RadioButton rbSearchMycountry = ViewBindings.findChildViewById(rootView, id);
      if (rbSearchMycountry == null) {
        break missingId;
      }

      id = R.id.rb_search_myprovince;
      RadioButton rbSearchMyprovince = ViewBindings.findChildViewById(rootView, id);
      if (rbSearchMyprovince == null) {
        break missingId;
      }

      id = R.id.rg_search_range;
      RadioGroup rgSearchRange = ViewBindings.findChildViewById(rootView, id);
      if (rgSearchRange == null) {
        break missingId;
      }

      id = R.id.tv_communitycount;
      TextView tvCommunitycount = ViewBindings.findChildViewById(rootView, id);
      if (tvCommunitycount == null) {
        break missingId;
      }

      id = R.id.tv_nosearchresult;
      TextView tvNosearchresult = ViewBindings.findChildViewById(rootView, id);
      if (tvNosearchresult == null) {
        break missingId;
      }

      id = R.id.tv_search_history_note;
      TextView tvSearchHistoryNote = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchHistoryNote == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all nineteen child lookups succeeded. rootView is passed twice, once as
      // the private root and once in place of main.
      return new ActivityCommunitySearchBinding((LinearLayout) rootView, btnSearchMap, etSearchname,
          idSearchFlowlayout, ivBack, ivCleanall, ivMessage, ivSearch, llSearch, llSearchHistory,
          llSearchRange, lvCommunitybaseList, main, rbSearchMycity, rbSearchMycountry,
          rbSearchMyprovince, rgSearchRange, tvCommunitycount, tvNosearchresult,
          tvSearchHistoryNote, tvTitle);
    }
    // getResourceName turns the numeric id into its full resource name. A missing tv_title
    // therefore yields a message ending in the package-qualified name of that id, not a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
