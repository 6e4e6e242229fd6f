/*
 * Plays short interface sounds through one shared SoundPool that is reached only through static
 * methods. createUniqueInstance must run first: it sets the context, builds the pool and audio
 * manager, and loads the sounds under string keys. playSound checks an optional on/off preference
 * through PrefsCacheManager, looks up the pool id for the key, and plays it at the current volume
 * of the sound stream. The play_ methods pair each fixed key with its preference, and
 * adjustStreamVolume raises or lowers that same stream.
 */
package com.velvolia.core.BasicSoundManager;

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

public class SoundManagerBaseClass 
{
	// #############################################
	// Singleton stuff
	// #############################################
	protected static SoundManagerBaseClass uniqueInstance = null;

	/**
	 * Each call reuses the instance but replaces the context, key map and pool (the old pool is
	 * released), then loads both sounds again into the new pool.
	 */
	public static SoundManagerBaseClass createUniqueInstance(Context context)
	{
		if (uniqueInstance == null)
			uniqueInstance = new SoundManagerBaseClass();
		
		// The context and the fresh map must be in place before loadSound, which reads both. A new
		// map keeps keys from an earlier call from being rejected as duplicates.
		uniqueInstance.mContext = context;
		uniqueInstance.mSoundNameMap = new HashMap<String, Integer>();
		if (uniqueInstance.mSoundPool != null)
			uniqueInstance.mSoundPool.release();
		
		// buildSoundPool writes into uniqueInstance, so the instance must already exist here.
		buildSoundPool(context);
		
		loadSound("action_basic_click", R.raw.action_basic_click);
		loadSound("action_screenshot", R.raw.action_screenshot);
		return uniqueInstance;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void buildSoundPool(Context context)
	{
		// Lollipop and later build the pool through SoundPool.Builder;
		// older versions use the legacy constructor.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            
            // At most 25 sounds can play at the same time.
            uniqueInstance.mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(25)
                    .setAudioAttributes(attr)
                    .build();
		}
		else
		{
			// This is the legacy constructor: 25 streams, the stream from getSoundStream, and
			// source quality 0.
			uniqueInstance.mSoundPool = new SoundPool(25, getSoundStream(), 0);
		}
        // set our member.
        uniqueInstance.mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);		
	}

	// #############################################
	// MEMBER variables
	// #############################################
	public Context mContext;
	public SoundPool mSoundPool;
	public AudioManager mAudioManager;
	/**
	 * Maps sound names to the ids returned by SoundPool.load.
	 */
	public HashMap<String, Integer> mSoundNameMap;

	// #############################################
	// helper methods
	// #############################################
	// logging
	private static final String LOG_TAG = SoundManagerBaseClass.class.getName();

	public static boolean adjustStreamVolume(boolean bUp)
	{
		// Returns false until createUniqueInstance has run.
		if (uniqueInstance == null || uniqueInstance.mAudioManager == null)
			return false;
		// FLAG_SHOW_UI shows the system volume panel. Each call moves the volume by one step.
		uniqueInstance.mAudioManager.adjustStreamVolume(SoundManagerBaseClass.getSoundStream(), bUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		return true;
	}

	// ------------------------------------------------------------
	// helper method. Loads sound into the sound pool.
	// ------------------------------------------------------------
	protected static synchronized void loadSound(String key, int rawId) 
	{
		// A repeated key is logged and skipped, so the first id loaded stays.
		if (uniqueInstance.mSoundNameMap.containsKey(key))
		{
			Log.d(LOG_TAG, "PROGRAMMER ERROR !!!!");
			Log.d(LOG_TAG, " - Added a sound with existing key: " + key);
			return;
		}
		
		// SoundPool loads in the background, so a play right after this may fail and is then only
		// logged.
		int soundId = uniqueInstance.mSoundPool.load(uniqueInstance.mContext, rawId, 1);
		Log.d(LOG_TAG, "loaded sound: " + key + " with id=" + soundId);
		uniqueInstance.mSoundNameMap.put(key, Integer.valueOf(soundId));
	}

	// ------------------------------------------------------------
	// method for playing sounds.
	// never call directly, use specific methods below.
	// ------------------------------------------------------------
	protected static void playSound(String key, int prefsResId) 
	{
		if (uniqueInstance == null)
			return;
		
		PrefsCacheManager pp = PrefsCacheManager.getInstance();
		
		// A prefsResId of 0 plays with no preference check. Otherwise the resource string is the
		// preference key, and a missing value counts as on.
		if (prefsResId == 0 ||  pp.getBoolean(uniqueInstance.mContext.getString(prefsResId), true))
		{
			if (uniqueInstance.mSoundNameMap.containsKey(key))
			{
				final int soundId = uniqueInstance.mSoundNameMap.get(key).intValue();

				// The stream's current volume index is read here and passed as both channel
				// volumes.
				final float volume = uniqueInstance.mAudioManager.getStreamVolume(SoundManagerBaseClass.getSoundStream());
				final float leftVolume = volume;
				final float rightVolume = volume;

				// A stream id of 0 means playback failed.
				if (uniqueInstance.mSoundPool.play(soundId, leftVolume, rightVolume, 1, 0, 0.99f) > 0)
					return;
				
				Log.d(LOG_TAG, "failed to play sound: " + key);
			}
			else
			{
				Log.d(LOG_TAG, "PROGRAMMER ERROR !!!!");
				Log.d(LOG_TAG, " - tried to play sound but no key found for: " + key);
			}
		}
	}

	// ##################################################################
	// top-level static accessors (avoids calling methods on members)
	// ##################################################################
	public static void play_GenericClick()
	{
		// The key must match one loaded in createUniqueInstance, or playSound only logs an error.
		SoundManagerBaseClass.playSound("action_basic_click", R.string.SOUND_PREF_ACTION_CLICK);
	}
	
	public static void play_GenericScreenshot()
	{
		SoundManagerBaseClass.playSound("action_screenshot", R.string.SOUND_PREF_ACTION_SCREENSHOT);
	}
	
	// ------------------------------------------------------------
	// returns the stream type for usage for playing sounds throughput.
	// ------------------------------------------------------------
	private static int getSoundStream()
	{
		// One stream drives playback volume, volume changes and the legacy pool, so changing it
		// moves all three.
		return AudioManager.STREAM_MUSIC;
	}
}
