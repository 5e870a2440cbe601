/*
 * Typed references to the views of one inflated screen layout whose root is a ScrollView. The
 * inflate methods build the layout from LayoutIds.activity_ime and pass the result to bind. bind
 * looks up each required child by its ViewIds constant in a fixed order and hands the views to the
 * private constructor, which stores them in final fields. If any lookup comes back null, bind
 * stops at that view and throws a NullPointerException that names the missing resource. An
 * instance therefore exists only when every field holds a view.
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

/**
 * Implements ViewBinding so callers can reach the root view through getRoot(); every other view is
 * a public final field.
 */
public final class ActivityImeBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot(); bind stores the same object in mainScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnImeEnable;

  @NonNull
  public final Button btnImeSelect;

  @NonNull
  public final Button btnNewCustomLayout;

  @NonNull
  public final Button btnNewCustomTheme;

  @NonNull
  public final Button btnOpenWebsite;

  @NonNull
  public final CardView cardCredits;

  @NonNull
  public final CardView cardCustomLayouts;

  @NonNull
  public final CardView cardCustomThemes;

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

  /**
   * The three dividers are typed as plain View, so the layout may use any View subclass under
   * these IDs.
   */
  @NonNull
  public final View dividerCredits;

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
  public final TextView imeSectionHeader;

  @NonNull
  public final LinearLayout imeSetupRow;

  @NonNull
  public final LinearLayout layoutsContainer;

  @NonNull
  public final TextView layoutsHeader;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * Not found by ID: bind fills it by casting the root, so this is always the same instance as
   * getRoot().
   */
  @NonNull
  public final ScrollView mainScrollView;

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
  public final TextView themeValueText;

  /**
   * Private, so bind is the only way to build an instance. Many parameters share a type, so two
   * swapped TextView arguments in bind's call would still compile but wire the wrong views; keep
   * the argument order in step with this parameter list.
   */
  private ActivityImeBinding(@NonNull ScrollView rootView, @NonNull Button btnImeEnable,
      @NonNull Button btnImeSelect, @NonNull Button btnNewCustomLayout,
      @NonNull Button btnNewCustomTheme, @NonNull Button btnOpenWebsite,
      @NonNull CardView cardCredits, @NonNull CardView cardCustomLayouts,
      @NonNull CardView cardCustomThemes, @NonNull CardView cardLayouts,
      @NonNull CardView cardSettings, @NonNull CardView cardStatus,
      @NonNull TextView creditsDevText, @NonNull TextView creditsHeader,
      @NonNull LinearLayout customLayoutsContainer, @NonNull TextView customLayoutsHeader,
      @NonNull LinearLayout customThemesContainer, @NonNull TextView customThemesHeader,
      @NonNull View dividerCredits, @NonNull View dividerHowto, @NonNull View dividerSettings,
      @NonNull TextView headerTitle, @NonNull TextView howtoHeader, @NonNull TextView howtoText,
      @NonNull TextView imeSectionHeader, @NonNull LinearLayout imeSetupRow,
      @NonNull LinearLayout layoutsContainer, @NonNull TextView layoutsHeader,
      @NonNull LinearLayout mainLayout, @NonNull ScrollView mainScrollView,
      @NonNull TextView overlayStatusText, @NonNull TextView settingsHeader,
      @NonNull Spinner spinnerTheme, @NonNull TextView statusHeader,
      @NonNull TextView themeDescription, @NonNull TextView themeValueText) {
    // Only stores references; the constructor does no null checks, because bind has already
    // checked each view.
    this.rootView = rootView;
    this.btnImeEnable = btnImeEnable;
    this.btnImeSelect = btnImeSelect;
    this.btnNewCustomLayout = btnNewCustomLayout;
    this.btnNewCustomTheme = btnNewCustomTheme;
    this.btnOpenWebsite = btnOpenWebsite;
    this.cardCredits = cardCredits;
    this.cardCustomLayouts = cardCustomLayouts;
    this.cardCustomThemes = cardCustomThemes;
    this.cardLayouts = cardLayouts;
    this.cardSettings = cardSettings;
    this.cardStatus = cardStatus;
    this.creditsDevText = creditsDevText;
    this.creditsHeader = creditsHeader;
    this.customLayoutsContainer = customLayoutsContainer;
    this.customLayoutsHeader = customLayoutsHeader;
    this.customThemesContainer = customThemesContainer;
    this.customThemesHeader = customThemesHeader;
    this.dividerCredits = dividerCredits;
    this.dividerHowto = dividerHowto;
    this.dividerSettings = dividerSettings;
    this.headerTitle = headerTitle;
    this.howtoHeader = howtoHeader;
    this.howtoText = howtoText;
    this.imeSectionHeader = imeSectionHeader;
    this.imeSetupRow = imeSetupRow;
    this.layoutsContainer = layoutsContainer;
    this.layoutsHeader = layoutsHeader;
    this.mainLayout = mainLayout;
    this.mainScrollView = mainScrollView;
    this.overlayStatusText = overlayStatusText;
    this.settingsHeader = settingsHeader;
    this.spinnerTheme = spinnerTheme;
    this.statusHeader = statusHeader;
    this.themeDescription = themeDescription;
    this.themeValueText = themeValueText;
  }

  /**
   * Part of the ViewBinding contract; activities typically pass this to setContentView.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attach, so the root comes back detached and the root's XML layout
   * params are not turned into parent params.
   */
  @NonNull
  public static ActivityImeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here even when attaching. With true, LayoutInflater returns the parent
    // instead of the inflated root, and bind would then cast the parent to ScrollView.
    View root = inflater.inflate(LayoutIds.activity_ime, parent, false);
    // A true attachToParent requires a non-null parent, because the view is added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing view throws only once the root has already
    // been added to the parent.
    return bind(root);
  }

  /**
   * rootView must be a ScrollView that contains every required ID below; otherwise this throws a
   * NullPointerException for a missing child, or a ClassCastException at the root cast.
   */
  @NonNull
  public static ActivityImeBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break the code below knows which view was
    // missing.
    int id;
    // A labelled block: a break skips the return at the end and falls through to the throw below
    // it.
    missingId: {
      // Lookups run in this order and the first null ends the search. If both btn_ime_enable and
      // card_status are absent, only btn_ime_enable is reported.
      id = ViewIds.btn_ime_enable;
      // ViewBindings.findChildViewById searches the root's children and their subtrees, not the
      // root itself, and returns null when nothing matches.
      Button btnImeEnable = ViewBindings.findChildViewById(rootView, id);
      if (btnImeEnable == null) {
        break missingId;
      }

      id = ViewIds.btn_ime_select;
      Button btnImeSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnImeSelect == null) {
        break missingId;
      }

      id = ViewIds.btn_new_custom_layout;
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

      // Each card is checked only as an ID match typed as CardView; a view under that ID of
      // another type makes the assignment fail with a ClassCastException.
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

      // The two container lookups only confirm that the LinearLayouts exist; their children are
      // left as inflated.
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

      id = ViewIds.divider_credits;
      View dividerCredits = ViewBindings.findChildViewById(rootView, id);
      if (dividerCredits == null) {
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

      id = ViewIds.ime_section_header;
      TextView imeSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (imeSectionHeader == null) {
        break missingId;
      }

      id = ViewIds.ime_setup_row;
      LinearLayout imeSetupRow = ViewBindings.findChildViewById(rootView, id);
      if (imeSetupRow == null) {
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

      // This is the last lookup before the root cast, so a layout missing any of the IDs above
      // fails here or earlier, before any cast of the root.
      id = ViewIds.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // No lookup or null check is needed. The root cannot be found through findChildViewById
      // because that searches only children, so it is cast directly.
      ScrollView mainScrollView = (ScrollView) rootView;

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

      // Typed as Spinner, so the view under spinner_theme must be a Spinner or one of its
      // subclasses.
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

      id = ViewIds.theme_value_text;
      TextView themeValueText = ViewBindings.findChildViewById(rootView, id);
      if (themeValueText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is passed twice: once as the value
      // getRoot() returns and once as mainScrollView.
      return new ActivityImeBinding((ScrollView) rootView, btnImeEnable, btnImeSelect,
          btnNewCustomLayout, btnNewCustomTheme, btnOpenWebsite, cardCredits, cardCustomLayouts,
          cardCustomThemes, cardLayouts, cardSettings, cardStatus, creditsDevText, creditsHeader,
          customLayoutsContainer, customLayoutsHeader, customThemesContainer, customThemesHeader,
          dividerCredits, dividerHowto, dividerSettings, headerTitle, howtoHeader, howtoText,
          imeSectionHeader, imeSetupRow, layoutsContainer, layoutsHeader, mainLayout,
          mainScrollView, overlayStatusText, settingsHeader, spinnerTheme, statusHeader,
          themeDescription, themeValueText);
    }
    // Runs only after a break, with id set to the view that failed. getResourceName gives a
    // "package:type/entry" string and throws Resources.NotFoundException if the ID is unknown to
    // the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a binding with null fields, which keeps the NonNull promise on
    // every public field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
