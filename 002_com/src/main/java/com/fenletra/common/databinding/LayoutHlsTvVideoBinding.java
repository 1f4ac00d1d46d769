/*
 * Binds the layout_hls_tv_video layout: a RelativeLayout root with one required child, the
 * FrameLayout surfaceContainer. inflate creates and optionally attaches the root. bind then
 * resolves the child and either returns a binding or throws a NullPointerException naming the
 * missing id.
 */
package com.fenletra.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.fenletra.common.R;

public final class LayoutHlsTvVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout surfaceContainer;

  private LayoutHlsTvVideoBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout surfaceContainer) {
    this.rootView = rootView;
    this.surfaceContainer = surfaceContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHlsTvVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHlsTvVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only supplies layout params; attachToParent with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_hls_tv_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHlsTvVideoBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, any break means surface_container failed; id stays set so the message
    // below can name it.
    missingId: {
      id = R.id.surface_container;
      FrameLayout surfaceContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (surfaceContainer == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new LayoutHlsTvVideoBinding((RelativeLayout) rootView, surfaceContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
