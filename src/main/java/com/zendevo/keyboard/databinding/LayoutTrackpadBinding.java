/*
 * Wraps the inflated trackpad layout: a LinearLayout root and one required surface view. inflate
 * passes its result to bind, which throws a NullPointerException naming the surface id if that
 * child is absent.
 */
package com.zendevo.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.display.LayoutIds;
import app.display.ViewIds;

public final class LayoutTrackpadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutTrackpad;

  /**
   * Typed as plain View, so the lookup accepts any view class under that id.
   */
  @NonNull
  public final View trackpadSurface;

  private LayoutTrackpadBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutTrackpad,
      @NonNull View trackpadSurface) {
    this.rootView = rootView;
    this.layoutTrackpad = layoutTrackpad;
    this.trackpadSurface = trackpadSurface;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTrackpadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTrackpadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; it is added below only when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(LayoutIds.layout_trackpad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTrackpadBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes first, so a root that is not a LinearLayout throws ClassCastException
      // rather than the missing-view error.
      LinearLayout layoutTrackpad = (LinearLayout) rootView;
      id = ViewIds.trackpad_surface;
      View trackpadSurface = ViewBindings.findChildViewById(rootView, id);
      if (trackpadSurface == null) {
        break missingId;
      }

      return new LayoutTrackpadBinding((LinearLayout) rootView, layoutTrackpad, trackpadSurface);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
