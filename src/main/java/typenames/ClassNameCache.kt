/*
 * Memoizes each KClass's Koin class name in a shared map, computing and storing it on first
 * lookup.
 */
package typenames

import kotlin.reflect.KClass
import org.koin.mp.KoinPlatformTools

private val cache: MutableMap<KClass<*>, String> = KoinPlatformTools.safeHashMap()

fun KClass<*>.cachedName(): String {
    return cache[this] ?: computeName()
}

fun KClass<*>.computeName(): String {
    val name = KoinPlatformTools.getClassName(this)
    cache.put(this, name)

    return name
}
