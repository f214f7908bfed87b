package au.net.solraro.aeryx

import android.content.ComponentName
import android.content.Intent
import au.net.solraro.aeryx.service.AeryxForegroundService
import au.net.solraro.aeryx.settings.SettingsStore
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the part of Android that Robolectric leaves out when the app binds AeryxForegroundService:
 * the service is created and its binder handed to the app. The hosts the app then reaches, the
 * region releases and the cloud, are on this machine (by default a closed port).
 */
fun hostAppService(regions: String = "http://127.0.0.1:9", cloud: String = "http://127.0.0.1:9"): AeryxForegroundService {
    val app = RuntimeEnvironment.getApplication()
    // commit() writes synchronously, so both hosts are stored before the service is created two
    // lines below and reads its settings.
    app.getSharedPreferences("aeryx_regions", 0).edit().putString("apiHost", regions).putString("downloadHost", regions).commit()
    runBlocking { SettingsStore(app).setCloudEndpoint(cloud) }
    val service = Robolectric.buildService(AeryxForegroundService::class.java).create().get()
    // Without this, a bind from the app finds no service; every bind to this component now gets
    // this one instance's binder.
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AeryxForegroundService::class.java), service.onBind(Intent()))
    return service
}
