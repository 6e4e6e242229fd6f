package com.velvolia.core.Services;

/**
 * A timer service that sends MSG_COUNTER to its clients every quarter of a second.
 */
public class QuarterSecondTimerService extends BasicTimerService {

	private static final long TICK_INTERVAL_MS = 250;

	@Override
	public long getTimerMSecTickInterval() {
		return TICK_INTERVAL_MS;
	}
}
