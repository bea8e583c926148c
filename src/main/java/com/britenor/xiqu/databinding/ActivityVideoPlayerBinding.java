/*
 * Binds the video player screen's layout: the player view, a top bar with a back button and a
 * title, and a completion panel with replay and exit buttons. Either inflate overload ends in
 * bind, which looks up the seven views in a fixed order and throws on the first one that is
 * absent, so a returned binding never holds a missing view. getRoot returns the FrameLayout that
 * contains them all.
 */
package com.britenor.xiqu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.britenor.xiqu.R;

public final class ActivityVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final FrameLayout completionControls;

  @NonNull
  public final Button completionExitButton;

  @NonNull
  public final Button completionReplayButton;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout topBar;

  private ActivityVideoPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton backButton, @NonNull FrameLayout completionControls,
      @NonNull Button completionExitButton, @NonNull Button completionReplayButton,
      @NonNull PlayerView playerView, @NonNull TextView titleText, @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.completionControls = completionControls;
    this.completionExitButton = completionExitButton;
    this.completionReplayButton = completionReplayButton;
    this.playerView = playerView;
    this.titleText = titleText;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left out of the inflater call and done below, while parent, when given, still
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    // If attachToParent is true and parent is null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that was not found.
    int id;
    // Lookups run in this order, so if both back_button and top_bar are absent, the error names
    // back_button; views after the first miss are never searched.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.completion_controls;
      FrameLayout completionControls = ViewBindings.findChildViewById(rootView, id);
      if (completionControls == null) {
        break missingId;
      }

      id = R.id.completion_exit_button;
      Button completionExitButton = ViewBindings.findChildViewById(rootView, id);
      if (completionExitButton == null) {
        break missingId;
      }

      id = R.id.completion_replay_button;
      Button completionReplayButton = ViewBindings.findChildViewById(rootView, id);
      if (completionReplayButton == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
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

      // The root is cast to FrameLayout, so a layout whose root is another type fails here with
      // ClassCastException, not with the missing-view message.
      return new ActivityVideoPlayerBinding((FrameLayout) rootView, backButton, completionControls,
          completionExitButton, completionReplayButton, playerView, titleText, topBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so callers never receive a partly built
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
