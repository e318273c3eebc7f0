/*
 * Holds a location as a pair of coordinates and converts those coordinates to and from JSON with a
 * custom serializer. When writing, a null latitude or longitude is left out of the object instead
 * of being written as JSON null. When reading, each field may be a JSON number or a numeric
 * string. A missing or unreadable field becomes null rather than failing. The serializer only
 * works with the JSON format and throws SerializationException for any other encoder or decoder.
 */
package com.norvolio.orce.nativemapboxnavigation

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject

object EverestNavigation {
    @Serializable
    data class Location(var coords: Coordinates)

    @Serializable(with = CoordinatesSerializer::class)
    data class Coordinates(var latitude: Double? = null, var longitude: Double? = null)

    /**
     * Both elements are declared optional to match the JSON, where either key may be absent.
     */
    object CoordinatesSerializer : KSerializer<Coordinates> {
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Coordinates") {
            element<Double?>("latitude", isOptional = true)
            element<Double?>("longitude", isOptional = true)
        }

        override fun serialize(encoder: Encoder, value: Coordinates) {
            val jsonEncoder = encoder as? JsonEncoder
                ?: throw SerializationException("Coordinates can be encoded only as JSON")
            jsonEncoder.encodeJsonElement(buildJsonObject {
                // For example, Coordinates(1.5, null) is written as {"latitude":1.5}.
                value.latitude?.let { put("latitude", JsonPrimitive(it)) }
                value.longitude?.let { put("longitude", JsonPrimitive(it)) }
            })
        }

        override fun deserialize(decoder: Decoder): Coordinates {
            val jsonDecoder = decoder as? JsonDecoder
                ?: throw SerializationException("Coordinates can be decoded only from JSON")
            // Input that is not a JSON object, such as an array, fails here.
            val jsonObject = jsonDecoder.decodeJsonElement().jsonObject

            // Accepts both numeric and string-encoded values
            fun JsonPrimitive.toDoubleOrNull(): Double? {
                // For example, "12.5" gives 12.5, 12 gives 12.0, and "abc" or JSON null gives
                // null.
                return if (isString) content.toDoubleOrNull() else doubleOrNull
            }

            // A missing key, or an array or object value, fails the safe cast and gives null.
            val latitude = (jsonObject["latitude"] as? JsonPrimitive)?.toDoubleOrNull()
            val longitude = (jsonObject["longitude"] as? JsonPrimitive)?.toDoubleOrNull()

            return Coordinates(latitude = latitude, longitude = longitude)
        }
    }
}
