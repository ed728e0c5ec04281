/*
 * Stand-in for Crashlytics, which no registry serves: the kit App hands to Fabric.with. No crash reporting.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
