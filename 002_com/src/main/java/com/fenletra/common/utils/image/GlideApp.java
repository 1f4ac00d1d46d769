/*
 * Static entry points that forward to Glide. They replace the shared Glide instance, return cache
 * directories, and hand out request managers cast to GlideRequests for an activity, fragment,
 * context or view. Replacing the instance always tears the old one down first while holding the
 * Glide.class lock. The View overload looks for the narrowest owner of the view: a fragment whose
 * view contains it, else its activity, else the application context.
 */
package com.fenletra.common.utils.image;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GeneratedAppGlideModule;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.io.File;
import java.util.List;

import bitmap.HardwareConfigState;

import collection.ArrayMap;

import util.Preconditions;
import util.Util;

public final class GlideApp {
    private GlideApp() {
    }

    public static void enableHardwareBitmaps() {
        HardwareConfigState hardwareConfigState = HardwareConfigState.getInstance();
        // getClass() here only serves as a null check, throwing NullPointerException before the
        // flag is touched.
        hardwareConfigState.getClass();
        // Must be called on the main thread, because assertMainThread fails otherwise.
        Util.assertMainThread();
        hardwareConfigState.isHardwareConfigAllowedByAppState.set(true);
    }

    public static Glide get(final Context context) {
        return Glide.get(context);
    }

    public static File getPhotoCacheDir(final Context context) {
        // Uses the default disk-cache folder name, while the two-argument overload takes a custom
        // one.
        return Glide.getPhotoCacheDir(context, "image_manager_disk_cache");
    }

    public static File getPhotoCacheDir(final Context context, final String s) {
        return Glide.getPhotoCacheDir(context, s);
    }

    @Deprecated
    public static void init(final Glide glide) {
        // Tear-down and replacement run as one step for any code that takes the same Glide.class
        // lock.
        synchronized(Glide.class) {
            if(Glide.glide != null) {
                Glide.tearDown();
            }
            Glide.glide = glide;
        }
    }

    public static void init(final Context context, final GlideBuilder builder) {
        // The generated module is looked up before the lock is taken, so only tear-down and
        // initialization run while the lock is held.
        GeneratedAppGlideModule appGlideModule = Glide.getAnnotationGeneratedGlideModules(context);
        synchronized(Glide.class) {
            if(Glide.glide != null) {
                Glide.tearDown();
            }
            Glide.initializeGlide(context, builder, appGlideModule);
        }
    }

    public static void tearDown() {
        Glide.tearDown();
    }

    @Deprecated
    public static GlideRequests with(final Activity activity) {
        return (GlideRequests)Glide.getRetriever(activity).get(activity);
    }

    @Deprecated
    public static GlideRequests with(final android.app.Fragment fragment) {
        return (GlideRequests)Glide.getRetriever(fragment.getActivity()).get(fragment);
    }

    public static GlideRequests with(final Context context) {
        return (GlideRequests)Glide.getRetriever(context).get(context);
    }

    public static GlideRequests with(final Fragment fragment) {
        return (GlideRequests)Glide.getRetriever(fragment.getContext()).get(fragment);
    }

    public static GlideRequests with(final FragmentActivity fragmentActivity) {
        return (GlideRequests)Glide.getRetriever(fragmentActivity).get(fragmentActivity);
    }

    public static GlideRequests with(View view) {
        RequestManagerRetriever retriever = Glide.getRetriever(view.getContext());
        retriever.getClass();
        // Off the main thread no fragment or activity lookup is made, and the application-wide
        // manager is returned.
        if(Util.isOnBackgroundThread()) {
            return (GlideRequests)retriever.get(view.getContext().getApplicationContext());
        }
        Preconditions.checkNotNull(view.getContext(), "Unable to obtain a request manager for a view without a Context");
        Activity activity = RequestManagerRetriever.findActivity(view.getContext());
        // A view whose context leads to no activity also falls back to the application context.
        if(activity == null) {
            return (GlideRequests)retriever.get(view.getContext().getApplicationContext());
        }
        if(activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity)activity;
            ArrayMap supportFragments = retriever.tempViewToSupportFragment;
            // This map belongs to the shared retriever, so it is cleared before filling and again
            // after the walk, leaving no views or fragments referenced.
            supportFragments.clear();
            // Fills the map with each support fragment's view as the key and the fragment as the
            // value.
            RequestManagerRetriever.findAllSupportFragmentsWithViews((List)fragmentActivity.getSupportFragmentManager().c.g(), supportFragments);
            View contentView = fragmentActivity.findViewById(0x1020002);
            Fragment fragment = null;
            // walk up from the view until a fragment owning it or the content view is found
            for(; !view.equals(contentView); view = (View)view.getParent()) {
                fragment = (Fragment)supportFragments.getOrDefault(view, null);
                // The walk also stops when the parent is not a View, because the cast on the next
                // step would otherwise fail.
                if(fragment != null || !(view.getParent() instanceof View)) {
                    break;
                }
            }
            supportFragments.clear();
            if(fragment != null) {
                // For example, for a button two levels inside fragment F's root view, the walk
                // goes button, parent, root and finds F there, so the manager is tied to F.
                return (GlideRequests)retriever.get(fragment);
            }
            // No fragment owned any view up to contentView, so the activity's manager is used.
            return (GlideRequests)retriever.get(fragmentActivity);
        }
        // Same walk for platform fragments when the activity is not a FragmentActivity.
        ArrayMap frameworkFragments = retriever.tempViewToFragment;
        frameworkFragments.clear();
        retriever.findAllFragmentsWithViews(activity.getFragmentManager(), frameworkFragments);
        View contentView = activity.findViewById(0x1020002);
        android.app.Fragment frameworkFragment = null;
        for(; !view.equals(contentView); view = (View)view.getParent()) {
            frameworkFragment = (android.app.Fragment)frameworkFragments.getOrDefault(view, null);
            if(frameworkFragment != null || !(view.getParent() instanceof View)) {
                break;
            }
        }
        frameworkFragments.clear();
        if(frameworkFragment == null) {
            return (GlideRequests)retriever.get(activity);
        }
        return (GlideRequests)retriever.get(frameworkFragment);
    }
}
