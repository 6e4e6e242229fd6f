/*
 * Gives the seconds left in a repeating three-minute round taken from the wall clock. The clock is
 * first shifted by a number of seconds stored in preferences under "timedelta". The hour, minute
 * and second getters read the raw clock without that shift.
 */
package com.rensario.wordhero.common.api;

import android.util.Log;

import com.velvolia.core.Singletons.PrefsCacheManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GameTimer {
	int correction = 0;
	private final String LOG_TAG = GameTimer.class.getName();
	
	public GameTimer() {
		this.correction = PrefsCacheManager.getInstance().getInt("timedelta", -5000);
		// -5000 is the marker for a missing key, and it is replaced by no correction.
		if (this.correction == -5000) {
			Log.w(LOG_TAG, "time correction key incorrect or not found");
			this.correction = 0;
		}
	}
	
	public Integer getTimeLeftinSeconds() {
		Calendar c = new GregorianCalendar();
		c.add(Calendar.SECOND, correction);
		
		Integer fullmin = c.get(Calendar.MINUTE);
		Integer seconds = c.get(Calendar.SECOND);
		// This is minute mod 3, because integer division already floors. At 12:04:10, fullmin 4
		// gives residualMin 1 and 180 - 70 + 25 = 135 seconds.
		Integer residualMin = (int) (fullmin - Math.floor(fullmin / 3) * 3);
		Integer timeLeftSeconds = 180 - (residualMin * 60 + seconds) + 25;
		
		// The raw value runs from 26 to 205. Values from 180 to 205 wrap to 0 to 25, so the result
		// always lies between 0 and 179.
		if (timeLeftSeconds >= 180) return timeLeftSeconds - 180; 
		return timeLeftSeconds;
	}
	
	/**
	 * Calendar.HOUR is the 12-hour field, from 0 to 11.
	 */
	public int getGameHours() {
		return new GregorianCalendar().get(Calendar.HOUR);
	}
	
	public int getGameMinutes() {
		return new GregorianCalendar().get(Calendar.MINUTE);
	}
	
	public int getGameSeconds() {
		return new GregorianCalendar().get(Calendar.SECOND);
	}
}
