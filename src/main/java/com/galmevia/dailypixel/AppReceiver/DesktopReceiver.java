/*
 * On any broadcast it receives, posts a high-priority notification that opens the loading
 * activity, then re-arms three exact wake-up alarms at the MORNING, AFTERNOON and NIGHT hours from
 * DesktopLevelChooseActivity. Each alarm sends a broadcast with the ACTION_WAKEUP action, using
 * request codes 0, 1 and 2 so the three pending intents stay distinct and each setAlarm call
 * replaces only its own earlier alarm.
 */
package com.galmevia.dailypixel.AppReceiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galmevia.dailypixel.AppActivity.DesktopLevelChooseActivity;
import com.galmevia.dailypixel.R;

import java.util.Calendar;

public class DesktopReceiver extends BroadcastReceiver {

    /**
     * A supplementary code point, above 0xFFFF, so getEmojiByUnicode turns it into a two-char
     * String that is appended three times to the message.
     */
    private static final int UNICODE = 0x1F60D;


    @Override
    public void onReceive(Context context, Intent intent) {
        // show notification and set alarms
        showNotification(context);
        setAlarm(context, DesktopLevelChooseActivity.MORNING, 0);
        setAlarm(context, DesktopLevelChooseActivity.AFTERNOON, 1);
        setAlarm(context, DesktopLevelChooseActivity.NIGHT, 2);
    }

    private void  showNotification(Context context) {
        String emoji = getEmojiByUnicode(UNICODE);
        //start loading activity
        Intent i = new Intent();
        // Names the activity by package and class name, so tapping the notification launches it
        // directly.
        i.setComponent(new ComponentName("com.galmevia.dailypixel",
                "com.galmevia.dailypixel.AppActivity.DesktopLoadingActivity"));
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("PixelMoon")
                .setContentText(context.getResources().getString(R.string.notification_message) + emoji + emoji + emoji)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVibrate(new long[]{1})
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                ;

        Notification n = builder.build();
        // The content intent is assigned on the built Notification rather than through the
        // builder; with setAutoCancel the notification is dismissed once tapped.
        n.contentIntent = pi;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id, so each new broadcast replaces the previous notification instead of adding
        // another.
        nm.notify(DesktopLevelChooseActivity.ID_NOTIFI, n);
    }

    private void setAlarm(Context c, int hour, int resquest_id) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        // Every slot fires at minute 45 of its hour; the date stays today until the check below,
        // and milliseconds keep the current time's value.
        cal.set(Calendar.MINUTE, 45);
        cal.set(Calendar.SECOND, 0);

        Intent my_intent = new Intent("android.intent.com.com.galmevia.dailypixel.ACTION_WAKEUP");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, resquest_id, my_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancels any pending alarm with this request code and intent first, so repeated
        // broadcasts leave one alarm per slot.
        am.cancel(pendingIntent);

        Calendar cur_cal = Calendar.getInstance();
        cur_cal.setTimeInMillis(System.currentTimeMillis());
        int cur_hour = cur_cal.getTime().getHours();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only the hour is compared: with hour 9, at 8:59 the alarm is set for 9:45 today, but
            // at 9:10 the hour is not less, so INTERVAL_DAY moves it to 9:45 tomorrow. Below
            // KitKat no alarm is set.
            if (cur_hour < hour)
                am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
            else
                am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    private String getEmojiByUnicode(int unicode) {
        // toChars yields two chars for a code point above 0xFFFF and one otherwise.
        return new String(Character.toChars(unicode));
    }
}
