/*
 * An empty final class with no members and no behavior.
 */
package com.velvolia.core.Utils;

public final class ScreenOrientator {

}
