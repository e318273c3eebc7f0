/*
 * Serializable audio settings holding a volume that defaults to 1.0.
 */
package com.norvolio.orce.nativemapboxnavigation

import kotlinx.serialization.Serializable

@Serializable
data class Audio(
    var volume: Float = 1.0f,
)
