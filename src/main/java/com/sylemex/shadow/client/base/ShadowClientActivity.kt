/*
 * Hosts a fullscreen, always-on screen that fetches a client config off the main thread, builds a
 * ShadowClientFragment from it and sends input events to that fragment. onCreate sets the layout,
 * makes the window immersive, starts the soft-keyboard watcher and then subscribes to the
 * provider's fetch. On success, ClientConfigProviderConsumer hands the new fragment to
 * OnShadowClientFragmentCreated, which adds it and stores it in shadowFragment. On failure the
 * activity finishes with FAILED_TO_FETCH_CONFIG. isKeyboardShowing, updated on every layout pass,
 * decides whether generic motion events reach the client first, and onDestroy disposes the fetch
 * and removes the fragment.
 */
package com.sylemex.shadow.client.base

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.sylemex.shadow.ViewIds
import com.sylemex.shadow.client.ShadowClient
import com.sylemex.shadow.client.base.model.ShadowClientFinishReason
import com.sylemex.shadow.client.config.base.AsyncClientConfigProvider
import com.sylemex.shadow.client.config.base.ClientConfigProvider
import com.sylemex.shadow.view.ShadowStatusCallback
import com.sylemex.shadow.view.ShadowView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Subclasses supply the config provider, a layout that must contain ViewIds.shadow_container, and
 * an optional status callback for the client fragment.
 */
abstract class ShadowClientActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key under which finish(reason) stores the ShadowClientFinishReason.
         */
        const val RESULT_KEY_REASON = "result_key_reason"
        const val RESULT_REQUEST_CODE = 1000

        /**
         * A fixed tag, so adding a client fragment again first removes the one already attached
         * under it.
         */
        private const val FRAGMENT_TAG_CLIENT = "fragment_tag_client"
    }

    /**
     * Lazy, so the abstract getter runs only at first use in setupShadowClient, once the subclass
     * is fully constructed.
     */
    private val clientConfigProvider by lazy { getAsyncClientConfigProvider() }
    private val shadowClientFragmentListener by lazy { OnShadowClientFragmentCreated(this) }

    private val compositeDisposable = CompositeDisposable()

    /**
     * Stays null until the config fetch succeeds and again after onDestroy; every dispatch method
     * treats null as "not consumed".
     */
    var shadowFragment: ShadowClientFragment? = null

    /**
     * Written by the global layout listener and read only by the generic motion dispatch methods.
     */
    private var isKeyboardShowing = false

    private fun addFragment(fragment: Fragment, tag: String) {
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        val existing: Fragment? = supportFragmentManager.findFragmentByTag(tag)
        // Removing the old fragment in the same transaction keeps at most one fragment under this
        // tag.
        if (existing != null) {
            fragmentTransaction.remove(existing)
        }
        // findViewById returns null if the subclass layout lacks this id, and then container.id
        // throws.
        val container = findViewById<FrameLayout>(ViewIds.shadow_container)
        fragmentTransaction.add(container.id, fragment, tag)
        fragmentTransaction.commit()
    }

    private fun createShadowClientFragment(provider: ClientConfigProvider): ShadowClientFragment {
        return ShadowClientFragment.create(provider.config, provider.isPinchToZoomEnabled)
    }

    /**
     * The result is always RESULT_CANCELED, and the caller tells causes apart by the
     * RESULT_KEY_REASON extra.
     */
    protected fun finish(reason: ShadowClientFinishReason) {
        setResult(Activity.RESULT_CANCELED, Intent().putExtra(RESULT_KEY_REASON, reason))
        finish()
    }

    private fun removeFragment(fragment: Fragment) {
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.remove(fragment)
        // Allowing state loss lets this run from onDestroy, after the state is saved, where a
        // plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss()

    }

    /**
     * Sticky immersive mode. The focus and visibility listeners call this again whenever the
     * system shows its bars.
     */
    private fun setWindowFullscreen() {
        val decorView: View = window.decorView
        val uiOptions: Int = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = uiOptions
    }

    private fun setupSoftKeyboardWatcher() {
        val contentView = findViewById<View>(android.R.id.content)
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()
                contentView.getWindowVisibleDisplayFrame(rect)

                val screenHeight = contentView.rootView.height
                // The visible frame's bottom drops while the keyboard covers the screen. With a
                // root height of 2000 and a bottom of 1200, keypadHeight is 800, which exceeds 300
                // (15%), so the keyboard counts as shown. With a bottom of 1900, 100 does not.
                val keypadHeight = screenHeight - rect.bottom

                isKeyboardShowing = keypadHeight > screenHeight * 0.15 // 0.15 ratio is perhaps enough to determine keypad height.
            }
        })
    }

    private fun setupShadowClient() {

        // The fetch runs on the io scheduler and the results arrive on the main thread, so both
        // consumers can run fragment transactions and finish(). The disposable lets onDestroy
        // cancel a pending fetch.
        compositeDisposable.add(clientConfigProvider.fetch()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ClientConfigProviderConsumer(this), ClientConfigProviderErrorConsumer(this)))
    }

    private fun setupWindowForFullscreen() {
        // Enable Screen On Flag to prevent the screen from turning off
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Restore fullscreen mode whenever the window regains focus
        window.decorView.onFocusChangeListener = OnFocusChangeListener(this)

        // Listen for UI changes to make sure we keep our fullscreen mode
        window.decorView.setOnSystemUiVisibilityChangeListener(OnSystemUiVisibilityChangeListener(this))

        setWindowFullscreen()

        setupSoftKeyboardWatcher()
    }

    /**
     * Returns null until a fragment exists, or if that fragment has no client yet.
     */
    fun getShadowClient(): ShadowClient? {
        return shadowFragment?.shadowClient
    }

    fun getShadowView(): ShadowView? {
        return shadowFragment?.shadowView
    }

    protected abstract fun getAsyncClientConfigProvider(): AsyncClientConfigProvider<ClientConfigProvider>
    @LayoutRes
    protected abstract fun getContentResId(): Int
    protected abstract fun getStatusCallback(): ShadowStatusCallback?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the fetch can succeed, because addFragment looks up the
        // container in it.
        setContentView(getContentResId())

        setupWindowForFullscreen()

        setupShadowClient()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing first stops a late config result from adding a fragment to a destroyed
        // activity.
        compositeDisposable.dispose()

        shadowFragment?.let {
            // The callback is cleared first, so the fragment's setter also detaches it from its
            // ShadowView before removal.
            it.statusCallback = null
            removeFragment(it)
            shadowFragment = null
        }
    }

    override fun dispatchGenericMotionEvent(ev: MotionEvent): Boolean {
        // While the soft keyboard is visible the default handling is used; otherwise the client
        // gets the event first and the default handling only if the client did not consume it.
        if (isKeyboardShowing) {
            return super.dispatchGenericMotionEvent(ev)
        }
        else {
            if (shadowFragment?.dispatchMotionEvent(ev) == true) return true
            if (super.dispatchGenericMotionEvent(ev)) return true
            return false
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Try the handler first, then fall back to default key handling if it's not consumed
        if (shadowFragment?.dispatchKeyEvent(event) == true) return true
        if (super.dispatchKeyEvent(event)) return true
        return false
    }

    /**
     * Unlike key events, touches go to the view hierarchy first, and the client only gets the ones
     * that no view consumed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Let the view hierarchy handle the touch first, then fall back to the client's motion handler.
        if (super.dispatchTouchEvent(ev)) return true
        shadowFragment?.let {
            if (it.dispatchMotionEvent(ev)) {
                return true
            }
        }
        return false
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        // While the soft keyboard is visible the default handling is used; otherwise the client
        // gets the event first and the default handling only if the client did not consume it.
        if (isKeyboardShowing) {
            return super.onGenericMotionEvent(event)
        } else {
            if (shadowFragment?.dispatchMotionEvent(event) == true) return true
            if (super.onGenericMotionEvent(event)) return true
            return false
        }
    }

    /**
     * Holds the activity weakly, so a result that arrives after the activity has been collected is
     * ignored.
     */
    private class ClientConfigProviderConsumer(activity: ShadowClientActivity) : Consumer<ClientConfigProvider> {

        private val thisRef = WeakReference(activity)

        override fun accept(clientConfigProvider: ClientConfigProvider) {
            thisRef.get()?.run {
                shadowClientFragmentListener.invoke(createShadowClientFragment(clientConfigProvider))
            }
        }
    }

    private class ClientConfigProviderErrorConsumer(activity: ShadowClientActivity) : Consumer<Throwable> {

        private val thisRef = WeakReference(activity)

        override fun accept(throwable: Throwable) {
            thisRef.get()?.run { finish(ShadowClientFinishReason.FAILED_TO_FETCH_CONFIG) }
        }
    }

    private class OnFocusChangeListener(activity: ShadowClientActivity) : View.OnFocusChangeListener {

        private val thisRef = WeakReference(activity)

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                thisRef.get()?.run { this.setWindowFullscreen() }
            }
        }
    }

    /**
     * Adds the fragment under FRAGMENT_TAG_CLIENT, then sets its status callback and records it as
     * shadowFragment.
     */
    private class OnShadowClientFragmentCreated(activity: ShadowClientActivity) : (ShadowClientFragment) -> Unit {

        private val thisRef = WeakReference(activity)

        override fun invoke(shadowClientFragment: ShadowClientFragment) {
            thisRef.get()?.run {
                addFragment(shadowClientFragment, FRAGMENT_TAG_CLIENT)
                // Setting the callback after add is enough, because the fragment stores it and
                // passes it to its view once the view is created.
                shadowClientFragment.statusCallback = this.getStatusCallback()
                shadowFragment = shadowClientFragment
            }
        }
    }

    private class OnSystemUiVisibilityChangeListener(activity: ShadowClientActivity) : View.OnSystemUiVisibilityChangeListener {

        private val thisRef = WeakReference(activity)

        override fun onSystemUiVisibilityChange(flags: Int) {
            // Reapplies immersive mode as soon as any one of the three flags is cleared.
            if ((flags and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (flags and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (flags and View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                thisRef.get()?.run { setWindowFullscreen() }
            }
        }
    }
}
