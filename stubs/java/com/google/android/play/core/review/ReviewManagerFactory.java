// Stand-in for Play Core's review factory (com.google.android.play.core.review.ReviewManagerFactory). Google Play is
// an outside store; this manager grants a review flow for the app's package and records each flow it launches.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class ReviewManagerFactory {
    /** The activities that a review flow was launched over, in order. */
    public static final List<Activity> launchedOver = new ArrayList<>();

    public static ReviewManager create(Context context) {
        return new StoreReviewManager(context.getPackageName());
    }

    static class StoreReviewManager implements ReviewManager {
        private final String packageName;

        StoreReviewManager(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public Task<ReviewInfo> requestReviewFlow() {
            return new Task<>(new ReviewInfo(packageName), null);
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
            if (!packageName.equals(reviewInfo.packageName)) {
                return new Task<>(null, new IllegalArgumentException("review info of another app"));
            }
            launchedOver.add(activity);
            return new Task<>(null, null);
        }
    }
}
