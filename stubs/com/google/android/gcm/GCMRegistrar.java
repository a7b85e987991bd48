/*
 * Stand-in for Google's GCM client library (com.google.android.gcm.GCMRegistrar), which no
 * registry serves. The apps only call onDestroy(Context); push messaging is a sign-in service
 * and is not rebuilt, so this does nothing.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void onDestroy(Context context) {
    }
}
