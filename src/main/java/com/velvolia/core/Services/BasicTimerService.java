/*
 * Abstract service base that, once started, runs a fixed-rate timer on a period chosen by the
 * subclass through getTimerMSecTickInterval. Each tick adds incrementby to counter and sends the
 * new total as an MSG_COUNTER message. An MSG_INCREMENT message changes the step used by later
 * ticks, and stopping cancels the timer and resets counter to zero.
 */
package com.velvolia.core.Services;

import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BasicTimerService extends AbstractService{

    //A way to make final compile time constants available to the client :
    public static final int MSG_INCREMENT  = 1;
    public static final int MSG_COUNTER    = 2;

    protected Timer timer           = new Timer();
    protected int counter           = 0;
    protected int incrementby 	    = 1;

    private final String LOG_TAG = BasicTimerService.class.getName();


    /*
     * METHODS TO BE OVERRIDEN TO SPECIALISE :
     */

    public abstract long getTimerMSecTickInterval();

	/* AbstractService Extensions */

    @Override
    public void onStartService()  {

        // The first tick runs at once (delay 0) on the Timer's background thread, not the caller's
        // thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                onTimerTick();
            }
        }, 0, getTimerMSecTickInterval());

    }

    @Override
    public void onStopService() {

        if(timer != null) timer.cancel();
        counter = 0;

    }

    @Override
    public void onReceiveMessage(Message msg) {

        if (msg.what == MSG_INCREMENT) {
            incrementby = msg.arg1;
        }
    }


	/* Future Extensions */

    protected void onTimerTick() {

        try {
            // Example: with step 1, the ticks send 1, 2, 3; if MSG_INCREMENT then sets arg1 to 5,
            // the next tick sends 8.
            counter += incrementby;
            send(Message.obtain(null, MSG_COUNTER, counter, 0));
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Timer Tick Failed.", t);
        }

    }


}
