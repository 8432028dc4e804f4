/*
 * Sends Android keyboard input to the injected RendererService, as Windows-style scan codes where
 * the key's scan code can be converted and as Unicode characters otherwise. onKeyEvent first drops
 * events that other handlers deal with. It then sends key down and up through dispatchKey, and
 * ACTION_MULTIPLE through dispatchText. dispatchKey tries toWindowsScanCode, then fixed scan codes
 * for soft-keyboard Enter and Delete, then the character from the device's KeyCharacterMap. The
 * per-device map cache is the only per-instance state; the companion tables are built once and
 * shared by every instance.
 */
package app.input2

import android.os.Build
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.collection.SparseArrayCompat
import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class KeyboardInput : KoinComponent {

    private val rendererService: RendererService by inject()
    /**
     * Holds one KeyCharacterMap per input device id; getKeyCharacterMap fills it and nothing ever
     * clears it.
     */
    private val keyCharacterMaps = SparseArrayCompat<KeyCharacterMap>()

    /**
     * Returns the cached map for the event's device. On the first event from a device it stores
     * event.keyCharacterMap and returns it, so later events from the same device id reuse that
     * first map.
     */
    private fun getKeyCharacterMap(event: KeyEvent): KeyCharacterMap {
        var keyCharacterMap: KeyCharacterMap? = keyCharacterMaps.get(event.deviceId)
        if (keyCharacterMap != null) {
            return keyCharacterMap
        }

        keyCharacterMap = event.keyCharacterMap
        keyCharacterMaps.put(event.deviceId, keyCharacterMap)

        return keyCharacterMap
    }

    /**
     * Returns true once something was sent. It returns false only when neither a scan code nor a
     * nonzero character could be produced, which leaves the event unconsumed.
     */
    private fun dispatchKey(event: KeyEvent, down: Boolean): Boolean {
        val keyCode = event.keyCode
        val scanCode = event.scanCode
        val time = event.eventTime

        // Hardware keys with a convertible scan code stop here, so the character path below is
        // never used for them.
        if (sendScanCode(scanCode, down, time)) {
            return true
        }

        // For "Soft" keyboard, a scan-code might not be assigned,
        // So let's handle two classes of keys - BACKSPACE & ENTER
        if (isSoftKeyEvent(event)) {
            // 0x1c and 0x0e are below 0x80 and not in the extended table, so toWindowsScanCode
            // passes them through unchanged. Both branches therefore always return true.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                sendScanCode(0x1c, down, time)
                return true
            }
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                sendScanCode(0x0e, down, time)
                return true
            }
        }
        // If we can't find these keys by scan-code, let's send the unicode value
        val codePoint = getKeyCharacterMap(event)[keyCode, event.metaState]
        return sendUnicode(codePoint, down, time)
    }

    /**
     * Handles ACTION_MULTIPLE, which carries either a string of characters or a key repeated
     * several times. Each character or repeat is sent as an immediate press followed by a release.
     */
    private fun dispatchText(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            val s = event.characters
            // Counting code points rather than chars keeps a surrogate pair together, so a
            // character outside the BMP is sent as one Unicode value.
            val count = s.codePointCount(0, s.length)
            val time = event.eventTime

            for (i in 0 until count) {
                // offsetByCodePoints walks from the start of the string for each index, so the
                // loop's time grows with the square of the code point count.
                val codePoint = s.codePointAt(s.offsetByCodePoints(0, i))
                val c = codePoint.toChar()
                if (c == '\n') {
                    // 28 equals the 0x1c that dispatchKey sends for soft-keyboard Enter, so a
                    // newline is typed as that key rather than as a character.
                    sendScanCode(28, true, time)
                    sendScanCode(28, false, time)
                } else {
                    sendUnicode(codePoint, true, time)
                    sendUnicode(codePoint, false, time)
                }
            }

        } else {
            val repeatCount = event.repeatCount
            // repeatCount is the number of repetitions of a keyed ACTION_MULTIPLE. At 0 nothing is
            // sent, yet the method still returns true.
            for (i in 0 until repeatCount) {
                dispatchKey(event, true)
                dispatchKey(event, false)
            }
        }
        return true
    }

    private fun isBackKey(event: KeyEvent) =
            event.keyCode == KeyEvent.KEYCODE_BACK

    private fun isKeyboardSource(event: KeyEvent) =
            (event.source and InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD

    private fun isMouseSource(event: KeyEvent) =
            (event.source and InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE

    /**
     * SOURCE_MOUSE_RELATIVE only exists from API 26 (O), so on older devices no event counts as a
     * relative mouse event.
     */
    private fun isMouseRelativeSource(event: KeyEvent) =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                false
            } else {
                (event.source and InputDevice.SOURCE_MOUSE_RELATIVE) == InputDevice.SOURCE_MOUSE_RELATIVE
            }

    private fun isVirtualKeyEvent(event: KeyEvent) =
            (event.flags and KeyEvent.FLAG_VIRTUAL_HARD_KEY) != 0

    /**
     * True for events that the on-screen keyboard marks with FLAG_SOFT_KEYBOARD; these need not
     * come from a keyboard source.
     */
    private fun isSoftKeyEvent(event: KeyEvent) =
            (event.flags and KeyEvent.FLAG_SOFT_KEYBOARD) == KeyEvent.FLAG_SOFT_KEYBOARD

    fun onMotionEvent(event: MotionEvent, displayMode: DisplayMode) = false

    /**
     * The checks below run in order, and any check that fails returns false so the event stays
     * unconsumed. Only events that pass every check reach a dispatch.
     */
    fun onKeyEvent(event: KeyEvent, displayMode: DisplayMode): Boolean {
        if (displayMode == DisplayMode.REMOTE_SCREEN) {
            return false
        }

        // Soft-keyboard events are accepted even without the keyboard source bits.
        if (!isKeyboardSource(event) && !isSoftKeyEvent(event)) {
            return false
        }

        // A device can report keyboard and mouse sources at once. Such events are left to mouse
        // handling, such as MouseEventHandler.onKeyEvent in this package.
        if (isMouseSource(event) || isMouseRelativeSource(event)) {
            return false
        }

        if (isVirtualKeyEvent(event)) {
            return false
        }

        if (isBackKey(event)) {
            return false
        }

        // Gamepad buttons are left to the joystick path, such as GamepadInputHandler.
        if (KeyEvent.isGamepadButton(event.keyCode)) {
            return false
        }

        // Down and up each send one half of a keystroke, while ACTION_MULTIPLE sends whole
        // keystrokes. Any other action is not consumed.
        return when (event.action) {
            KeyEvent.ACTION_DOWN -> dispatchKey(event, true)
            KeyEvent.ACTION_UP -> dispatchKey(event, false)
            KeyEvent.ACTION_MULTIPLE -> dispatchText(event)
            else -> false
        }
    }

    /**
     * Returns false only when the scan code cannot be converted; the result of the renderer call
     * does not affect the return value.
     */
    private fun sendScanCode(nativeScanCode: Int, down: Boolean, eventTime: Long): Boolean {
        val windowsScanCode = toWindowsScanCode(nativeScanCode)

        if (windowsScanCode == -1) {
            return false
        }

        Timber.i("${"Sending scan code ($nativeScanCode) as windows scan code ($windowsScanCode)"} $down")

        // toShort keeps the low 16 bits, so a value such as 0xE04B (57419) arrives as a negative
        // Short with the same bit pattern.
        rendererService.sendScanCode(windowsScanCode.toShort(), down)

        return true
    }

    private fun sendUnicode(unicodeChar: Int, down: Boolean, eventTime: Long): Boolean {
        // KeyCharacterMap.get returns 0 when a key yields no character, for example a lone
        // modifier with no convertible scan code. Such keys send nothing and return false.
        if (unicodeChar == 0) {
            return false
        }

        Timber.i("Sending key as unicode ($unicodeChar) $down")

        rendererService.sendUnicode(unicodeChar, down)

        return true
    }

    companion object {

        private val extendedScanCodes = ExtendedScanCodeMap()
        private val virtualKeyCodes = VirtualKeyCodeMap()

        // Converts a Linux scan code into a Windows scan code, -1 when it can't be sent
        private fun toWindowsScanCode(input: Int): Int {
            // Worked cases: 30 is not in the extended table and is at most 0x7f, so it returns 30.
            // 105 is in the table and returns 0xE04B. 0x85 passes the first range check but is
            // above 0x7f and unmapped, so it returns -1.
            var code = input
            // Zero, which a soft keyboard may report when it assigns no scan code, is rejected
            // here along with negative values.
            if (code <= 0) {
                return -1
            }

            // Above 0xff only codes in the extended map or whose high bits are exactly 0xE000
            // (0xE000..0xE0FF) get past this check; an unmapped 0x1A3 is rejected here.
            if (code > 0xff && !extendedScanCodes.containsKey(code) && (code and 0xFF.inv()) != 0xE000) {
                Timber.w("Couldn't handle scan-code : 0x${Integer.toHexString(code)} -> ${KeyEvent.keyCodeToString(code)}")
                return -1
            }

            // The extended table is consulted before the 0x7f limit, so it also overrides codes
            // small enough to pass through unchanged; 96, for example, becomes 0xE01C.
            return if (extendedScanCodes.containsKey(code)) {
                extendedScanCodes[code]!!
            } else if (code > 0x7f) {
                Timber.e("Unhandled scan-code ${Integer.toHexString(code)} (${code})")
                -1
            } else {
                code
            }
        }

        // Android key codes mapped to Windows virtual-key codes
        private class VirtualKeyCodeMap : HashMap<Int, Int>() {
            /**
             * Digit and letter keys map to consecutive values: KEYCODE_0..KEYCODE_9 to 48..57 and
             * KEYCODE_A..KEYCODE_Z to 65..90. NUMPAD_MULTIPLY and STAR share 106, and ENTER and
             * NUMPAD_ENTER share 13.
             */
            init {
                put(KeyEvent.KEYCODE_0, 48)
                put(KeyEvent.KEYCODE_1, 49)
                put(KeyEvent.KEYCODE_2, 50)
                put(KeyEvent.KEYCODE_3, 51)
                put(KeyEvent.KEYCODE_4, 52)
                put(KeyEvent.KEYCODE_5, 53)
                put(KeyEvent.KEYCODE_6, 54)
                put(KeyEvent.KEYCODE_7, 55)
                put(KeyEvent.KEYCODE_8, 56)
                put(KeyEvent.KEYCODE_9, 57)
                put(KeyEvent.KEYCODE_A, 65)
                put(KeyEvent.KEYCODE_B, 66)
                put(KeyEvent.KEYCODE_C, 67)
                put(KeyEvent.KEYCODE_D, 68)
                put(KeyEvent.KEYCODE_E, 69)
                put(KeyEvent.KEYCODE_F, 70)
                put(KeyEvent.KEYCODE_G, 71)
                put(KeyEvent.KEYCODE_H, 72)
                put(KeyEvent.KEYCODE_I, 73)
                put(KeyEvent.KEYCODE_J, 74)
                put(KeyEvent.KEYCODE_K, 75)
                put(KeyEvent.KEYCODE_L, 76)
                put(KeyEvent.KEYCODE_M, 77)
                put(KeyEvent.KEYCODE_N, 78)
                put(KeyEvent.KEYCODE_O, 79)
                put(KeyEvent.KEYCODE_P, 80)
                put(KeyEvent.KEYCODE_Q, 81)
                put(KeyEvent.KEYCODE_R, 82)
                put(KeyEvent.KEYCODE_S, 83)
                put(KeyEvent.KEYCODE_T, 84)
                put(KeyEvent.KEYCODE_U, 85)
                put(KeyEvent.KEYCODE_V, 86)
                put(KeyEvent.KEYCODE_W, 87)
                put(KeyEvent.KEYCODE_X, 88)
                put(KeyEvent.KEYCODE_Y, 89)
                put(KeyEvent.KEYCODE_Z, 90)

                put(KeyEvent.KEYCODE_NUMPAD_0, 96)
                put(KeyEvent.KEYCODE_NUMPAD_1, 97)
                put(KeyEvent.KEYCODE_NUMPAD_2, 98)
                put(KeyEvent.KEYCODE_NUMPAD_3, 99)
                put(KeyEvent.KEYCODE_NUMPAD_4, 100)
                put(KeyEvent.KEYCODE_NUMPAD_5, 101)
                put(KeyEvent.KEYCODE_NUMPAD_6, 102)
                put(KeyEvent.KEYCODE_NUMPAD_7, 103)
                put(KeyEvent.KEYCODE_NUMPAD_8, 104)
                put(KeyEvent.KEYCODE_NUMPAD_9, 105)
                put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 106)
                put(KeyEvent.KEYCODE_NUMPAD_ADD, 107)
                put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 109)
                put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, 111)
                put(KeyEvent.KEYCODE_NUMPAD_DOT, 110)
                put(KeyEvent.KEYCODE_NUMPAD_ENTER, 13)

                put(KeyEvent.KEYCODE_F1, 112)
                put(KeyEvent.KEYCODE_F2, 113)
                put(KeyEvent.KEYCODE_F3, 114)
                put(KeyEvent.KEYCODE_F4, 115)
                put(KeyEvent.KEYCODE_F5, 116)
                put(KeyEvent.KEYCODE_F6, 117)
                put(KeyEvent.KEYCODE_F7, 118)
                put(KeyEvent.KEYCODE_F8, 119)
                put(KeyEvent.KEYCODE_F9, 120)
                put(KeyEvent.KEYCODE_F10, 121)
                put(KeyEvent.KEYCODE_F11, 122)
                put(KeyEvent.KEYCODE_F12, 123)

                put(KeyEvent.KEYCODE_ALT_LEFT, 164)
                put(KeyEvent.KEYCODE_ALT_RIGHT, 165)
                put(KeyEvent.KEYCODE_BACKSLASH, 220)
                put(KeyEvent.KEYCODE_CAPS_LOCK, 20)
                put(KeyEvent.KEYCODE_CLEAR, 12)
                put(KeyEvent.KEYCODE_COMMA, 188)
                put(KeyEvent.KEYCODE_CTRL_LEFT, 162)
                put(KeyEvent.KEYCODE_CTRL_RIGHT, 163)
                put(KeyEvent.KEYCODE_DEL, 8)
                put(KeyEvent.KEYCODE_ENTER, 13)
                put(KeyEvent.KEYCODE_EQUALS, 146)
                put(KeyEvent.KEYCODE_PLUS, 187)
                put(KeyEvent.KEYCODE_ESCAPE, 27)
                put(KeyEvent.KEYCODE_FORWARD_DEL, 46)
                put(KeyEvent.KEYCODE_INSERT, 45)
                put(KeyEvent.KEYCODE_LEFT_BRACKET, 219)
                put(KeyEvent.KEYCODE_META_LEFT, 91)
                put(KeyEvent.KEYCODE_META_RIGHT, 92)
                put(KeyEvent.KEYCODE_MINUS, 189)
                put(KeyEvent.KEYCODE_MOVE_END, 35)
                put(KeyEvent.KEYCODE_MOVE_HOME, 36)
                put(KeyEvent.KEYCODE_NUM_LOCK, 144)
                put(KeyEvent.KEYCODE_PAGE_DOWN, 33)
                put(KeyEvent.KEYCODE_PAGE_UP, 34)
                put(KeyEvent.KEYCODE_PERIOD, 190)
                put(KeyEvent.KEYCODE_RIGHT_BRACKET, 221)
                put(KeyEvent.KEYCODE_SCROLL_LOCK, 145)
                put(KeyEvent.KEYCODE_SEMICOLON, 186)
                put(KeyEvent.KEYCODE_SHIFT_LEFT, 160)
                put(KeyEvent.KEYCODE_SHIFT_RIGHT, 161)
                put(KeyEvent.KEYCODE_SLASH, 191)
                put(KeyEvent.KEYCODE_SPACE, 32)
                put(KeyEvent.KEYCODE_SYSRQ, 42)
                put(KeyEvent.KEYCODE_TAB, 9)
                put(KeyEvent.KEYCODE_DPAD_LEFT, 37)
                put(KeyEvent.KEYCODE_DPAD_RIGHT, 39)
                put(KeyEvent.KEYCODE_DPAD_UP, 38)
                put(KeyEvent.KEYCODE_DPAD_DOWN, 40)
                put(KeyEvent.KEYCODE_MEDIA_NEXT, 176)
                put(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 177)
                put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 179)
                put(KeyEvent.KEYCODE_MEDIA_STOP, 178)
                put(KeyEvent.KEYCODE_VOLUME_UP, 175)
                put(KeyEvent.KEYCODE_VOLUME_DOWN, 174)
                put(KeyEvent.KEYCODE_VOLUME_MUTE, 173)
                put(KeyEvent.KEYCODE_SLEEP, 95)
                put(KeyEvent.KEYCODE_HELP, 47)
                put(KeyEvent.KEYCODE_GRAVE, 192)
                put(KeyEvent.KEYCODE_APOSTROPHE, 222)
                put(KeyEvent.KEYCODE_BREAK, 19)
                put(KeyEvent.KEYCODE_STAR, 106)

                // These key codes were added in API 25 (N_MR1), so on older devices the four
                // entries are absent and the table's size depends on the platform version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    put(KeyEvent.KEYCODE_SYSTEM_NAVIGATION_LEFT, 140)
                    put(KeyEvent.KEYCODE_SYSTEM_NAVIGATION_RIGHT, 141)
                    put(KeyEvent.KEYCODE_SYSTEM_NAVIGATION_UP, 138)
                    put(KeyEvent.KEYCODE_SYSTEM_NAVIGATION_DOWN, 139)
                }
            }
        }

        // Linux scan codes mapped to Windows extended scan codes
        private class ExtendedScanCodeMap : HashMap<Int, Int>() {
            /**
             * Several scan codes share a value: 127 and 139 both give 0xE05D, and many codes give
             * 0xE00F. The table therefore cannot be inverted to recover the input code.
             */
            init {
                put(139, 0xE05D)
                put(100, 0xE038)
                put(125, 0xE05B)
                put(126, 0xE05C)
                put(127, 0xE05D)
                put(97, 0xE01D)
                put(105, 0xE04B)
                put(108, 0xE050)
                put(106, 0xE04D)
                put(103, 0xE048)
                put(99, 0xE037)
                put(119, 0xE11D45)
                put(110, 0xE059)
                put(111, 0xE053)
                put(104, 0xE049)
                put(109, 0xE051)
                put(98, 0xE035)
                put(96, 0xE01C)
                put(102, 0xE047)
                put(107, 0xE04F)
                put(207, 0xE042)
                put(164, 0xE022)
                put(128, 0xE024)
                put(165, 0xE010)
                put(163, 0xE019)
                put(168, 0xE024)
                put(159, 0xE022)
                put(167, 0xE00F)
                put(399, 0xE00F)
                put(400, 0xE00F)
                put(398, 0xE00F)
                put(401, 0xE00F)
                put(385, 0xE00F)
                put(388, 0xE00F)
                put(358, 0xE00F)
                put(370, 0xE00F)
                put(402, 0xE00F)
                put(403, 0xE00F)
                put(69, 0xE045)
                put(553, 0xE00F)
                put(558, 0xE00F)
                put(559, 0xE00F)
                put(114, 0xE02E)
                put(115, 0xE030)
                put(113, 0xE020)
                put(224, 0xE04C)
                put(225, 0xE054)
            }
        }
    }


}
