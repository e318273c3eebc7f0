// Stand-in for maplibre-navigation-android's core models (not served here): a route of a directions
// response (geometry as a precision-6 polyline, distance in metres, duration in seconds, its legs) read from
// its JSON, and the options it was asked with.
package org.maplibre.navigation.core.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import org.maplibre.geojson.model.Point

@Serializable
data class DirectionsRoute(
    val geometry: String,
    val distance: Double,
    val duration: Double,
    val legs: List<RouteLeg>,
    @SerialName("voiceLocale") val voiceLanguage: String? = null,
    val routeOptions: RouteOptions? = null,
) {
    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        @JvmStatic
        fun fromJson(json: String): DirectionsRoute = this.json.decodeFromString(serializer(), json)
    }
}

@Serializable
data class RouteLeg(val distance: Double)

@Serializable
data class RouteOptions(
    val baseUrl: String,
    val user: String,
    val profile: String,
    val coordinates: List<@Serializable(with = LngLatSerializer::class) Point>,
    val language: String? = null,
    val voiceInstructions: Boolean? = null,
    val bannerInstructions: Boolean? = null,
    val requestUuid: String? = null,
    val accessToken: String? = null,
)

/** A coordinate as the JSON array [longitude, latitude]. */
private object LngLatSerializer : KSerializer<Point> {
    private val pair = ListSerializer(Double.serializer())

    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor = SerialDescriptor("org.maplibre.navigation.core.models.LngLat", pair.descriptor)

    override fun serialize(encoder: Encoder, value: Point) =
        encoder.encodeSerializableValue(pair, listOf(value.longitude, value.latitude))

    override fun deserialize(decoder: Decoder): Point =
        decoder.decodeSerializableValue(pair).let { Point(it[0], it[1]) }
}
