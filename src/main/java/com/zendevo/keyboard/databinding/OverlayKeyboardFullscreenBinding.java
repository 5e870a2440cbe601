/*
 * Wraps the inflated fullscreen keyboard overlay: a FrameLayout root with bars, containers, a
 * cover view and a set of buttons, all exposed as final public fields. inflate inflates the layout
 * without attaching it, optionally adds it to the parent and passes it to bind. bind looks up
 * nineteen children in a fixed order and builds the instance only if every lookup succeeds. The
 * first null result ends the labelled block and is reported by resource name in a
 * NullPointerException.
 */
package com.zendevo.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.display.LayoutIds;
import app.display.ViewIds;

public final class OverlayKeyboardFullscreenBinding implements ViewBinding {
  /**
   * Returned by getRoot; the public rootContainer field refers to the same view.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnClose1;

  @NonNull
  public final Button btnExpand;

  @NonNull
  public final Button btnFocusSwap;

  @NonNull
  public final Button btnImePicker;

  @NonNull
  public final Button btnMd;

  @NonNull
  public final Button btnMinimize1;

  @NonNull
  public final Button btnScreenOff;

  @NonNull
  public final Button btnScrollLock;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final Button btnSwap;

  @NonNull
  public final FrameLayout keyboardContent;

  @NonNull
  public final LinearLayout mainKeyboardContainer;

  @NonNull
  public final LinearLayout minimizedBar;

  /**
   * Not looked up: bind fills it with the root cast to FrameLayout, so it equals getRoot().
   */
  @NonNull
  public final FrameLayout rootContainer;

  /**
   * Declared as View, so any view class under this id satisfies the lookup, unlike the Button and
   * layout fields whose types are enforced.
   */
  @NonNull
  public final View screenOffCover;

  @NonNull
  public final LinearLayout tabBarContainer;

  @NonNull
  public final Button tabScaledMouse;

  @NonNull
  public final Button tabScaledTrackpad;

  @NonNull
  public final Button tabTrackpad;

  @NonNull
  public final LinearLayout topBar;

  private OverlayKeyboardFullscreenBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnClose1, @NonNull Button btnExpand, @NonNull Button btnFocusSwap,
      @NonNull Button btnImePicker, @NonNull Button btnMd, @NonNull Button btnMinimize1,
      @NonNull Button btnScreenOff, @NonNull Button btnScrollLock, @NonNull Button btnSettings,
      @NonNull Button btnSwap, @NonNull FrameLayout keyboardContent,
      @NonNull LinearLayout mainKeyboardContainer, @NonNull LinearLayout minimizedBar,
      @NonNull FrameLayout rootContainer, @NonNull View screenOffCover,
      @NonNull LinearLayout tabBarContainer, @NonNull Button tabScaledMouse,
      @NonNull Button tabScaledTrackpad, @NonNull Button tabTrackpad,
      @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.btnClose1 = btnClose1;
    this.btnExpand = btnExpand;
    this.btnFocusSwap = btnFocusSwap;
    this.btnImePicker = btnImePicker;
    this.btnMd = btnMd;
    this.btnMinimize1 = btnMinimize1;
    this.btnScreenOff = btnScreenOff;
    this.btnScrollLock = btnScrollLock;
    this.btnSettings = btnSettings;
    this.btnSwap = btnSwap;
    this.keyboardContent = keyboardContent;
    this.mainKeyboardContainer = mainKeyboardContainer;
    this.minimizedBar = minimizedBar;
    this.rootContainer = rootContainer;
    this.screenOffCover = screenOffCover;
    this.tabBarContainer = tabBarContainer;
    this.tabScaledMouse = tabScaledMouse;
    this.tabScaledTrackpad = tabScaledTrackpad;
    this.tabTrackpad = tabTrackpad;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayKeyboardFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayKeyboardFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the parent only provides layout params; if it were true the
    // inflater would return the parent instead of this layout's root. A true flag with a null
    // parent fails at addView.
    View root = inflater.inflate(LayoutIds.overlay_keyboard_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayKeyboardFullscreenBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    // The labelled block lets each failed check jump straight to the error code after it, skipping
    // the return.
    missingId: {
      id = ViewIds.btn_close_1;
      // findChildViewById is generic, so the result is cast to the declared type at assignment; a
      // view of another class under this id throws ClassCastException instead of the missing-view
      // error.
      Button btnClose1 = ViewBindings.findChildViewById(rootView, id);
      if (btnClose1 == null) {
        break missingId;
      }

      id = ViewIds.btn_expand;
      Button btnExpand = ViewBindings.findChildViewById(rootView, id);
      if (btnExpand == null) {
        break missingId;
      }

      id = ViewIds.btn_focus_swap;
      Button btnFocusSwap = ViewBindings.findChildViewById(rootView, id);
      if (btnFocusSwap == null) {
        break missingId;
      }

      id = ViewIds.btn_ime_picker;
      Button btnImePicker = ViewBindings.findChildViewById(rootView, id);
      if (btnImePicker == null) {
        break missingId;
      }

      id = ViewIds.btn_md;
      Button btnMd = ViewBindings.findChildViewById(rootView, id);
      if (btnMd == null) {
        break missingId;
      }

      id = ViewIds.btn_minimize_1;
      Button btnMinimize1 = ViewBindings.findChildViewById(rootView, id);
      if (btnMinimize1 == null) {
        break missingId;
      }

      id = ViewIds.btn_screen_off;
      Button btnScreenOff = ViewBindings.findChildViewById(rootView, id);
      if (btnScreenOff == null) {
        break missingId;
      }

      id = ViewIds.btn_scroll_lock;
      Button btnScrollLock = ViewBindings.findChildViewById(rootView, id);
      if (btnScrollLock == null) {
        break missingId;
      }

      id = ViewIds.btn_settings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = ViewIds.btn_swap;
      Button btnSwap = ViewBindings.findChildViewById(rootView, id);
      if (btnSwap == null) {
        break missingId;
      }

      id = ViewIds.keyboard_content;
      FrameLayout keyboardContent = ViewBindings.findChildViewById(rootView, id);
      if (keyboardContent == null) {
        break missingId;
      }

      id = ViewIds.main_keyboard_container;
      LinearLayout mainKeyboardContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainKeyboardContainer == null) {
        break missingId;
      }

      id = ViewIds.minimized_bar;
      LinearLayout minimizedBar = ViewBindings.findChildViewById(rootView, id);
      if (minimizedBar == null) {
        break missingId;
      }

      // The root cast comes after thirteen lookups, so a missing earlier child is reported before
      // a root that is not a FrameLayout would throw ClassCastException.
      FrameLayout rootContainer = (FrameLayout) rootView;

      id = ViewIds.screen_off_cover;
      View screenOffCover = ViewBindings.findChildViewById(rootView, id);
      if (screenOffCover == null) {
        break missingId;
      }

      id = ViewIds.tab_bar_container;
      LinearLayout tabBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabBarContainer == null) {
        break missingId;
      }

      id = ViewIds.tab_scaled_mouse;
      Button tabScaledMouse = ViewBindings.findChildViewById(rootView, id);
      if (tabScaledMouse == null) {
        break missingId;
      }

      id = ViewIds.tab_scaled_trackpad;
      Button tabScaledTrackpad = ViewBindings.findChildViewById(rootView, id);
      if (tabScaledTrackpad == null) {
        break missingId;
      }

      id = ViewIds.tab_trackpad;
      Button tabTrackpad = ViewBindings.findChildViewById(rootView, id);
      if (tabTrackpad == null) {
        break missingId;
      }

      id = ViewIds.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; most are Buttons, so swapping two
      // would compile and silently wire the wrong views.
      return new OverlayKeyboardFullscreenBinding((FrameLayout) rootView, btnClose1, btnExpand,
          btnFocusSwap, btnImePicker, btnMd, btnMinimize1, btnScreenOff, btnScrollLock,
          btnSettings, btnSwap, keyboardContent, mainKeyboardContainer, minimizedBar, rootContainer,
          screenOffCover, tabBarContainer, tabScaledMouse, tabScaledTrackpad, tabTrackpad, topBar);
    }
    // id holds the last assigned value, which is the lookup that returned null; for example, if
    // only topBar is absent, every other lookup passes and the message names the top_bar entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
