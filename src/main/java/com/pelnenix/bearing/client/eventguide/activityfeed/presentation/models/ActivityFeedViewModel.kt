/*
 * Holds one ActivityFeedModel for the lifetime of this ViewModel.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models

import androidx.lifecycle.ViewModel

class ActivityFeedViewModel : ViewModel() {
  val model = ActivityFeedModel()
}
