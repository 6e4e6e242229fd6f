/*
 * Checks each SoundManager play method against its raw sound and its on/off preference, using
 * Robolectric's shadow of the manager's sound pool. Each row of the table gives a method, the raw
 * resource it should play and the string resource that holds its preference key. For every row the
 * preference is turned off, the method is run and nothing may be played; then it is turned on and
 * the resource must be played. The pool's record is cleared between rows so one sound cannot
 * satisfy the next check.
 */
package com.rensario.wordhero;

import com.rensario.wordhero.common.managers.SoundManager;
import com.velvolia.core.Singletons.PrefsCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each sound of the game plays from its raw file when its setting is on, and not when it is off. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    @Test
    public void eachSoundPlaysOnlyWhenItsSettingIsOn() {
        Object[][] sounds = {
                {(Runnable) SoundManager::action_click, R.raw.action_basic_click, R.string.SOUND_PREF_MENU_CLICK},
                {(Runnable) SoundManager::playSvenLogo, R.raw.sven_logo, R.string.SOUND_PREF_SVEN_LOGO},
                {(Runnable) SoundManager::playCameraClick, R.raw.camera_click, R.string.SOUND_PREF_CAMERA_CLICK},
                {(Runnable) SoundManager::playGameEnd, R.raw.game_end, R.string.SOUND_PREF_GAME_END},
                {(Runnable) SoundManager::playGameNewWord, R.raw.word, R.string.SOUND_PREF_GAME_NEW_WORD},
                {(Runnable) SoundManager::playGameBonus, R.raw.bonus, R.string.SOUND_PREF_BONUS},
                {(Runnable) SoundManager::playGameTenSecondsLeft, R.raw.ticking, R.string.SOUND_PREF_10_SECS},
                {(Runnable) SoundManager::playGameNewLetter, R.raw.tick, R.string.SOUND_PREF_NEW_LETTER},
        };
        // mSoundPool is static, so one shadow records the plays of every method in the table.
        ShadowSoundPool pool = shadowOf(SoundManager.mSoundPool);
        for (Object[] sound : sounds) {
            // The preference key is the text of the string resource, not its id.
            String setting = RuntimeEnvironment.getApplication().getString((Integer) sound[2]);
            PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
            editor.putBoolean(setting, false);
            editor.commit();
            ((Runnable) sound[0]).run();
            // The setting name is the failure message, which tells which sound broke.
            assertFalse(setting, pool.wasResourcePlayed((Integer) sound[1]));

            editor.putBoolean(setting, true);
            editor.commit();
            ((Runnable) sound[0]).run();
            assertTrue(setting, pool.wasResourcePlayed((Integer) sound[1]));
            // Without this, a resource played in an earlier row would still count as played in the
            // next row's off check.
            pool.clearPlayed();
        }
    }
}
