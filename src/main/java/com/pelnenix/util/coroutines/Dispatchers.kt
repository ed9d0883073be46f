/*
 * Exposes the kotlinx Main, IO and Default dispatchers from a single object.
 */
package com.pelnenix.util.coroutines

import kotlinx.coroutines.CoroutineDispatcher

object Dispatchers {
    /**
     * JvmStatic lets Java read each dispatcher as a static member.
     */
    @JvmStatic
    val Main: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Main
    @JvmStatic
    val IO: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO
    @JvmStatic
    val Default: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Default
}
