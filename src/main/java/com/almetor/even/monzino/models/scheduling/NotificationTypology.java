package com.almetor.even.monzino.models.scheduling;

/**
 * Kind of a Notification, as the server names it. Nothing in the app reads it yet.
 */
public class NotificationTypology {

    public String name;
}
