package app.di

import android.content.Context
import android.hardware.input.InputManager
import android.telephony.TelephonyManager
import org.koin.core.module.Module
import org.koin.dsl.module

internal object InputModule {
    val module: Module = module {
        // If getSystemService returns null, the cast throws when this is first resolved.
        single { get<Context>().getSystemService(Context.INPUT_SERVICE) as InputManager }
        single { get<Context>().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager }
    }
}
