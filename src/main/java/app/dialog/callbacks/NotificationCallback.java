/*
 * Declares a single callback that receives a NotificationRequest object.
 */
package app.dialog.callbacks;

import com.almetor.even.monzino.managers.network.request.NotificationRequest;

public interface NotificationCallback {
    void onNotificationRequest(NotificationRequest notificationRequest);
}
