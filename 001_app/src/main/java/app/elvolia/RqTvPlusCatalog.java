/*
 * Holds a fixed table of channels whose codes are PREFIX plus a three-digit id, and derives from a
 * code its resolver HLS URL and a bundled icon asset. Host channel objects are read only through
 * reflection by method name, and safeValue turns any reflective failure into an empty string. For
 * resolver URLs, configureSoftwareAvc wraps ExoPlayer 2's default codec selector in a dynamic
 * proxy and installs it through a DefaultRenderersFactory on the given player object. append and
 * moveToEnd strip owned rows from host lists in place, and media3TypeName maps ExoPlayer 2
 * relative class names to Media3 ones.
 */
package app.elvolia;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class RqTvPlusCatalog {

    /**
     * owned() matches codes on this prefix, and the id is whatever follows it, so
     * "wx-rqtvplus-031" gives id "031".
     */
    private static final String PREFIX = "wx-rqtvplus-";
    /**
     * urlForCode builds stream URLs as this prefix plus a token, and isResolverUrl recognises them
     * by the same prefix.
     */
    private static final String RESOLVER = "http://resolver.example/streams/rqtvpro.php?p=";

    // Each entry: channel id, display name, resolver p-token.
    private static final String[][] ENTRIES = {
            {"029", "029: DIRECTV Sports 2", "MDI5IExBVDogRGlyZWN0diAvIERpcmVjdHYgU3BvcnRzIDI="},
            {"031", "031: ESPN", "MDMxIExBVDogRVNQTg=="},
            {"032", "032: ESPN 2", "MDMyIExBVDogRVNQTiAy"},
            {"033", "033: ESPN 3", "MDMzIExBVDogRVNQTiAz"},
            {"034", "034: ESPN Extra", "MDM0IExBVDogRVNQTiBFeHRyYQ=="},
            {"035", "035: ESPN Deportes", "MDM1IFVTQTogRVNQTkQ="},
            {"036", "036: ESPN", "MDM2IFVTQTogRVNQTg=="},
            {"038", "038: ESPN SEC", "MDM4IFVTQTogRVNQTiBTRUMgLyBTRUMgRVNQTg=="},
            {"039", "039: ESPN U", "MDM5IFVTQTogRVNQTiBV"},
            {"043", "043: FOX One", "MDQzIE1YOiBGT1ggLyBGT1ggT25l"},
            {"044", "044: FOX+", "MDQ0IE1YOiBGT1ggKyAvIEZPWCAr"},
            {"045", "045: Fox Deportes", "MDQ1IExBVDogRm94IERlcG9ydGVz"},
            {"059", "059: Nacion Deportes", "MDU5IE1YOiBORCAvIE5hY2lvbiBEZXBvcnRlcw=="},
            {"060", "060: Nacion Deportes 2", "MDYwIE1YOiBORCAyIC8gTmFjaW9uIERlcG9ydGVzIDI="},
            {"061", "061: Nacion Deportes 3", "MDYxIE1YOiBORCAzIC8gTmFjaW9uIERlcG9ydGVzIDM="},
            {"062", "062: Nacion Deportes Premium", "MDYyIE1YOiBORCBQcmVtaXVtIC8gTmFjaW9uIERlcG9ydGVzIFByZW1pdW0="},
            {"085", "085: TyC Sports Argentina", "MDg1IExBVDogVHljIFNwb3J0cyBBcmc="},
            {"331", "331: Space", "MzMxIExBVDogU3BhY2U="}
    };

    /**
     * All members are static, so instances are never created.
     */
    private RqTvPlusCatalog() {
    }

    /**
     * Null-safe gate that every code-based method checks before cutting off the prefix, so the
     * later substring calls cannot go out of range.
     */
    public static boolean owned(String code) {
        return code != null && code.startsWith(PREFIX);
    }

    /** Maps an RQTVPLUS channel code to its bundled icon asset, or null. */
    public static String iconAssetForCode(String code) {
        // Ids are compared as exact strings, so an id not listed below, such as "030", falls
        // through to null.
        if (!owned(code)) return null;
        String id = code.substring(PREFIX.length());
        if ("331".equals(id)) return "extra_channel_icons/budtv_space_hd.png";
        if ("029".equals(id)) return "extra_channel_icons/rqtv_directv.png";
        if ("045".equals(id)) return "extra_channel_icons/rqtv_fox_deportes.png";
        // Both FOX ids share one icon.
        if ("043".equals(id) || "044".equals(id)) return "extra_channel_icons/rqtv_fox.png";
        if ("059".equals(id) || "060".equals(id) || "061".equals(id)
                || "062".equals(id)) return "extra_channel_icons/rqtv_nacion_deportes.png";
        if ("085".equals(id)) return "extra_channel_icons/rqtv_tyc_sports.png";
        // All eight ESPN ids in the table share one icon.
        if ("031".equals(id) || "032".equals(id) || "033".equals(id)
                || "034".equals(id) || "035".equals(id) || "036".equals(id)
                || "038".equals(id) || "039".equals(id)) {
            return "extra_channel_icons/rqtv_espn.png";
        }
        return null;
    }

    /** Applies the bundled icon asset for RQTVPLUS channels. */
    public static boolean applyBundledIcon(Object channel, android.widget.ImageView logo,
            android.content.Context context) {
        // The channel's code is read reflectively, so a channel without a public getChannelCode
        // gives "" and is treated as not owned.
        if (logo == null || context == null) return false;
        String code = safeValue(channel, "getChannelCode");
        String asset = iconAssetForCode(code);
        if (asset == null) return false;
        // try-with-resources closes the asset stream, and any failure, such as a missing asset,
        // returns false and leaves the logo unchanged.
        try (java.io.InputStream input = context.getAssets().open(asset)) {
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(input);
            // decodeStream gives null for data it cannot decode, which is also reported as false.
            if (bitmap == null) return false;
            logo.setImageBitmap(bitmap);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Maps ExoPlayer 2 relative class names to the equivalent Media3 class names. */
    public static String media3TypeName(String exoPlayer2Name) {
        // Names in this group always go to the common package, even when they carry a prefix such
        // as "video." or "trackselection.". A null argument throws NullPointerException here.
        boolean common = exoPlayer2Name.equals("Player")
                || exoPlayer2Name.startsWith("Player$")
                || exoPlayer2Name.equals("MediaItem")
                || exoPlayer2Name.equals("C")
                || exoPlayer2Name.equals("Format")
                || exoPlayer2Name.startsWith("video.")
                || exoPlayer2Name.startsWith("trackselection.TrackSelectionParameters");
        // "source.hls." must be tested before "source.", or HLS classes would land in the generic
        // source package. For example, "source.hls.HlsMediaSource" becomes
        // "androidx.media3.exoplayer.hls.HlsMediaSource".
        String packageName = common
                ? "androidx.media3.common."
                : exoPlayer2Name.startsWith("upstream.")
                ? "androidx.media3.datasource."
                : exoPlayer2Name.startsWith("source.hls.")
                ? "androidx.media3.exoplayer.hls."
                : exoPlayer2Name.startsWith("source.")
                ? "androidx.media3.exoplayer.source."
                : exoPlayer2Name.startsWith("trackselection.")
                ? "androidx.media3.exoplayer.trackselection."
                : exoPlayer2Name.startsWith("mediacodec.")
                ? "androidx.media3.exoplayer.mediacodec."
                : exoPlayer2Name.startsWith("drm.")
                ? "androidx.media3.exoplayer.drm."
                : "androidx.media3.exoplayer.";
        // Only the first matching prefix is removed, and names with no listed prefix keep their
        // full form. For example, "Player$Listener" becomes
        // "androidx.media3.common.Player$Listener" and "ExoPlayer" becomes
        // "androidx.media3.exoplayer.ExoPlayer".
        String simpleName = exoPlayer2Name;
        if (simpleName.startsWith("upstream.")) {
            simpleName = simpleName.substring("upstream.".length());
        } else if (simpleName.startsWith("source.hls.")) {
            simpleName = simpleName.substring("source.hls.".length());
        } else if (simpleName.startsWith("source.")) {
            simpleName = simpleName.substring("source.".length());
        } else if (simpleName.startsWith("trackselection."
                + "TrackSelectionParameters")) {
            // Strips the same prefix as the next branch. "trackselection.TrackSelectionParameters"
            // becomes "androidx.media3.common.TrackSelectionParameters" because the common check
            // has already chosen the package.
            simpleName = simpleName.substring("trackselection.".length());
        } else if (simpleName.startsWith("trackselection.")) {
            simpleName = simpleName.substring("trackselection.".length());
        } else if (simpleName.startsWith("mediacodec.")) {
            simpleName = simpleName.substring("mediacodec.".length());
        } else if (simpleName.startsWith("drm.")) {
            simpleName = simpleName.substring("drm.".length());
        } else if (simpleName.startsWith("video.")) {
            simpleName = simpleName.substring("video.".length());
        }
        return packageName + simpleName;
    }

    private static boolean isCinemaChannel(String code) {
        // True only for id "331". The owned() check runs first, so the substring cannot fail on
        // short or null codes.
        return owned(code) && "331".equals(code.substring(PREFIX.length()));
    }

    /** Whether the url points at the RQTVPLUS resolver. */
    public static boolean isResolverUrl(String url) {
        // Null-safe prefix test, and the only gate configureSoftwareAvc uses to decide which
        // streams get the custom selector.
        return url != null && url.startsWith(RESOLVER);
    }

    /**
     * For resolver streams, installs a codec selector that keeps every AVC
     * decoder the default selector finds, but puts the Android software AVC
     * Codec2 decoder first and the Amlogic decoder last. Decoder fallback
     * stays enabled.
     */
    public static void configureSoftwareAvc(Object rbtvPlayer,
            android.content.Context context, ClassLoader applicationLoader,
            String url) {
        // Any other URL, or a missing argument, returns without logging and leaves the player's
        // renderers untouched.
        if (!isResolverUrl(url) || rbtvPlayer == null
                || context == null || applicationLoader == null) return;
        try {
            // The interface is loaded through the application loader so the proxy implements the
            // same class the player uses. If it is absent, the Throwable handler logs a warning
            // and nothing is installed.
            Class<?> selectorType = applicationLoader.loadClass(
                    "com.google.android.exoplayer2.mediacodec."
                            + "MediaCodecSelector");
            // The static DEFAULT selector does the actual decoder discovery. The proxy only
            // reorders its answer.
            Object defaultSelector = selectorType.getField("DEFAULT")
                    .get(null);
            // Every non-Object call is forwarded to the default selector first, so any method of
            // the interface keeps its default behaviour.
            Object selector = java.lang.reflect.Proxy.newProxyInstance(
                    applicationLoader, new Class<?>[]{selectorType},
                    (proxy, method, args) -> {
                        // Object methods are answered by the proxy itself.
                        String name = method.getName();
                        if (name.equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        } else if (name.equals("equals")) {
                            return proxy == args[0];
                        } else if (name.equals("toString")) {
                            return "RQTVPLUS AVC-safe codec selector";
                        }
                        try {
                            // Calls the default selector before filtering, so results for other
                            // methods and other MIME types pass through untouched.
                            Object infos = method.invoke(defaultSelector, args);
                            // Only getDecoderInfos with "video/avc" as its first argument and a
                            // List result is reordered.
                            if (!name.equals("getDecoderInfos")
                                    || args == null || args.length == 0
                                    || !"video/avc".equals(args[0])
                                    || !(infos instanceof java.util.List)) {
                                return infos;
                            }
                            List<Object> ordered =
                                    new ArrayList<>();
                            List<Object> c2 = new ArrayList<>();
                            List<Object> amlogic =
                                    new ArrayList<>();
                            StringBuilder decoderNames = new StringBuilder();
                            // Sorts decoders into three buckets while keeping their discovery
                            // order, and records every name for the log line. Each info must
                            // expose a public String field "name".
                            for (Object info : (java.util.List<?>) infos) {
                                Object namedInfo = info.getClass()
                                        .getField("name").get(info);
                                String decoderName = (String) namedInfo;
                                if (decoderNames.length() > 0) {
                                    decoderNames.append(',');
                                }
                                decoderNames.append(decoderName);
                                if ("c2.android.avc.decoder".equals(decoderName)) {
                                    c2.add(info);
                                } else if ("c2.amlogic.avc.decoder"
                                        .equals(decoderName)) {
                                    amlogic.add(info);
                                } else {
                                    ordered.add(info);
                                }
                            }
                            // Software Codec2 decoder first, Amlogic decoder
                            // last, the rest in their original order.
                            ordered.addAll(0, c2);
                            // For example, [c2.amlogic.avc.decoder, OMX.x, c2.android.avc.decoder]
                            // becomes [c2.android.avc.decoder, OMX.x, c2.amlogic.avc.decoder].
                            ordered.addAll(amlogic);
                            // An empty default result is returned as the original object rather
                            // than a new empty list.
                            if (ordered.isEmpty()) return infos;
                            Log.i("WiwyRqTvPlus",
                                    "RQTVPLUS AVC decoder order="
                                            + decoderNames);
                            return ordered;
                        } catch (java.lang.reflect.InvocationTargetException e) {
                            // Unwraps the reflection wrapper so the caller sees the default
                            // selector's own exception.
                            throw e.getCause();
                        }
                    });
            // The interface type is needed to look up setRenderersFactory by its declared
            // parameter type.
            Class<?> renderersFactoryType = applicationLoader.loadClass(
                    "com.google.android.exoplayer2.RenderersFactory");
            Class<?> defaultRenderersFactoryType =
                    applicationLoader.loadClass(
                    "com.google.android.exoplayer2.DefaultRenderersFactory");
            // The factory is built with the caller's context via the public one-argument
            // constructor.
            Object renderersFactory = defaultRenderersFactoryType
                    .getConstructor(android.content.Context.class)
                    .newInstance(context);
            defaultRenderersFactoryType
                    .getMethod("setMediaCodecSelector", selectorType)
                    .invoke(renderersFactory, selector);
            // Keep ExoPlayer's decoder fallback. The selector
            // only changes the preference order of discovered decoders.
            defaultRenderersFactoryType
                    .getMethod("setEnableDecoderFallback", boolean.class)
                    .invoke(renderersFactory, true);
            // The player object must expose a public setRenderersFactory(RenderersFactory).
            // Otherwise the lookup fails and the catch below only logs.
            rbtvPlayer.getClass()
                    .getMethod("setRenderersFactory", renderersFactoryType)
                    .invoke(rbtvPlayer, renderersFactory);
            Log.i("WiwyRqTvPlus",
                    "RQTVPLUS prefers software AVC with hardware fallback");
        } catch (Throwable configurationError) {
            // Catches Throwable so class-linkage and reflection errors never reach the caller, and
            // playback goes on with whatever renderers the player already had.
            Log.w("WiwyRqTvPlus",
                    "Could not set RQTVPLUS AVC decoder preference",
                    configurationError);
        }
    }

    /**
     * Returns "" both for foreign codes and for owned ids missing from ENTRIES, found by a linear
     * scan. For example, "wx-rqtvplus-031" gives RESOLVER plus the third field of the "031" row
     * plus "&t=p&f=.m3u8".
     */
    public static String urlForCode(String code) {
        if (!owned(code)) return "";
        String id = code.substring(PREFIX.length());
        for (String[] entry : ENTRIES) {
            if (entry[0].equals(id)) {
                return RESOLVER + entry[2] + "&t=p&f=.m3u8";
            }
        }
        return "";
    }

    /**
     * Only public no-argument methods are found. Exceptions thrown inside the method arrive
     * wrapped in InvocationTargetException.
     */
    private static Object call(Object object, String name) throws ReflectiveOperationException {
        return object.getClass().getMethod(name).invoke(object);
    }

    /**
     * A null result becomes "", so callers never see null. Reflective failures propagate to the
     * caller.
     */
    private static String value(Object object, String name) throws ReflectiveOperationException {
        Object value = call(object, name);
        return (value == null ? "" : value.toString());
    }

    private static String logoFor(List<?> oxTvChannels, String channelName) {
        // Matching runs on the normalized form, so accents, case and punctuation do not matter.
        String n = normalize(channelName);
        String asset = iconAssetForName(n);
        // A bundled asset wins and is returned as an android_asset file URL.
        if (asset != null) return "file:///android_asset/" + asset;
        String brand = n.contains("directv") ? "directv"
                : n.contains("espn") ? "espn"
                : n.contains("fox") ? "fox"
                : n.contains("nacion") ? "nacion"
                : n.contains("tyc") ? "tyc"
                : "";
        if (brand.isEmpty()) return "";
        String best = "";
        int bestScore = -1;
        for (Object oxTvChannel : oxTvChannels) {
            if (owned(safeValue(oxTvChannel, "getChannelCode"))) continue;
            String oxTvName = normalize(safeValue(oxTvChannel, "getShowChannelName") + " "
                    + safeValue(oxTvChannel, "getAlias") + " " + safeValue(oxTvChannel, "getName"));
            if (!oxTvName.contains(brand)) continue;
            String icon = iconUrl(oxTvChannel);
            if (icon.isEmpty()) continue;
            int score = 1;
            for (String part : n.split(" ")) {
                if (part.length() > 1 && oxTvName.contains(part)) score += 2;
            }
            if (score > bestScore) {
                bestScore = score;
                best = icon;
            }
        }
        return best;
    }

    /**
     * Expects already normalized text. "fox deportes" is tested before "fox", so Fox Deportes gets
     * its own icon instead of the generic FOX one.
     */
    private static String iconAssetForName(String normalizedName) {
        if (normalizedName.contains("space")) return "extra_channel_icons/budtv_space_hd.png";
        if (normalizedName.contains("directv")) return "extra_channel_icons/rqtv_directv.png";
        if (normalizedName.contains("fox deportes")) return "extra_channel_icons/rqtv_fox_deportes.png";
        if (normalizedName.contains("fox")) return "extra_channel_icons/rqtv_fox.png";
        if (normalizedName.contains("nacion")) return "extra_channel_icons/rqtv_nacion_deportes.png";
        if (normalizedName.contains("tyc")) return "extra_channel_icons/rqtv_tyc_sports.png";
        if (normalizedName.contains("espn")) return "extra_channel_icons/rqtv_espn.png";
        return null;
    }

    /**
     * Prefers getShowIconUrl. Otherwise it takes the first poster whose file type equals "icon" in
     * any case and has a non-empty URL, and returns "" when none is found or the poster list
     * cannot be read.
     */
    private static String iconUrl(Object oxTvChannel) {
        String url = safeValue(oxTvChannel, "getShowIconUrl");
        if (!url.isEmpty()) return url;
        try {
            Object posters = call(oxTvChannel, "getPosterList");
            if (posters instanceof List<?>) {
                for (Object poster : (List<?>) posters) {
                    if ("icon".equalsIgnoreCase(safeValue(poster, "getFileType"))) {
                        String fileUrl = safeValue(poster, "getFileUrl");
                        if (!fileUrl.isEmpty()) return fileUrl;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * For example, "Nación Deportes+" is split by NFD into a base letter and a combining accent,
     * loses the accent, is lowercased, has each run of other characters turned into one space and
     * is trimmed, giving "nacion deportes". Null gives "".
     */
    private static String normalize(String text) {
        return text == null ? "" : java.text.Normalizer.normalize(text,
                        java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(java.util.Locale.ROOT)
                .replaceAll("[^a-z0-9]+", " ")
                .trim();
    }

    /**
     * Any failure, including a null object or a missing method, yields "", so callers can treat ""
     * as "no value".
     */
    private static String safeValue(Object object, String name) {
        try {
            return value(object, name);
        } catch (Exception ignored) {
            return "";
        }
    }

    // Removes RQTVPLUS rows from the channel list.
    public static void append(java.util.List<?> channels) {
        // Uses value rather than safeValue, so a row without getChannelCode stops the loop and the
        // exception propagates.
        try {
            if (channels == null) {
                return;
            }
            // Removal goes through the iterator, so the list must support remove. Otherwise
            // UnsupportedOperationException propagates.
            java.util.ListIterator<?> iterator = channels.listIterator();
            while (iterator.hasNext()) {
                if (owned(value(iterator.next(), "getChannelCode"))) {
                    iterator.remove();
                }
            }
        } catch (Throwable error) {
            // Checked reflection exceptions are rethrown as they are, not wrapped, and this method
            // has no checked throws clause.
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Removes owned rows in place, the same way as append, and adds nothing back.
     */
    public static void moveToEnd(java.util.List<?> allChannels) {
        try {
            if (allChannels == null) {
                return;
            }
            java.util.ListIterator<?> iterator = allChannels.listIterator();
            while (iterator.hasNext()) {
                if (owned(value(iterator.next(), "getChannelCode"))) {
                    iterator.remove();
                }
            }
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * The unchecked cast is erased, so any Throwable, checked or not, is thrown as it is. The
     * RuntimeException return type only lets callers write "throw" so the compiler sees the branch
     * end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable error) throws T {
        throw (T) error;
    }
}
