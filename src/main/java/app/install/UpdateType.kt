/*
 * Separates a mandatory move between two server environments from an optional update.
 */
package app.install

sealed class UpdateType {
    data class Mandatory(
        val current: ServerEnvironment,
        val target: ServerEnvironment,
    ) : UpdateType()

    object OptionalUpdate : UpdateType()
}
