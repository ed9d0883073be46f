package com.pelnenix.bearing.client.eventguide.helper;

import android.os.AsyncTask;

import com.pelnenix.bearing.client.model.Rating;

/**
 * Stores the user's rating for the manager's entity and posts it to the hub in the background; the callback is told
 * when the hub has answered.
 */
class RatingManagerClosure extends AsyncTask<Integer, Void, Void> {

    final RatingManager manager;
    final RatingManager.RatingManagerCallback callback;

    RatingManagerClosure(RatingManager manager, RatingManager.RatingManagerCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Integer... ratings) {
        Rating rating = manager.fetchRatingForThis();
        if (rating == null) {
            rating = manager.newRatingForThis();
        }
        rating.setRating(ratings[0]);
        rating.save();
        rating.postToHub(new RatingManagerClosure1x1(this));
        return null;
    }

}
