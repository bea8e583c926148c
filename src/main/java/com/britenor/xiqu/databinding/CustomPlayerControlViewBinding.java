/*
 * Binds a control layout that is inflated straight into an existing parent, so the binding's root
 * is that parent, not a view of its own. It exposes back, rewind, play, pause and fast-forward
 * buttons, the time bar, a controller placeholder and a top bar with a title. The ids mix the
 * app's own with media3's, and bind checks all nine in a fixed order, throwing on the first one
 * that is absent.
 */
package com.britenor.xiqu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.britenor.xiqu.R;

public final class CustomPlayerControlViewBinding implements ViewBinding {
  /**
   * Typed as View because the root is whatever container the caller passed to inflate.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton exoBack;

  @NonNull
  public final FrameLayout exoControllerPlaceholder;

  @NonNull
  public final ImageButton exoFfwd;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton exoRew;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout topBar;

  private CustomPlayerControlViewBinding(@NonNull View rootView, @NonNull ImageButton exoBack,
      @NonNull FrameLayout exoControllerPlaceholder, @NonNull ImageButton exoFfwd,
      @NonNull ImageButton exoPause, @NonNull ImageButton exoPlay,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageButton exoRew,
      @NonNull TextView titleText, @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.exoBack = exoBack;
    this.exoControllerPlaceholder = exoControllerPlaceholder;
    this.exoFfwd = exoFfwd;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoProgress = exoProgress;
    this.exoRew = exoRew;
    this.titleText = titleText;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no parentless overload, because the views are always added to parent, which then
   * serves as the root that bind searches.
   */
  @NonNull
  public static CustomPlayerControlViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check throws NullPointerException naming parent before the inflater runs, even
    // though the parameter is annotated non-null.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent, so binding parent below finds
    // them; calling this twice on one parent adds a second set of children.
    inflater.inflate(R.layout.custom_player_control_view, parent);
    return bind(parent);
  }

  @NonNull
  public static CustomPlayerControlViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that was not found.
    int id;
    missingId: {
      // exo_back, title_text and top_bar come from the app's R, while the other six ids come from
      // androidx.media3.ui.R; the layout must declare each id in the matching namespace for its
      // lookup to succeed.
      id = R.id.exo_back;
      ImageButton exoBack = ViewBindings.findChildViewById(rootView, id);
      if (exoBack == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_controller_placeholder;
      FrameLayout exoControllerPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (exoControllerPlaceholder == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_ffwd;
      ImageButton exoFfwd = ViewBindings.findChildViewById(rootView, id);
      if (exoFfwd == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_pause;
      ImageButton exoPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPause == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_play;
      ImageButton exoPlay = ViewBindings.findChildViewById(rootView, id);
      if (exoPlay == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_rew;
      ImageButton exoRew = ViewBindings.findChildViewById(rootView, id);
      if (exoRew == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View works as the root as long as all nine
      // children are found under it.
      return new CustomPlayerControlViewBinding(rootView, exoBack, exoControllerPlaceholder, exoFfwd,
          exoPause, exoPlay, exoProgress, exoRew, titleText, topBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
