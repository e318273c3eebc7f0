package com.norvolio.orce.nativemapboxnavigation

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable
data class NavigationOps(
    var routeJson: RouteJson,
    val initialUserInfo: InitialUserInfo,
    val maxDistanceToTheRoute: Double
) {
    /**
     * Writes each mode as its rawValue, so NEVER becomes 2, and reads it back through fromRaw.
     */
    object SimulationModeSerializer : KSerializer<SimulationMode> {
        /**
         * The INT kind must agree with encodeInt and decodeInt below.
         */
        override val descriptor = PrimitiveSerialDescriptor("SimulationMode", PrimitiveKind.INT)

        override fun serialize(encoder: Encoder, value: SimulationMode) {
            encoder.encodeInt(value.rawValue)
        }

        override fun deserialize(decoder: Decoder): SimulationMode {
            return SimulationMode.fromRaw(decoder.decodeInt())
        }
    }

    @Serializable
    data class RouteJson(
        val file: OtherFilesOnSenderoModel,
        var jsonRouteLocalPath: String,
        val routeProfile: RouteProfile,
//        Serialized as its integer raw value rather than by name.
        @Serializable(with = SimulationModeSerializer::class)
        val simulationMode: SimulationMode,
        val language: String,
        var startAndEndCoordinate: StartAndEndCoordinate
    )

    @Serializable
    data class OtherFilesOnSenderoModel(
        val nombreFichero: String,
        val cargado: Boolean,
        val url: String
    )

    @Serializable
    data class InitialUserInfo(
        val location: EverestNavigation.Location
    )

    /// Possible values of the simulation mode of the route or underlying navigation locations.
    enum class SimulationMode(val rawValue: Int) {
        /// Simulate the route only when there is a weak or no GPS signal.
        ON_POOR_GPS(0),

        /// Always simulate the route.
        ALWAYS(1),

        /// Never simulate the route, even when there is a weak or no GPS signal.
        NEVER(2);

        companion object {
            /**
             * If [raw] is out of bounds of possible [SimulationMode] raw values then this function throws
             * [IllegalStateException]
             *
             * @param raw the raw value from serialization we use this to find its equivalent
             */
            fun fromRaw(raw: Int): SimulationMode {
                // Matches on rawValue, not on ordinal, so reordering entries keeps the wire
                // values; for example 1 gives ALWAYS. Any other number throws, which aborts
                // decoding of the whole enclosing object.
                return SimulationMode.values().find { it.rawValue == raw }
                    ?: throw IllegalStateException("Invalid SimulationMode value: $raw")
            }
        }
    }

    @Serializable
    data class StartAndEndCoordinate(
        @Serializable(with = EverestNavigation.CoordinatesSerializer::class)
        var start: EverestNavigation.Coordinates,

        @Serializable(with = EverestNavigation.CoordinatesSerializer::class)
        var end: EverestNavigation.Coordinates
    )

    @Serializable
    enum class RouteProfile {
        /**
         * Uses the same constants as fromProfileIdentifier and toProfileIdentifier, so the
         * serialized name and the identifier string stay identical; "cycling" decodes to CYCLING
         * either way.
         */
        @SerialName(PROFILE_WALKING)
        WALKING,

        @SerialName(PROFILE_CYCLING)
        CYCLING,

        @SerialName(PROFILE_DRIVING)
        DRIVING;

        companion object {
            const val PROFILE_WALKING = "walking"
            const val PROFILE_CYCLING = "cycling"
            const val PROFILE_DRIVING = "driving"

            /**
             * If [id] is invalid this function throws [IllegalStateException]
             */
            fun fromProfileIdentifier(id: String): RouteProfile {
                return when (id) {
                    PROFILE_WALKING -> WALKING
                    PROFILE_CYCLING -> CYCLING
                    PROFILE_DRIVING -> DRIVING
                    else -> {
                        throw IllegalStateException("Unsupported profile identifier: $id")
                    }
                }
            }
        }

        fun toProfileIdentifier(): String {
            // This when is exhaustive, so a new entry will not compile until it is mapped here.
            // The when in fromProfileIdentifier has an else branch, so it must be updated by hand.
            return when (this) {
                WALKING -> PROFILE_WALKING
                CYCLING -> PROFILE_CYCLING
                DRIVING -> PROFILE_DRIVING
            }
        }
    }
}
