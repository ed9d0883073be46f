package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel
import com.pelnenix.bearing.client.model.LaunchItem

/**
 * The guide home's quick links: the first four of the given launch items, each opened as in the More tab.
 */
class QuickLinksViewModel(launchItems: List<LaunchItem>) {

    private val quickLinks = launchItems.take(4).map { MoreListItemViewModel.newInstance(it) }

    val quickLink1: MoreListItemViewModel? get() = quickLinks.getOrNull(0)
    val quickLink2: MoreListItemViewModel? get() = quickLinks.getOrNull(1)
    val quickLink3: MoreListItemViewModel? get() = quickLinks.getOrNull(2)
    val quickLink4: MoreListItemViewModel? get() = quickLinks.getOrNull(3)
}
