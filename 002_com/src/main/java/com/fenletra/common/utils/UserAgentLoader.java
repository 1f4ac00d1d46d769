/*
 * Builds the user-agent list for UAUtils. It opens the gzip-compressed asset through ResManager's
 * context, decodes it as UTF-8 into one string, closes the reader and parses the JSON with Gson
 * into a list of UserAgentItem. Any Throwable along the way, from a missing asset to malformed
 * JSON, is logged under UAUtils.TAG and turned into a null result, which UAUtils passes on to its
 * callers as null.
 */
package com.fenletra.common.utils;

import com.fenletra.common.manager.ResManager;
import com.fenletra.common.model.entity.UserAgentItem;

import kotlin.text.Charsets;

import kotlin.io.CloseableKt;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.List;
import java.util.zip.GZIPInputStream;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;

final class UserAgentLoader extends Lambda implements Function0 {
    public static final UserAgentLoader INSTANCE;

    static {
        INSTANCE = new UserAgentLoader();
    }

    public UserAgentLoader() {
        super(0);
    }

    @Override  // functions.Function0
    public final List<UserAgentItem> invoke() {
        try {
            InputStream inStream = new GZIPInputStream(ResManager.Companion.getContext().getAssets().open("user-agents-json-gz"));
            InputStreamReader inStreamReader = new InputStreamReader(inStream, Charsets.UTF_8);
            Reader inReader = new BufferedReader(inStreamReader, 0x2000);
            String content;
            try {
                Writer buffer = new StringWriter();
                char[] buff = new char[0x2000];
                // read returns -1 at end of stream, so the loop copies chunks of up to 8192 chars
                // until then.
                for(int len = inReader.read(buff); len >= 0; len = inReader.read(buff)) {
                    buffer.write(buff, 0, len);
                }
                content = buffer.toString();
                Intrinsics.checkNotNullExpressionValue(content, "buffer.toString()");
            }
            catch(Throwable error) {
                try {
                    throw error;
                }
                catch(Throwable rethrown) {
                    // On failure the reader is closed with the original error passed along, and
                    // that error is rethrown to the outer catch, which logs it and returns null.
                    CloseableKt.closeFinally(inReader, error);
                    throw rethrown;
                }
            }
            CloseableKt.closeFinally(inReader, null);
            // The subclass token keeps the parameterized list type, so Gson builds UserAgentItem
            // elements rather than untyped maps.
            Type type = new UserAgentListTypeToken().getType();
            return (List<UserAgentItem>) new Gson().fromJson(content, TypeToken.get(type));
        }
        catch(Throwable e) {
            LogUtils logUtils = LogUtils.INSTANCE;
            String tag = UAUtils.TAG;
            Intrinsics.checkNotNullExpressionValue(tag, "TAG");
            logUtils.e(tag, "init uas error", e);
            return null;
        }
    }
}
