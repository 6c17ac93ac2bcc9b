/*
 * Extends the Bluetooth client with a background poller and screen switching. The start and stop
 * methods for the poller are reference-counted. The first start launches a thread that, about
 * every 900 ms while the client is idle, reads performance, warm-up countdown, tuning and engine
 * status according to the module type. The last stop interrupts that thread. setView uses the
 * stored values to move the activity between screens, and the shared animating flag blocks a
 * second transition and pauses polling while one runs.
 */
package com.tortevex.app.bluetooth;

import android.app.Activity;
import android.content.Context;

import com.tortevex.app.NavigationHelper;
import com.tortevex.app.TestData;
import com.tortevex.app.activity.DriveSettingsActivity;
import com.tortevex.app.fragment.ResponseControlFragment;
import com.tortevex.app.fragment.UltimateConnectActiveFragment;
import com.tortevex.app.fragment.UltimateConnectInactiveFragment;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.model.TorteVexValue;
import com.tortevex.app.tools.AnimationTools;
import com.tortevex.chiptuning.BuildConfig;
import com.tortevex.chiptuning.R;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class TorteVexBluetoothClient extends BluetoothClient {
    /**
     * Used twice: as the poll interval in milliseconds and as the largest countdown value that
     * setView treats as a running warm-up.
     */
    private static final int MAX_WARMUP_TIMER_SETTING = 900;
    /**
     * Countdown value that setView turns into 0, meaning no warm-up.
     */
    public static final int WARMUP_COUNT_DOWN_INACTIVE = 0xFFFF;

    /**
     * Counts open start calls and doubles as the lock for starting and stopping, so both methods
     * see a consistent count and thread.
     */
    private final AtomicInteger warmupTimerCounter = new AtomicInteger();

    public TorteVexBluetoothClient(Context ctx) {
        super(ctx);
    }

    @Override
    public void runCheckingWarmupTimeCountDown() {
        synchronized (warmupTimerCounter) {
            // Only the call that moves the count from 0 to 1 creates a thread; an earlier thread
            // still referenced is interrupted first, so it ends at its next sleep.
            if (warmupTimerCounter.getAndIncrement() == 0) {
                if (_threadWarmupCountDown != null) {
                    _threadWarmupCountDown.interrupt();
                }
                _threadWarmupCountDown = new ThreadWarmupCountDown() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                // A round is skipped unless the queue is empty, no transition is
                                // running, a binary chip has its encryption established, the
                                // module is ready and no configuration upload is in progress.
                                if (
                                        bQueue.isEmpty()
                                                && !animating
                                                && (!isChipWithBinaryCommunication() || isEncryptionEstablished())
                                                && isModuleReadyForCommunication()
                                                && !isConfigUploadInProgress()
                                ) {
                                    if (getTorteVexType().isResponseControl()) {
                                        readValue(PerformanceValue);
                                    }
                                    // Ultimate modules are read for countdown, tuning and engine
                                    // status, in that order.
                                    if (getTorteVexType().isUltimateModule()) {
                                        readValue(WarmupCountDown);
                                        readValue(TuningEnabled);
                                        readValue(EngineStatus);
                                        if (getTorteVexType().hasExternalController()) {
                                            // A null or zero TuningEnabled skips the performance
                                            // read; the value checked is whatever the client holds
                                            // at this moment.
                                            if (TuningEnabled.getValue() != null && TuningEnabled.getValue() != 0) {
                                                // we can load the performance level only if the tuning is active
                                                readValue(PerformanceValue);
                                            }
                                        }
                                    }
                                }

                                // The sleep runs whether or not the round was skipped; an
                                // interrupt, including one set during the reads, makes sleep throw
                                // and ends the loop through the catch below.
                                sleep(MAX_WARMUP_TIMER_SETTING);
                            }
                        } catch (InterruptedException e) {
                            Timber.tag("TAG_BLUETOOTH").i(e, "Thread was interrupted");
                        }
                    }
                };
                _threadWarmupCountDown.setPriority(Thread.MAX_PRIORITY);
                _threadWarmupCountDown.start();
            }
        }
    }

    @Override
    public void stopCheckingWarmupTimeCountDown() {
        synchronized (warmupTimerCounter) {
            // Only the call that brings the count back to 0 stops the poller, so calls must pair
            // with starts: an extra stop leaves the count negative, and the next start then sees
            // -1 and launches nothing.
            if (warmupTimerCounter.decrementAndGet() == 0) {
                if (_threadWarmupCountDown != null) {
                    _threadWarmupCountDown.interrupt();
                }
                _threadWarmupCountDown = null;
            }
        }
    }

    /**
     * Reads bit 2 of EngineStatus through its binary text. For 5 the text is 101 and the third
     * character from the end is 1, so the result is true. For 3 the text is 11, shorter than three
     * characters, so the result is false. Null gives an empty string and false.
     */
    public boolean isEngineOn() {
        String bstr = "";
        Integer engVal = EngineStatus.getValue();
        if (engVal != null) {
            bstr = Integer.toBinaryString(engVal);
        }
        char engBit = bstr.length() >= 3 ? bstr.charAt(bstr.length() - 3) : '0';
        return engBit == '1';
    }

    public void setModuleValues(final TorteVexMode targetRCMode, final boolean checkSavedValues) {
        new Thread() {
            @Override
            public void run() {
                // Binary chips take setNewModuleValues. Plaintext chips get switch-off, switch-on
                // and performance written in that order, then an optional read-back, then a value
                // carrying the sav command.
                if (isChipWithBinaryCommunication()) {
                    setNewModuleValues(targetRCMode, checkSavedValues);
                } else {
                    SwitchOffPoint.setValue(targetRCMode.getSwitchOff());
                    writeValue(SwitchOffPoint);

                    SwitchOnPoint.setValue(targetRCMode.getSwitchOn());
                    writeValue(SwitchOnPoint);

                    PerformanceValue.setValue(targetRCMode.getPerformance());
                    writeValue(PerformanceValue);

                    if (checkSavedValues) {
                        readValue(PerformanceValue);
                    }

                    writeValue(new TorteVexValue(null, null, null, "sav"));
                }
            }
        }.run();
    }

    /**
     * Writes performance first, then sets both switch points to 0 whatever the mode holds; no save
     * command follows, unlike the plaintext path.
     */
    public void setNewModuleValues(final TorteVexMode targetRCMode, final boolean checkSavedValues) {
        PerformanceValue.setValue(targetRCMode.getPerformance());
        writeValue(PerformanceValue);

        SwitchOffPoint.setValue(0);
        writeValue(SwitchOffPoint);

        SwitchOnPoint.setValue(0);
        writeValue(SwitchOnPoint);

        if (checkSavedValues) {
            readValue(PerformanceValue);
        }
    }

    public void setView(Activity activity) {
        // A null activity is logged and ignored, so no view change happens.
        if (activity == null) {
            Timber.e("Activity is null while changing view!!!");
            return;
        }
        if (getTorteVexType().isResponseControl()) {
            // The flag is set before the transition is posted, so a second call or the poller sees
            // a transition running until its animation callback clears it.
            if (!animating) {
                animating = true;
                openRCWithAnim(activity);
            }
        } else {
            // Binary modules report the countdown in the first value and plaintext ones in value1;
            // the chosen field must be non-null to unbox.
            int warmupVal = getTorteVexType().hasBinaryTransmission() ? WarmupCountDown.getValue() : WarmupCountDown.getValue1();
            warmupVal = (warmupVal == WARMUP_COUNT_DOWN_INACTIVE) ? 0 : warmupVal;
            // Only 1 to 900 counts as running: 300 does, while 0, the inactive marker (already
            // turned into 0) and 1000 do not.
            boolean isWarmupPhaseRunning = (warmupVal > 0) && (warmupVal <= MAX_WARMUP_TIMER_SETTING);

            // TuningEnabled must be set, since unboxing a null throws; debug builds may replace it
            // with test data.
            boolean tuningState = TuningEnabled.getValue() != 0;
            if (BuildConfig.DEBUG_TEST_DATA) {
                tuningState = TestData.testTuning;
            }

            if (!animating) {
                // Active tuning with a running warm-up opens the countdown screen; otherwise a
                // visible countdown gives way to chip selection, and any other screen stays as it
                // is.
                if (tuningState && isWarmupPhaseRunning) {
                    openUCCountDownWithAnim(activity);
                } else if (isCountDownScreenVisible(activity)) {
                    NavigationHelper.openChooseChip(activity, false, true);
                }
            }
        }
    }

    /**
     * Unless the activity is a DriveSettingsActivity, closes the curtains on the ultimate connect
     * layout and then opens chip selection; the flag is cleared in that callback, or at once when
     * nothing is animated.
     */
    private void openUCAnim(final Activity act) {
        if (!act.getClass().equals(DriveSettingsActivity.class)) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.curtainsClose(act, R.id.ultimate_connect_main_lay, new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            NavigationHelper.openChooseChip(act, false, false);
                            animating = false;
                            return null;
                        }
                    });
                }
            });
        } else {
            animating = false;
        }
    }

    /**
     * If the inactive fragment is already current, the flag is just cleared; otherwise the
     * curtains close and the inactive drive settings open afterwards.
     */
    private void openUCInactiveWithAnim(final Activity act) {
        if (act instanceof DriveSettingsActivity && ((DriveSettingsActivity) act).getCurrentFragment() instanceof UltimateConnectInactiveFragment) {
            animating = false;
        } else {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.curtainsClose(act, R.id.ultimate_connect_main_lay, new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            NavigationHelper.openDriveSettingsInactive(act, false, false);
                            animating = false;
                            return null;
                        }
                    });
                }
            });
        }
    }

    /**
     * Sets the animating flag itself, since setView calls it without doing so; if the countdown is
     * already visible, the flag is just cleared.
     */
    private void openUCCountDownWithAnim(final Activity act) {
        if (!isCountDownScreenVisible(act)) {
            animating = true;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.curtainsClose(act, R.id.ultimate_connect_main_lay, new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            NavigationHelper.openUltimateConnectCountDown(act, false, false);
                            animating = false;
                            return null;
                        }
                    });
                }
            });
        } else {
            animating = false;
        }
    }

    private boolean isCountDownScreenVisible(Activity activity) {
        return (activity instanceof DriveSettingsActivity) && ((DriveSettingsActivity) activity).isCountDownVisible();
    }

    private void openUCActiveWithAnim(final Activity act) {
        if (act instanceof DriveSettingsActivity && ((DriveSettingsActivity) act).getCurrentFragment() instanceof UltimateConnectActiveFragment) {
            animating = false;
        } else {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.curtainsClose(act, R.id.ultimate_connect_main_lay, new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            NavigationHelper.openUltimateConnectActive(act, false, false);
                            animating = false;
                            return null;
                        }
                    });
                }
            });
        }
    }

    /**
     * If the response control fragment is already current, the flag is cleared; otherwise the
     * curtains close on the response control layout and chip selection opens, and the flag is
     * cleared when that is done.
     */
    private void openRCWithAnim(final Activity act) {
        if (act instanceof DriveSettingsActivity && ((DriveSettingsActivity) act).getCurrentFragment() instanceof ResponseControlFragment) {
            animating = false;
        } else {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.curtainsClose(act, R.id.response_control_main_lay, new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            NavigationHelper.openChooseChip(act, false, false);
                            animating = false;
                            return null;
                        }
                    });
                }
            });
        }
    }
}
