/*
 * Holds serializable settings for the navigation's top and bottom banners, each wrapping one
 * Frame.
 */
package com.norvolio.orce.nativemapboxnavigation

import kotlinx.serialization.Serializable

/**
 * Default values let kotlinx decoding omit either banner, which then gets a new default instance.
 */
@Serializable
data class NavUI (
    var topBanner:NavUITopBanner = NavUITopBanner(),
    var bottomBanner:NavUIBottomBanner = NavUIBottomBanner()
) {

    @Serializable
    data class NavUITopBanner(
        var frame: Frame = Frame()
    )

    @Serializable
    data class NavUIBottomBanner(
        var frame: Frame = Frame()
    )

}
