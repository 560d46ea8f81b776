// Stand-in for Play Core's ReviewManager: the store (the Play Store app) answers after a post to the
// main looper; without the store installed the request fails, as it does on a phone without it.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private static final String STORE_PACKAGE = "com.android.vending";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Task<ReviewInfo> task = new Task<>();
        handler.post(() -> {
            try {
                context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
                task.setResult(new ReviewInfo());
            } catch (PackageManager.NameNotFoundException e) {
                task.setException(new Exception("Play Store not found", e));
            }
        });
        return task;
    }

    // Completes once the flow is over; like the real one it does not tell whether a review was left.
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Task<Void> task = new Task<>();
        // Shows no review dialog; the task just completes after a post.
        handler.post(() -> task.setResult(null));
        return task;
    }
}
