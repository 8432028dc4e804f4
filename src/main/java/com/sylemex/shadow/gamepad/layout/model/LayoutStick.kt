package com.sylemex.shadow.gamepad.layout.model

import com.sylemex.shadow.gamepad.layout.model.base.LayoutControl
import u5.c_2

/**
 * Position fields override LayoutControl members. background and thumb are non-null, but
 * backgroundPressed, size, margins, scale and alpha may be null. Equality compares every field, so
 * sticks differing only in alpha are unequal.
 */
data class LayoutStick(
    @c_2("id")
    override val id: String,
    @c_2("height")
    override val height: Int?,
    @c_2("width")
    override val width: Int?,
    @c_2("background")
    val background: String,
    @c_2("backgroundPressed")
    val backgroundPressed: String?,
    @c_2("thumb")
    val thumb: String,
    @c_2("leftToLeftOf")
    override val leftToLeftOf: String?,
    @c_2("leftToRightOf")
    override val leftToRightOf: String?,
    @c_2("topToTopOf")
    override val topToTopOf: String?,
    @c_2("topToBottomOf")
    override val topToBottomOf: String?,
    @c_2("rightToRightOf")
    override val rightToRightOf: String?,
    @c_2("rightToLeftOf")
    override val rightToLeftOf: String?,
    @c_2("bottomToBottomOf")
    override val bottomToBottomOf: String?,
    @c_2("bottomToTopOf")
    override val bottomToTopOf: String?,
    @c_2("marginTop")
    override val marginTop: Int?,
    @c_2("marginBottom")
    override val marginBottom: Int?,
    @c_2("marginLeft")
    override val marginLeft: Int?,
    @c_2("marginRight")
    override val marginRight: Int?,
    @c_2("scale")
    val scale: Float?,
    @c_2("alpha")
    val alpha: Float?
) : LayoutControl()
