package com.pelmelin.utils;

import com.example.util.NotificationHandler;

/** The same push-tap handler as NotificationHandler, under the name the tracker uses. */
public class NotificationActionHandler extends NotificationHandler {
}
