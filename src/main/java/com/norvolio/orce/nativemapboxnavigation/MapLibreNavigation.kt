/*
 * Embeds a MapLibre NavigationView in a React Native context, loads a route described by
 * NavigationStateAndOpsService, runs turn-by-turn navigation on real GPS or a replay engine, and
 * writes the user's progress back into the shared navigation state. initialize() starts the view
 * and registers observers. Either onNavigationReady or a later state change then queues
 * initializeNavigation on a single-thread executor. That method loads the route, publishes the
 * initial distance check, builds the options, and on the UI thread sets up the map and starts
 * navigation. onProgressChange then republishes location, distance, waypoint and arrival; pause
 * and resume toggle the replay engine and the progress listener; cleanup, reached through stop,
 * cancel or close, tears everything down once and needs initialize() to have run first.
 */
package com.norvolio.orce.nativemapboxnavigation

import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.facebook.react.uimanager.ThemedReactContext
import com.norvolio.orce.R
import java.io.Closeable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.geojson.model.Point
import org.maplibre.navigation.android.navigation.ui.v5.NavigationView
import org.maplibre.navigation.android.navigation.ui.v5.NavigationViewOptions
import org.maplibre.navigation.android.navigation.ui.v5.OnNavigationReadyCallback
import org.maplibre.navigation.android.navigation.ui.v5.listeners.NavigationListener
import org.maplibre.navigation.android.navigation.ui.v5.voice.NavigationSpeechPlayer
import org.maplibre.navigation.android.navigation.ui.v5.voice.SpeechPlayer
import org.maplibre.navigation.android.navigation.ui.v5.voice.SpeechPlayerProvider
import org.maplibre.navigation.core.location.Location
import org.maplibre.navigation.core.location.engine.LocationEngine
import org.maplibre.navigation.core.location.engine.LocationEngineProvider
import org.maplibre.navigation.core.models.DirectionsRoute
import org.maplibre.navigation.core.navigation.MapLibreNavigationOptions
import org.maplibre.navigation.core.routeprogress.ProgressChangeListener
import org.maplibre.navigation.core.routeprogress.RouteProgress

/**
 * One object serves as the view's ready callback, its navigation listener, an observer of shared
 * navigation state and the progress listener, so all of these callbacks share the fields below.
 */
class MapLibreNavigation(private val context: ThemedReactContext) : OnNavigationReadyCallback, NavigationListener, NavigationStateObserver,
    ProgressChangeListener, Closeable {
    companion object {
        private const val TAG = "NativeMapboxNavigationView"
        /**
         * This value goes to CustomReplayEngine.updateSpeed when simulation is chosen; that engine
         * defines its unit.
         */
        private const val SIMULATION_SPEED = 20
    }

    /**
     * Every !! on currentActivity in this class throws if no activity is attached, so the object
     * must be built while one is current.
     */
    val mapLibre = MapLibre.getInstance(context.currentActivity!!)
    private val inflater = LayoutInflater.from(context.currentActivity!!)
    /**
     * tempParent only gives inflate a parent type for layout params; with attachToRoot false,
     * containerView stays unattached so it can be placed elsewhere.
     */
    private val tempParent = LinearLayout(context.currentActivity!!)
    val containerView = inflater.inflate(R.layout.libre_map_view, tempParent, false)
    private val navigationView = containerView.findViewById<NavigationView>(R.id.navigationView)
    /**
     * This becomes true only in onNavigationReady, and onNavigationStateChanged will not queue
     * initialization before then.
     */
    private var navigationReady = false
    private var locationEngine: LocationEngine? = null
    /**
     * This is set on the executor thread and read in onProgressChange for the distance to the
     * route; it is null before the route loads and after cleanup.
     */
    private var currentRoute: DirectionsRoute? = null
    private var cameraObserver: CameraObserver? = null
    /**
     * This is null until the first progress event, which makes that first event always report a
     * waypoint.
     */
    private var lastLegIndex: Int? = null
    private lateinit var volObserver: VolumeObserver
    /**
     * With a single thread, route loading stays off the main thread and queued initializations run
     * one after another.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * This lets the body of initializeNavigation run at most once, even when both
     * onNavigationReady and onNavigationStateChanged queue it.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * This is volatile because the executor thread and the UI thread read it while cleanup sets
     * it, possibly from another thread.
     */
    @Volatile
    private var isCleaningUp = false
    /**
     * This guard makes cleanup, stopNavigation and close idempotent: only the first call does any
     * work.
     */
    @Volatile
    private var alreadyCleaned = false
    /**
     * This is created in initializeNavigation; until then setSilence has nothing to mute.
     */
    private var speechPlayer: SpeechPlayer? = null

    /**
     * The call order matters: the view gets onCreate with no saved state and then onStart before
     * initialize(this), which later leads to onNavigationReady.
     */
    fun initialize() {
        Log.d(TAG, "[NAVIGATION-TRACE] initialize() - Iniciando inicialización de MapLibreNavigation v3")
        Log.d(TAG, "[NAVIGATION-TRACE] initialize() - Llamando onCreate y onStart de navigationView")
        navigationView.onCreate(null)
        navigationView.onStart()
        Log.d(TAG, "[NAVIGATION-TRACE] initialize() - Inicializando navigationView con callback")
        navigationView.initialize(this@MapLibreNavigation)
        Log.d(TAG, "[NAVIGATION-TRACE] initialize() - navigationView.initialize() ejecutado, esperando onNavigationReady()")

        // Añadir observer de cambios en el estado de navegación
        Log.d(TAG, "[NAVIGATION-TRACE] initialize() - Añadiendo observer de estado de navegación")
        // Once registered, onNavigationStateChanged also receives the states this class publishes
        // itself, such as loaded and progress updates.
        NavigationStateAndOpsService.addObserver(this@MapLibreNavigation)

        // Registrar observer para cambios en nivel del audio
        volObserver = VolumeObserver(
            Handler(Looper.getMainLooper()),
            context.currentActivity!!
        ) { volume ->
            NavigationStateAndOpsService.navigationState =
                NavigationStateAndOpsService.navigationState.copy(audio = Audio(volume / 15F))
        }
        // The observer watches all of Settings.System with descendants included. Its callback
        // divides the reported volume by 15, so 6 becomes audio 0.4, and copies that into the
        // shared state. cleanup unregisters it.
        Log.d(TAG, "[NAVIGATION-TRACE] initialize() - Registrando observer de volumen")
        context.currentActivity!!.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            volObserver
        )
        Log.d(TAG, "[NAVIGATION-TRACE] initialize() - Inicialización completada")
    }

    /**
     * The view calls this once it is ready. If a route file name is already known, initialization
     * is queued now; otherwise onNavigationStateChanged waits for a later state that has one.
     */
    override fun onNavigationReady(isRunning: Boolean) {
        Log.e(TAG, "[NAVIGATION-TRACE] ============ onNavigationReady() DISPARADO ============")
        Log.d(TAG, "[NAVIGATION-TRACE] onNavigationReady() - NavigationView está lista, isRunning: $isRunning")
        navigationReady = true
        Log.d(TAG, "[NAVIGATION-TRACE] onNavigationReady() - Marcado navigationReady = true")
        
        // Ya tenemos NavigationOps configurado, inicializar navegación
        if (NavigationStateAndOpsService.navigationState.route.fileName.isNotEmpty()) {
            Log.d(TAG, "[NAVIGATION-TRACE] onNavigationReady() - NavigationOps ya configurado, fileName: ${NavigationStateAndOpsService.navigationState.route.fileName}")
            Log.d(TAG, "[NAVIGATION-TRACE] onNavigationReady() - Ejecutando initializeNavigation de forma asíncrona")
            executor.execute {
                initializeNavigation()
            }
        } else {
            Log.d(TAG, "[NAVIGATION-TRACE] onNavigationReady() - NavigationOps NO configurado, esperando configuración")
        }
    }

    /**
     * This runs on every published state. It queues work only when the view is ready,
     * initialization has not been claimed, and a file name exists. States published after
     * initialization starts fail the second test, so they do not requeue.
     */
    override fun onNavigationStateChanged(navigationState: NavigationState) {
        if (navigationReady && !initialized.get() && navigationState.route.fileName.isNotEmpty()) {
            Log.d(TAG, "[NAVIGATION-TRACE] onNavigationStateChanged() - Ejecutando initializeNavigation de forma asíncrona")
            executor.execute {
                initializeNavigation()
            }
        }
    }

    /**
     * This runs on the executor thread; the UI work at the end is posted to the activity.
     */
    private fun initializeNavigation() {
        // compareAndSet claims the run atomically, so a second queued call returns here.
        if (!initialized.compareAndSet(false, true)) {
            Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Ya inicializado, saliendo")
            return
        }

        // Verificar si estamos en cleanup antes de continuar
        if (isCleaningUp) {
            // initialized stays true on this path, so navigation is never retried after cleanup
            // has begun.
            Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Cleanup iniciado, abortando inicialización")
            return
        }

        Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - ========== INICIANDO INICIALIZACIÓN DE NAVEGACIÓN ==========")
        
        // State and ops are read once; newState below is derived from this snapshot and not from
        // later changes.
        val navigationState = NavigationStateAndOpsService.navigationState
        val navigationOps = NavigationStateAndOpsService.navigationOps
        
        Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Obteniendo configuración de NavigationStateAndOpsService")
        Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Archivo a cargar: ${navigationOps.routeJson.file.nombreFichero}")
        Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - URL: ${navigationOps.routeJson.file.url}")

        Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Llamando a loadGeoJSONNavigation para procesar JSON")
        // A route that cannot be read or downloaded leaves navigation unstarted; thrown from this
        // executor thread it would end the app.
        val route = try {
            NavigationDeserializer.loadGeoJSONNavigation(navigationOps)
        } catch (e: Exception) {
            Log.e(TAG, "[NAVIGATION-TRACE] initializeNavigation() - ERROR cargando la ruta", e)
            return
        }

        // From here on, onProgressChange can measure the distance to this route.
        currentRoute = route

        Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Ruta cargada correctamente")
        Log.d("NativeMapboxNavigationView", "🗺️ Configuración de ruta efectiva:")
        Log.d("NativeMapboxNavigationView", "   - language: ${route.routeOptions?.language}")
        Log.d("NativeMapboxNavigationView", "   - voiceInstructions: ${route.routeOptions?.voiceInstructions}")
        Log.d("NativeMapboxNavigationView", "   - distance: ${route.distance}")
        Log.d("NativeMapboxNavigationView", "   - duration: ${route.duration}")

        // This needs routeOptions to be non-null with at least one coordinate. The origin later
        // centres the camera.
        val origin = route.routeOptions!!.coordinates.first()
        Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Origen de ruta: lat=${origin.latitude}, lon=${origin.longitude}")

        // Validar entrada y actualizar distancia a la ruta
        val userLocation = navigationOps.initialUserInfo.location
        val userLat = userLocation.coords.latitude
        val userLng = userLocation.coords.longitude
        Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Ubicación usuario: lat=${userLat}, lon=${userLng}")
        
        // Both coordinates must differ from -1.0. For example, (40.4, -3.7) is measured against
        // the route, while (-1.0, 5.0) takes the error branch.
        val newState = if (userLocation.coords.latitude != -1.0 && userLocation.coords.longitude != -1.0) {
            // Point takes longitude first, following GeoJSON order.
            val distanceToRouteMeters = Utils.distanceToRouteMeters(
                Point(
                    userLocation.coords.longitude!!, userLocation.coords.latitude!!
                ), route.geometry
            )

            Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Distancia usuario a ruta: ${distanceToRouteMeters} metros")
            // The state keeps the measured distance and the initial location. The test below uses
            // strict less-than: with maxDistanceToTheRoute 50, 49.9 m sets inRange, while 50 m
            // sets tooFarFromRoute unless simulationMode is ALWAYS, which always sets inRange.
            var updatedState = navigationState.copy(
                user = navigationState.user.copy(distanceToTheRoute = distanceToRouteMeters, location = userLocation)
            )
            
            // Verificar si el usuario está suficientemente cerca de la ruta
            // Si el modo simulación está activo, ignoramos la distancia y permitimos continuar
            if (!(distanceToRouteMeters < navigationOps.maxDistanceToTheRoute) &&
                navigationOps.routeJson.simulationMode != NavigationOps.SimulationMode.ALWAYS) {
                updatedState = updatedState.copy(user = updatedState.user.copy(tooFarFromRoute = true))
                Log.i(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Usuario demasiado lejos de la ruta")
            } else {
                updatedState = updatedState.copy(inRange = true)
                Log.i(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Usuario dentro del rango O modo simulación activo")
            }
            
            updatedState
        } else {
            Log.e(TAG, "[NAVIGATION-TRACE] initializeNavigation() - ERROR: No se puede procesar ubicación inicial del usuario")
            // Only error is set here, and the setup below still goes on to build the engine and
            // start navigation.
            navigationState.copy(error = true)
        }
        
        // This state is published before the location engine and options exist, so observers can
        // see tooFarFromRoute or error while navigation is still being started.
        NavigationStateAndOpsService.navigationState = newState
        Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Estado actualizado en NavigationStateAndOpsService")
        
        // Determinar modo simulación según configuración
        val shouldSimulate = navigationOps.routeJson.simulationMode == NavigationOps.SimulationMode.ALWAYS
        // Only SimulationMode.ALWAYS simulates; every other mode uses the device location engine.
        Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Modo simulación: $shouldSimulate")

        // Configurar locationEngine según modo simulación
        locationEngine = if (shouldSimulate) {
            Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Creando CustomReplayEngine para simulación con velocidad $SIMULATION_SPEED")
            // The replay engine gets its speed now, but it receives the route only after
            // navigation has started on the UI thread.
            val engine = CustomReplayEngine()
            engine.updateSpeed(SIMULATION_SPEED)
            engine
        } else {
            Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Usando LocationEngine real (GPS)")
            LocationEngineProvider.getBestLocationEngine(context.currentActivity!!)
        }
        
        Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Construyendo NavigationViewOptions")
        // Voice prompts use the route's language, and the last argument is true only when the
        // route carries a voiceLanguage.
        val speechPlayerProvider = SpeechPlayerProvider(
            context.currentActivity!!.applicationContext,
            route.routeOptions?.language,
            route.voiceLanguage != null
        )

        // The player is kept in a field so setSilence can mute it after navigation starts.
        this.speechPlayer = NavigationSpeechPlayer(speechPlayerProvider)

        // Off-route detection is turned off; instead, onProgressChange computes the distance to
        // the route and tooFarFromRoute on every update. Both themes use the same style, and
        // navigationListener(this) routes cancel, running and finish events back to this class.
        val options = NavigationViewOptions.builder()
            .navigationListener(this@MapLibreNavigation)
            .shouldSimulateRoute(shouldSimulate)
            .locationEngine(locationEngine)
            .directionsRoute(route)
            .navigationOptions(
                MapLibreNavigationOptions(enableOffRouteDetection = false)
            )
            .speechPlayer(this@MapLibreNavigation.speechPlayer!!)
            .lightThemeResId(R.style.ProarteNavigationView)
            .darkThemeResId(R.style.ProarteNavigationView)
            .build()

        // Configurar toda la navegación en un único runOnUiThread
        Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - NavigationViewOptions construidas, ejecutando en UI thread")
        // isCleaningUp is checked again here because cleanup can start between posting this block
        // and running it.
        context.currentActivity!!.runOnUiThread {
            // Verificar nuevamente antes del runOnUiThread crítico
            if (isCleaningUp) {
                Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Cleanup iniciado durante runOnUiThread, abortando")
                return@runOnUiThread
            }
            
            Log.i(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Ruta cargada, lanzando navegación en UI thread")
            val mapLibreMap = navigationView.retrieveNavigationmapLibreMap()!!
            val map = mapLibreMap.retrieveMap()

            // The camera below opens at zoom 15, which lies inside the allowed range of 10 to 19.
            map.setMinZoomPreference(10.0)   // Zoom mínimo: 10
            map.setMaxZoomPreference(19.0)   // Zoom máximo: 19

            // Configurar posición de cámara en origen
            Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Configurando posición de cámara en origen")
            val cameraTarget = LatLng(origin.latitude, origin.longitude)
            map.cameraPosition =
                CameraPosition.Builder().target(cameraTarget).zoom(15.0).build()

            // Configurar observer de cámara
            cameraObserver = CameraObserver(map, navigationView)
            // cleanup removes this listener, and it also calls the observer's own cleanup.
            map.addOnCameraMoveListener(cameraObserver!!)

            // Iniciar navegación
            Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Iniciando navegación con navigationView.startNavigation()")
            // The progress listener is registered only after startNavigation, on the navigation
            // object that the view then returns. If that object is null, no progress reaches this
            // class and the shared state stops at the initial values.
            navigationView.startNavigation(options)

            // Registrar ProgressListener en MapLibreNavigation para progreso real
            Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Obteniendo navigation object para registrar listener")
            val navigation = navigationView.retrieveMapLibreNavigation()
            if (navigation != null) {
                Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - Registrando ProgressChangeListener")
                navigation.addProgressChangeListener(this@MapLibreNavigation)
            } else {
                Log.e(TAG, "[NAVIGATION-TRACE] initializeNavigation() - ERROR: navigation es NULL, no se puede registrar listener")
            }
            
            // Asignar la ruta al motor de simulación, si se usa
            (locationEngine as? CustomReplayEngine)?.assign(route)
            
            // Only a CustomReplayEngine receives the route here; the safe cast skips a GPS engine.
            Log.d(TAG, "[NAVIGATION-TRACE] initializeNavigation() - ========== NAVEGACIÓN INICIADA ==========")
        }
    }

    /**
     * Resources are released before React Native hears of the cancel. The event carries "pulsado"
     * = "true"; if there is no shared emitter, it is only logged and dropped.
     */
    override fun onCancelNavigation() {
        Log.i(TAG, "onCancelNavigation() - INICIO")
        
        // IMPORTANTE: Limpiar PRIMERO para detener recursos antes de notificar
        Log.i(TAG, "onCancelNavigation() - Ejecutando cleanup() ANTES de notificar a React Native")
        cleanup()
        
        val emitter = NavigationEventEmitter.shared()
        if (emitter == null) {
            Log.e(TAG, "onCancelNavigation() - ERROR: NavigationEventEmitter.shared() es NULL")
        } else {
            Log.i(TAG, "onCancelNavigation() - NavigationEventEmitter existe, enviando evento...")
            val params = mapOf("pulsado" to "true")
            emitter.sendEvent("onNavigationCancelButtonPressed", params)
            Log.i(TAG, "onCancelNavigation() - Evento enviado a React Native")
        }
        
        Log.i(TAG, "onCancelNavigation() - FIN")
    }

    /**
     * Finishing only logs; teardown happens through cancel, stopNavigation or close.
     */
    override fun onNavigationFinished() {
        Log.i(TAG, "onNavigationFinished()")
    }

    /**
     * This shows the view and resets the camera on the UI thread. Marking loaded = true then
     * notifies every state observer, including this class.
     */
    override fun onNavigationRunning() {
        Log.i(TAG, "[NAVIGATION-TRACE] onNavigationRunning() - La navegación está en ejecución")
        navigationView.visibility = View.VISIBLE
        Log.d(TAG, "[NAVIGATION-TRACE] onNavigationRunning() - NavigationView visible")

        context.currentActivity!!.runOnUiThread {
            Log.d(TAG, "[NAVIGATION-TRACE] onNavigationRunning() - Reseteando posición de cámara en UI thread")
            navigationView.resetCameraPosition();
        }

        NavigationStateAndOpsService.navigationState = NavigationStateAndOpsService.navigationState.copy(loaded = true)

        Log.i(TAG, "[NAVIGATION-TRACE] onNavigationRunning() - Estado de navegación marcado como loaded=true")
    }

    /**
     * One updated state is built from the current shared state and published once at the end, so
     * observers see a single change per progress event. The user location keeps only the
     * coordinates.
     */
    override fun onProgressChange(
        location: Location,
        routeProgress: RouteProgress
    ) {
        // Obtener estado y opciones actuales
        val currentState = NavigationStateAndOpsService.navigationState
        val navigationOps = NavigationStateAndOpsService.navigationOps

        var updatedState =
            currentState.copy(user = currentState.user.copy(location = EverestNavigation.Location(coords = EverestNavigation.Coordinates(latitude = location.latitude, longitude = location.longitude))))

        // Validar entrada y actualizar distancia a la ruta en cada progreso
        currentRoute?.let { route ->
            val point = Point(location.longitude, location.latitude)
            // Here tooFarFromRoute uses strict greater-than and ignores the simulation mode. With
            // a maximum of 50, exactly 50 m is not too far here, while the initial check treats it
            // as too far.
            val distanceToRouteMeters = Utils.distanceToRouteMeters(point, route.geometry)
            Log.i(TAG, "[PROGRESS-TRACE] Distancia calculada a la ruta: ${distanceToRouteMeters}m")

            updatedState = updatedState.copy(
                user = updatedState.user.copy(
                    tooFarFromRoute = distanceToRouteMeters > navigationOps.maxDistanceToTheRoute,
                    distanceToTheRoute = distanceToRouteMeters
                )
            )
        } ?: run {
            // Without a route, only the location changes; the previous distance and
            // tooFarFromRoute values are carried forward.
            Log.w(TAG, "[PROGRESS-TRACE] ⚠️ currentRoute es NULL, no se puede calcular distancia")
        }

        // The first progress event always reports a waypoint. It is 1-based: legIndex 0 becomes
        // userArriveWaypointCount 1.
        if (lastLegIndex == null || routeProgress.legIndex != lastLegIndex) {
            lastLegIndex = routeProgress.legIndex
            Log.i(TAG, "[PROGRESS-TRACE] Cambio de leg detectado: nuevo waypoint ${routeProgress.legIndex + 1}")
            updatedState = updatedState.copy(user = updatedState.user.copy(userArriveWaypointCount = routeProgress.legIndex + 1))
        }

        // Arrival needs the last leg and less than 5 m left on it. For example, 3 legs with
        // legIndex 2 gives 3 >= 3, and 4.2 m remaining sets userArrivedToDestination. Nothing here
        // resets it to false, and later copies carry it forward.
        if (routeProgress.legIndex + 1 >= routeProgress.directionsRoute.legs.size && routeProgress.currentLegProgress.distanceRemaining < 5) {
            Log.i(TAG, "[PROGRESS-TRACE] ✅ Usuario llegó al destino")
            updatedState = updatedState.copy(user = updatedState.user.copy(userArrivedToDestination = true))
        }

        // Actualizar estado una sola vez al final
        NavigationStateAndOpsService.navigationState = updatedState
    }

    /**
     * A call made before initializeNavigation creates the player is only logged, and the mute
     * setting is not remembered for later.
     */
    fun setSilence(silence: Boolean) {
        Log.i(TAG, "setSilence($silence)")
        if (speechPlayer != null) {
            speechPlayer!!.setMuted(silence)
        } else {
            Log.w(TAG, "setSilence() - speechPlayer no inicializado, ignorando")
        }
    }

    /**
     * Stopping is the same as a full cleanup, so the object cannot be restarted afterwards.
     */
    fun stopNavigation() {
        Log.i(TAG, "stopNavigation()")
        cleanup()
    }

    /**
     * Only a replay engine is paused; a GPS engine keeps running, and only the progress listener
     * is removed, so the shared state stops updating. The removal is posted to the UI thread and
     * is skipped when no activity is attached.
     */
    fun pauseNavigation() {
        Log.i(TAG, "pauseNavigation() - Deteniendo eventos y motor de ubicaciones")

        // Pausar motor de ubicaciones si es CustomReplayEngine
        if (locationEngine is CustomReplayEngine) {
            (locationEngine as CustomReplayEngine).pause()
            Log.i(TAG, "pauseNavigation() - CustomReplayEngine pausado")
        }

        // Remover ProgressChangeListener
        context.currentActivity?.runOnUiThread {
            try {
                val navigation = navigationView.retrieveMapLibreNavigation()
                if (navigation != null) {
                    navigation.removeProgressChangeListener(this@MapLibreNavigation)
                    Log.i(TAG, "pauseNavigation() - ProgressChangeListener removido, eventos detenidos")
                } else {
                    Log.w(TAG, "pauseNavigation() - navigation es NULL, no se puede remover listener")
                }
            } catch (e: Exception) {
                Log.e(TAG, "pauseNavigation() - Error removiendo ProgressChangeListener", e)
            }
        }
    }

    /**
     * This mirrors pauseNavigation: it resumes a replay engine and re-adds the progress listener
     * on the UI thread.
     */
    fun resumeNavigation() {
        Log.i(TAG, "resumeNavigation() - Reiniciando eventos y motor de ubicaciones")

        // Reanudar motor de ubicaciones si es CustomReplayEngine
        if (locationEngine is CustomReplayEngine) {
            (locationEngine as CustomReplayEngine).resume()
            Log.i(TAG, "resumeNavigation() - CustomReplayEngine reanudado")
        }

        // Re-registrar ProgressChangeListener
        context.currentActivity?.runOnUiThread {
            try {
                val navigation = navigationView.retrieveMapLibreNavigation()
                if (navigation != null) {
                    navigation.addProgressChangeListener(this@MapLibreNavigation)
                    Log.i(TAG, "resumeNavigation() - ProgressChangeListener registrado, eventos reiniciados")
                } else {
                    Log.e(TAG, "resumeNavigation() - navigation es NULL, no se puede registrar listener")
                }
            } catch (e: Exception) {
                Log.e(TAG, "resumeNavigation() - Error registrando ProgressChangeListener", e)
            }
        }
    }

    /**
     * Teardown order: location engine, camera observer, route, executor, then view teardown on the
     * UI thread, then observers. This call can block for up to about 1000 ms while the executor
     * stops.
     */
    fun cleanup() {
        Log.i(TAG, "cleanup() - INICIO")
        Log.d(TAG, "cleanup() - alreadyCleaned: $alreadyCleaned")
        
        // Evitar doble cleanup
        if (alreadyCleaned) {
            Log.w(TAG, "cleanup() - YA FUE LIMPIADO PREVIAMENTE, SKIP para evitar doble cleanup")
            return
        }
        // Both flags are set before anything is released, so later cleanup calls return at once
        // and a pending initializeNavigation aborts at its isCleaningUp checks.
        alreadyCleaned = true
        isCleaningUp = true

        // Limpiar locationEngine
        Log.d(TAG, "cleanup() - Limpiando locationEngine")
        // Only a replay engine needs pausing, but the finally block clears the field for any
        // engine, even when pause throws.
        locationEngine?.apply {
            try {
                if (this is CustomReplayEngine) {
                    Log.d(TAG, "cleanup() - Pausando CustomReplayEngine")
                    pause()
                }
            } catch (e: Exception) {
                Log.e(TAG, "cleanup() - Error limpiando locationEngine", e)
            } finally {
                locationEngine = null
            }
        }

        // Limpiar camera observer
        Log.d(TAG, "cleanup() - Limpiando cameraObserver")
        // Inside apply, cleanup() resolves to the CameraObserver's own method, not this class's,
        // and removeOnCameraMoveListener(this) passes the observer.
        cameraObserver?.apply {
            try {
                cleanup()
                navigationView.retrieveNavigationmapLibreMap()?.retrieveMap()?.removeOnCameraMoveListener(this)
            } catch (e: Exception) {
                Log.e(TAG, "cleanup() - Error limpiando cameraObserver", e)
            } finally {
                cameraObserver = null
            }
        }

        // Limpiar ruta
        Log.d(TAG, "cleanup() - Limpiando currentRoute")
        // Progress events that still arrive after this point skip the distance calculation.
        currentRoute = null
        
        // Cerrar executor con timeout agresivo
        Log.d(TAG, "cleanup() - Cerrando executor")
        // shutdown lets a running initializeNavigation finish for up to 800 ms. If it is still
        // running, shutdownNow interrupts it and drops queued tasks, followed by a final 200 ms
        // wait.
        executor.shutdown()
        try {
            if (!executor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                Log.w(TAG, "cleanup() - Executor no terminó en 800ms, forzando cierre")
                val result = executor.shutdownNow()
                Log.w(TAG, "cleanup() - Executor forzado a cerrar, ${result.size} tareas descartadas")

                // Si después de 1 segundo aún no se cerró, continuar de todos modos
                if (!executor.awaitTermination(200, TimeUnit.MILLISECONDS)) {
                    Log.e(TAG, "cleanup() - Executor no pudo cerrarse completamente")
                }
            } else {
                Log.d(TAG, "cleanup() - Executor cerrado correctamente")
            }
        } catch (e: InterruptedException) {
            // The interrupt flag is restored after forcing shutdown, so the calling thread still
            // sees that it was interrupted.
            Log.e(TAG, "cleanup() - InterruptedException cerrando executor", e)
            executor.shutdownNow()
            Thread.currentThread().interrupt()
        }

        // Limpiar en UI thread - eliminar listeners y cerrar navigationView
        Log.d(TAG, "cleanup() - Limpiando navigationView en UI thread")
        // This block is posted rather than run inline when cleanup runs off the UI thread, so the
        // observer removal below may happen first. onStop and onDestroy pair with the onStart and
        // onCreate in initialize.
        context.currentActivity!!.runOnUiThread {
            // Remover ProgressChangeListener de MapLibreNavigation
            try {
                Log.d(TAG, "cleanup() - Removiendo ProgressChangeListener")
                val navigation = navigationView.retrieveMapLibreNavigation()
                navigation?.removeProgressChangeListener(this@MapLibreNavigation)
            } catch (e: Exception) {
                Log.e(TAG, "cleanup() - Error removiendo ProgressChangeListener", e)
            }

            // Detener y destruir navigationView
            navigationView.onStop()
            navigationView.onDestroy()
        }

        // Remover observers
        Log.d(TAG, "cleanup() - Removiendo observers")
        // Unregistering volObserver requires initialize() to have assigned it, since the field is
        // lateinit.
        NavigationStateAndOpsService.removeObserver(this)
        context.currentActivity!!.contentResolver.unregisterContentObserver(volObserver)
        
        Log.i(TAG, "cleanup() - COMPLETADO")
    }

    /**
     * Closing delegates to cleanup, and alreadyCleaned makes repeated closes do nothing.
     */
    override fun close() {
        cleanup()
    }
}
