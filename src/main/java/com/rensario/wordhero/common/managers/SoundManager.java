/*
 * Loads short raw sounds into a SoundPool keyed by name and plays them at the app's share of the
 * music stream volume. createUniqueInstance must run first: it sets the context, a fresh name map
 * and pool, and loads two sounds. loadSounds adds the game sounds. Each play method first checks a
 * boolean preference named by a string resource, which defaults to on. The volume ratio is read
 * when the pool is built and again after each adjustStreamVolume call.
 */
package com.rensario.wordhero.common.managers;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.sven_basicsoundmanager.R;

import java.util.HashMap;

public class SoundManager {
  private static final String LOG_TAG = SoundManager.class.getName();
  /**
   * Maps sound names to the IDs returned by SoundPool.load. The fields are static but written
   * through the instance.
   */
  public static HashMap<String, Integer> mSoundNameMap;
  public static Context mContext;
  public static SoundPool mSoundPool;
  public AudioManager mAudioManager;
  /**
   * Both start at 1.0, so volume stays full if reading the audio service fails.
   */
  private float streamVolume = 1.0f;
  private float maxStreamVolume = 1.0f;

  protected static SoundManager uniqueInstance = null;

  private SoundManager() {
  }

  /**
   * Each call replaces the name map and pool, releasing the old pool and dropping every sound
   * loaded before, so loadSounds must run again afterwards.
   */
  public static SoundManager createUniqueInstance(Context c) {
    if (uniqueInstance == null) uniqueInstance = new SoundManager();
    uniqueInstance.mContext = c;
    uniqueInstance.mSoundNameMap = new HashMap<String, Integer>();
    // The previous pool is released before a new one replaces it.
    if (uniqueInstance.mSoundPool != null) uniqueInstance.mSoundPool.release();
    buildSoundPool(c);
    loadSound("action_basic_click", R.raw.action_basic_click);
    loadSound("action_screenshot", R.raw.action_screenshot);
    return uniqueInstance;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static void buildSoundPool(Context c) {
  // From Lollipop on, the pool is built with game-usage audio attributes. Older versions use the
  // legacy constructor on the music stream.
  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      AudioAttributes audioAttrib = new AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_GAME)
	  .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
	  .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
	  .build();

      uniqueInstance.mSoundPool = (new SoundPool.Builder())
	  .setMaxStreams(MAX_STREAMS)
	  .setAudioAttributes(audioAttrib)
	  .build();
  } else {
      // Support for API levels prior to Lollipop
      uniqueInstance.mSoundPool = new SoundPool(MAX_STREAMS, getSoundStream(), 0);
  }
      
  // On failure the volumes keep their earlier values and mAudioManager may stay null, which makes
  // adjustStreamVolume return false.
  try {
    uniqueInstance.mAudioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    uniqueInstance.maxStreamVolume = uniqueInstance.mAudioManager.getStreamMaxVolume(getSoundStream());
    uniqueInstance.streamVolume = uniqueInstance.mAudioManager.getStreamVolume(getSoundStream());
  } catch (Exception e) {}
  }

  /**
   * Returns false when there is no instance, no audio manager, or the system call throws. On
   * success it rereads the level, so later plays use it.
   */
  public static boolean adjustStreamVolume(boolean increase) {
    if (uniqueInstance == null || uniqueInstance.mAudioManager == null)
      return false;

    try {
      uniqueInstance.mAudioManager.adjustStreamVolume(getSoundStream(), (increase) ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
      uniqueInstance.streamVolume = uniqueInstance.mAudioManager.getStreamVolume(getSoundStream());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * A duplicate key is logged and ignored, so the first resource loaded under a name stays. If
   * load throws, the key stays absent and playSound later logs it as missing.
   */
  protected static synchronized void loadSound(String key, int resourceId) {
    if (uniqueInstance.mSoundNameMap.containsKey(key)) {
      Log.d(LOG_TAG, "PROGRAMMER ERROR !!!!");
      Log.d(LOG_TAG, " - Added a sound with existing key: " + key);
      return;
    }

    try {
      int mSoundID = uniqueInstance.mSoundPool.load(mContext, resourceId, 1);
      Log.d(LOG_TAG, "loaded sound: " + key + " with id=" + mSoundID);
      uniqueInstance.mSoundNameMap.put(key, mSoundID);
    } catch (Exception e) {
    }
  }

  protected static void playSound(String keyname, int check_sound_setting_prefstring) {
    if (uniqueInstance == null) return;

    PrefsCacheManager prefs = PrefsCacheManager.getInstance();
    // A resource ID of 0 skips the preference check entirely.
    if (check_sound_setting_prefstring != 0 && !prefs.getBoolean(mContext.getString(check_sound_setting_prefstring), true)) {
      return;
    }

    if (uniqueInstance.mSoundNameMap.containsKey(keyname) == true) {
      int mSoundID = uniqueInstance.mSoundNameMap.get(keyname);
      float vol = getSoundVolume();
      // Plays once at priority 1 with a rate of 0.99.
      int mStreamID = uniqueInstance.mSoundPool.play(mSoundID, vol, vol, 1, 0, .99f);
      // SoundPool.play returns 0 when it fails.
      if (mStreamID < 1) {
	Log.d(LOG_TAG, "failed to play sound: " + keyname);
      }
    } else {
      Log.d(LOG_TAG, " - tried to play sound but no key found for: " + keyname);
    }
  }

  private static float getSoundVolume() {
    // For example, stream level 7 of a maximum 15 gives a volume of about 0.47.
    if (uniqueInstance.streamVolume == 0) {
      return 0;
    }

    return (uniqueInstance.streamVolume / uniqueInstance.maxStreamVolume);
  }

  /**
   * loadSound dereferences uniqueInstance, so createUniqueInstance must have run first.
   */
  public static void loadSounds() {
    SoundManager.loadSound("sven_logo", com.rensario.wordhero.common.R.raw.sven_logo);
    // createUniqueInstance already loaded this key, so the duplicate check skips this line.
    SoundManager.loadSound("action_basic_click", com.rensario.wordhero.common.R.raw.action_basic_click);
    SoundManager.loadSound("camera_click", com.rensario.wordhero.common.R.raw.camera_click);
    SoundManager.loadSound("sound_end", com.rensario.wordhero.common.R.raw.game_end);
    SoundManager.loadSound("sound_new_word", com.rensario.wordhero.common.R.raw.word);
    SoundManager.loadSound("sound_bonus", com.rensario.wordhero.common.R.raw.bonus);
    SoundManager.loadSound("sound_ten", com.rensario.wordhero.common.R.raw.ticking);
    SoundManager.loadSound("sound_new_letter", com.rensario.wordhero.common.R.raw.tick);
  }

  public static void action_click() {
    SoundManager.playSound("action_basic_click", com.rensario.wordhero.common.R.string.SOUND_PREF_MENU_CLICK);
  }

  public static void playSvenLogo() {
    SoundManager.playSound("sven_logo", com.rensario.wordhero.common.R.string.SOUND_PREF_SVEN_LOGO);
  }

  public static void playCameraClick() {
    SoundManager.playSound("camera_click", com.rensario.wordhero.common.R.string.SOUND_PREF_CAMERA_CLICK);
  }

  public static void playGameEnd() {
    SoundManager.playSound("sound_end", com.rensario.wordhero.common.R.string.SOUND_PREF_GAME_END);
  }

  public static void playGameNewWord() {
    SoundManager.playSound("sound_new_word", com.rensario.wordhero.common.R.string.SOUND_PREF_GAME_NEW_WORD);
  }

  public static void playGameBonus() {
    SoundManager.playSound("sound_bonus", com.rensario.wordhero.common.R.string.SOUND_PREF_BONUS);
  }

  public static void playGameTenSecondsLeft() {
    SoundManager.playSound("sound_ten", com.rensario.wordhero.common.R.string.SOUND_PREF_10_SECS);
  }

  public static void playGameNewLetter() {
    SoundManager.playSound("sound_new_letter", com.rensario.wordhero.common.R.string.SOUND_PREF_NEW_LETTER);
  }

  /**
   * The music stream is used for the legacy pool and for every volume read and change.
   */
  private static int getSoundStream() {
    return AudioManager.STREAM_MUSIC;
  }

  /**
   * The number of sounds the pool can play at once.
   */
  private static final int MAX_STREAMS = 25;
}
