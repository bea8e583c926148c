/*
 * Binds a control layout whose root is a media3 PlayerControlView and exposes its play/pause
 * button and its time bar. Both ids come from androidx.media3.ui.R, not from the app's R, so the
 * layout must reuse the library's ids for these views to be found. Inflation always goes through
 * bind, which throws and names the first id it cannot find.
 */
package com.britenor.xiqu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerControlView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.britenor.xiqu.R;

public final class CustomPlayerControlBinding implements ViewBinding {
  @NonNull
  private final PlayerControlView rootView;

  @NonNull
  public final ImageButton exoPlayPause;

  @NonNull
  public final DefaultTimeBar exoProgress;

  private CustomPlayerControlBinding(@NonNull PlayerControlView rootView,
      @NonNull ImageButton exoPlayPause, @NonNull DefaultTimeBar exoProgress) {
    this.rootView = rootView;
    this.exoPlayPause = exoPlayPause;
    this.exoProgress = exoProgress;
  }

  @Override
  @NonNull
  public PlayerControlView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomPlayerControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomPlayerControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only contributes layout params here; attaching, if requested, happens separately
    // below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_player_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomPlayerControlBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that was not found.
    int id;
    missingId: {
      // exo_play_pause is checked before exo_progress, so when both are missing the message names
      // exo_play_pause.
      id = androidx.media3.ui.R.id.exo_play_pause;
      ImageButton exoPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayPause == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      // Casting to PlayerControlView throws ClassCastException if the layout's root is a different
      // view type.
      return new CustomPlayerControlBinding((PlayerControlView) rootView, exoPlayPause, exoProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
