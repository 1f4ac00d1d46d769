/*
 * Binds the layout_hls_video player layout. Its RelativeLayout root holds the fullscreen,
 * icExpansion, ivPip and ivVolume icons, a bottom ConstraintLayout, a loading ProgressBar, an
 * ENPlayView start control and the FrameLayout surfaceContainer. inflate creates the root and
 * optionally attaches it. bind resolves all eight children in a fixed order into final fields, so
 * any binding that exists has every view. A missing child stops binding with a
 * NullPointerException naming that child's resource id.
 */
package com.fenletra.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.fenletra.common.R;

import moe.codeest.enviews.ENPlayView;

public final class LayoutHlsVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView fullscreen;

  @NonNull
  public final ImageView icExpansion;

  @NonNull
  public final ImageView ivPip;

  @NonNull
  public final ImageView ivVolume;

  @NonNull
  public final ConstraintLayout layoutBottom;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final ENPlayView start;

  @NonNull
  public final FrameLayout surfaceContainer;

  private LayoutHlsVideoBinding(@NonNull RelativeLayout rootView, @NonNull ImageView fullscreen,
      @NonNull ImageView icExpansion, @NonNull ImageView ivPip, @NonNull ImageView ivVolume,
      @NonNull ConstraintLayout layoutBottom, @NonNull ProgressBar loading,
      @NonNull ENPlayView start, @NonNull FrameLayout surfaceContainer) {
    this.rootView = rootView;
    this.fullscreen = fullscreen;
    this.icExpansion = icExpansion;
    this.ivPip = ivPip;
    this.ivVolume = ivVolume;
    this.layoutBottom = layoutBottom;
    this.loading = loading;
    this.start = start;
    this.surfaceContainer = surfaceContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHlsVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHlsVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only supplies layout params; attachToParent with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_hls_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHlsVideoBinding bind(@NonNull View rootView) {
    // Tracks the id being resolved, so after a break it still holds the id that failed and the
    // message can name it.
    int id;
    // Lookups run from fullscreen to surface_container, and the first null result from ViewBindings.findChildViewById breaks
    // out. The error therefore names the earliest missing child: with loading and start both
    // absent, only loading is reported.
    missingId: {
      id = R.id.fullscreen;
      ImageView fullscreen = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (fullscreen == null) {
        break missingId;
      }

      id = R.id.ic_expansion;
      ImageView icExpansion = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icExpansion == null) {
        break missingId;
      }

      id = R.id.iv_pip;
      ImageView ivPip = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPip == null) {
        break missingId;
      }

      id = R.id.iv_volume;
      ImageView ivVolume = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivVolume == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      ConstraintLayout layoutBottom = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.start;
      // The cast requires this child to be an ENPlayView; a view of another type under that id
      // fails with ClassCastException rather than the missing-view message.
      ENPlayView start = (ENPlayView) ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.surface_container;
      FrameLayout surfaceContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (surfaceContainer == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the root must be a RelativeLayout or the
      // cast throws.
      return new LayoutHlsVideoBinding((RelativeLayout) rootView, fullscreen, icExpansion, ivPip,
          ivVolume, layoutBottom, loading, start, surfaceContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
