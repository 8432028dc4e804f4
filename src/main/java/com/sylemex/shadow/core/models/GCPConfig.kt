/*
 * A Gson model for a JSON config object: each property is filled from the key in its annotation,
 * so bucket fills bucketName and client_id, client_email, private_key_id and private_key fill the
 * camelCase names.
 */
package com.sylemex.shadow.core.models

import com.google.gson.annotations.SerializedName

data class GCPConfig(
    @field:SerializedName(value="type") val type: String,
    @field:SerializedName(value="projectId") val projectId: String,
    @field:SerializedName(value="bucket") val bucketName: String,
    @field:SerializedName(value="client_id") val clientId: String,
    @field:SerializedName(value="client_email") val clientEmail: String,
    @field:SerializedName(value="private_key_id") val privateKeyId: String,
    @field:SerializedName(value="private_key") val privateKey: String
)
