/*
 * String resource ids, including the Google services configuration entries, stored as plain ints
 * in a holder that cannot be instantiated.
 */
package com.fenletra.launcher;

public final class R$string {
    public static int app_name = 2131951650;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131951678;
    public static int gcm_defaultSenderId = 2131951771;
    public static int google_api_key = 2131951773;
    public static int google_app_id = 2131951774;
    public static int google_crash_reporting_api_key = 2131951775;
    public static int google_storage_bucket = 2131951776;
    public static int project_id = 2131951974;

    private R$string() {
    }
}
