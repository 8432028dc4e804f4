/*
 * sendLogs runs upload on the IO scheduler and publishes the outcome on the status stream. Success
 * publishes the upload code, and any error publishes Failed. upload picks the log files, posts
 * them in one multipart form and reads the code from the JSON reply. The last-sent timestamp is
 * saved only on success.
 */
package com.sylemex.shadow.core.api.service.shadow

import android.content.Context
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException

/**
 * Uploads the app's log files (those FileTree writes to filesDir) to the log server, which
 * answers with a code the user quotes to support.
 */
class StorageService(
    private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val preferences: PreferencesService
) {

    sealed class Status {
        object Idle : Status()
        data class Success(val uploadCode: String) : Status()
        object Failed : Status()
    }

    /**
     * Starts Idle and replays the latest result, so a screen that subscribes after an upload still
     * sees its code or failure.
     */
    private val statusSubject = BehaviorSubject.createDefault<Status>(Status.Idle)

    val status: Observable<Status> = statusSubject

    fun sendLogs() {
        Single.fromCallable(::upload)
            .subscribeOn(Schedulers.io())
            .subscribe({ code ->
                preferences.lastLogsSentTimestamp = System.currentTimeMillis()
                statusSubject.onNext(Status.Success(code))
            }, {
                Timber.e(it, "sendLogs failed")
                statusSubject.onNext(Status.Failed)
            })
    }

    private fun upload(): String {
        val files = context.filesDir.listFiles { file -> file.name.startsWith(LOG_FILE) && !file.name.endsWith(".lck") }
        // listFiles gives null when the directory cannot be read; that case and an empty result
        // both end in Failed.
        if (files.isNullOrEmpty()) throw IOException("No log file")
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            // Each file is read whole into memory and sent as a part named file, under its own
            // file name.
            files.forEach { addFormDataPart("file", it.name, it.readBytes().toRequestBody("text/plain".toMediaType())) }
        }.build()
        // A blocking call, hence the IO scheduler in sendLogs; use closes the response on every
        // path.
        okHttpClient.newCall(Request.Builder().url(UPLOAD_URL).post(body).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Upload answered ${response.code}")
            // A reply with no code field throws JSONException, which reaches the error branch like
            // any other failure.
            return JSONObject(response.body!!.string()).getString("code")
        }
    }

    companion object {
        private const val UPLOAD_URL = "https://logs.eu.cloud.example/upload"
        private const val LOG_FILE = "logcat"
    }
}
