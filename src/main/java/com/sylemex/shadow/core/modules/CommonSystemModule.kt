/*
 * Registers Koin singletons for Android system services, each fetched from the Context in the Koin
 * graph and cast to its manager type, plus a Play review manager built from that same Context. A
 * Context definition must therefore be loaded before any of these is first resolved, since each
 * single is created lazily on first request and then reused.
 */
package com.sylemex.shadow.core.modules

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.Context
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.view.WindowManager
import com.google.android.play.core.review.ReviewManagerFactory
import org.koin.core.module.Module
import org.koin.dsl.module

object CommonSystemModule {
    /**
     * Silences the lint warning about getting WIFI_SERVICE from a Context that may not be the
     * application one.
     */
    @SuppressLint("WifiManagerLeak")
    val modules: Module = module {
        single {
            get<Context>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }
        single {
            get<Context>().getSystemService(Context.WIFI_SERVICE) as WifiManager
        }
        single<WindowManager> {
            get<Context>().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        single {
            get<Context>().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        }
        single {
            get<Context>().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        }
        single{
            get<Context>().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
        // The review manager takes the Context itself rather than a system service lookup.
        single { ReviewManagerFactory.create(get<Context>()) }
    }
}
