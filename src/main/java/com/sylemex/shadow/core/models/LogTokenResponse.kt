package com.sylemex.shadow.core.models

/** Contains auth details for writing logs */
data class LogTokenResponse(var url: String = "", var token: String = "")
