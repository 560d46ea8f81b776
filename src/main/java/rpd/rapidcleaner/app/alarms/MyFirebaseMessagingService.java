/*
 * Receives Firebase Cloud Messaging events for the app. A new registration token is checked with
 * TokenStore and sent through the App's stats reporter only when a refresh is needed. A message
 * with a notification payload becomes a one-time WorkManager job for MyWorker, carrying title,
 * body, image URI and the optional uuid and url from the data payload; a message without a
 * notification payload schedules nothing.
 */
package rpd.rapidcleaner.app.alarms;

import android.net.Uri;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.data.TokenStore;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * TokenStore is built with the new token and decides whether it must be reported; the report
     * is made only when needsTokenRefresh is true.
     */
    private void handleToken(String token) {
        TokenStore tokenStore = new TokenStore(this, token);
        if (tokenStore.needsTokenRefresh()) {
            App app = (App) getApplicationContext();
            app.getStatsReporter().sendFcmToken(tokenStore, token);
        }
    }

    @Override
    public void onNewToken(String token) {
        handleToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        Log.d("FirebaseMes", "Is Running");


        if (remoteMessage == null)
            Log.d("FirebaseMes", "RemoteMessage is null");



        // Both stay empty strings unless the data payload has the key; data {uuid=7} gives uuid
        // "7" and url "", and MyWorker then adds a uuid extra but no url extra.
        String uuid = "", url = "";
        // Check if message contains a data payload.

        if (remoteMessage.getData() != null) {
            Log.d("FirebaseMes", String.valueOf(remoteMessage.getData()));
            if (!remoteMessage.getData().isEmpty() && remoteMessage.getData().containsKey("uuid"))
                uuid = remoteMessage.getData().get("uuid");

            if (!remoteMessage.getData().isEmpty() && remoteMessage.getData().containsKey("url"))
                url = remoteMessage.getData().get("url");

        }


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Title, body and image come from the notification payload, while uuid and url come
            // from the data payload read above.
            scheduleNotificationWork(
                remoteMessage.getNotification().getTitle(),
                remoteMessage.getNotification().getBody(),
                    remoteMessage.getNotification().getImageUrl(), uuid, url
            );
        }





    }

    private void scheduleNotificationWork(
        String title, String body, Uri icon, String uuid, String url) {

        // String.valueOf turns a null image URI into the text "null", so the icon entry is never a
        // null string.
        Data inputData = new Data.Builder()
            .putString("title", title)
            .putString("body", body)
            .putString("icon", String.valueOf(icon))
            .putString("uuid", uuid)
            .putString("url", url)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MyWorker.class)
        .setInputData(inputData)
            .build();

        // The request has no constraints and is enqueued once on the default WorkManager instance.
        WorkManager.getInstance().beginWith(workRequest).enqueue();
    }
}
