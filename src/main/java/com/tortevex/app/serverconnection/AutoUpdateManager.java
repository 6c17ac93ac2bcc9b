/*
 * Schedules a one-shot wake-up alarm five days ahead and, when it fires, re-arms it and asks the
 * server whether newer software exists for the active car. onReceive cancels and re-sets the
 * alarm, injects the two use cases, then calls checkForUpdate. That method requests car data and,
 * once it arrives, ultimate data; either comparison that reports a newer version opens the
 * settings screen. Every alarm call builds the same broadcast PendingIntent (request code 0, this
 * class as target), so isAlarmActive, setAlarm and cancelAlarm all act on one shared alarm.
 */
package com.tortevex.app.serverconnection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortevex.app.RCApplication;
import com.tortevex.app.activity.EinstellungenActivity;
import com.tortevex.app.domain.GetCarDataUseCase;
import com.tortevex.app.domain.GetUltimateDataUseCase;
import com.tortevex.app.model.CarData;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.rx.DefaultSubscriber;
import com.tortevex.app.view.DialogUpdate;

import java.util.Calendar;

import javax.inject.Inject;

import timber.log.Timber;

public class AutoUpdateManager extends BroadcastReceiver {


  /**
   * Five days in milliseconds: 1000 * 60 * 60 * 24 * 5 = 432,000,000, which still fits in an int.
   */
  private static final int REPEAT_TIME = 1000 * 60 * 60 * 24 * 5;
  @Inject
  GetUltimateDataUseCase getUltimateDataUseCase;
  @Inject GetCarDataUseCase getCarDataUseCase;



  @Override
  public void onReceive(Context context, Intent intent) {

    Timber.d("Alarm fired");

    // The PendingIntent stays registered after the alarm fires, so without cancelling first,
    // setAlarm would see an active alarm and schedule nothing further.
    cancelAlarm(context);
    setAlarm(context);

    // Injection runs on every receive and before checkForUpdate, which skips all work while either
    // use case is still null.
    RCApplication.get(context).getAppComponent().inject(this);
    checkForUpdate(context);
  }

  public void setAlarm(Context context) {

    // The guard keeps repeated calls from replacing, and so pushing back, an alarm that is already
    // pending.
    if (!isAlarmActive(context)) {
      // the alarm is scheduled REPEAT_TIME (5 days) after the current time
      Calendar now = Calendar.getInstance();
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      PendingIntent pi = PendingIntent.getBroadcast(context, 0,
          new Intent(context, AutoUpdateManager.class), 0);

      // RTC_WAKEUP uses wall-clock time and wakes the device; set fires only once, which is why
      // onReceive re-arms it.
      am.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis() + REPEAT_TIME, pi);

      Timber.d("Activate alarm");
    } else {
      Timber.d("Alarm already active!");
    }
  }

  public void cancelAlarm(Context context) {

    if (isAlarmActive(context)) {
      Intent intent = new Intent(context, AutoUpdateManager.class);
      PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      am.cancel(sender);
      // Cancelled too, so that isAlarmActive no longer finds it and setAlarm can set it again.
      sender.cancel();

      Timber.d("Disactivating alarm");
    } else {
      Timber.d("No active alarm to disactivate!");
    }
  }


  public void checkForUpdate(final Context context) {

    // In demo mode no server request is made.
    if (RCApplication.getDemoMode().getDemoMode()) {
      return;
    }

    final CarInfoManager carManager = RCApplication.getCarManager();

    CarData toCheck = carManager.getActiveCarData();

    // With no active car, or with use cases not yet injected, the check is skipped without
    // logging.
    if (toCheck != null && getCarDataUseCase != null && getUltimateDataUseCase != null) {

      // Ultimate data is requested once the car data has arrived (one AES key per request at a
      // time), and both may open settings.
      getCarDataUseCase.execute(
          new GetCarDataUseCase.Param(toCheck.getSerialNumber(), true),
          new DefaultSubscriber<CarData>() {

            @Override
            public void onErrorReceived(Throwable e) {
              Timber.e(e, "TorteVex error");
            }

            @Override
            public void onNext(CarData carData) {

              // Compares against the active car read at callback time, which can differ from
              // toCheck if the active car changed while the request ran.
              if (DialogUpdate.newVersionCarData(
                  carManager.getActiveCarData(), carData)) {
                Timber.d("New software version avaible. Starting update intent");
                openSettings(context);

              } else {
                Timber.d("No updates avaible");
              }

              getUltimateDataUseCase.execute(
                  new GetUltimateDataUseCase.Param(
                      toCheck.getSerialNumber(),
                      toCheck.getCarId(),
                      true),
                  new DefaultSubscriber<CarData>() {
                    @Override
                    public void onErrorReceived(Throwable e) {
                      Timber.e(e, "TorteVex error");
                    }

                    @Override
                    public void onNext(CarData carData) {

                      // Both comparisons can report a new version, so settings may be opened twice
                      // in one check.
                      if (DialogUpdate.newVersionUltimateData(carManager.getActiveCarData(), carData)) {
                        Timber.d("New software version avaible. Starting update intent");
                        openSettings(context);

                      } else {
                        Timber.d("No updates avaible");
                      }
                    }
                  });
            }
          });
    }
  }

  private void openSettings(Context context) {
    Intent intent = new Intent(context, EinstellungenActivity.class);
    // NEW_TASK is required because the start comes from the application context, not an activity;
    // CLEAR_TOP clears anything above an existing settings instance in its task.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("UPDATE", true);
    RCApplication.get(context).startActivity(intent);
  }

  private boolean isAlarmActive(Context context) {
    // FLAG_NO_CREATE returns null instead of creating one, so this only tests whether a matching
    // PendingIntent (code 0, same target) is still registered.
    return PendingIntent.getBroadcast(context, 0,
        new Intent(context, AutoUpdateManager.class),
        PendingIntent.FLAG_NO_CREATE) != null;
  }

}
