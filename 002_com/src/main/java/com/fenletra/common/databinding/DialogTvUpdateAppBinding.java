/*
 * Binds the dialog_tv_update_app layout. inflate creates the FrameLayout root and optionally
 * attaches it, then bind resolves seven required children (button row, progress frame and bar,
 * cancel and download labels, message and title) into final fields. Callers reach the views
 * through those fields and getRoot. Every binding is built through bind, so a binding never exists
 * with a missing child.
 */
package com.fenletra.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.fenletra.common.R;

public final class DialogTvUpdateAppBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout llyButton;

  @NonNull
  public final FrameLayout llyProgress;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvDownload;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  private DialogTvUpdateAppBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout llyButton,
      @NonNull FrameLayout llyProgress, @NonNull ProgressBar progress,
      @NonNull TextView tvCancel, @NonNull TextView tvDownload, @NonNull TextView tvMessage,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.llyButton = llyButton;
    this.llyProgress = llyProgress;
    this.progress = progress;
    this.tvCancel = tvCancel;
    this.tvDownload = tvDownload;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTvUpdateAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTvUpdateAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only supplies layout params; attachToParent with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_tv_update_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTvUpdateAppBinding bind(@NonNull View rootView) {
    // Holds the id of the child being resolved; a break leaves it set to the id that failed, which
    // is what the error message reports.
    int id;
    // Each child comes from ViewBindings.findChildViewById and is null-checked in a fixed order, and the first null breaks
    // out of this block, so later children are never tried. Example: with lly_button and tv_title
    // both absent, only lly_button is named.
    missingId: {
      id = R.id.lly_button;
      LinearLayout llyButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llyButton == null) {
        break missingId;
      }

      id = R.id.lly_progress;
      FrameLayout llyProgress = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (llyProgress == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_download;
      TextView tvDownload = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast throws ClassCastException if the
      // root is not a FrameLayout.
      return new DialogTvUpdateAppBinding((FrameLayout) rootView, llyButton, llyProgress, progress,
          tvCancel, tvDownload, tvMessage, tvTitle);
    }
    // getResourceName turns the numeric id into its full resource name, such as
    // package:id/tv_title, so the exception names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
