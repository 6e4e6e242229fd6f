/*
 * Declares getShowAdvertising, which reports whether advertising should be shown.
 */
package com.velvolia.core.Interfaces;

public interface AdvertisingIdentifiers {

	boolean getShowAdvertising();

}
