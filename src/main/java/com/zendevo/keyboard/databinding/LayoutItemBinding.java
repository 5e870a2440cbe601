/*
 * Binds one list row layout to typed fields: a LinearLayout root holding a category text, a
 * checkbox, a description text and a name text. inflate loads the row resource and passes the root
 * to bind, which looks up all four children and throws on the first one missing before building
 * the instance through the private constructor.
 */
package com.zendevo.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.display.LayoutIds;
import app.display.ViewIds;

public final class LayoutItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView layoutCategory;

  @NonNull
  public final CheckBox layoutCheckbox;

  @NonNull
  public final TextView layoutDescription;

  @NonNull
  public final TextView layoutName;

  /**
   * Only bind calls this, after all four lookups have returned views.
   */
  private LayoutItemBinding(@NonNull LinearLayout rootView, @NonNull TextView layoutCategory,
      @NonNull CheckBox layoutCheckbox, @NonNull TextView layoutDescription,
      @NonNull TextView layoutName) {
    this.rootView = rootView;
    this.layoutCategory = layoutCategory;
    this.layoutCheckbox = layoutCheckbox;
    this.layoutDescription = layoutDescription;
    this.layoutName = layoutName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so the row root itself comes back for bind, then adds it to parent
   * when attachToParent is true. In that case parent must be non-null.
   */
  @NonNull
  public static LayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layout_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout whose descendants carry all four IDs. The root itself is not
   * searched, only the views below it.
   */
  @NonNull
  public static LayoutItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its ID still in "id" for the error message.
    int id;
    missingId: {
      // Lookups follow field-name order, so with layout_checkbox and layout_name both absent, the
      // error names layout_checkbox.
      id = ViewIds.layout_category;
      TextView layoutCategory = ViewBindings.findChildViewById(rootView, id);
      if (layoutCategory == null) {
        break missingId;
      }

      id = ViewIds.layout_checkbox;
      CheckBox layoutCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheckbox == null) {
        break missingId;
      }

      id = ViewIds.layout_description;
      TextView layoutDescription = ViewBindings.findChildViewById(rootView, id);
      if (layoutDescription == null) {
        break missingId;
      }

      id = ViewIds.layout_name;
      TextView layoutName = ViewBindings.findChildViewById(rootView, id);
      if (layoutName == null) {
        break missingId;
      }

      // The root cast happens last, after every lookup has succeeded, so a missing child is
      // reported before a wrong root type is.
      return new LayoutItemBinding((LinearLayout) rootView, layoutCategory, layoutCheckbox,
          layoutDescription, layoutName);
    }
    // id holds the failed lookup's ID, which is resolved to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
