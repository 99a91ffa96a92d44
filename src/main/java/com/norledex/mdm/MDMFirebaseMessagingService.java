/*
 * Keeps the latest Firebase Cloud Messaging registration token in one static field that every
 * instance and static caller shares. The constructor starts an asynchronous instance-ID request
 * that stores the token if it succeeds. onNewToken replaces the token whenever Firebase refreshes
 * it. getToken returns the cached value, or fetches one synchronously when the cache is empty.
 * unregisterDevice deletes the instance ID and clears the cache, so the next getToken fetches
 * again. Incoming messages only have their notification body logged.
 */
package com.norledex.mdm;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

public class MDMFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MDMFirebaseMessagingService.class.getName();
    static private String _latest_token = "";
    
    public static String getToken() {
        try {
            // A null or empty cache triggers a blocking fetch. A cached non-empty token is
            // returned without contacting Firebase.
            if (_latest_token == null || _latest_token.isEmpty())
            {
                Log.d(TAG, "Fetching new token: " + _latest_token);
                FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
                _latest_token = iid.getToken();
            }
            else
            {
                Log.d(TAG, "Returning existing token: " + _latest_token);
            }
            // A fetch that yields null is returned as an empty string. Together with the catch
            // path below, callers never receive null.
            return _latest_token == null ? "" : _latest_token;

        }catch (Exception e)
        {
            // Any exception from the fetch is logged and falls through to the empty-string return,
            // the same value that means no token.
            Log.e(TAG,"No FCM Token available",e);
        }
        return "";
    }

    public static void unregisterDevice() throws IOException {
        Log.d(TAG, "Unregistering device from FCM.");
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // The cache is cleared only after deleteInstanceId returns. If it throws IOException, the
        // old token stays cached.
        _latest_token = "";
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        _latest_token = token;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Data-only messages carry no notification part and are ignored here.
        if(remoteMessage != null && remoteMessage.getNotification() != null) {
            Log.d(TAG,remoteMessage.getNotification().getBody() + "");
        }

    }

    public MDMFirebaseMessagingService()
    {
        super();
        // The callback may run after construction. Until it does, getToken may fetch the token
        // itself.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token=task.getResult().getToken();;
                        _latest_token = token;
                        Log.d(TAG, "Received FCM ping.");
                    }
                });
    }
}
