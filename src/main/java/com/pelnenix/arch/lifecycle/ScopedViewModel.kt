package com.pelnenix.arch.lifecycle

import androidx.lifecycle.ViewModel
import com.pelnenix.util.coroutines.Dispatchers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren

/**
 * A ViewModel which provides a CoroutineScope on the main dispatcher that is cancelled
 * when the ViewModel is cleared.
 */
open class ScopedViewModel : ViewModel() {
    //for canceling scopes or coroutines launched with that scope, create a seperate scope
    //that is a child of this parent job so it can be canceled
    //when this scope is canceled
    private val job = SupervisorJob()
    /**
     * A CoroutineScope which is cancelled during onCleared()
     * so jobs launched with it will be cancelled. It is a child of main
     * so it can access views, but doing heavier work using this scope
     * may cause performance issues, especially with jobs being executed simultaneously.
     * So using it for assigning LiveData values is fine, but anything
     * heavier should be passed to a background scope to processed.
     */
    protected val uiScope = CoroutineScope(Dispatchers.Main + job)

    override fun onCleared() {
        super.onCleared()
        // This stops running coroutines first. Because the job is a SupervisorJob, one child
        // failing never cancelled its siblings before this point.
        uiScope.coroutineContext.cancelChildren()
        // This cancels the SupervisorJob itself, so any coroutine launched on uiScope after
        // clearing starts already cancelled.
        uiScope.coroutineContext.cancel()
    }
}
