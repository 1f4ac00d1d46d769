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
        Iterable euEncoded = kotlin.collections.CollectionsKt.listOf(new String[]{
                "aHR0cHM6Ly9ldS5tZXNoaWZ5LmNsb3Vk",
                "aHR0cHM6Ly9ldS5zd2FybWNsb3VkLm9yZw==",
                "aHR0cHM6Ly9ldS53ZWIzLWxhYi5jb206ODQ0Mw==",
                "aHR0cHM6Ly9ldS5nb29vZ29sLmNvbQ==",
                "aHR0cHM6Ly9ldS5wMnBlbmdpbmUubmV0",
                "aHR0cDovL2V1LnBlZXJodWIubmV0"
        });
        ArrayList euList = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(euEncoded, 10));
        // Each entry is decoded and appended in turn, so the list order matches the literal order.
        for (String encoded : (Iterable<String>) euEncoded) {
            euList.add(Base64Decoder.decode(encoded));
        }
        euEndpoints = euList;

        Iterable hkEncoded = kotlin.collections.CollectionsKt.listOf(new String[]{
                "aHR0cHM6Ly9oay5tZXNoaWZ5LmNsb3Vk",
                "aHR0cHM6Ly9oay5zd2FybWNsb3VkLm9yZw==",
                "aHR0cHM6Ly9oay53ZWIzLWxhYi5jb206MjA5Ng==",
                "aHR0cHM6Ly9oay5nb29vZ29sLmNvbQ==",
                "aHR0cHM6Ly9oay5wMnBlbmdpbmUubmV0",
                "aHR0cDovL2hrLnBlZXJodWIubmV0"
        });
        ArrayList hkList = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(hkEncoded, 10));
        for (String encoded : (Iterable<String>) hkEncoded) {
            hkList.add(Base64Decoder.decode(encoded));
        }
        hkEndpoints = hkList;

        Iterable usEncoded = kotlin.collections.CollectionsKt.listOf(new String[]{
                "aHR0cHM6Ly91cy5tZXNoaWZ5LmNsb3Vk",
                "aHR0cHM6Ly91cy5zd2FybWNsb3VkLm9yZw==",
                "aHR0cHM6Ly91cy53ZWIzLWxhYi5jb206ODQ0Mw==",
                "aHR0cHM6Ly91cy5nb29vZ29sLmNvbQ==",
                "aHR0cHM6Ly91cy5wMnBlbmdpbmUubmV0",
                "aHR0cDovL3VzLnBlZXJodWIubmV0"
        });
        ArrayList usList = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(usEncoded, 10));
        for (String encoded : (Iterable<String>) usEncoded) {
            usList.add(Base64Decoder.decode(encoded));
        }
        usEndpoints = usList;

        // The fallback table holds a single literal, which listOf wraps as an iterable so the
        // same decode loop can run over it.
        Iterable fallbackEncoded = kotlin.collections.CollectionsKt.listOf("Z3ouY2RuYnllLmNvbQ==");
        ArrayList fallbackList = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(fallbackEncoded, 10));
        for (String encoded : (Iterable<String>) fallbackEncoded) {
            fallbackList.add(Base64Decoder.decode(encoded));
        }
        fallbackEndpoints = fallbackList;
    }
}
