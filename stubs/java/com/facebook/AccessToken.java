// Stand-in for the Facebook SDK's AccessToken: the local user's token, held in memory.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    public AccessToken(String token) {
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
