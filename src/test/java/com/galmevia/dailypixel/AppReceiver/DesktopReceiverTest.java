/*
 * Checks the daily reminder under Robolectric. Opening the level chooser is expected to cancel the
 * posted reminder and arm three exact alarms, and firing one is expected to post the reminder and
 * arm them again. Each test fixes the local hour by switching the JVM's default time zone. It then
 * reads the scheduled alarms from the shadow alarm manager and the posted notifications from the
 * shadow notification manager. The zone is put back after every test, since the change is
 * JVM-wide.
 */
package com.galmevia.dailypixel.AppReceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galmevia.dailypixel.AppActivity.DesktopLoadingActivity;
import com.galmevia.dailypixel.AppDriver;
import com.galmevia.dailypixel.LevelGrids;
import com.galmevia.dailypixel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopReceiverTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;
    /**
     * Captured when the test instance is built, so tearDown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        app = AppDriver.freshProcess();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Picks the time zone in which it is now the given hour (the code reads the local hour). */
    private void clockAt(int hour) {
        // Offset from the current UTC hour (whole hours since the epoch, modulo 24) to the wanted
        // hour, folded into -12..14 so the zone id exists; %+03d writes a sign and two digits.
        // Example: at 20 UTC, asking for 6 gives -14, which folds to +10, so the id is GMT+10:00
        // and the local hour there is 06.
        int offset = hour - (int) (System.currentTimeMillis() / 3600000 % 24);
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /**
     * Milliseconds are left as they are, since the alarms are only compared by day of year and
     * minute.
     */
    private Calendar today(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        return time;
    }

    /** The three daily alarms: exact wake-ups at 8, 12 and 21 o'clock, on the given days from today. */
    private void assertAlarms(int minute, int... daysAhead) {
        int[] hours = {8, 12, 21};
        assertEquals(3, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Finds which of the sorted hours this alarm is for, and daysAhead is read in the same
            // order (8, 12, 21). An alarm at any other hour gives a negative index, and the lookup
            // below throws.
            int i = Arrays.binarySearch(hours, at.get(Calendar.HOUR_OF_DAY));
            Calendar expected = today(hours[i], minute);
            expected.add(Calendar.DAY_OF_YEAR, daysAhead[i]);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
            // Calendar.add rolls across the year end, so the expected day of year still matches on
            // the last day of the year.
            assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            assertEquals(minute, at.get(Calendar.MINUTE));
        }
    }

    @Test
    public void openingTheChooserClearsTheReminderAndArmsTheDayAlarms() throws Exception {
        clockAt(6);
        // Posts a notification under the reminder's id 702, so the test can see the chooser remove
        // it.
        notifications.notify(702, new Notification());

        LevelGrids.open();

        assertEquals(0, shadowOf(notifications).size());
        assertAlarms(30, 0, 0, 0);
    }

    @Test
    public void anHourAlreadyReachedGoesToTheNextDay() throws Exception {
        clockAt(12);
        LevelGrids.open();
        // At 12 o'clock, the 8 and 12 o'clock alarms are expected tomorrow, while 21 o'clock stays
        // today.
        assertAlarms(30, 1, 1, 0);
    }

    @Test
    public void alarmBroadcastPostsTheReminderAndArmsTheAlarmsAgain() throws Exception {
        clockAt(9);
        LevelGrids.open();
        assertEquals(0, shadowOf(notifications).size());

        // Fires whichever alarm is listed first; the 10 ms pass lets the main looper run the
        // broadcast.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        AppDriver.pass(10);

        Notification reminder = shadowOf(notifications).getNotification(702);
        // The code point is above 0xFFFF, so toChars gives a surrogate pair. The text is expected
        // to end with three of them.
        String smile = new String(Character.toChars(0x1F60D));
        assertEquals(app.getString(R.string.notification_message) + smile + smile + smile,
                shadowOf(reminder).getContentText().toString());
        assertEquals(DesktopLoadingActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // The three alarms are expected again, now at minute 45. At 9 o'clock only the 8 o'clock
        // alarm moves to tomorrow.
        assertAlarms(45, 1, 0, 0);
    }
}
