/*
 * Prompts the user to rate the app. On API 21 and above it asks the Play in-app review API for a
 * review flow and launches it, and it falls back to a custom star-rating dialog when that request
 * fails or on older devices. The custom dialog logs the rating to analytics, sends high ratings to
 * the store listing, and stores in user preferences whether the app counts as rated. The activity
 * is used to launch the review flow and to copy its window flags, while the context builds the
 * dialog and starts intents.
 */
package com.fenrivel.androidclient.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.fenrivel.androidclient.R;
import com.fenrivel.androidclient.analytics.Analytics;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class RateDialogUtil {
    private final String TAG = "RateDialogUtil";

    private Activity activity;
    private Context context;

    /**
     * Read from a boolean resource in the constructor; it only gates showRateDialog, since the
     * in-app review path in show never checks it.
     */
    public Boolean enabled;

    public RateDialogUtil(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        enabled = context.getResources().getBoolean(R.bool.rate_app_available);
    }

    public void show() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ReviewManager manager = ReviewManagerFactory.create(context);
            Task<ReviewInfo> request = manager.requestReviewFlow();

            // This listener runs once the review-info request finishes; only a successful result
            // can be handed to launchReviewFlow.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    // The completion callback is empty, so nothing here depends on whether the
                    // user actually left a review.
                    flow.addOnCompleteListener(task2 -> {
                    });
                } else {
                    // In-app review unavailable: fall back to the custom rating dialog
                    showRateDialog();
                }
            });
        } else {
            showRateDialog();
        }
    }

    public void showRateDialog() {
        if (enabled) {
            final Dialog first_rate_dialog = new Dialog(context);
            // Show without focus first so the immersive system UI flags can be copied from the activity
            first_rate_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            first_rate_dialog.show();
            first_rate_dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            // Focus is restored only after the flags are copied, so the dialog can then take
            // button input.
            first_rate_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            first_rate_dialog.setContentView(R.layout.rateme_layout);
            first_rate_dialog.setCancelable(true);
            // Back can cancel the dialog but outside touches cannot; cancelling this way leaves
            // the rated preference untouched.
            first_rate_dialog.setCanceledOnTouchOutside(false);

            Button btnLater = first_rate_dialog.findViewById(R.id.btn_dialog_later);
            final Button btnConfirm = first_rate_dialog.findViewById(R.id.btn_dialog_confirm);
            final RatingBar ratingBar = first_rate_dialog.findViewById(R.id.rating_bar);

            btnLater.setOnClickListener(v -> {
                        // Choosing later explicitly records the app as not rated.
                        UserPreferences.setBoolean(activity.getResources().getString(R.string.preferences_app_rated), false);
                        first_rate_dialog.dismiss();
            });

            ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
                        // The confirm button becomes usable and fully opaque once the rating
                        // changes.
                        btnConfirm.setEnabled(true);
                        btnConfirm.setAlpha(1.0f);
            });

            btnConfirm.setOnClickListener(v -> {
                        try {
                            Bundle data = new Bundle();
                            data.putFloat("Rating", ratingBar.getRating());
                            Analytics.trackFirebaseEvent(activity.getResources().getString(R.string.analytics_playstore_rating), data);
                            // For example, a rating of 4.0 or 4.5 opens the store app page, while
                            // 3.5 only shows a toast; both paths then mark the app as rated.
                            if (ratingBar.getRating() >= 4) {
                                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zariba.klaverjas.offline"));
                                context.startActivity(rateIntent);
                            } else {
                                Toast.makeText(context, "Thanks for your rating!", Toast.LENGTH_LONG).show();
                            }
                            UserPreferences.setBoolean(activity.getResources().getString(R.string.preferences_app_rated), true);
                            first_rate_dialog.dismiss();
                        } catch (Exception e) {
                            Log.d(TAG, "Exception " + e.getLocalizedMessage());
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zariba.klaverjas.offline"));
                            context.startActivity(rateIntent);
                            UserPreferences.setBoolean(activity.getResources().getString(R.string.preferences_app_rated), true);
                            first_rate_dialog.dismiss();
                        }
            });
        }
    }
}
