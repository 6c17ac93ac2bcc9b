/*
 * Adapts CountDownTimer to a TimerListener, converting each tick's remaining milliseconds into
 * whole seconds before passing it on, and passing onFinish through unchanged.
 */
package com.tortevex.app.tools;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public class TorteVexCountDownTimer extends CountDownTimer{

    private final TimerListener listener;

    public TorteVexCountDownTimer(long millisInFuture, long countDownInterval,
                                  @NonNull TimerListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // toSeconds truncates, so 2999 ms left is reported as 2; with an interval under one second
        // the listener can get the same value twice.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
        listener.onTick(seconds);
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }

    public interface TimerListener {

        void onTick(long countDownSeconds);

        void onFinish();

    }
}
