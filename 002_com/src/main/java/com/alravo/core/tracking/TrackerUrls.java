/*
 * Fills four fixed endpoint lists once, in the static initializer, by passing each string of a
 * literal table through Base64Decoder. The eu, hk and us lists each get six entries and the
 * fallback list gets one. Each list keeps the same order as its table. The fields are final, but
 * each holds a plain ArrayList shared by every caller.
 */
package com.alravo.core.tracking;

import com.alravo.core.utils.Base64Decoder;

import java.util.ArrayList;

public abstract class TrackerUrls {
    /**
     * These are set only by the static block below, when the class is first initialized.
     */
    public static final ArrayList euEndpoints;
    public static final ArrayList hkEndpoints;
    public static final ArrayList usEndpoints;
    public static final ArrayList fallbackEndpoints;

    static {
        Iterable euEncoded = hb.i_2.D(new String[]{
                "aHR0cHM6Ly9ldS5tZXNoaWZ5LmNsb3Vk",
                "aHR0cHM6Ly9ldS5zd2FybWNsb3VkLm9yZw==",
                "aHR0cHM6Ly9ldS53ZWIzLWxhYi5jb206ODQ0Mw==",
                "aHR0cHM6Ly9ldS5nb29vZ29sLmNvbQ==",
                "aHR0cHM6Ly9ldS5wMnBlbmdpbmUubmV0",
                "aHR0cDovL2V1LnBlZXJodWIubmV0"
        });
        ArrayList euList = new ArrayList<>(hb.j_2.G(euEncoded));
        // Each entry is decoded and appended in turn, so the list order matches the literal order.
        for (String encoded : (Iterable<String>) euEncoded) {
            euList.add(Base64Decoder.decode(encoded));
        }
        euEndpoints = euList;

        Iterable hkEncoded = hb.i_2.D(new String[]{
                "aHR0cHM6Ly9oay5tZXNoaWZ5LmNsb3Vk",
                "aHR0cHM6Ly9oay5zd2FybWNsb3VkLm9yZw==",
                "aHR0cHM6Ly9oay53ZWIzLWxhYi5jb206MjA5Ng==",
                "aHR0cHM6Ly9oay5nb29vZ29sLmNvbQ==",
                "aHR0cHM6Ly9oay5wMnBlbmdpbmUubmV0",
                "aHR0cDovL2hrLnBlZXJodWIubmV0"
        });
        ArrayList hkList = new ArrayList<>(hb.j_2.G(hkEncoded));
        for (String encoded : (Iterable<String>) hkEncoded) {
            hkList.add(Base64Decoder.decode(encoded));
        }
        hkEndpoints = hkList;

        Iterable usEncoded = hb.i_2.D(new String[]{
                "aHR0cHM6Ly91cy5tZXNoaWZ5LmNsb3Vk",
                "aHR0cHM6Ly91cy5zd2FybWNsb3VkLm9yZw==",
                "aHR0cHM6Ly91cy53ZWIzLWxhYi5jb206ODQ0Mw==",
                "aHR0cHM6Ly91cy5nb29vZ29sLmNvbQ==",
                "aHR0cHM6Ly91cy5wMnBlbmdpbmUubmV0",
                "aHR0cDovL3VzLnBlZXJodWIubmV0"
        });
        ArrayList usList = new ArrayList<>(hb.j_2.G(usEncoded));
        for (String encoded : (Iterable<String>) usEncoded) {
            usList.add(Base64Decoder.decode(encoded));
        }
        usEndpoints = usList;

        // The fallback table holds a single literal, which a.a_2.v wraps as an iterable so the
        // same decode loop can run over it.
        Iterable fallbackEncoded = a.a_2.v("Z3ouY2RuYnllLmNvbQ==");
        ArrayList fallbackList = new ArrayList<>(hb.j_2.G(fallbackEncoded));
        for (String encoded : (Iterable<String>) fallbackEncoded) {
            fallbackList.add(Base64Decoder.decode(encoded));
        }
        fallbackEndpoints = fallbackList;
    }
}
