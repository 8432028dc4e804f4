/*
 * Two named orientations with no data or behavior of their own.
 */
package app.renderer

enum class PortraitMode {
    PORTRAIT,
    LANDSCAPE
}
