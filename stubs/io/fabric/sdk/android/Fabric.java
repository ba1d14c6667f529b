// Stand-in for Fabric's crash-report and analytics SDK: starting it does nothing.
package io.fabric.sdk.android;

public class Fabric {
    public static void with(Object... contextAndKits) {
    }
}
