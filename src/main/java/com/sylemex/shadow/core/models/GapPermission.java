/*
 * Lists permission values, each mapped by Gson through @SerializedName to a lowercase wire string,
 * so JSON uses those strings instead of the constant names.
 */
package com.sylemex.shadow.core.models;

import com.google.gson.annotations.SerializedName;

public enum GapPermission {
    @SerializedName("controlchan")
    CTRL_CHAN,
    @SerializedName("video")
    VIDEO,
    @SerializedName("audioin")
    AUDIO_IN,
    @SerializedName("audioout")
    AUDIO_OUT,
    @SerializedName("cursor")
    CURSOR,
    @SerializedName("input")
    INPUT,
    @SerializedName("gamepad")
    GAMEPAD,
    @SerializedName("clipboard")
    CLIPBOARD
}
