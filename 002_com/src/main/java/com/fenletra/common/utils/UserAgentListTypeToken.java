/*
 * Captures the generic type List of UserAgentItem so Gson can parse the agent list.
 */
package com.fenletra.common.utils;

import com.fenletra.common.model.entity.UserAgentItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class UserAgentListTypeToken extends TypeToken<List<? extends UserAgentItem>> {
}
