/*
 * Describes one stick entry of a layout JSON, with the same twenty fields and JSON keys as
 * LayoutDynamicStick. Because the two are separate types, LayoutGamepad keeps them in its own
 * sticks and dynamic_sticks lists. As there, the id, size, anchors and margins override
 * LayoutControl members.
 */
package com.sylemex.shadow.gamepad.layout.model

import com.sylemex.shadow.gamepad.layout.model.base.LayoutControl
import com.google.gson.annotations.SerializedName

/**
 * id, background and thumb are the only non-nullable fields. Any nullable key missing from the
 * JSON may leave its field null, so code reading the size, margins, scale or alpha must handle
 * null.
 */
data class LayoutStick(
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
    @SerializedName("thumb")
    val thumb: String,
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
) : LayoutControl()
