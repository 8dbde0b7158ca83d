package de.galvefen.mpl1001remote

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModelProvider

class MainActivity: ComponentActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        if (Mpl1001RemoteGlobals.debugLevel >= 1)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "MainActivity.onCreate() called.")
        }

        enableEdgeToEdge()

        // Keep the screen on while the app is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // ANDROID_ID stands in as the serial number and replaces the placeholder default in the
        // globals.
        val androidId = Settings.Secure.getString(contentResolver,
            Settings.Secure.ANDROID_ID)
        Mpl1001RemoteGlobals.serialNumber = androidId

        // Both globals are set before loadData() and setContent(), so they are in place when
        // either runs.
        Mpl1001RemoteGlobals.myDataDir = applicationContext.dataDir
        if (Mpl1001RemoteGlobals.debugLevel >= 1)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "MainActivity.onCreate(): dataDir = " +
                        "${Mpl1001RemoteGlobals.myDataDir?.path}")
        }

        // Start loading data.
        val viewModel = ViewModelProvider(this)[Mpl1001RemoteViewModel::class.java]
        // Loading starts here, before the first composition; the ViewModel survives configuration
        // changes.
        viewModel.loadData()

        setContent {
            Mpl1001RemoteTheme {
                Mpl1001RemoteApp()
            }
        }
    }
}
