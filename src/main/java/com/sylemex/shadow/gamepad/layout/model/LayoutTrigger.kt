/*
 * Holds one trigger control of a gamepad layout as Gson reads it from JSON. Each property maps to
 * the JSON key in its @SerializedName, and a key missing from the file leaves its property null.
 * The overridden properties supply what LayoutControl declares: size, eight String edge
 * constraints and four margins. The two backgrounds, scale and alpha exist on this class only.
 * equals, hashCode and toString are written out by hand over the same nineteen properties, so two
 * triggers are equal exactly when every property matches.
 */
package com.sylemex.shadow.gamepad.layout.model

import com.sylemex.shadow.gamepad.layout.model.base.LayoutControl
import com.google.gson.annotations.SerializedName

/**
 * Gson builds an instance through the no-argument constructor, which sets every property to null,
 * then writes the JSON values into the backing fields, so the properties are filled although they
 * are val.
 */
class LayoutTrigger : LayoutControl() {

    /**
     * The annotation value, not the Kotlin name, is the key the layout JSON must use, so renaming
     * a property here leaves existing layout files readable.
     */
    @SerializedName("id")
    override val id: String? = null

    @SerializedName("height")
    override val height: Int? = null

    @SerializedName("width")
    override val width: Int? = null

    @SerializedName("background")
    val background: String? = null

    @SerializedName("backgroundPressed")
    val backgroundPressed: String? = null

    @SerializedName("leftToLeftOf")
    override val leftToLeftOf: String? = null

    @SerializedName("leftToRightOf")
    override val leftToRightOf: String? = null

    @SerializedName("topToTopOf")
    override val topToTopOf: String? = null

    @SerializedName("topToBottomOf")
    override val topToBottomOf: String? = null

    @SerializedName("rightToRightOf")
    override val rightToRightOf: String? = null

    @SerializedName("rightToLeftOf")
    override val rightToLeftOf: String? = null

    @SerializedName("bottomToBottomOf")
    override val bottomToBottomOf: String? = null

    @SerializedName("bottomToTopOf")
    override val bottomToTopOf: String? = null

    @SerializedName("marginTop")
    override val marginTop: Int? = null

    @SerializedName("marginBottom")
    override val marginBottom: Int? = null

    @SerializedName("marginLeft")
    override val marginLeft: Int? = null

    @SerializedName("marginRight")
    override val marginRight: Int? = null

    /**
     * A missing scale or alpha stays null, which counts as different from 0f in both equals and
     * hashCode.
     */
    @SerializedName("scale")
    val scale: Float? = null

    @SerializedName("alpha")
    val alpha: Float? = null

    /**
     * Checks reference first, then type, then each property in declaration order, and returns
     * false at the first mismatch. Only this class's properties are compared and super.equals is
     * never called. A null property equals only another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // LayoutTrigger is not open, so this check also rejects other LayoutControl subclasses
        // even when all their shared fields match.
        if (other !is LayoutTrigger) return false

        if (id != other.id) return false
        if (height != other.height) return false
        if (width != other.width) return false
        if (background != other.background) return false
        if (backgroundPressed != other.backgroundPressed) return false
        if (leftToLeftOf != other.leftToLeftOf) return false
        if (leftToRightOf != other.leftToRightOf) return false
        if (topToTopOf != other.topToTopOf) return false
        if (topToBottomOf != other.topToBottomOf) return false
        if (rightToRightOf != other.rightToRightOf) return false
        if (rightToLeftOf != other.rightToLeftOf) return false
        if (bottomToBottomOf != other.bottomToBottomOf) return false
        if (bottomToTopOf != other.bottomToTopOf) return false
        if (marginTop != other.marginTop) return false
        if (marginBottom != other.marginBottom) return false
        if (marginLeft != other.marginLeft) return false
        if (marginRight != other.marginRight) return false
        if (scale != other.scale) return false
        if (alpha != other.alpha) return false

        return true
    }

    /**
     * Combines the same fields in the same order as equals, using the usual 31 multiplier. The
     * nullable fields go through Kotlin's Any?.hashCode(), which gives 0 for null. id and
     * background are hashed the same way, so hashing works when either is unset.
     */
    override fun hashCode(): Int {
        // Example: with every property null, each step adds 0 and the result is 0. With only
        // height set to 40, the result is 40 times 31 to the power 17, computed with wrapping Int
        // arithmetic.
        var result = id.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + background.hashCode()
        result = 31 * result + backgroundPressed.hashCode()
        result = 31 * result + leftToLeftOf.hashCode()
        result = 31 * result + leftToRightOf.hashCode()
        result = 31 * result + topToTopOf.hashCode()
        result = 31 * result + topToBottomOf.hashCode()
        result = 31 * result + rightToRightOf.hashCode()
        result = 31 * result + rightToLeftOf.hashCode()
        result = 31 * result + bottomToBottomOf.hashCode()
        result = 31 * result + bottomToTopOf.hashCode()
        result = 31 * result + marginTop.hashCode()
        result = 31 * result + marginBottom.hashCode()
        result = 31 * result + marginLeft.hashCode()
        result = 31 * result + marginRight.hashCode()
        result = 31 * result + scale.hashCode()
        result = 31 * result + alpha.hashCode()
        return result
    }

    /**
     * Lists every property in the same order as equals, and a null prints as the word null, so two
     * logged triggers can be compared field by field.
     */
    override fun toString(): String {
        return "LayoutTrigger(id=$id, height=$height, width=$width, background=$background, " +
                "backgroundPressed=$backgroundPressed, leftToLeftOf=$leftToLeftOf, " +
                "leftToRightOf=$leftToRightOf, topToTopOf=$topToTopOf, " +
                "topToBottomOf=$topToBottomOf, rightToRightOf=$rightToRightOf, " +
                "rightToLeftOf=$rightToLeftOf, bottomToBottomOf=$bottomToBottomOf, " +
                "bottomToTopOf=$bottomToTopOf, marginTop=$marginTop, " +
                "marginBottom=$marginBottom, marginLeft=$marginLeft, " +
                "marginRight=$marginRight, scale=$scale, alpha=$alpha)"
    }
}
