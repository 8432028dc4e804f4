package com.sylemex.shadow.core.models

/** Token model holding a single token string in @property token */
data class Token(var token: String = "")
