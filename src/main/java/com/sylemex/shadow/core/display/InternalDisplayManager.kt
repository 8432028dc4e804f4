/*
 * Answers display questions and stores per-display settings for two logical displays, PRIMARY and
 * SECONDARY. Each one is mapped to a system display id, and its settings are read from or written
 * to the matching PreferencesService fields. Display additions, changes and removals from
 * DisplayManager are passed on as an observable stream. Lists of frame rates, resolutions and
 * scalings to choose from combine fixed enum values with what the system display reports. Callers
 * see resolutions swapped for portrait mode and, for the native size without fill screen, shrunk
 * by the cutout inset; setPreferredResolution adds the cutout and swaps before saving, and
 * getPreferredResolution undoes those steps.
 */
package com.sylemex.shadow.core.display

import android.content.Context
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.Size
import android.view.DisplayCutout
import android.view.Surface
import androidx.annotation.RequiresApi
import androidx.core.view.DisplayCompat
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlin.math.max
import kotlin.math.round

/**
 * helper class to query and control displays across pre-samsung dex and samsung dex environment
 */
class InternalDisplayManager(
    private val context: Context,
    private val displayManager: DisplayManager,
    private val preferencesService: PreferencesService
) {

    /**
     * Every listener callback is pushed here; as a PublishSubject it only delivers events that
     * happen after a subscriber attaches, with no replay.
     */
    private val displayEvent = PublishSubject.create<DisplayEvent>()

    /**
     * Wraps each system display callback in the matching DisplayEvent, keeping the system display
     * id.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            displayEvent.onNext(DisplayEvent.DisplayAdded(displayId))
        }

        override fun onDisplayChanged(displayId: Int) {
            displayEvent.onNext(DisplayEvent.DisplayChanged(displayId))
        }

        override fun onDisplayRemoved(displayId: Int) {
            displayEvent.onNext(DisplayEvent.DisplayRemoved(displayId))
        }
    }

    /**
     * System id for PRIMARY, set through setPrimaryDisplay; it is ignored while the external
     * display mode is EXTERNAL, because id 0 is used then.
     */
    private var primaryDisplayId = 0
    /**
     * Fixed candidate sizes from the Resolution enum, all in landscape form, for comparison with
     * the landscape-canonical native size.
     */
    private val resolutions = Resolution.values().map { it.res }.toTypedArray().toList()

    /**
     * Exposed as an Observable so that callers can subscribe but cannot emit events.
     */
    fun displayEvent() = displayEvent as Observable<DisplayEvent>

    init {
        // A null handler means callbacks run on the looper of the thread that builds this object.
        displayManager.registerDisplayListener(displayListener, null)
    }

    /**
     * Merges the fixed 30 and 60 fps values with the refresh rates of modes at the active
     * resolution, then caps them at the current rate. With supported rates 60, 90 and 120 and a
     * current 90, this gives 30, 60, 60, 90, 120, then 30, 60, 60, 90, then with 90 added and
     * sorted and de-duplicated, 30, 60, 90.
     */
    fun getAvailableFrameRate(display: InternalDisplay): List<Float> {

        val frameRates = FrameRate.values().map { it.fps }

        val displayId = getSystemDisplayId(display)

        // No secondary display is connected, so there is nothing to offer.
        if (displayId == -1) {
            return emptyList()
        }

        val selectedDisplay = displayManager.getDisplay(displayId)
            ?: return emptyList()

        val supportedModes = DisplayCompat
            .getSupportedModes(context, selectedDisplay)

        val activeMode = DisplayCompat
            .getMode(context, selectedDisplay)

        // ModeCompat.toMode is only called from API level M upward; below that, only the fixed
        // rates and the current rate are left.
        val supportedRefreshRates =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                emptyList<Float>()
            } else {
                // Only modes with the active physical size count, so rates that would need a
                // resolution change are left out.
                supportedModes
                    .filter { it.physicalWidth == activeMode.physicalWidth && it.physicalHeight == activeMode.physicalHeight }
                    .mapNotNull { it.toMode() }
                    .map { round(it.refreshRate) }
            }

        // only keep frame rates up to the display's current refresh rate
        val currentFrameRate = round(selectedDisplay.refreshRate)

        // The current rate is added after the filter, so it is always present even if it is not 30
        // or 60.
        return frameRates
            .plus(supportedRefreshRates)
            .filter { it <= currentFrameRate }
            .plus(currentFrameRate)
            .sorted()
            .distinct()
    }

    /**
     * Returns the fixed resolutions that fit within the native maximum, plus the native size, in
     * the orientation the caller sees. With a native size of 2340x1080, 1280x720 and 1920x1080
     * stay, 2560x1440 is dropped, and 2340x1080 is added.
     */
    fun getAvailableResolutions(display: InternalDisplay): List<Size> {

        val displayId = getSystemDisplayId(display)

        if (displayId == -1) {
            return emptyList()
        }

        // Null means the system display could not be found.
        val maxNativeResolution = getMaxNativeResolution(displayId)
            ?: return emptyList()

        val cutout = getSystemDisplayCutout(display)
        val displayInPortrait = isDisplayInPortrait(display)
        val portraitMode = hasPortraitModeEnabled(display)
        val fillScreen = getDisplayFillScreen(display)

        return resolutions
            .filter { it.height <= maxNativeResolution.height && it.width <= maxNativeResolution.width }
            .plus(maxNativeResolution)
            .distinct()
            .map {
                // Portrait mode turns 1920x1080 into 1080x1920. Only the native entry loses the
                // cutout, and only without fill screen: with a top inset of 80 in portrait,
                // 2340x1080 becomes 1080x2340 and then 1080x2180.
                it
                    .swapIf { portraitMode }
                    .removeCutoutIf(cutout, portraitMode, displayInPortrait) { !fillScreen && it == maxNativeResolution }
            }
    }

    /**
     * Adds the saved scaling to the fixed steps, so a custom value such as 1.1 shows up as 1.0,
     * 1.1, 1.25, 1.5, 1.75; distinct removes the duplicate when the saved value matches a step.
     */
    fun getAvailableScalings(display: InternalDisplay) = Scaling
        .values()
        .map { it.value }
        .plus(getPreferredScaling(display))
        .sorted()
        .distinct()

    fun getDisplayFillScreen(display: InternalDisplay): Boolean = when (display) {
        InternalDisplay.PRIMARY -> preferencesService.displayFillScreenEnabled
        InternalDisplay.SECONDARY -> preferencesService.externalDisplayFillScreenEnabled
    }

    /**
     * Reverse of getSystemDisplayId for PRIMARY: the primary id is 0 in EXTERNAL mode and
     * primaryDisplayId otherwise, and every other id, unknown ones included, maps to SECONDARY.
     */
    fun getInternalDisplayFromSystemDisplayId(displayId: Int) =
        if (displayId == (if (preferencesService.externalDisplayMode == ExternalDisplayMode.EXTERNAL) 0 else null) ?: primaryDisplayId) {
            InternalDisplay.PRIMARY
        } else {
            InternalDisplay.SECONDARY
        }

    fun getPreferredFrameRate(display: InternalDisplay): Float {

        val savedFrameRate = when (display) {
            InternalDisplay.PRIMARY -> preferencesService.displayFrameRate
            InternalDisplay.SECONDARY -> preferencesService.externalDisplayFrameRate
        }

        // A saved 0 counts as unset; the fallback is the lowest available rate, or 60 when the
        // display is missing.
        return if (savedFrameRate == 0f) {
            getAvailableFrameRate(display)
                .firstOrNull() ?: FrameRate.FRAME_RATE_60.fps
        } else {
            savedFrameRate
        }
    }

    /**
     * Turns the saved landscape string back into the size callers see, swapping for portrait mode
     * and removing the cutout from the native size when fill screen is off.
     */
    fun getPreferredResolution(display: InternalDisplay): Size {

        val savedResolution = when (display) {
            InternalDisplay.PRIMARY -> preferencesService.displayResolution
            InternalDisplay.SECONDARY -> preferencesService.externalDisplayResolution
        }
        val maxNativeResolution = getMaxNativeResolution(getSystemDisplayId(display))
        // Compares strings, so the saved value counts as native only if it was stored in exactly
        // the landscape form of the native size.
        val isNative = savedResolution == maxNativeResolution?.toString()
        val portraitMode = hasPortraitModeEnabled(display)
        val displayInPortrait = isDisplayInPortrait(display)
        val cutout = getSystemDisplayCutout(display)
        val fillScreen = getDisplayFillScreen(display)

        // The empty-string branch uses the first available resolution, which is already oriented
        // and cutout-adjusted; the default size is adjusted here only when the display is missing.
        return when (savedResolution) {
            "" -> getAvailableResolutions(display).firstOrNull() ?: DEFAULT_RESOLUTION.let {
                val isDefaultNative = it == maxNativeResolution
                it
                    .swapIf { portraitMode }
                    .removeCutoutIf(cutout, portraitMode, displayInPortrait) { !fillScreen && isDefaultNative }
            }
            else -> Size.parseSize(savedResolution)
                .swapIf { portraitMode }
                .removeCutoutIf(cutout, portraitMode, displayInPortrait) { !fillScreen && isNative }
        }
    }

    fun getPreferredScaling(display: InternalDisplay) = when (display) {
        InternalDisplay.PRIMARY -> preferencesService.displayScaling
        InternalDisplay.SECONDARY -> preferencesService.externalDisplayScaling
    }

    /**
     * Resolves a logical display to a system id. SECONDARY is the first display, searched among
     * displays in the desktop category before all displays, whose id differs from the primary id,
     * or -1 when there is none.
     */
    fun getSystemDisplayId(display: InternalDisplay): Int {
        val primaryId =
            if (preferencesService.externalDisplayMode == ExternalDisplayMode.EXTERNAL) {
                0
            } else {
                null
            } ?: primaryDisplayId

        return when (display) {
            InternalDisplay.PRIMARY -> primaryId

            InternalDisplay.SECONDARY -> displayManager
                .getDisplays(SAMSUNG_DEX_DISPLAY_CATEGORY)
                .plus(displayManager.displays)
                .firstOrNull { it.displayId != primaryId }
                ?.displayId
                ?: -1
        }
    }

    /**
     * A cutout counts only if at least one safe inset is nonzero, since an empty Rect is the
     * result both for no cutout and for API levels below Q.
     */
    fun hasCutoutForDisplay(display: InternalDisplay) = getSystemDisplayCutout(display) != Rect()

    fun hasPortraitModeEnabled(display: InternalDisplay) = when (display) {
        InternalDisplay.PRIMARY -> preferencesService.displayPortraitModeEnabled
        InternalDisplay.SECONDARY -> preferencesService.externalDisplayPortraitModeEnabled
    }

    fun hasSecondaryDisplay() = getSystemDisplayId(InternalDisplay.SECONDARY) != -1

    /**
     * Id 0 is the system default display.
     */
    fun isDefaultDisplay(internalDisplay: InternalDisplay) = getSystemDisplayId(internalDisplay) == 0

    /**
     * Uses the same string comparison as getPreferredResolution, so both agree on whether the
     * stored value is the native size.
     */
    fun isPreferredResolutionNative(display: InternalDisplay): Boolean {

        val savedResolution = when (display) {
            InternalDisplay.PRIMARY -> preferencesService.displayResolution
            InternalDisplay.SECONDARY -> preferencesService.externalDisplayResolution
        }
        val maxNativeResolution = getMaxNativeResolution(getSystemDisplayId(display))

        return savedResolution == maxNativeResolution?.toString()
    }

    fun setDisplayFillScreen(display: InternalDisplay, enabled: Boolean) {
        when (display) {
            InternalDisplay.PRIMARY -> preferencesService.displayFillScreenEnabled = enabled
            InternalDisplay.SECONDARY -> preferencesService.externalDisplayFillScreenEnabled = enabled
        }
    }

    fun setDisplayPortraitMode(display: InternalDisplay, enabled: Boolean) {
        when (display) {
            InternalDisplay.PRIMARY -> preferencesService.displayPortraitModeEnabled = enabled
            InternalDisplay.SECONDARY -> preferencesService.externalDisplayPortraitModeEnabled = enabled
        }
    }

    fun setPreferredFrameRate(display: InternalDisplay, frameRate: Float) {
        when (display) {
            InternalDisplay.PRIMARY -> preferencesService.displayFrameRate = frameRate
            InternalDisplay.SECONDARY -> preferencesService.externalDisplayFrameRate = frameRate
        }
    }

    /**
     * Reverses the transform in getPreferredResolution. With a portrait input of 1080x2180, fill
     * screen off and an inset of 80, 1080x2340 is swapped to 2340x1080, which matches the native
     * size, so "2340x1080" is stored. A portrait 720x1280 is not native and is stored as 1280x720.
     */
    fun setPreferredResolution(display: InternalDisplay, resolution: Size) {

        val portraitMode = hasPortraitModeEnabled(display)
        val displayInPortrait = isDisplayInPortrait(display)
        val fillScreen = getDisplayFillScreen(display)
        val cutout = getSystemDisplayCutout(display)
        // The cutout is added back before the swap because the portraitMode flag picks the axis in
        // the portrait-oriented size.
        val fillScreenActualResolution = resolution
            .addCutoutIf(cutout, portraitMode, displayInPortrait) { !fillScreen }
            .swapIf { portraitMode }
        // The native check must see the full landscape size; otherwise a cutout-reduced native
        // entry would not match.
        val isNative = fillScreenActualResolution == getMaxNativeResolution(getSystemDisplayId(display))

        val newResolution = resolution
            .addCutoutIf(cutout, portraitMode, displayInPortrait) { !fillScreen && isNative }
            .swapIf { portraitMode }

        when (display) {
            InternalDisplay.PRIMARY -> preferencesService.displayResolution = newResolution.toString()
            InternalDisplay.SECONDARY -> preferencesService.externalDisplayResolution = newResolution.toString()
        }
    }

    fun setPreferredScaling(display: InternalDisplay, scaling: Float) {
        when (display) {
            InternalDisplay.PRIMARY -> preferencesService.displayScaling = scaling
            InternalDisplay.SECONDARY -> preferencesService.externalDisplayScaling = scaling
        }
    }

    fun setPrimaryDisplay(displayId: Int) {
        primaryDisplayId = displayId
    }

    /**
     * Grows the size by the inset on both sides of one axis unless the predicate is false, for
     * example 1080x2180 plus an offset of 0x80 gives 1080x2340.
     */
    private fun Size.addCutoutIf(cutout: Rect, portraitMode: Boolean, displayInPortrait: Boolean, predicate: () -> Boolean) =
        takeIf { predicate().not() } ?: getOrientationAwareCutoutOffset(cutout, portraitMode, displayInPortrait).let { offset ->
            Size(width + offset.width * 2, height + offset.height * 2)
        }

    /**
     * Packs the safe insets into a Rect, so left, top, right and bottom hold inset widths, not
     * coordinates.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private fun DisplayCutout.getInsetsRect() = Rect(
        safeInsetLeft,
        safeInsetTop,
        safeInsetRight,
        safeInsetBottom
    )

    /**
     * Largest supported mode by area, always in landscape form; null if the display id is unknown,
     * and the default size if no modes are reported.
     */
    private fun getMaxNativeResolution(displayId: Int) = displayManager
        .getDisplay(displayId)?.let { display ->
            DisplayCompat
                .getSupportedModes(context, display)
                .map {
                    // canonicalize the supported resolution to landscape mode
                    if (it.physicalWidth > it.physicalHeight) {
                        Size(it.physicalWidth, it.physicalHeight)
                    } else {
                        Size(it.physicalHeight, it.physicalWidth)
                    }
                }
                .maxByOrNull { mode -> mode.width * mode.height }
                ?: DEFAULT_RESOLUTION
        }

    /**
     * Picks the axis and amount to trim, using the larger of the top and bottom insets.
     */
    private fun getOrientationAwareCutoutOffset(
        cutout: Rect,
        isActualPortraitResolution: Boolean,
        isDisplayInPortrait: Boolean
    ): Size {
        // we assume that the display cutout is always on the top and symmetric.
        // the insets are swapped when the display is not in portrait
        val cutout = if (isDisplayInPortrait) cutout else cutout.run { Rect(top, left, bottom, right) }
        // Portrait-oriented resolutions trim height and landscape ones trim width; the value
        // returned covers one side and callers double it.
        return if (isActualPortraitResolution)
            Size(0, max(cutout.top, cutout.bottom))
        else
            Size(max(cutout.top, cutout.bottom), 0)
    }

    /**
     * Display cutout access needs API level Q; the empty Rect also covers a missing display or no
     * cutout.
     */
    private fun getSystemDisplayCutout(display: InternalDisplay) =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Rect()
        } else {
            getSystemDisplayId(display).let {
                if (it == -1) {
                    Rect()
                } else {
                    displayManager
                        .getDisplay(it)
                        ?.let { display ->
                            display
                                .cutout
                                ?.getInsetsRect()
                        }
                        ?: Rect()
                }
            }
        }

    /**
     * Rotations 0 and 180 count as portrait; a missing display, including id -1, gives false.
     */
    private fun isDisplayInPortrait(display: InternalDisplay) =
        getSystemDisplayId(display).let {
            displayManager
                .getDisplay(it)
                ?.let {
                    it.rotation == Surface.ROTATION_0 || it.rotation == Surface.ROTATION_180
                }
        } ?: false

    /**
     * Opposite of addCutoutIf, shrinking both sides of the chosen axis by the inset.
     */
    private fun Size.removeCutoutIf(cutout: Rect, portraitMode: Boolean, displayInPortrait: Boolean, predicate: () -> Boolean) =
        takeIf { predicate().not() } ?: getOrientationAwareCutoutOffset(cutout, portraitMode, displayInPortrait).let { offset ->
            Size(width - offset.width * 2, height - offset.height * 2)
        }

    /**
     * Swaps width and height only when the predicate is true.
     */
    private fun Size.swapIf(predicate: () -> Boolean) =
        takeIf { predicate().not() } ?: Size(height, width)

    /**
     * Candidate landscape resolutions offered when they fit the native size.
     */
    private enum class Resolution(val res: Size) {
        HD720(Size(1280, 720)),
        HD1080(Size(1920, 1080)),
        WQHD(Size(2560, 1440))
    }

    /**
     * Fixed scaling steps offered next to the saved scaling.
     */
    private enum class Scaling(val value: Float) {
        S100(1.0f),
        S125(1.25f),
        S150(1.5f),
        S175(1.75f)
    }

    /**
     * Base frame rates, kept only if they do not exceed the current display rate.
     */
    private enum class FrameRate(val fps: Float) {
        FRAME_RATE_30(30.0f),
        FRAME_RATE_60(60.0f)
    }

    companion object {
        /**
         * Used when a display reports no modes or when nothing is saved and no resolution is
         * available.
         */
        private val DEFAULT_RESOLUTION = Resolution.HD1080.res
        /**
         * Display category looked up first when choosing the SECONDARY display.
         */
        const val SAMSUNG_DEX_DISPLAY_CATEGORY = "com.samsung.android.hardware.display.category.DESKTOP"
    }
}
