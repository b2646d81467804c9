/*
 * Binds the views of the fragment_home layout to typed, non-null fields so callers can reach them
 * without their own findViewById calls. Either inflate overload builds the view tree from
 * R.layout.fragment_home and hands its root to bind. bind looks up all 41 required child views by
 * id and passes them, with the root, to the private constructor. The resulting object holds only
 * these final references and never changes after construction. If any required id is absent under
 * the root, bind throws instead of returning a partial binding, so every field of a returned
 * instance refers to a found view.
 */
package com.example.haoduofang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.example.haoduofang.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Implements ViewBinding so code that knows only that interface can still reach the root through
 * getRoot. Instances come only from the static factories, because the constructor is private.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is private and exposed only through getRoot, and bind fills it
   * by casting the view it receives to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is final and set once in the constructor from a lookup in bind that
   * has already rejected null, so the NonNull marks hold for every instance bind returns.
   */
  @NonNull
  public final FloatingActionButton fabHome;

  @NonNull
  public final GridView gvIndicator;

  @NonNull
  public final ImageView ivCityadvert1;

  @NonNull
  public final ImageView ivCityadvert2;

  @NonNull
  public final ImageView ivCityadvert3;

  @NonNull
  public final ImageView ivCityadvert4;

  @NonNull
  public final ImageView ivCityadvert5;

  @NonNull
  public final ImageView ivCityadvert6;

  @NonNull
  public final ImageView ivDragtoleft;

  @NonNull
  public final ImageView ivDragtoright;

  @NonNull
  public final ImageView ivInputNote;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final ImageView ivSignIn;

  @NonNull
  public final LinearLayout llCategoryhome;

  @NonNull
  public final LinearLayout llCategoryone;

  @NonNull
  public final LinearLayout llCategorytwo;

  @NonNull
  public final LinearLayout llCityadvert1;

  @NonNull
  public final LinearLayout llCityadvert2;

  @NonNull
  public final LinearLayout llCityadvert3;

  @NonNull
  public final LinearLayout llCityadvert4;

  @NonNull
  public final LinearLayout llCityadvert5;

  @NonNull
  public final LinearLayout llCityadvert6;

  @NonNull
  public final LinearLayout llHome;

  @NonNull
  public final LinearLayout llHometitle;

  @NonNull
  public final LinearLayout llIndicator;

  @NonNull
  public final LinearLayout llSpan3;

  @NonNull
  public final RecyclerView rvCategoryone;

  @NonNull
  public final RecyclerView rvMsglist;

  @NonNull
  public final TextView tvCityadvert1;

  @NonNull
  public final TextView tvCityadvert2;

  @NonNull
  public final TextView tvCityadvert3;

  @NonNull
  public final TextView tvCityadvert4;

  @NonNull
  public final TextView tvCityadvert5;

  @NonNull
  public final TextView tvCityadvert6;

  @NonNull
  public final TextView tvCityname;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvNosearchresult;

  @NonNull
  public final ViewFlipper viewFlipper;

  /**
   * viewSpan and viewSpan0 are typed as plain View, so the binding offers only the base View API
   * for them, whatever View class the layout uses.
   */
  @NonNull
  public final View viewSpan;

  @NonNull
  public final View viewSpan0;

  @NonNull
  public final ViewPager2 vpCategoryhome;

  /**
   * Only stores the references and does no lookups or checks of its own. The non-null guarantee
   * rests on bind being its sole caller within this class.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabHome, @NonNull GridView gvIndicator,
      @NonNull ImageView ivCityadvert1, @NonNull ImageView ivCityadvert2,
      @NonNull ImageView ivCityadvert3, @NonNull ImageView ivCityadvert4,
      @NonNull ImageView ivCityadvert5, @NonNull ImageView ivCityadvert6,
      @NonNull ImageView ivDragtoleft, @NonNull ImageView ivDragtoright,
      @NonNull ImageView ivInputNote, @NonNull ImageView ivSearch, @NonNull ImageView ivSignIn,
      @NonNull LinearLayout llCategoryhome, @NonNull LinearLayout llCategoryone,
      @NonNull LinearLayout llCategorytwo, @NonNull LinearLayout llCityadvert1,
      @NonNull LinearLayout llCityadvert2, @NonNull LinearLayout llCityadvert3,
      @NonNull LinearLayout llCityadvert4, @NonNull LinearLayout llCityadvert5,
      @NonNull LinearLayout llCityadvert6, @NonNull LinearLayout llHome,
      @NonNull LinearLayout llHometitle, @NonNull LinearLayout llIndicator,
      @NonNull LinearLayout llSpan3, @NonNull RecyclerView rvCategoryone,
      @NonNull RecyclerView rvMsglist, @NonNull TextView tvCityadvert1,
      @NonNull TextView tvCityadvert2, @NonNull TextView tvCityadvert3,
      @NonNull TextView tvCityadvert4, @NonNull TextView tvCityadvert5,
      @NonNull TextView tvCityadvert6, @NonNull TextView tvCityname, @NonNull TextView tvLogin,
      @NonNull TextView tvNosearchresult, @NonNull ViewFlipper viewFlipper, @NonNull View viewSpan,
      @NonNull View viewSpan0, @NonNull ViewPager2 vpCategoryhome) {
    // The call in bind passes its arguments by position, so reordering same-typed parameters
    // without also reordering that call would silently swap views, for example ivCityadvert1 and
    // ivCityadvert2, with no compile error.
    this.rootView = rootView;
    this.fabHome = fabHome;
    this.gvIndicator = gvIndicator;
    this.ivCityadvert1 = ivCityadvert1;
    this.ivCityadvert2 = ivCityadvert2;
    this.ivCityadvert3 = ivCityadvert3;
    this.ivCityadvert4 = ivCityadvert4;
    this.ivCityadvert5 = ivCityadvert5;
    this.ivCityadvert6 = ivCityadvert6;
    this.ivDragtoleft = ivDragtoleft;
    this.ivDragtoright = ivDragtoright;
    this.ivInputNote = ivInputNote;
    this.ivSearch = ivSearch;
    this.ivSignIn = ivSignIn;
    this.llCategoryhome = llCategoryhome;
    this.llCategoryone = llCategoryone;
    this.llCategorytwo = llCategorytwo;
    this.llCityadvert1 = llCityadvert1;
    this.llCityadvert2 = llCityadvert2;
    this.llCityadvert3 = llCityadvert3;
    this.llCityadvert4 = llCityadvert4;
    this.llCityadvert5 = llCityadvert5;
    this.llCityadvert6 = llCityadvert6;
    this.llHome = llHome;
    this.llHometitle = llHometitle;
    this.llIndicator = llIndicator;
    this.llSpan3 = llSpan3;
    this.rvCategoryone = rvCategoryone;
    this.rvMsglist = rvMsglist;
    this.tvCityadvert1 = tvCityadvert1;
    this.tvCityadvert2 = tvCityadvert2;
    this.tvCityadvert3 = tvCityadvert3;
    this.tvCityadvert4 = tvCityadvert4;
    this.tvCityadvert5 = tvCityadvert5;
    this.tvCityadvert6 = tvCityadvert6;
    this.tvCityname = tvCityname;
    this.tvLogin = tvLogin;
    this.tvNosearchresult = tvNosearchresult;
    this.viewFlipper = viewFlipper;
    this.viewSpan = viewSpan;
    this.viewSpan0 = viewSpan0;
    this.vpCategoryhome = vpCategoryhome;
  }

  /**
   * Returns the root passed to bind, typed as ConstraintLayout rather than the View the interface
   * declares, which a covariant override allows.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attaching. With a null parent the inflater has no
   * container from which to build layout parameters for the root.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because it is passed to
   * addView without a check.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout parameters generated by that container.
    // Attachment is always false here, so the inflater returns the layout root itself rather than
    // the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // Attaching by hand after inflation keeps the returned view the layout root in both cases.
    if (attachToParent) {
      parent.addView(root);
    }
    // If a view is missing, bind throws here, possibly after the root has already been added to
    // parent.
    return bind(root);
  }

  /**
   * Also usable on a view inflated elsewhere, as long as it is a ConstraintLayout containing every
   * id looked up below.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed.
    int id;
    // Each step sets id before its lookup and breaks out of this block when the lookup yields
    // null. The code after the block is reachable only through such a break, since the success
    // path returns from inside it.
    missingId: {
      // Lookups run in field order and stop at the first miss, so if both fab_home and
      // gv_indicator were absent, only fab_home would be reported.
      id = R.id.fab_home;
      // findChildViewById searches beneath rootView, and its result is cast to the declared type
      // by inference. A view with this id but a different class would therefore raise
      // ClassCastException here rather than yield null.
      FloatingActionButton fabHome = ViewBindings.findChildViewById(rootView, id);
      if (fabHome == null) {
        break missingId;
      }

      id = R.id.gv_indicator;
      GridView gvIndicator = ViewBindings.findChildViewById(rootView, id);
      if (gvIndicator == null) {
        break missingId;
      }

      id = R.id.iv_cityadvert1;
      ImageView ivCityadvert1 = ViewBindings.findChildViewById(rootView, id);
      if (ivCityadvert1 == null) {
        break missingId;
      }

      id = R.id.iv_cityadvert2;
      ImageView ivCityadvert2 = ViewBindings.findChildViewById(rootView, id);
      if (ivCityadvert2 == null) {
        break missingId;
      }

      id = R.id.iv_cityadvert3;
      ImageView ivCityadvert3 = ViewBindings.findChildViewById(rootView, id);
      if (ivCityadvert3 == null) {
        break missingId;
      }

      id = R.id.iv_cityadvert4;
      ImageView ivCityadvert4 = ViewBindings.findChildViewById(rootView, id);
      if (ivCityadvert4 == null) {
        break missingId;
      }

      id = R.id.iv_cityadvert5;
      ImageView ivCityadvert5 = ViewBindings.findChildViewById(rootView, id);
      if (ivCityadvert5 == null) {
        break missingId;
      }

      id = R.id.iv_cityadvert6;
      ImageView ivCityadvert6 = ViewBindings.findChildViewById(rootView, id);
      if (ivCityadvert6 == null) {
        break missingId;
      }

      id = R.id.iv_dragtoleft;
      ImageView ivDragtoleft = ViewBindings.findChildViewById(rootView, id);
      if (ivDragtoleft == null) {
        break missingId;
      }

      id = R.id.iv_dragtoright;
      ImageView ivDragtoright = ViewBindings.findChildViewById(rootView, id);
      if (ivDragtoright == null) {
        break missingId;
      }

      id = R.id.iv_input_note;
      ImageView ivInputNote = ViewBindings.findChildViewById(rootView, id);
      if (ivInputNote == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.iv_sign_in;
      ImageView ivSignIn = ViewBindings.findChildViewById(rootView, id);
      if (ivSignIn == null) {
        break missingId;
      }

      id = R.id.ll_categoryhome;
      LinearLayout llCategoryhome = ViewBindings.findChildViewById(rootView, id);
      if (llCategoryhome == null) {
        break missingId;
      }

      id = R.id.ll_categoryone;
      LinearLayout llCategoryone = ViewBindings.findChildViewById(rootView, id);
      if (llCategoryone == null) {
        break missingId;
      }

      id = R.id.ll_categorytwo;
      LinearLayout llCategorytwo = ViewBindings.findChildViewById(rootView, id);
      if (llCategorytwo == null) {
        break missingId;
      }

      id = R.id.ll_cityadvert1;
      LinearLayout llCityadvert1 = ViewBindings.findChildViewById(rootView, id);
      if (llCityadvert1 == null) {
        break missingId;
      }

      id = R.id.ll_cityadvert2;
      LinearLayout llCityadvert2 = ViewBindings.findChildViewById(rootView, id);
      if (llCityadvert2 == null) {
        break missingId;
      }

      id = R.id.ll_cityadvert3;
      LinearLayout llCityadvert3 = ViewBindings.findChildViewById(rootView, id);
      if (llCityadvert3 == null) {
        break missingId;
      }

      id = R.id.ll_cityadvert4;
      LinearLayout llCityadvert4 = ViewBindings.findChildViewById(rootView, id);
      if (llCityadvert4 == null) {
        break missingId;
      }

      id = R.id.ll_cityadvert5;
      LinearLayout llCityadvert5 = ViewBindings.findChildViewById(rootView, id);
      if (llCityadvert5 == null) {
        break missingId;
      }

      id = R.id.ll_cityadvert6;
      LinearLayout llCityadvert6 = ViewBindings.findChildViewById(rootView, id);
      if (llCityadvert6 == null) {
        break missingId;
      }

      id = R.id.ll_home;
      LinearLayout llHome = ViewBindings.findChildViewById(rootView, id);
      if (llHome == null) {
        break missingId;
      }

      id = R.id.ll_hometitle;
      LinearLayout llHometitle = ViewBindings.findChildViewById(rootView, id);
      if (llHometitle == null) {
        break missingId;
      }

      id = R.id.ll_indicator;
      LinearLayout llIndicator = ViewBindings.findChildViewById(rootView, id);
      if (llIndicator == null) {
        break missingId;
      }

      id = R.id.ll_span3;
      LinearLayout llSpan3 = ViewBindings.findChildViewById(rootView, id);
      if (llSpan3 == null) {
        break missingId;
      }

      // The RecyclerView and ViewPager2 lookups are checked the same way. The binding only finds
      // these views and sets no adapter or layout manager on them.
      id = R.id.rv_categoryone;
      RecyclerView rvCategoryone = ViewBindings.findChildViewById(rootView, id);
      if (rvCategoryone == null) {
        break missingId;
      }

      id = R.id.rv_msglist;
      RecyclerView rvMsglist = ViewBindings.findChildViewById(rootView, id);
      if (rvMsglist == null) {
        break missingId;
      }

      id = R.id.tv_cityadvert1;
      TextView tvCityadvert1 = ViewBindings.findChildViewById(rootView, id);
      if (tvCityadvert1 == null) {
        break missingId;
      }

      id = R.id.tv_cityadvert2;
      TextView tvCityadvert2 = ViewBindings.findChildViewById(rootView, id);
      if (tvCityadvert2 == null) {
        break missingId;
      }

      id = R.id.tv_cityadvert3;
      TextView tvCityadvert3 = ViewBindings.findChildViewById(rootView, id);
      if (tvCityadvert3 == null) {
        break missingId;
      }

      id = R.id.tv_cityadvert4;
      TextView tvCityadvert4 = ViewBindings.findChildViewById(rootView, id);
      if (tvCityadvert4 == null) {
        break missingId;
      }

      id = R.id.tv_cityadvert5;
      TextView tvCityadvert5 = ViewBindings.findChildViewById(rootView, id);
      if (tvCityadvert5 == null) {
        break missingId;
      }

      id = R.id.tv_cityadvert6;
      TextView tvCityadvert6 = ViewBindings.findChildViewById(rootView, id);
      if (tvCityadvert6 == null) {
        break missingId;
      }

      id = R.id.tv_cityname;
      TextView tvCityname = ViewBindings.findChildViewById(rootView, id);
      if (tvCityname == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_nosearchresult;
      TextView tvNosearchresult = ViewBindings.findChildViewById(rootView, id);
      if (tvNosearchresult == null) {
        break missingId;
      }

      id = R.id.view_flipper;
      ViewFlipper viewFlipper = ViewBindings.findChildViewById(rootView, id);
      if (viewFlipper == null) {
        break missingId;
      }

      id = R.id.view_span;
      View viewSpan = ViewBindings.findChildViewById(rootView, id);
      if (viewSpan == null) {
        break missingId;
      }

      id = R.id.view_span0;
      View viewSpan0 = ViewBindings.findChildViewById(rootView, id);
      if (viewSpan0 == null) {
        break missingId;
      }

      // Last required lookup; getting past it means all 41 views were found.
      id = R.id.vp_categoryhome;
      ViewPager2 vpCategoryhome = ViewBindings.findChildViewById(rootView, id);
      if (vpCategoryhome == null) {
        break missingId;
      }

      // This cast fails with ClassCastException if rootView is not a ConstraintLayout. The type is
      // checked only here, after every lookup has succeeded.
      return new FragmentHomeBinding((ConstraintLayout) rootView, fabHome, gvIndicator,
          ivCityadvert1, ivCityadvert2, ivCityadvert3, ivCityadvert4, ivCityadvert5, ivCityadvert6,
          ivDragtoleft, ivDragtoright, ivInputNote, ivSearch, ivSignIn, llCategoryhome, llCategoryone,
          llCategorytwo, llCityadvert1, llCityadvert2, llCityadvert3, llCityadvert4, llCityadvert5,
          llCityadvert6, llHome, llHometitle, llIndicator, llSpan3, rvCategoryone, rvMsglist,
          tvCityadvert1, tvCityadvert2, tvCityadvert3, tvCityadvert4, tvCityadvert5, tvCityadvert6,
          tvCityname, tvLogin, tvNosearchresult, viewFlipper, viewSpan, viewSpan0, vpCategoryhome);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a missing fab_home
    // yields a message ending in com.example.haoduofang:id/fab_home.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers get either a complete binding or an
    // exception, never a binding with absent views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
