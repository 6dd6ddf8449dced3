// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (the library is not available
// here). Deleting the instance id issues a fresh token (a random UUID), delivered to the app's
// service for com.google.firebase.MESSAGING_EVENT as its onNewToken.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public void deleteInstanceId() throws IOException {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        intent.setClassName(context, services.get(0).serviceInfo.name);
        intent.putExtra("token", UUID.randomUUID().toString());
        context.startService(intent);
    }
}
