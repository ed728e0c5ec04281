/*
 * Stand-in for Firebase Dynamic Links, which no registry serves. Dynamic links are a service: there is no link
 * resolution; the intent's data Uri is taken as the deep link itself (e.g. https://host/?screen=catalog&category=3).
 * An intent without data gives null data, as the real one does for an intent that carries no link.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        return new Task<>(data != null ? new PendingDynamicLinkData(data) : null, null);
    }
}
