/*
 * Holds one button of a gamepad layout as Gson reads it from JSON, with each constructor property
 * bound to the JSON key named in its SerializedName. The size, anchor and margin properties
 * override those declared by LayoutControl, while background, backgroundPressed, scale and alpha
 * are added here. Equality, hashing and text form are written by hand over the same nineteen
 * properties. As a result, two buttons parsed from identical JSON compare equal and can serve as
 * map keys or set members.
 */
package com.sylemex.shadow.gamepad.layout.model

import com.sylemex.shadow.gamepad.layout.model.base.LayoutControl
import com.google.gson.annotations.SerializedName

/**
 * Only id and background have non-null Kotlin types. Every other property is nullable, and a null
 * there stands for a key that was absent or null in the JSON.
 */
class LayoutButton(
    @SerializedName("id")
    override val id: String,

    @SerializedName("height")
    override val height: Int?,

    @SerializedName("width")
    override val width: Int?,

    @SerializedName("background")
    val background: String,

    @SerializedName("backgroundPressed")
    val backgroundPressed: String?,

    @SerializedName("leftToLeftOf")
    override val leftToLeftOf: String?,

    @SerializedName("leftToRightOf")
    override val leftToRightOf: String?,

    @SerializedName("topToTopOf")
    override val topToTopOf: String?,

    @SerializedName("topToBottomOf")
    override val topToBottomOf: String?,

    @SerializedName("rightToRightOf")
    override val rightToRightOf: String?,

    @SerializedName("rightToLeftOf")
    override val rightToLeftOf: String?,

    @SerializedName("bottomToBottomOf")
    override val bottomToBottomOf: String?,

    @SerializedName("bottomToTopOf")
    override val bottomToTopOf: String?,

    @SerializedName("marginTop")
    override val marginTop: Int?,

    @SerializedName("marginBottom")
    override val marginBottom: Int?,

    @SerializedName("marginLeft")
    override val marginLeft: Int?,

    @SerializedName("marginRight")
    override val marginRight: Int?,

    @SerializedName("scale")
    val scale: Float?,

    @SerializedName("alpha")
    val alpha: Float?
) : LayoutControl() {

    /**
     * The identity check skips all comparisons when both references are the same object. Otherwise
     * the properties are compared one by one in declared order, returning false at the first
     * mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The is check rejects null and every other type, including a LayoutDpad with identical
        // values, so equality never crosses control kinds.
        if (other !is LayoutButton) return false

        if (this.id != other.id) return false
        if (this.height != other.height) return false
        if (this.width != other.width) return false
        if (this.background != other.background) return false
        if (this.backgroundPressed != other.backgroundPressed) return false
        if (this.leftToLeftOf != other.leftToLeftOf) return false
        if (this.leftToRightOf != other.leftToRightOf) return false
        if (this.topToTopOf != other.topToTopOf) return false
        if (this.topToBottomOf != other.topToBottomOf) return false
        if (this.rightToRightOf != other.rightToRightOf) return false
        if (this.rightToLeftOf != other.rightToLeftOf) return false
        if (this.bottomToBottomOf != other.bottomToBottomOf) return false
        if (this.bottomToTopOf != other.bottomToTopOf) return false
        // Margins compare as boxed Int? values, so a missing margin (null) is not equal to an
        // explicit margin of 0.
        if (this.marginTop != other.marginTop) return false
        if (this.marginBottom != other.marginBottom) return false
        if (this.marginLeft != other.marginLeft) return false
        if (this.marginRight != other.marginRight) return false
        // Nullable properties compare with ==, so null equals null but never equals a set value.
        if (this.scale != other.scale) return false
        if (this.alpha != other.alpha) return false

        return true
    }

    /**
     * Folds the same nineteen properties as equals with the usual multiply-by-31 scheme, so
     * buttons that are equal under equals always hash alike. Int arithmetic wraps silently on
     * overflow.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        // A null property adds 0. For example, if id hashes to 5 and height is 10, the result so
        // far is 31*5 + 10 = 165.
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (width?.hashCode() ?: 0)
        // Because background is non-null, it is hashed without the null fallback.
        result = 31 * result + background.hashCode()
        result = 31 * result + (backgroundPressed?.hashCode() ?: 0)
        result = 31 * result + (leftToLeftOf?.hashCode() ?: 0)
        result = 31 * result + (leftToRightOf?.hashCode() ?: 0)
        result = 31 * result + (topToTopOf?.hashCode() ?: 0)
        result = 31 * result + (topToBottomOf?.hashCode() ?: 0)
        result = 31 * result + (rightToRightOf?.hashCode() ?: 0)
        result = 31 * result + (rightToLeftOf?.hashCode() ?: 0)
        result = 31 * result + (bottomToBottomOf?.hashCode() ?: 0)
        result = 31 * result + (bottomToTopOf?.hashCode() ?: 0)
        result = 31 * result + (marginTop?.hashCode() ?: 0)
        result = 31 * result + (marginBottom?.hashCode() ?: 0)
        result = 31 * result + (marginLeft?.hashCode() ?: 0)
        result = 31 * result + (marginRight?.hashCode() ?: 0)
        result = 31 * result + (scale?.hashCode() ?: 0)
        result = 31 * result + (alpha?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every property in constructor order, printing null properties as null.
     */
    override fun toString(): String {
        return "LayoutButton(id=$id, height=$height, width=$width, background=$background, backgroundPressed=$backgroundPressed, leftToLeftOf=$leftToLeftOf, leftToRightOf=$leftToRightOf, topToTopOf=$topToTopOf, topToBottomOf=$topToBottomOf, rightToRightOf=$rightToRightOf, rightToLeftOf=$rightToLeftOf, bottomToBottomOf=$bottomToBottomOf, bottomToTopOf=$bottomToTopOf, marginTop=$marginTop, marginBottom=$marginBottom, marginLeft=$marginLeft, marginRight=$marginRight, scale=$scale, alpha=$alpha)"
    }
}
