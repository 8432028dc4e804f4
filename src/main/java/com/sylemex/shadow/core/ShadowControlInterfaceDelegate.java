/*
 * Declares, as abstract methods only, the window, screen, cursor, clipboard and display queries
 * and commands that a subclass must provide; it holds no state and supplies no behaviour of its
 * own. Single windows and screens are passed as short tags, and ShadowClientWindowFrame carries a
 * window's origin, size and maximized state into addWindowWithFrame and out of getWindowFrame.
 */
package com.sylemex.shadow.core;

import android.view.Surface;

import java.util.ArrayList;

public abstract class ShadowControlInterfaceDelegate {
    public abstract short addWindowWithFrame(ShadowClientWindowFrame frame);

    public abstract short addWindowWithOffset(short tag, float x);

    public abstract boolean destroyWindow(short tag);

    public abstract boolean flushClipboard();

    public abstract boolean focusWindow(short tag);

    /**
     * Ids come back as Integer while the per-window methods take short, so a value from this list
     * or from getWindowIds must be narrowed to short before it can be passed back as a tag.
     */
    public abstract ArrayList<Integer> getAvailableScreens();

    public abstract String getClipboardData();

    public abstract ShadowClientScreenConfiguration getConfiguration(short tag);

    public abstract ShadowClientCursorPosition getCursorPosition();

    public abstract boolean getCursorVisibility();

    public abstract short getNextAvailableScreen();

    public abstract short getNumbersOfScreen();

    public abstract short getPrimaryWindowId();

    public abstract float getRefreshRate(short tag);

    public abstract ShadowClientResolution getResolution(short tag);

    public abstract float getScaling(short tag);

    public abstract Surface getVideoView(short tag);

    public abstract ShadowClientWindowFrame getWindowFrame(short tag);

    public abstract short getWindowHeight(short tag);

    public abstract ArrayList<Integer> getWindowIds();

    public abstract short getWindowScreen(short tag);

    public abstract short getWindowWidth(short tag);

    public abstract ArrayList<Integer> getWindowsInScreen(short tag);

    public abstract boolean hideWindow(short tag);

    public abstract boolean isCursorInWindow(short tag);

    public abstract boolean isWindowFocused(short tag);

    public abstract boolean isWindowFullscreen(short tag);

    public abstract short moveWindowToScreen(short tag, short tag2);

    public abstract boolean needsUpdateClipboard();

    public abstract void removeWindow(short tag);

    public abstract boolean restoreResolution(short tag);

    public abstract boolean setAspectRatio(short tag, float ratio);

    public abstract boolean setClipboardData(String data);

    /**
     * Receives the raw image bytes together with their width, height and hotspot, an int modifier
     * and separate x and y scale factors, all in one call.
     */
    public abstract boolean setCursorIcon(byte[] image, int width, int height, int hotspotX, int hotspotY, int modifier, float scaleX, float scaleY);

    public abstract boolean setCursorPosition(short tag, int width, int height);

    public abstract boolean setCursorVisibility(boolean visible);

    public abstract boolean setLocalResolution(short tag, short width, short height, float refreshRate);

    /**
     * Unlike its neighbours, this method names its first parameter windowId rather than tag, but
     * the type is the same short.
     */
    public abstract boolean setWindowFullscreen(short windowId, boolean b);

    public abstract short setWindowPosition(short tag, short width, short height);

    public abstract boolean setWindowSize(short tag, short width, short height);

    public abstract boolean showWindow(short tag);
}
