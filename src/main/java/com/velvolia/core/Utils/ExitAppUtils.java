/*
 * Reports whether any of four fixed package names is missing from the device, checking each one
 * through MiscUtils.isAppInstalled. It returns false only when all four are installed.
 */
package com.velvolia.core.Utils;

import android.content.Context;

public class ExitAppUtils {

    public static boolean atLeastOneAppNotInstalled(Context con) {
        final String[] apps = {"com.rensario.wordhero", "com.rensario.anagram", "com.rensario.wordsearchhero", "com.velvolia.mathhero"};

        boolean wordhero = MiscUtils.isAppInstalled(con, apps[0]);
        boolean anagram = MiscUtils.isAppInstalled(con, apps[1]);
        boolean wordsearchhero = MiscUtils.isAppInstalled(con, apps[2]);
        boolean mathhero = MiscUtils.isAppInstalled(con, apps[3]);

        return !wordhero || !anagram || !wordsearchhero || !mathhero;
    }

}
