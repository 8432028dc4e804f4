package com.sylemex.shadow.core.models;

import json.JsonName;

public enum GapPermission {
    @JsonName("controlchan")
    CTRL_CHAN,
    @JsonName("video")
    VIDEO,
    @JsonName("audioin")
    AUDIO_IN,
    @JsonName("audioout")
    AUDIO_OUT,
    @JsonName("cursor")
    CURSOR,
    @JsonName("input")
    INPUT,
    @JsonName("gamepad")
    GAMEPAD,
    @JsonName("clipboard")
    CLIPBOARD
}
