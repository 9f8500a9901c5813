/*
 * Handles a fired alarm: it rebuilds the model from the "k_model" JSON extra and passes it back to
 * NotificationTask to be shown.
 */
package com.lt.plugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lt.plugin.PluginUtils;

import entity.NotificationModel;

public class NotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final NotificationTask task = new NotificationTask();
        final NotificationModel model = PluginUtils.fromJson(intent.getStringExtra("k_model"), NotificationModel.class);
        task.model = model;
        // A null model is still passed on, and scheduleOrShow then returns without doing anything.
        if (model != null) {
            model.interval = 0; //定时已到,直接显示,不再重新定时
        }
        task.scheduleOrShow(context);
    }
}
