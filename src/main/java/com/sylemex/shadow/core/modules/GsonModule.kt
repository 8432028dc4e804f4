/*
 * Exposes one shared Gson instance to Koin, built once from the common base builder.
 */
package com.sylemex.shadow.core.modules

import com.sylemex.shadow.core.modules.base.BaseGsonModule
import org.koin.core.module.Module
import org.koin.dsl.module

object GsonModule {
    val modules: Module = module {
        single {
            BaseGsonModule.baseGsonBuilder.create()
        }
    }
}
