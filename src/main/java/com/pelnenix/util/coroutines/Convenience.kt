/*
 * Launches a named coroutine in a new scope built from a dispatcher, a job and the name, and
 * returns the launched Job.
 */
package com.pelnenix.util.coroutines

import kotlin.Unit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Passing a shared job makes it the parent, so cancelling that job cancels the block.
 */
fun work(
    name: String,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    job: Job = Job(),
    block: suspend CoroutineScope.() -> Unit,
) =
    CoroutineScope(dispatcher + job + CoroutineName(name))
        .launch(block = block)
