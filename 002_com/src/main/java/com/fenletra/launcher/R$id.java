/*
 * View id constants referenced by field name, kept in a holder whose private constructor prevents
 * instances.
 */
package com.fenletra.launcher;

public final class R$id {
    public static int cl_load_status = 2131427489;
    public static int ll_bottom_content = 2131427815;
    public static int pb_loading = 2131427960;
    public static int tv_network_status = 2131428174;
    public static int tv_notice = 2131428175;
    public static int tv_retry = 2131428179;
    public static int tv_version = 2131428192;

    private R$id() {
    }
}
