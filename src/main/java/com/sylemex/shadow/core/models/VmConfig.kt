package com.sylemex.shadow.core.models

/** Vm connection configuration: an alias with its ip and port */
data class VmConfig(var alias: String = "", var ip: String = "", var port: Int = 0)
