package net.torretia.mtgportal

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import net.torretia.mtgportal.core.ui.theme.MtgPortalTheme
import net.torretia.mtgportal.feature.settings.SetupScreen
import net.torretia.mtgportal.navigation.AppShell

/** The one activity: the first-run setup while no server is set, then the app's shell. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val settings = (application as MtgPortalApp).container.settings
        setContent {
            MtgPortalTheme {
                var setupDone by rememberSaveable { mutableStateOf(settings.hasServer) }
                if (!setupDone) SetupScreen(onDone = { setupDone = true })
                else AppShell()
            }
        }
    }
}
