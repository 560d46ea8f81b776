// Stand-in for Play Core's ReviewInfo: the store's go-ahead for showing the in-app review.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
