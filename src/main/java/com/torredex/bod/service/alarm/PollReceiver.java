/*
 * Reschedules the daily band alarm whenever any broadcast reaches this receiver, whatever its
 * action.
 */
package com.torredex.bod.service.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PollReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmService.scheduleAlarm(context);
    }
}
