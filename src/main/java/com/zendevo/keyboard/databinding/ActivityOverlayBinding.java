/*
 * Binds the overlay settings screen's view tree to typed fields, so callers reach its buttons,
 * cards, headers, containers, spinner and texts without looking them up themselves. There are two
 * ways in: inflate the layout resource through inflate, which passes the new root to bind, or pass
 * an already inflated root straight to bind. bind looks up all 39 required children by ID and
 * throws on the first one it cannot find. Only then does it call the private constructor, so an
 * instance exists only when every view is present. The root must be a ScrollView, or the casts in
 * bind fail.
 */
package com.zendevo.keyboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.display.LayoutIds;
import app.display.ViewIds;

public final class ActivityOverlayBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot. It is the same object as mainScrollView, because
   * bind fills both by casting the one root.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The public view fields are final and set once by the constructor, so a binding keeps pointing
   * at the views of the tree it was bound to. Binding a different tree needs a new instance.
   */
  @NonNull
  public final Button btnNewCustomLayout;

  @NonNull
  public final Button btnNewCustomTheme;

  @NonNull
  public final Button btnOpenWebsite;

  @NonNull
  public final Button btnOverlayPermission;

  @NonNull
  public final Button btnSwapDisplay;

  @NonNull
  public final Button btnToggleOverlay;

  @NonNull
  public final CardView cardCredits;

  @NonNull
  public final CardView cardCustomLayouts;

  @NonNull
  public final CardView cardCustomThemes;

  @NonNull
  public final CardView cardDisplay;

  @NonNull
  public final CardView cardLayouts;

  @NonNull
  public final CardView cardSettings;

  @NonNull
  public final CardView cardStatus;

  @NonNull
  public final TextView creditsDevText;

  @NonNull
  public final TextView creditsHeader;

  @NonNull
  public final LinearLayout customLayoutsContainer;

  @NonNull
  public final TextView customLayoutsHeader;

  @NonNull
  public final LinearLayout customThemesContainer;

  @NonNull
  public final TextView customThemesHeader;

  @NonNull
  public final TextView displayHeader;

  @NonNull
  public final TextView displayInfoText;

  /**
   * The dividers are typed only as View, so any view class carrying these IDs satisfies bind.
   */
  @NonNull
  public final View dividerCredits;

  @NonNull
  public final View dividerDisplay;

  @NonNull
  public final View dividerHowto;

  @NonNull
  public final View dividerSettings;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final TextView howtoHeader;

  @NonNull
  public final TextView howtoText;

  @NonNull
  public final LinearLayout layoutsContainer;

  @NonNull
  public final TextView layoutsHeader;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * Not looked up like the other fields: bind fills it by casting the root, so it is the scroll
   * view returned by getRoot, not a child of it.
   */
  @NonNull
  public final ScrollView mainScrollView;

  @NonNull
  public final TextView overlaySectionHeader;

  @NonNull
  public final TextView overlayStatusText;

  @NonNull
  public final TextView settingsHeader;

  @NonNull
  public final Spinner spinnerTheme;

  @NonNull
  public final TextView statusHeader;

  @NonNull
  public final TextView themeDescription;

  @NonNull
  public final TextView themeLabel;

  @NonNull
  public final TextView themeValueText;

  /**
   * Private so that bind is the only way in. bind reaches it only after every lookup has returned
   * a view, which is what lets each parameter be marked NonNull.
   */
  private ActivityOverlayBinding(@NonNull ScrollView rootView, @NonNull Button btnNewCustomLayout,
      @NonNull Button btnNewCustomTheme, @NonNull Button btnOpenWebsite,
      @NonNull Button btnOverlayPermission, @NonNull Button btnSwapDisplay,
      @NonNull Button btnToggleOverlay, @NonNull CardView cardCredits,
      @NonNull CardView cardCustomLayouts, @NonNull CardView cardCustomThemes,
      @NonNull CardView cardDisplay, @NonNull CardView cardLayouts, @NonNull CardView cardSettings,
      @NonNull CardView cardStatus, @NonNull TextView creditsDevText,
      @NonNull TextView creditsHeader, @NonNull LinearLayout customLayoutsContainer,
      @NonNull TextView customLayoutsHeader, @NonNull LinearLayout customThemesContainer,
      @NonNull TextView customThemesHeader, @NonNull TextView displayHeader,
      @NonNull TextView displayInfoText, @NonNull View dividerCredits,
      @NonNull View dividerDisplay, @NonNull View dividerHowto, @NonNull View dividerSettings,
      @NonNull TextView headerTitle, @NonNull TextView howtoHeader, @NonNull TextView howtoText,
      @NonNull LinearLayout layoutsContainer, @NonNull TextView layoutsHeader,
      @NonNull LinearLayout mainLayout, @NonNull ScrollView mainScrollView,
      @NonNull TextView overlaySectionHeader, @NonNull TextView overlayStatusText,
      @NonNull TextView settingsHeader, @NonNull Spinner spinnerTheme,
      @NonNull TextView statusHeader, @NonNull TextView themeDescription,
      @NonNull TextView themeLabel, @NonNull TextView themeValueText) {
    this.rootView = rootView;
    this.btnNewCustomLayout = btnNewCustomLayout;
    this.btnNewCustomTheme = btnNewCustomTheme;
    this.btnOpenWebsite = btnOpenWebsite;
    this.btnOverlayPermission = btnOverlayPermission;
    this.btnSwapDisplay = btnSwapDisplay;
    this.btnToggleOverlay = btnToggleOverlay;
    this.cardCredits = cardCredits;
    this.cardCustomLayouts = cardCustomLayouts;
    this.cardCustomThemes = cardCustomThemes;
    this.cardDisplay = cardDisplay;
    this.cardLayouts = cardLayouts;
    this.cardSettings = cardSettings;
    this.cardStatus = cardStatus;
    this.creditsDevText = creditsDevText;
    this.creditsHeader = creditsHeader;
    this.customLayoutsContainer = customLayoutsContainer;
    this.customLayoutsHeader = customLayoutsHeader;
    this.customThemesContainer = customThemesContainer;
    this.customThemesHeader = customThemesHeader;
    this.displayHeader = displayHeader;
    this.displayInfoText = displayInfoText;
    this.dividerCredits = dividerCredits;
    this.dividerDisplay = dividerDisplay;
    this.dividerHowto = dividerHowto;
    this.dividerSettings = dividerSettings;
    this.headerTitle = headerTitle;
    this.howtoHeader = howtoHeader;
    this.howtoText = howtoText;
    this.layoutsContainer = layoutsContainer;
    this.layoutsHeader = layoutsHeader;
    this.mainLayout = mainLayout;
    this.mainScrollView = mainScrollView;
    this.overlaySectionHeader = overlaySectionHeader;
    this.overlayStatusText = overlayStatusText;
    this.settingsHeader = settingsHeader;
    this.spinnerTheme = spinnerTheme;
    this.statusHeader = statusHeader;
    this.themeDescription = themeDescription;
    this.themeLabel = themeLabel;
    this.themeValueText = themeValueText;
  }

  /**
   * Returns the ScrollView the binding was created from. After an inflate call with attachToParent
   * true, this view has also been added to the parent.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument inflate with no parent and no attachment. Without a parent
   * the inflater has no ViewGroup to build layout params from, so the root's layout_ attributes
   * are not applied until it is added somewhere.
   */
  @NonNull
  public static ActivityOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the overlay screen layout and binds it. attachToParent true requires a non-null
   * parent, since the root is added to it directly.
   */
  @NonNull
  public static ActivityOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false while still supplying parent lets the inflater derive the root's layout params
    // from parent. It also makes the inflater return the inflated root itself rather than the
    // parent, and bind needs that root as its argument.
    View root = inflater.inflate(LayoutIds.activity_overlay, parent, false);
    if (attachToParent) {
      // Added by hand after inflation, so the same root object is both attached and bound.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding over an existing tree. rootView must be a ScrollView holding every required
   * child ID; otherwise this throws NullPointerException naming the first missing ID, or
   * ClassCastException for a wrong root or child type.
   */
  @NonNull
  public static ActivityOverlayBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its ID still in "id" for the error message.
    int id;
    // Labeled block: the success path returns from inside it, so leaving it happens only through a
    // break, and the code after it is purely the failure path.
    missingId: {
      // Lookups run in field-name order, so when several views are absent only the first in that
      // order is reported. For example, with btn_open_website and card_status both missing, the
      // message names btn_open_website.
      id = ViewIds.btn_new_custom_layout;
      // findChildViewById searches the root's descendants and returns the match cast to the
      // declared type. A view of the wrong class under this ID therefore surfaces as
      // ClassCastException rather than as the missing-view error.
      Button btnNewCustomLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnNewCustomLayout == null) {
        break missingId;
      }

      id = ViewIds.btn_new_custom_theme;
      Button btnNewCustomTheme = ViewBindings.findChildViewById(rootView, id);
      if (btnNewCustomTheme == null) {
        break missingId;
      }

      id = ViewIds.btn_open_website;
      Button btnOpenWebsite = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenWebsite == null) {
        break missingId;
      }

      id = ViewIds.btn_overlay_permission;
      Button btnOverlayPermission = ViewBindings.findChildViewById(rootView, id);
      if (btnOverlayPermission == null) {
        break missingId;
      }

      id = ViewIds.btn_swap_display;
      Button btnSwapDisplay = ViewBindings.findChildViewById(rootView, id);
      if (btnSwapDisplay == null) {
        break missingId;
      }

      id = ViewIds.btn_toggle_overlay;
      Button btnToggleOverlay = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleOverlay == null) {
        break missingId;
      }

      id = ViewIds.card_credits;
      CardView cardCredits = ViewBindings.findChildViewById(rootView, id);
      if (cardCredits == null) {
        break missingId;
      }

      id = ViewIds.card_custom_layouts;
      CardView cardCustomLayouts = ViewBindings.findChildViewById(rootView, id);
      if (cardCustomLayouts == null) {
        break missingId;
      }

      id = ViewIds.card_custom_themes;
      CardView cardCustomThemes = ViewBindings.findChildViewById(rootView, id);
      if (cardCustomThemes == null) {
        break missingId;
      }

      id = ViewIds.card_display;
      CardView cardDisplay = ViewBindings.findChildViewById(rootView, id);
      if (cardDisplay == null) {
        break missingId;
      }

      id = ViewIds.card_layouts;
      CardView cardLayouts = ViewBindings.findChildViewById(rootView, id);
      if (cardLayouts == null) {
        break missingId;
      }

      id = ViewIds.card_settings;
      CardView cardSettings = ViewBindings.findChildViewById(rootView, id);
      if (cardSettings == null) {
        break missingId;
      }

      id = ViewIds.card_status;
      CardView cardStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardStatus == null) {
        break missingId;
      }

      id = ViewIds.credits_dev_text;
      TextView creditsDevText = ViewBindings.findChildViewById(rootView, id);
      if (creditsDevText == null) {
        break missingId;
      }

      id = ViewIds.credits_header;
      TextView creditsHeader = ViewBindings.findChildViewById(rootView, id);
      if (creditsHeader == null) {
        break missingId;
      }

      id = ViewIds.custom_layouts_container;
      LinearLayout customLayoutsContainer = ViewBindings.findChildViewById(rootView, id);
      if (customLayoutsContainer == null) {
        break missingId;
      }

      id = ViewIds.custom_layouts_header;
      TextView customLayoutsHeader = ViewBindings.findChildViewById(rootView, id);
      if (customLayoutsHeader == null) {
        break missingId;
      }

      id = ViewIds.custom_themes_container;
      LinearLayout customThemesContainer = ViewBindings.findChildViewById(rootView, id);
      if (customThemesContainer == null) {
        break missingId;
      }

      id = ViewIds.custom_themes_header;
      TextView customThemesHeader = ViewBindings.findChildViewById(rootView, id);
      if (customThemesHeader == null) {
        break missingId;
      }

      id = ViewIds.display_header;
      TextView displayHeader = ViewBindings.findChildViewById(rootView, id);
      if (displayHeader == null) {
        break missingId;
      }

      id = ViewIds.display_info_text;
      TextView displayInfoText = ViewBindings.findChildViewById(rootView, id);
      if (displayInfoText == null) {
        break missingId;
      }

      id = ViewIds.divider_credits;
      View dividerCredits = ViewBindings.findChildViewById(rootView, id);
      if (dividerCredits == null) {
        break missingId;
      }

      id = ViewIds.divider_display;
      View dividerDisplay = ViewBindings.findChildViewById(rootView, id);
      if (dividerDisplay == null) {
        break missingId;
      }

      id = ViewIds.divider_howto;
      View dividerHowto = ViewBindings.findChildViewById(rootView, id);
      if (dividerHowto == null) {
        break missingId;
      }

      id = ViewIds.divider_settings;
      View dividerSettings = ViewBindings.findChildViewById(rootView, id);
      if (dividerSettings == null) {
        break missingId;
      }

      id = ViewIds.header_title;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = ViewIds.howto_header;
      TextView howtoHeader = ViewBindings.findChildViewById(rootView, id);
      if (howtoHeader == null) {
        break missingId;
      }

      id = ViewIds.howto_text;
      TextView howtoText = ViewBindings.findChildViewById(rootView, id);
      if (howtoText == null) {
        break missingId;
      }

      id = ViewIds.layouts_container;
      LinearLayout layoutsContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutsContainer == null) {
        break missingId;
      }

      id = ViewIds.layouts_header;
      TextView layoutsHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutsHeader == null) {
        break missingId;
      }

      id = ViewIds.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // The root is the scroll view itself, so it is taken by cast instead of a child lookup and
      // cannot trigger the missing-view error. A root of any other type throws ClassCastException
      // here, but only once the 38 lookups before it have succeeded.
      ScrollView mainScrollView = (ScrollView) rootView;

      id = ViewIds.overlay_section_header;
      TextView overlaySectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (overlaySectionHeader == null) {
        break missingId;
      }

      id = ViewIds.overlay_status_text;
      TextView overlayStatusText = ViewBindings.findChildViewById(rootView, id);
      if (overlayStatusText == null) {
        break missingId;
      }

      id = ViewIds.settings_header;
      TextView settingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsHeader == null) {
        break missingId;
      }

      id = ViewIds.spinner_theme;
      Spinner spinnerTheme = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTheme == null) {
        break missingId;
      }

      id = ViewIds.status_header;
      TextView statusHeader = ViewBindings.findChildViewById(rootView, id);
      if (statusHeader == null) {
        break missingId;
      }

      id = ViewIds.theme_description;
      TextView themeDescription = ViewBindings.findChildViewById(rootView, id);
      if (themeDescription == null) {
        break missingId;
      }

      id = ViewIds.theme_label;
      TextView themeLabel = ViewBindings.findChildViewById(rootView, id);
      if (themeLabel == null) {
        break missingId;
      }

      id = ViewIds.theme_value_text;
      TextView themeValueText = ViewBindings.findChildViewById(rootView, id);
      if (themeValueText == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root is cast again for the rootView field,
      // giving the same object as mainScrollView.
      return new ActivityOverlayBinding((ScrollView) rootView, btnNewCustomLayout,
          btnNewCustomTheme, btnOpenWebsite, btnOverlayPermission, btnSwapDisplay, btnToggleOverlay,
          cardCredits, cardCustomLayouts, cardCustomThemes, cardDisplay, cardLayouts, cardSettings,
          cardStatus, creditsDevText, creditsHeader, customLayoutsContainer, customLayoutsHeader,
          customThemesContainer, customThemesHeader, displayHeader, displayInfoText, dividerCredits,
          dividerDisplay, dividerHowto, dividerSettings, headerTitle, howtoHeader, howtoText,
          layoutsContainer, layoutsHeader, mainLayout, mainScrollView, overlaySectionHeader,
          overlayStatusText, settingsHeader, spinnerTheme, statusHeader, themeDescription,
          themeLabel, themeValueText);
    }
    // id still holds the ID whose lookup failed, and getResourceName turns it into the
    // package:type/entry form, such as a name ending in id/spinner_theme. The local missingId
    // shares the label's name, which Java allows because labels are kept apart from variables.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a binding with a null field, which keeps the NonNull contract of
    // every field. The message ends with the resource name from the previous line.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
