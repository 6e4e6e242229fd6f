/*
 * Adds a repeating timer to the action-bar base class. While the activity is resumed, a
 * ServiceManager runs QuarterSecondTimerService with this activity's Handler, and every message
 * that reaches the Handler calls the subclass's UpdateTimer on the main thread. The timer is
 * created in onResume and stopped in onPause, so no ticks arrive while the screen is paused. A new
 * ServiceManager is built on each resume.
 */
package com.rensario.wordhero.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velvolia.core.Services.QuarterSecondTimerService;
import com.velvolia.core.Services.ServiceManager;

public abstract class Activity_Local_BaseClass_With_ABS_and_Timers extends Activity_Local_BaseClass_With_ABS {

    //View for timer callbacks; released in onDestroy.
    protected View timerCallbackView;

    protected ServiceManager timerService;
    protected Handler handleMessages;

    public Activity_Local_BaseClass_With_ABS_and_Timers() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler is created on the main thread during onCreate, before onResume first hands
        // it to createAndStartTimer; every message it receives, whatever its content, calls
        // UpdateTimer.
        handleMessages = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                UpdateTimer();
            }
        };
    }

    @Override
    public void onDestroy() {
        cleanupBeforeExit();
        timerCallbackView = null;
        // Cleared after cleanupBeforeExit has stopped the timer, so no pending tick can reach a
        // destroyed activity through this field.
        handleMessages = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        clearTimer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        createAndStartTimer();
    }

    protected abstract void UpdateTimer();

    protected void createAndStartTimer() {
        // A fresh ServiceManager is made on each resume; the one from the previous resume was
        // stopped and cleared in onPause.
        timerService = new ServiceManager(this, QuarterSecondTimerService.class, handleMessages);
        timerService.start();
    }

    protected void cleanupBeforeExit() {
        clearTimer();
    }

    protected void clearTimer() {
        // Any Throwable from stop or unbind is swallowed. If stop throws, timerService stays set,
        // and a later clearTimer tries again.
        try {
            // The null check means a second call does nothing, for example onDestroy's cleanup
            // after onPause has already cleared the timer.
            if (null != timerService) {
                timerService.stop();
                timerService.unbind();
                timerService = null;
            }
        } catch (Throwable t) {
        }
    }
}
