/*
 * Wraps the inflated scaled-trackpad layout in typed references: a LinearLayout root, three
 * buttons and one surface view. Both inflate overloads inflate the layout without attaching it,
 * optionally add it to the parent, and pass the root to bind. bind looks up every child by id and
 * builds the instance only when all are found; otherwise it throws a NullPointerException naming
 * the first missing id. The constructor is private, so bind is the only way to obtain an instance.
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

public final class LayoutScaledTrackpadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root: bind casts rootView to fill both this field and the private one.
   */
  @NonNull
  public final LinearLayout layoutScaledTrackpad;

  @NonNull
  public final Button scaledTrackpadLeftClick;

  @NonNull
  public final Button scaledTrackpadMiddleClick;

  @NonNull
  public final Button scaledTrackpadRightClick;

  @NonNull
  public final View scaledTrackpadSurface;

  private LayoutScaledTrackpadBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutScaledTrackpad, @NonNull Button scaledTrackpadLeftClick,
      @NonNull Button scaledTrackpadMiddleClick, @NonNull Button scaledTrackpadRightClick,
      @NonNull View scaledTrackpadSurface) {
    this.rootView = rootView;
    this.layoutScaledTrackpad = layoutScaledTrackpad;
    this.scaledTrackpadLeftClick = scaledTrackpadLeftClick;
    this.scaledTrackpadMiddleClick = scaledTrackpadMiddleClick;
    this.scaledTrackpadRightClick = scaledTrackpadRightClick;
    this.scaledTrackpadSurface = scaledTrackpadSurface;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutScaledTrackpadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutScaledTrackpadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout params, and the
    // returned view is the inflated root rather than the parent. Attaching is done separately
    // below, so a true flag with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(LayoutIds.layout_scaled_trackpad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutScaledTrackpadBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    missingId: {
      // Throws ClassCastException before any lookup if the root is not a LinearLayout.
      LinearLayout layoutScaledTrackpad = (LinearLayout) rootView;
      id = ViewIds.scaled_trackpad_left_click;
      Button scaledTrackpadLeftClick = ViewBindings.findChildViewById(rootView, id);
      if (scaledTrackpadLeftClick == null) {
        break missingId;
      }

      id = ViewIds.scaled_trackpad_middle_click;
      Button scaledTrackpadMiddleClick = ViewBindings.findChildViewById(rootView, id);
      if (scaledTrackpadMiddleClick == null) {
        break missingId;
      }

      id = ViewIds.scaled_trackpad_right_click;
      Button scaledTrackpadRightClick = ViewBindings.findChildViewById(rootView, id);
      if (scaledTrackpadRightClick == null) {
        break missingId;
      }

      id = ViewIds.scaled_trackpad_surface;
      View scaledTrackpadSurface = ViewBindings.findChildViewById(rootView, id);
      if (scaledTrackpadSurface == null) {
        break missingId;
      }

      return new LayoutScaledTrackpadBinding((LinearLayout) rootView, layoutScaledTrackpad,
          scaledTrackpadLeftClick, scaledTrackpadMiddleClick, scaledTrackpadRightClick,
          scaledTrackpadSurface);
    }
    // id still holds the value set just before the failed lookup, so the message names that view,
    // e.g. the surface entry if only the surface is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
