/*
 * Hosts the React Native Navigation activity, showing a splash drawable as its default content
 * view and logging the SDK level when created.
 */
package com.norvolio.orce

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.reactnativenavigation.NavigationActivity

class MainActivity : NavigationActivity() {

  private fun createSplashLayout(): LinearLayout {
    val splashLayout = LinearLayout(this)

    val splashDrawable = ContextCompat.getDrawable(applicationContext, R.drawable.splash)

    splashLayout.background = splashDrawable

    return splashLayout
  }

  /**
   * Routes the inherited edge-to-edge hook to activateEdgeToEdge.
   */
  override fun enableEdgeToEdge() {
    activateEdgeToEdge()
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    Log.d("Theme", "SDK: ${Build.VERSION.SDK_INT}")

    Log.d("SplashScreen", "Splash manejado por tema para Android ${Build.VERSION.SDK_INT}")
  }

  /**
   * Replaces the base activity's default splash with a layout whose whole background is the splash
   * drawable.
   */
  override fun addDefaultSplashLayout() {
    setContentView(createSplashLayout())
  }

}
