// Stand-in for Crashlytics (com.crashlytics.android), which is not served here: a kit that
// Fabric.with accepts. Crash reporting is not rebuilt.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

/**
 * The crash reporting kit. It collects and sends nothing.
 */
class Crashlytics : Kit()
