// Stand-in for Firebase Instance ID (a push service, not rebuilt here): hands out one random token
// per run in place of the push token.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here; the library's token can be null before one is issued.
     */
    public String getToken() {
        return mToken;
    }
}
