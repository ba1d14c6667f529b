// Stand-in for Answers' analytics kit, handed to Fabric.with.
package com.crashlytics.android.answers;

public class Answers {
}
