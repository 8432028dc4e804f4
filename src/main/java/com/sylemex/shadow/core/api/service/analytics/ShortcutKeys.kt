/*
 * Seven plain enum constants, told apart only by name and declaration order.
 */
package com.sylemex.shadow.core.api.service.analytics

enum class ShortcutKeys {
    Altf4,
    Win,
    Wind,
    Alttab,
    Winprintscr,
    Esc,
    Ctrlshiftesc
}
