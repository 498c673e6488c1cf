package net.torretia.mtgportal

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import net.torretia.mtgportal.core.data.settingsStore
import stub.device.AndroidKeyStoreStandIn

/**
 * The application Robolectric runs (it picks "Test" + the manifest's class by name): a new device
 * each time, with the Keystore stand-in and empty settings, then the app itself.
 */
class TestMtgPortalApp : MtgPortalApp() {
    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        // The settings DataStore lives on across Robolectric's app instances in one JVM.
        runBlocking { settingsStore.edit { it.clear() } }
        super.onCreate()
    }
}
