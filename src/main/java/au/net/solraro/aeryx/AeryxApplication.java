/*
 * Runs app-wide setup at process start, in order: the MapLibre singleton, Firebase, the push
 * notification channel, then the foreground tracker, registered so it receives every activity's
 * lifecycle events.
 */
package au.net.solraro.aeryx;

import android.app.Application;

import au.net.solraro.aeryx.push.AeryxFirebaseMessagingService;

import com.google.firebase.FirebaseApp;

import org.maplibre.android.MapLibre;

public final class AeryxApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MapLibre.getInstance(this);
        // FirebaseInitProvider does this on a device; Robolectric creates no provider at start.
        FirebaseApp.initializeApp(this);
        AeryxFirebaseMessagingService.Companion.ensureNotificationChannel(this);
        registerActivityLifecycleCallbacks(AppForegroundTracker.INSTANCE);
    }
}
