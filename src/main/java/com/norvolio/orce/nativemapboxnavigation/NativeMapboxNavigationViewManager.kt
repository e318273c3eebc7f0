/*
 * Exposes one native navigation view to React Native and lets other native code drive it through
 * static methods. createViewInstance builds a MapLibreNavigation, stores it in a companion-level
 * reference and returns its container view. The static methods read that same reference to
 * silence, pause, resume or stop it, and onDropViewInstance or stopNavigationStatic release it.
 * setNavigationOpsStatic turns a ReadableMap into JSON, decodes it into NavigationOps and
 * publishes both the ops and a fresh NavigationState on NavigationStateAndOpsService, retrying on
 * the main looper while no view exists yet. A view has to be created before route options can take
 * effect, and only the most recently created instance is reachable.
 */
package com.norvolio.orce.nativemapboxnavigation

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Every instance of this manager shares the companion state, so a second mounted view replaces the
 * first as the target of the static calls.
 */
class NativeMapboxNavigationViewManager : SimpleViewManager<View>() {
    /**
     * The companion holds the one live MapLibreNavigation. createViewInstance sets it, and
     * stopNavigationStatic, onDropViewInstance or a later createViewInstance clears it.
     */
    companion object {
        private const val TAG = "NativeMapboxNavigationViewManager"
        private const val REACT_CLASS = "RNMapboxNavigationView"

        // Instancia actual de MapLibreNavigation para poder actualizarla desde el "static"
        private var currentMapBoxNavigationView: MapLibreNavigation? = null

        /**
         * ignoreUnknownKeys lets the incoming map carry fields that NavigationOps does not declare
         * without making decodeFromString throw.
         */
        private val json = Json { ignoreUnknownKeys = true }

        // Configuración de reintentos con espera creciente lineal
        private const val MAX_RETRIES = 10
        /**
         * Retry n waits INITIAL_RETRY_DELAY_MS * n, so the ten retries wait 5,500 ms in total
         * before the call gives up.
         */
        private const val INITIAL_RETRY_DELAY_MS = 100L // 100ms inicial

        @JvmStatic
        fun setSilence(silence: Boolean) {
            Log.d(TAG, "setSilence() - $silence")
            // With no current view the safe call does nothing, and this manager keeps no copy of
            // the flag, so a view created later does not receive it.
            currentMapBoxNavigationView?.setSilence(silence)
        }

        /**
         * Stops navigation from outside the view and releases the current instance.
         */
        @JvmStatic
        fun stopNavigationStatic() {
            Log.d(TAG, "stopNavigationStatic() - INICIO")
            Log.d(TAG, "stopNavigationStatic() - currentMapBoxNavigationView: $currentMapBoxNavigationView")

            // Stop and cleanup run only on an existing instance. Clearing the reference afterwards
            // means a later onDropViewInstance finds isCurrentView false and does not run cleanup
            // a second time.
            if (currentMapBoxNavigationView != null) {
                Log.d(TAG, "stopNavigationStatic() - Llamando stopNavigation()")
                currentMapBoxNavigationView?.stopNavigation()
                Log.d(TAG, "stopNavigationStatic() - Llamando cleanup()")
                currentMapBoxNavigationView?.cleanup()
                Log.d(TAG, "stopNavigationStatic() - Seteando currentMapBoxNavigationView a null")
                currentMapBoxNavigationView = null
            } else {
                Log.w(TAG, "stopNavigationStatic() - currentMapBoxNavigationView ya es NULL, skip")
                return
            }

            Log.d(TAG, "stopNavigationStatic() - FIN")
        }

        /**
         * Pauses navigation from outside the view.
         */
        @JvmStatic
        fun pauseNavigationStatic() {
            Log.d(TAG, "pauseNavigationStatic() - INICIO")
            Log.d(TAG, "pauseNavigationStatic() - currentMapBoxNavigationView: $currentMapBoxNavigationView")

            // Pause and resume leave the reference in place, so the same instance stays reachable
            // for a later resume or stop.
            if (currentMapBoxNavigationView != null) {
                Log.d(TAG, "pauseNavigationStatic() - Llamando pauseNavigation()")
                currentMapBoxNavigationView?.pauseNavigation()
                Log.d(TAG, "pauseNavigationStatic() - pauseNavigation() completado")
            } else {
                Log.w(TAG, "pauseNavigationStatic() - currentMapBoxNavigationView es NULL")
            }

            Log.d(TAG, "pauseNavigationStatic() - FIN")
        }

        /**
         * Resumes navigation from outside the view.
         */
        @JvmStatic
        fun resumeNavigationStatic() {
            Log.d(TAG, "resumeNavigationStatic() - INICIO")
            Log.d(TAG, "resumeNavigationStatic() - currentMapBoxNavigationView: $currentMapBoxNavigationView")

            if (currentMapBoxNavigationView != null) {
                Log.d(TAG, "resumeNavigationStatic() - Llamando resumeNavigation()")
                currentMapBoxNavigationView?.resumeNavigation()
                Log.d(TAG, "resumeNavigationStatic() - resumeNavigation() completado")
            } else {
                Log.w(TAG, "resumeNavigationStatic() - currentMapBoxNavigationView es NULL")
            }

            Log.d(TAG, "resumeNavigationStatic() - FIN")
        }

        /**
         * Sets NavigationOps through the Manager to start navigation
         * 
         * Si la vista aún no está lista (creada), reintenta hasta MAX_RETRIES veces
         * con una espera creciente para evitar fallos por condiciones de carrera.
         */
        @JvmStatic
        fun setNavigationOpsStatic(navigationOps: ReadableMap?, retryCount: Int = 0) {
            Log.d(TAG, "════════════════════════════════════════════════════════")
            Log.d(TAG, "setNavigationOpsStatic() - INICIO (retry: $retryCount)")
            Log.d(TAG, "════════════════════════════════════════════════════════")
            Log.d(TAG, "setNavigationOpsStatic() - currentMapBoxNavigationView: $currentMapBoxNavigationView")
            Log.d(TAG, "setNavigationOpsStatic() - currentMapBoxNavigationView es NULL: ${currentMapBoxNavigationView == null}")
            Log.d(TAG, "setNavigationOpsStatic() - received navigationOps: $navigationOps")
            
            // Only the presence of an instance is checked, not whether its map has finished
            // loading.
            if (currentMapBoxNavigationView == null) {
                // Callers start at retryCount 0, so this aborts on the eleventh call, after ten
                // delayed retries, and the ops are dropped with only a log entry.
                if (retryCount >= MAX_RETRIES) {
                    Log.e(TAG, "setNavigationOpsStatic() - ❌ ERROR: Alcanzado MAX_RETRIES ($MAX_RETRIES)")
                    Log.e(TAG, "setNavigationOpsStatic() - currentMapBoxNavigationView sigue siendo NULL")
                    Log.e(TAG, "setNavigationOpsStatic() - Abortando setNavigationOps")
                    return
                }
                
                // Espera lineal: 100ms, 200ms, 300ms, ... 1000ms
                val delayMs = INITIAL_RETRY_DELAY_MS * (retryCount + 1)
                Log.w(TAG, "setNavigationOpsStatic() - ⏳ Vista no lista, reintentando en ${delayMs}ms (intento ${retryCount + 1}/$MAX_RETRIES)")
                
                // Posting to the main looper makes every retry, and the processing that follows
                // it, run on the UI thread whatever thread made the first call. Each external call
                // starts its own chain, and nothing cancels an earlier one.
                Handler(Looper.getMainLooper()).postDelayed({
                    setNavigationOpsStatic(navigationOps, retryCount + 1)
                }, delayMs)
                return
            }

            Log.d(TAG, "setNavigationOpsStatic() - ✅ Vista disponible, procesando navigationOps")
            
            try {
                if (navigationOps != null) {
                    Log.d(TAG, "setNavigationOpsStatic() - Convirtiendo a JSON string")
                    // toHashMap turns nested ReadableMaps and arrays into Java maps and lists,
                    // which JSONObject serialises into the string that the kotlinx decoder
                    // expects.
                    val jsonConverted = JSONObject(navigationOps.toHashMap()).toString()
                    Log.d(TAG, "setNavigationOpsStatic() - Deserializando NavigationOps")
                    // Missing required fields or mismatched types throw here and are handled by
                    // the catch below.
                    val decodedNavigationOps = json.decodeFromString(NavigationOps.serializer(),jsonConverted)
                    Log.d(TAG, "setNavigationOpsStatic() - NavigationOps deserializado: fileName=${decodedNavigationOps.routeJson.file.nombreFichero}, localPath=${decodedNavigationOps.routeJson.jsonRouteLocalPath}")
                    
                    Log.d(TAG, "setNavigationOpsStatic() - Asignando navigationOps al Service")
                    // The ops are stored before the state, so code that reacts to the new state
                    // (the log below names onNavigationStateChanged) can already read them.
                    NavigationStateAndOpsService.navigationOps = decodedNavigationOps
                    
                    Log.d(TAG, "setNavigationOpsStatic() - Creando y asignando navigationState")
                    val newNavigationState = NavigationState()
                    // Only the route file name is copied into the new state; every other field
                    // keeps its NavigationState default.
                    newNavigationState.route.fileName = decodedNavigationOps.routeJson.file.nombreFichero
                    NavigationStateAndOpsService.navigationState = newNavigationState
                    
                    Log.d(TAG, "setNavigationOpsStatic() - Estado asignado, esto disparará onNavigationStateChanged")
                    Log.d(TAG, "════════════════════════════════════════════════════════")
                    Log.d(TAG, "setNavigationOpsStatic() - ✅ COMPLETADO EXITOSAMENTE")
                    Log.d(TAG, "════════════════════════════════════════════════════════")
                } else {
                    // A null map reaches this branch only once a view exists, and the previous ops
                    // and state are left as they were.
                    Log.w(TAG, "setNavigationOpsStatic() - navigationOps es NULL, retornando")
                }
            } catch (e: Exception) {
                Log.e(TAG, "════════════════════════════════════════════════════════")
                Log.e(TAG, "setNavigationOpsStatic() - ❌ ERROR al decodificar NavigationOps", e)
                Log.e(TAG, "════════════════════════════════════════════════════════")
                // Any failure inside the try replaces the state with an error-flagged
                // NavigationState, so observers of the state learn that the ops were rejected.
                NavigationStateAndOpsService.navigationState = NavigationState(error = true)
            }
        }
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * Creates the navigation instance and returns its container view
     */
    override fun createViewInstance(context: ThemedReactContext): View {
        Log.d(TAG, "════════════════════════════════════════════════════════")
        Log.d(TAG, "createViewInstance() - INICIO - CREANDO NUEVA INSTANCIA")
        Log.d(TAG, "════════════════════════════════════════════════════════")
        Log.d(TAG, "createViewInstance() - currentMapBoxNavigationView ANTES: $currentMapBoxNavigationView")
        Log.d(TAG, "createViewInstance() - NavigationStateAndOpsService.navigationOps: ${NavigationStateAndOpsService.navigationOps}")
        
        // Limpiar cualquier instancia previa que pueda quedar colgada
        if (currentMapBoxNavigationView != null) {
            Log.w(TAG, "createViewInstance() - ⚠️ Ya existe una instancia previa, limpiando...")
            try {
                // A failing cleanup is logged and swallowed so the replacement can still be built,
                // and the reference is cleared either way.
                currentMapBoxNavigationView?.cleanup()
            } catch (e: Exception) {
                Log.e(TAG, "createViewInstance() - Error limpiando instancia previa", e)
            }
            currentMapBoxNavigationView = null
        }
        
        // These checks run after the old instance was released, so a missing or
        // non-FragmentActivity host leaves no view reachable. checkNotNull throws
        // IllegalStateException and require throws IllegalArgumentException.
        val activity = checkNotNull(context.currentActivity) {
            "NavigationView needs a host Activity"
        }

        require(activity is FragmentActivity) {
            "Host Activity must extend FragmentActivity (AppCompatActivity)"
        }

        // Resetear el estado al crear una nueva instancia
        Log.d(TAG, "createViewInstance() - Reseteando NavigationState")
        // Resetting before the new MapLibreNavigation is constructed means it starts from a reset
        // state rather than one left by the previous route.
        NavigationStateAndOpsService.resetState()

        Log.d(TAG, "createViewInstance() - Creando NUEVA instancia de MapLibreNavigation")
        currentMapBoxNavigationView = MapLibreNavigation(context)
        Log.d(TAG, "createViewInstance() - MapLibreNavigation creado: $currentMapBoxNavigationView")
        
        Log.d(TAG, "createViewInstance() - Llamando initialize()")
        // initialize() must run before containerView is read so that the returned view is already
        // set up.
        currentMapBoxNavigationView!!.initialize()
        Log.d(TAG, "createViewInstance() - initialize() completado")

        // Guardo la navegación en una variable para ser devuelta
        val navigationView = currentMapBoxNavigationView!!.containerView
        Log.d(TAG, "createViewInstance() - containerView obtenido: $navigationView")

        Log.d(TAG, "════════════════════════════════════════════════════════")
        Log.d(TAG, "createViewInstance() - FIN - Instancia creada exitosamente")
        Log.d(TAG, "════════════════════════════════════════════════════════")

        // React Native later passes this container, not the MapLibreNavigation object, back to
        // onDropViewInstance, which is why the identity check there compares against
        // containerView.
        return navigationView
    }

    override fun onDropViewInstance(view: View) {
        Log.i(TAG, "onDropViewInstance() - INICIO")
        Log.d(TAG, "onDropViewInstance() - currentMapBoxNavigationView: $currentMapBoxNavigationView")

        // Llamar a cleanup completo cuando se desmonta. Only the current instance's view: an older
        // view was already cleaned up when createViewInstance replaced it.
        val isCurrentView = currentMapBoxNavigationView?.containerView === view
        // Example: if stopNavigationStatic already ran, the reference is null, isCurrentView is
        // false and no cleanup is repeated, but the view is still detached and passed to super.
        if (isCurrentView) {
            Log.d(TAG, "onDropViewInstance() - Llamando cleanup()")
            currentMapBoxNavigationView?.cleanup()
            Log.d(TAG, "onDropViewInstance() - cleanup() completado")
        }

        // Detach from parent before calling super().
        try {
            (view.parent as? ViewGroup)?.removeView(view)
            // Removing the view from its parent first means super.onDropViewInstance works on a
            // detached view.
            super.onDropViewInstance(view)
        } catch (e: NullPointerException) {
            // Only NPEs coming from the MultiOnClickListener / RecenterButton of the
            // maplibre navigation UI are suppressed; anything else is rethrown.
            val message = e.message
            // The NPE is swallowed when its message contains MultiOnClickListener (ignoring case)
            // or its stack trace contains RecenterButton. Any other NPE propagates, and the
            // reference below is then left set.
            if (message?.contains("MultiOnClickListener", ignoreCase = true) != true &&
                !e.stackTraceToString().contains("RecenterButton")
            ) {
                throw e
            }
            Log.w(TAG, "onDropViewInstance() - Suppressed maplibre RecenterButton NPE during drop (upstream bug)", e)
        }

        // Setear a null para permitir garbage collection
        Log.d(TAG, "onDropViewInstance() - Seteando currentMapBoxNavigationView a null")
        // This runs even when an NPE was suppressed, so the static reference is always cleared when
        // the current view is dropped.
        if (isCurrentView) currentMapBoxNavigationView = null

        Log.i(TAG, "onDropViewInstance() - FIN")
    }
}
