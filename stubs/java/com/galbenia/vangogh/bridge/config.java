package com.galbenia.vangogh.bridge;

/**
 * Stand-in for the vendor's native config bridge. testVangogh asks the vendor's service for the
 * testing settings ("k=v&k=v") of a token; no such service is reachable here, so no token has any
 * and the answer is "".
 */
public class config {
    public static String testVangogh(String token) {
        return "";
    }
}
