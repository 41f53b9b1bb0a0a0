/*
 * Clears stored credit card details after a delay, with intents handled one at a time on the
 * IntentService worker thread. startActionZapCcInfo arms an alarm that later sends a DO_THE_ZAP
 * intent back to this service, and stopActionDoTheZap disarms it. The zap itself tells the
 * application to set cardholder, CVC, number and expiry to null. Start and cancel both rely on
 * getZapIntent building the same PendingIntent each time, so one can find the alarm set by the
 * other.
 */
package me.taldenex.simpleprints.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import me.taldenex.simpleprints.listener.OnCcInfoChangedListener;

/**
 * An {@link IntentService} subclass that schedules, performs and cancels
 * the clearing of the stored credit card details after a timeout.
 * <p/>
 */
public class CcInfoZapperService extends IntentService {
    private static final String ACTION_START_ZAPPER = "me.taldenex.simpleprints.service.action.START_ZAPPER";
    private static final String ACTION_DO_THE_ZAP = "me.taldenex.simpleprints.service.action.DO_THE_ZAP";
    private static final String ACTION_CANCEL_ZAPPER = "me.taldenex.simpleprints.service.action.CANCEL_ZAPPER";

    private static final String SERVICE_NAME = "me.taldenex.simpleprints.service";
    private static final String TIMEOUT = "me.taldenex.simpleprints.service.extra.TIMEOUT";
    private static final String TAG = CcInfoZapperService.class.getSimpleName();

    private static boolean sIsZapping = false;

    public static void startActionZapCcInfo(Context context, long timeout) {
        Intent intent = new Intent(context, CcInfoZapperService.class);
        intent.setAction(ACTION_START_ZAPPER);
        intent.putExtra(TIMEOUT, timeout);
        context.startService(intent);
    }

    public static void stopActionDoTheZap(Context context) {
        Intent intent = new Intent(context, CcInfoZapperService.class);
        intent.setAction(ACTION_CANCEL_ZAPPER);
        context.startService(intent);
    }

    public CcInfoZapperService() {
        super("CcInfoZapperService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_START_ZAPPER.equals(action)) {
                // The timeout is in milliseconds and defaults to 120000, two minutes, when the
                // extra is missing.
                final long timeout = intent.getLongExtra(TIMEOUT, 120000);
                handleActionStartZapper(timeout);
            } else if (ACTION_DO_THE_ZAP.equals(action)) {
                handleActionDoTheZap();
            } else if (ACTION_CANCEL_ZAPPER.equals(action)) {
                handleActionCancelTheZap();
            }
        }
    }

    private PendingIntent getZapIntent() {
        Intent zapItNtnt = new Intent(this, getClass());
        zapItNtnt.setAction(ACTION_DO_THE_ZAP);
        // Each call uses the same target, action and request code, so cancel and set refer to one
        // alarm; FLAG_ONE_SHOT lets it fire only once.
        return PendingIntent.getService(this, 8675309, zapItNtnt, PendingIntent.FLAG_ONE_SHOT);
    }

    private void handleActionCancelTheZap() {
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(getZapIntent());
    }

    private void handleActionDoTheZap() {
        // zap that sucker
        OnCcInfoChangedListener cc_listener = (OnCcInfoChangedListener) getApplication();
        cc_listener.onCardholderChanged(null);
        cc_listener.onCcCvcChanged(null);
        cc_listener.onCcNumberChanged(null);
        cc_listener.onCcExpiryChanged(null);
    }

    private void handleActionStartZapper(long timeout) {
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Date scheduled_zap = new Date();
        scheduled_zap.setTime(scheduled_zap.getTime() + timeout);

        PendingIntent zapItNtnt = getZapIntent();

        // Cancelling first drops any earlier pending zap, so a repeated start restarts the
        // countdown instead of keeping the old deadline.
        mgr.cancel(zapItNtnt);
        // RTC_WAKEUP uses wall-clock time and wakes the device, so the zap runs even if the device
        // is asleep at the deadline.
        mgr.set(AlarmManager.RTC_WAKEUP, scheduled_zap.getTime(), zapItNtnt);
    }
}
