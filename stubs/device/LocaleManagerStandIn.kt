// Stand-in for the device's part of an app language change: Robolectric's LocaleManager only records
// the app's locales, while a phone applies them as a configuration change and recreates the
// activity. This one does both. Registered in robolectric.properties. See README, "Stand-ins".
package stub.device

import android.app.Activity
import android.app.LocaleManager
import android.icu.util.ULocale
import android.os.Handler
import android.os.LocaleList
import android.os.Looper
import java.util.Locale
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocaleManager

@Implements(value = LocaleManager::class, minSdk = 33, isInAndroidSdk = false)
class LocaleManagerStandIn : ShadowLocaleManager() {
    @Implementation
    override fun setApplicationLocales(packageName: String, locales: LocaleList) {
        super.setApplicationLocales(packageName, locales)
        // With its likely region, as a phone's locale has one: a bare "en" would pick the libraries' en-XC pseudo-locale.
        val locale = ULocale.addLikelySubtags(ULocale.forLocale(locales.get(0) ?: Locale.ENGLISH))
        RuntimeEnvironment.setQualifiers("+${locale.language}-r${locale.country}")
        resumed?.let { activity -> Handler(Looper.getMainLooper()).post { activity.recreate() } }
    }

    companion object {
        /** The activity on screen, kept by the test application. */
        @JvmStatic
        var resumed: Activity? = null
    }
}
