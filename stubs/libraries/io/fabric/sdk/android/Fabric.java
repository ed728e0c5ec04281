/*
 * Stand-in for Fabric, which no registry serves. Crash reporting is a service: with() starts nothing and
 * nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
