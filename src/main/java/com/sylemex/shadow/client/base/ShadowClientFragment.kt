/*
 * Wraps a ShadowView and its ShadowClient and ties the client to the fragment lifecycle: it plays
 * on resume, pauses on pause and stops on destroy. onCreateView builds the view from the existing
 * client if there is one, otherwise from config, and keeps both. Key and motion events from the
 * activity are forwarded to the view. The instance is retained, and config is also saved in the
 * state bundle.
 */
package com.sylemex.shadow.client.base

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sylemex.shadow.client.ClientConfig
import com.sylemex.shadow.client.ShadowClient
import com.sylemex.shadow.view.ShadowStatusCallback
import com.sylemex.shadow.view.ShadowView
import m.a.a_2

class ShadowClientFragment : Fragment() {

    companion object {

        private const val STATE_CONFIG = "state_config"

        /**
         * retainInstance keeps this object, and so shadowClient, across configuration changes, so
         * onCreateView can reuse the running client.
         */
        fun create(config: ClientConfig, pinchToZoom: Boolean = false): ShadowClientFragment = ShadowClientFragment().apply {
            retainInstance = true
            this.config = config
            this.pinchToZoom = pinchToZoom
        }
    }

    var config: ClientConfig? = null

    var pinchToZoom: Boolean = false

        set(value) {
            field = value
            shadowView?.isZoomable = value
        }

    var shadowClient: ShadowClient? = null

    var shadowView: ShadowView? = null

    var statusCallback: ShadowStatusCallback? = null
        set(value) {
            field = value
            shadowView?.setStatusCallback(value)
        }

    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returns false when there is no view, so the activity falls back to default handling.
        return shadowView?.handleKeyEvent(event) ?: false
    }

    fun dispatchMotionEvent(event: MotionEvent): Boolean {
        return shadowView?.handleMotionEvent(event) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.context.let {

        savedInstanceState?.run {
            // A restored config replaces the one set by create.
            this@ShadowClientFragment.config = this.getParcelable(STATE_CONFIG)
        }

        val shadowView = ShadowView(it)

        shadowView.setStatusCallback(statusCallback)
        // An existing client, for example one kept on a retained instance, takes priority over
        // building a new one from config.
        if (this.shadowClient != null) {
            shadowView.init(shadowClient!!, pinchToZoom)
        } else if (config != null) {
            shadowView.init(config!!, pinchToZoom)
        } else {
            a_2.b("Could not init client, no persisted client or config")
        }
        // Storing the view's client lets the next view recreation reuse it instead of starting
        // over from config.
        this@ShadowClientFragment.shadowClient = shadowView.client
        this@ShadowClientFragment.shadowView = shadowView

        return@let shadowView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the view is dropped here. The client lives on until onDestroy.
        shadowView = null
    }

    override fun onDestroy() {
        super.onDestroy()

        shadowClient?.stop()
    }

    override fun onPause() {
        super.onPause()

        shadowClient?.pause()
    }

    override fun onResume() {
        super.onResume()

        shadowClient?.play()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // putParcelable requires ClientConfig to be Parcelable, and a null config is written as
        // null.
        outState.putParcelable(STATE_CONFIG, this.config)
    }
}
