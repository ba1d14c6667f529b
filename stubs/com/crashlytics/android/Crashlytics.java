// Stand-in for Crashlytics' crash-report kit, handed to Fabric.with.
package com.crashlytics.android;

public class Crashlytics {
}
