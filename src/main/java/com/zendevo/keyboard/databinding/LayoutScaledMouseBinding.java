/*
 * Binds the scaled mouse panel to typed fields: a LinearLayout root holding left, middle and right
 * click buttons and a surface view. inflate loads the layout and passes the root to bind. bind
 * casts the root, looks up the four children in order and throws on the first one missing, so a
 * constructed binding always holds every view.
 */
package com.zendevo.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.display.LayoutIds;
import app.display.ViewIds;

public final class LayoutScaledMouseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root: bind fills it by casting rootView, so this field and getRoot() are
   * interchangeable.
   */
  @NonNull
  public final LinearLayout layoutScaledMouse;

  @NonNull
  public final Button scaledMouseLeftClick;

  @NonNull
  public final Button scaledMouseMiddleClick;

  @NonNull
  public final Button scaledMouseRightClick;

  /**
   * Typed only as View, so bind accepts any view class carrying this ID.
   */
  @NonNull
  public final View scaledMouseSurface;

  private LayoutScaledMouseBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutScaledMouse, @NonNull Button scaledMouseLeftClick,
      @NonNull Button scaledMouseMiddleClick, @NonNull Button scaledMouseRightClick,
      @NonNull View scaledMouseSurface) {
    this.rootView = rootView;
    this.layoutScaledMouse = layoutScaledMouse;
    this.scaledMouseLeftClick = scaledMouseLeftClick;
    this.scaledMouseMiddleClick = scaledMouseMiddleClick;
    this.scaledMouseRightClick = scaledMouseRightClick;
    this.scaledMouseSurface = scaledMouseSurface;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutScaledMouseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent. Inflation itself never attaches, so the value
   * handed to bind is the panel root rather than parent.
   */
  @NonNull
  public static LayoutScaledMouseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layout_scaled_mouse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the other two bindings, the root cast runs first, so a root that is not a LinearLayout
   * throws ClassCastException before any child is looked up.
   */
  @NonNull
  public static LayoutScaledMouseBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its ID still in "id" for the error message.
    int id;
    missingId: {
      // The root fills the layoutScaledMouse field directly, so no lookup is made for it and it
      // can never be reported missing.
      LinearLayout layoutScaledMouse = (LinearLayout) rootView;

      id = ViewIds.scaled_mouse_left_click;
      Button scaledMouseLeftClick = ViewBindings.findChildViewById(rootView, id);
      if (scaledMouseLeftClick == null) {
        break missingId;
      }

      id = ViewIds.scaled_mouse_middle_click;
      Button scaledMouseMiddleClick = ViewBindings.findChildViewById(rootView, id);
      if (scaledMouseMiddleClick == null) {
        break missingId;
      }

      id = ViewIds.scaled_mouse_right_click;
      Button scaledMouseRightClick = ViewBindings.findChildViewById(rootView, id);
      if (scaledMouseRightClick == null) {
        break missingId;
      }

      // Checked last: if only the surface is missing, all three buttons were found, yet the
      // message names scaled_mouse_surface alone.
      id = ViewIds.scaled_mouse_surface;
      View scaledMouseSurface = ViewBindings.findChildViewById(rootView, id);
      if (scaledMouseSurface == null) {
        break missingId;
      }

      return new LayoutScaledMouseBinding((LinearLayout) rootView, layoutScaledMouse,
          scaledMouseLeftClick, scaledMouseMiddleClick, scaledMouseRightClick, scaledMouseSurface);
    }
    // id names the first failed lookup and is converted to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
