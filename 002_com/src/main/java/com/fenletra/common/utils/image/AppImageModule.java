/*
 * The app's Glide module: Glide's annotation processor generates GlideApp and GlideRequests from it.
 */
package com.fenletra.common.utils.image;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class AppImageModule extends AppGlideModule {
}
