package com.sylemex.shadow.gamepad.layout.model.base

/**
 * A control of a virtual gamepad layout: its id, its size and margins in dp (null wraps or is 0)
 * and the ids it is anchored to, "PARENT" for the gamepad view itself.
 */
abstract class LayoutControl {
    abstract val id: String?
    abstract val width: Int?
    abstract val height: Int?
    abstract val marginLeft: Int?
    abstract val marginRight: Int?
    abstract val marginTop: Int?
    abstract val marginBottom: Int?
    abstract val leftToLeftOf: String?
    abstract val leftToRightOf: String?
    abstract val topToTopOf: String?
    abstract val topToBottomOf: String?
    abstract val rightToRightOf: String?
    abstract val rightToLeftOf: String?
    abstract val bottomToBottomOf: String?
    abstract val bottomToTopOf: String?
}
