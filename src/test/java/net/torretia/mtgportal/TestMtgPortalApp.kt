package net.torretia.mtgportal

import android.app.Activity
import android.os.Bundle
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import net.torretia.mtgportal.core.data.settingsStore
import stub.device.AndroidKeyStoreStandIn
import stub.device.LocaleManagerStandIn

/**
 * The application Robolectric runs (it picks "Test" + the manifest's class by name): a new device
 * each time, with the Keystore stand-in and empty settings, then the app itself; it keeps the
 * activity on screen for the language stand-in.
 */
class TestMtgPortalApp : MtgPortalApp() {
    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        // The settings DataStore lives on across Robolectric's app instances in one JVM.
        runBlocking { settingsStore.edit { it.clear() } }
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { LocaleManagerStandIn.resumed = activity }
            override fun onActivityPaused(activity: Activity) { if (LocaleManagerStandIn.resumed === activity) LocaleManagerStandIn.resumed = null }
            override fun onActivityCreated(activity: Activity, state: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }
}
