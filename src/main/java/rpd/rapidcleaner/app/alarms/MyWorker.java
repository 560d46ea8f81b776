/*
 * Background work that turns a push's stored fields into a system notification. doWork starts a
 * Glide bitmap load of the icon string and, from whichever load callback fires, calls
 * showNotification with the title, body, uuid and url from the input data. showNotification builds
 * a MainActivity intent carrying uuid and url, wraps it in a PendingIntent, makes sure the
 * notification channel exists on Android 8 and later, and posts the notification under a fixed id.
 */
package rpd.rapidcleaner.app.alarms;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Objects;

import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.activities.MainActivity;

public class MyWorker extends Worker {


    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }



    /**
     * Builds and posts the notification; icon is null when the image failed to load, and the
     * notification then has no large icon.
     */
    private void showNotification(
        String title, String body, Bitmap icon, String uuid, String url) {


        // A uuid extra is added even when it is an empty string, while url is added only when
        // non-empty, so a push without a url key opens MainActivity with no url extra.
        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Passing data to MainActivity
        if (uuid != null) {
            intent.putExtra("uuid", uuid);
        }
        if (url != null && !url.isEmpty()) {
            intent.putExtra("url", url);
        }
        // If MainActivity is already in the task, the activities above it are closed before the
        // intent is delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT allows the intent to fire only once; FLAG_UPDATE_CURRENT gives a still pending
        // intent of an earlier push this push's extras. From Android 12 a mutability flag is
        // required, so FLAG_MUTABLE is added there.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }

        // The fixed request code makes every push map to the same PendingIntent, which the flags
        // above then update.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 3548, intent,flags);


        // The same string serves as both the channel id and, below, the channel's visible name.
        String id = getApplicationContext().getString(R.string.app_notifications_id);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),id)
        .setSmallIcon(R.drawable.logo_white)
        .setLargeIcon(icon)
        .setContentTitle(title)
        .setContentText(body)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentIntent(pendingIntent);



        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8; creating one whose id already exists does not reset
        // its importance, so this runs on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id,getApplicationContext().getString(R.string.app_notifications_id),
                    NotificationManager.IMPORTANCE_DEFAULT);
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
        }

        // A fixed notification id means a new push replaces any earlier one from this worker still
        // on screen instead of adding another.
        Objects.requireNonNull(notificationManager).notify(3548, builder.build());
    }

    @NonNull
    @Override
    public Result doWork() {
        // Holder so the anonymous target can store the loaded bitmap
        final Bitmap[] icon = new Bitmap[1];

        // The icon string from the input data is the load source; both the success and the failure
        // callback post the notification, so a bad or missing image only drops the large icon.
        RequestBuilder<Bitmap> requestBuilder =
        Glide.with(getApplicationContext())
            .asBitmap();
        requestBuilder.load(getInputData().getString("icon"));
        requestBuilder.into(new CustomTarget<Bitmap>() {

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                showNotification(
                        getInputData().getString("title"),
                        getInputData().getString("body"),
                        null,
                        getInputData().getString("uuid"),
                        getInputData().getString("url")
                );

            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {

                icon[0] = resource;
                showNotification(
                        getInputData().getString("title"),
                        getInputData().getString("body"),
                        icon[0],
                        getInputData().getString("uuid"),
                        getInputData().getString("url")
                );
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });


        // Success is returned as soon as the load is requested, without waiting for either
        // callback; the notification itself is posted later from the callback.
        return Result.success();
    }
}
