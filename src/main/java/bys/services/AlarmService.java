/*
 * Runs once per start. It reads the reminder cards from the app's data source, computes each
 * card's next firing time and arms a wake-up alarm that broadcasts to AlarmReceiver, then stops
 * itself.
 */
package bys.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;

import app.dorlaren.CardDataSource;
import app.dorlaren.CardRecord;
import bys.receivers.AlarmReceiver;
import cardgallery.app.TheApp;

/**
 * Arms one alarm for each stored reminder of the signed-in user. AlarmReceiver gets the card's id
 * in the long extra "scheduled card id".
 */
public class AlarmService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CardDataSource cards = TheApp.getCardDataSource();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        for (long cardId : cards.listCardIds(2, null)) {
            CardRecord card = cards.getCardMeta(cardId);
            long time = nextAlarmTime(card.schedule, card.reminderType, now);
            // One-time reminders that have passed are skipped, because nextAlarmTime leaves them
            // in the past.
            if (time > now) {
                Intent alarm = new Intent(this, AlarmReceiver.class).putExtra("scheduled card id", cardId);
                // The card id is the request code, so each card keeps its own pending intent, and
                // running the service again replaces that intent instead of adding another.
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(this, (int) cardId, alarm,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        // stopSelf(startId) stops the service only if no newer start has arrived in the meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * A one-time reminder (type 0) keeps its time, which may have passed. A yearly one (type 1)
     * that has passed moves on by whole years to its next date.
     */
    static long nextAlarmTime(long schedule, int reminderType, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(schedule);
        // A time equal to now also moves on; a schedule two and a half years back moves on three
        // years.
        while (reminderType == 1 && calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
