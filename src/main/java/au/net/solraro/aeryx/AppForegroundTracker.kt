package au.net.solraro.aeryx

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Knows whether an activity of the app is started, so pushes are shown only while it is not. */
object AppForegroundTracker : Application.ActivityLifecycleCallbacks {
    /**
     * A count rather than a flag, because while switching activities the next one starts before
     * the last one stops.
     */
    private var started = 0

    val isForeground: Boolean get() = started > 0

    override fun onActivityStarted(activity: Activity) { started++ }
    /**
     * Floors at zero, so a stop without a matching start cannot drive the count negative.
     */
    override fun onActivityStopped(activity: Activity) { if (started > 0) started-- }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
