package com.sylemex.shadow.core.models

import u5.c_2

/**
 * The annotation keys differ from the property names for bucket, client_id, client_email and the
 * private_key fields.
 */
data class GCPConfig(
    @field:c_2(value="type") val type: String,
    @field:c_2(value="projectId") val projectId: String,
    @field:c_2(value="bucket") val bucketName: String,
    @field:c_2(value="client_id") val clientId: String,
    @field:c_2(value="client_email") val clientEmail: String,
    @field:c_2(value="private_key_id") val privateKeyId: String,
    @field:c_2(value="private_key") val privateKey: String
)
