/*
 * Stores a rectangle as an origin plus a size, with -1 as the default for each field. It converts
 * to and from Android's RectF, which stores the four edges instead.
 */
package com.norvolio.orce.nativemapboxnavigation

import android.graphics.RectF
import kotlinx.serialization.Serializable

@Serializable
data class Frame(
    var x: Float = -1f,
    var y: Float = -1f,
    var width: Float = -1f,
    var height: Float = -1f
)
{
    /**
     * For example, RectF(10, 20, 40, 60) becomes Frame(10, 20, 30, 40).
     */
    constructor(rect: RectF): this(rect.left,rect.top,rect.width(),rect.height())
    fun toRectF(): RectF {
        // Rebuilds the right and bottom edges by adding the width and height to the origin.
        return RectF(x,y,x+width,y+height)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Frame
        return x == other.x && y == other.y && width == other.width && height == other.height
    }

    override fun hashCode(): Int {
        // Hashes the same four fields that equals compares, in the same order.
        var result = x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }
}
