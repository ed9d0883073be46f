package com.pelnenix.bearing.client.eventguide.schedule

// Turns a filter entry into a sequence of its selected values.
internal object ScheduleFilterBuildFilterQueryClosure3 : Function1<Map.Entry<String, Set<String>>, Sequence<String>> {

    /**
     * The sequence is lazy, so values are read only when the caller iterates.
     */
    override fun invoke(entry: Map.Entry<String, Set<String>>) =
        entry.value.asSequence()
}
