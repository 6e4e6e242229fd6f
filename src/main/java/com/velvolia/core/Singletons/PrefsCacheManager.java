/*
 * Keeps an in-memory, typed cache in front of one named Android SharedPreferences file, through a
 * single shared instance. The get methods read the cache first and, on a miss, load the value from
 * disk into the cache. The Editor writes only into the cache and tags each key in a parallel
 * status map as CHANGED or REMOVED; commit() then replays those tags onto a real SharedPreferences
 * editor in one write. Integer and string lists are stored on disk as JSON strings through
 * JSONUtils. initialize() must run before any other instance call, and destroy() drops all cached
 * state and the change listener until the next initialize().
 */
package com.velvolia.core.Singletons;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velvolia.core.Utils.Network.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class PrefsCacheManager {
	
	/**
	 * Callback for outside code. It receives the changes the platform reports for the named file,
	 * forwarded one key at a time by the listener built in initializeListeners().
	 */
	public interface OnSharedPreferenceChangeListener {
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key);
	}

	/**
	 * Returns the eagerly built single instance, which is not ready until initialize() has been
	 * called on it.
	 */
	public static PrefsCacheManager getInstance() {return uniqueInstance;}
	private static PrefsCacheManager uniqueInstance = new PrefsCacheManager();
	
	private ArrayList<OnSharedPreferenceChangeListener> mListeners;
	/**
	 * The one platform listener registered on the preferences file. It is kept in a field so
	 * destroyListeners() can unregister the same object, and so a strong reference exists, since
	 * SharedPreferences holds its listeners weakly.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener actualSharedPrefsListener;
	
	/**
	 * Typed caches, one per value kind. A key lives here after it is put or read from disk, and
	 * leaves on remove(), clear() or destroy(). The same key may appear in more than one map,
	 * since each put only touches its own type.
	 */
	private Map<String, Integer> cache_ints;
	private Map<String, Long> cache_longs;
	private Map<String, ArrayList<Integer>> cache_intArrays;
	private Map<String, String> cache_strings;
	private Map<String, ArrayList<String>> cache_stringArrays;
	private Map<String, Boolean> cache_booleans;
	
	/**
	 * Per-key state. CHANGED is written on the next commit, and NOT_CHANGED matches disk. REMOVED
	 * is deleted from disk on commit and hides the disk value from the getters until then.
	 */
	private enum ChangeStatus {CHANGED, NOT_CHANGED, REMOVED}
	
	/**
	 * Status maps parallel to the caches above. A key can stay here as REMOVED after it has left
	 * its cache, and commit() drops REMOVED entries once their deletion is queued.
	 */
	private Map<String, ChangeStatus> cache_ints_hasChanged;
	private Map<String, ChangeStatus> cache_longs_hasChanged;
	private Map<String, ChangeStatus> cache_intArrays_hasChanged;
	private Map<String, ChangeStatus> cache_strings_hasChanged;
	private Map<String, ChangeStatus> cache_stringArrays_hasChanged;
	private Map<String, ChangeStatus> cache_booleans_hasChanged;
	
	/**
	 * Keys found only on disk when Editor.remove() ran. They have no status entry, so they are
	 * deleted by name at commit, after which the list is emptied.
	 */
	private ArrayList<String> keys_removeFromSharedPrefs;
	
	/**
	 * Name of the one preferences file that all reads, writes and listeners use; set by
	 * initialize().
	 */
	private String SHARED_PREFS_NAME;
	/**
	 * Held from initialize() until destroy(); every disk access reopens the file through it.
	 */
	private Context mContext;
	
	/**
	 * Read only through debugging(). While it is false, no log string in this class is built.
	 */
	private final boolean DEBUG_MODE = false;
	private final String LOG_TAG = PrefsCacheManager.class.getSimpleName();
	
	/**
	 * Set by initialize() and reset by destroy(). Callers can check it through isInitialized(),
	 * because the cache maps are null whenever it is false.
	 */
	private boolean initialized = false;
	
	private PrefsCacheManager() {}	
	
	/**
	 * Releases everything initialize() created. destroyListeners() must run before mContext is
	 * cleared, because it looks up the preferences file through the context. After this, any get,
	 * put or contains call needs a new initialize() first.
	 */
	public void destroy() {
		clearCache();
		destroyListeners();
		mContext = null;
		initialized = false;
	}
	
	/**
	 * Empties each typed cache and its status map, then drops the references. The inner lists are
	 * cleared too, so any list a caller got from getIntArray() or getStringArray() and still holds
	 * becomes empty.
	 */
	private void clearCache() {
		cache_ints.clear(); cache_ints = null;
		cache_ints_hasChanged.clear(); cache_ints_hasChanged = null;
		
		cache_longs.clear(); cache_longs = null;
		cache_longs_hasChanged.clear(); cache_longs_hasChanged = null;
		
		cache_strings.clear(); cache_strings = null;
		cache_strings_hasChanged.clear(); cache_strings_hasChanged = null;
		
		for (ArrayList<Integer> list : cache_intArrays.values()) {
			list.clear();
		} cache_intArrays.clear(); cache_intArrays = null;
		cache_intArrays_hasChanged.clear(); cache_intArrays_hasChanged = null;
		
		for (ArrayList<String> list : cache_stringArrays.values()) {
			list.clear();
		} cache_stringArrays.clear(); cache_stringArrays = null;
		cache_stringArrays_hasChanged.clear(); cache_stringArrays_hasChanged = null;
		
		cache_booleans.clear(); cache_booleans = null;
		cache_booleans_hasChanged.clear(); cache_booleans_hasChanged = null;
		
		keys_removeFromSharedPrefs.clear(); keys_removeFromSharedPrefs = null;
	}
	
	/**
	 * Stages changes in the shared caches; nothing reaches disk until commit(). Each edit()
	 * returns a new Editor, so the cache and status changes are shared by all editors while the
	 * clear flag is not.
	 */
	public class Editor {
		/**
		 * Set by clear() on this Editor only; commit() on the same Editor consumes it and resets
		 * it.
		 */
		private boolean clearSharedPrefs = false;
		private Editor() {}
		/**
		 * Each put stores the value and marks the key CHANGED, replacing any REMOVED mark. Getters
		 * therefore see the value at once, and commit() writes it.
		 */
		public void putInt(String key, int value) {
			cache_ints.put(key, value);
			cache_ints_hasChanged.put(key, ChangeStatus.CHANGED);
			if (debugging()) Log.d(LOG_TAG, "Put int = " + value + " w/ key " + key + " in cache.");
		}
		
		public void putLong(String key, long value) {
			cache_longs.put(key, value);
			cache_longs_hasChanged.put(key, ChangeStatus.CHANGED);
			if (debugging()) Log.d(LOG_TAG, "Put long = " + value + " w/ key " + key + " in cache.");
		}
		
		public void putString(String key, String value) {
			cache_strings.put(key, value);
			cache_strings_hasChanged.put(key, ChangeStatus.CHANGED);
			if (debugging()) Log.d(LOG_TAG, "Put String = " + value + " w/ key " + key + " in cache.");
		}
		
		/**
		 * The list object itself is cached, not a copy. Later changes the caller makes to it are
		 * seen by getters and written as JSON at the next commit while the key is CHANGED.
		 */
		public void putIntArray(String key, ArrayList<Integer> list) {
			cache_intArrays.put(key, list);
			cache_intArrays_hasChanged.put(key, ChangeStatus.CHANGED);
			if (debugging()) Log.d(LOG_TAG, "Put ArrayList<Integer> w/ key " + key + " in cache.");
		}
		
		public void putStringArray(String key, ArrayList<String> list) {
			cache_stringArrays.put(key, list);
			cache_stringArrays_hasChanged.put(key, ChangeStatus.CHANGED);
			if (debugging()) Log.d(LOG_TAG, "Put ArrayList<String> w/ key " + key + " in cache.");
		}
		
		public void putBoolean(String key, boolean value) {
			cache_booleans.put(key, value);
			cache_booleans_hasChanged.put(key, ChangeStatus.CHANGED);
			if (debugging()) Log.d(LOG_TAG, "Put boolean = " + value + " w/ key " + key + " in cache.");
		}
		
		/**
		 * Only the first map in this order that holds the key is touched. The key leaves that
		 * cache and is marked REMOVED, so commit() deletes it from disk and the getters return
		 * their default until then.
		 */
		public void remove(String key) {
			if (cache_ints.containsKey(key)) {
				if (debugging()) Log.d(LOG_TAG, "Removing int = " + cache_ints.get(key) + " w/ key " + key + " from cache.");
				cache_ints.remove(key);
				cache_ints_hasChanged.put(key, ChangeStatus.REMOVED);
			}
			else if (cache_longs.containsKey(key)) {
				if (debugging()) Log.d(LOG_TAG, "Removing ArrayList<Integer> w/ key " + key + " from cache.");
				cache_longs.remove(key);
				cache_longs_hasChanged.put(key, ChangeStatus.REMOVED);
			}
			else if (cache_intArrays.containsKey(key)) {
				if (debugging()) Log.d(LOG_TAG, "Removing ArrayList<Integer> w/ key " + key + " from cache.");
				cache_intArrays.remove(key);
				cache_intArrays_hasChanged.put(key, ChangeStatus.REMOVED);
			}
			else if (cache_strings.containsKey(key)) {
				if (debugging()) Log.d(LOG_TAG, "Removing String = " + cache_strings.get(key) + " w/ key " + key + " from cache.");
				cache_strings.remove(key);
				cache_strings_hasChanged.put(key, ChangeStatus.REMOVED);
			}
			else if (cache_stringArrays.containsKey(key)) {
				if (debugging()) Log.d(LOG_TAG, "Removing ArrayList<String> w/ key " + key + " from cache.");
				cache_stringArrays.remove(key);
				cache_stringArrays_hasChanged.put(key, ChangeStatus.REMOVED);
			}
			else if (cache_booleans.containsKey(key)) {
				if (debugging()) Log.d(LOG_TAG, "Removing boolean = " + cache_booleans.get(key) + " w/ key " + key + " from cache.");
				cache_booleans.remove(key);
				cache_booleans_hasChanged.put(key, ChangeStatus.REMOVED);
			}
			else if (mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).contains(key)) {
				if (debugging()) {
					Log.d(LOG_TAG, "key " + key + " was found in Shared Preferences but it was not cached.");
					Log.d(LOG_TAG, "Will remove the entry w/ key " + key + " from Shared Preferences upon commit().");
				}
				// A second remove() of the same key adds it again; removing a key twice on the
				// platform editor has the same effect as removing it once.
				keys_removeFromSharedPrefs.add(key);
			}
			else {
				if (debugging()) {
					Log.d(LOG_TAG, "There is nothing to remove.");
					Log.d(LOG_TAG, "Neither cache nor Shared Preferences contain key " + key);
				}
			}
		}
		
		/**
		 * Only entries that match disk (NOT_CHANGED) are dropped from the caches and marked
		 * REMOVED. CHANGED entries stay cached and are still written on commit. The file itself is
		 * cleared only by this Editor's commit(), through the flag set at the end.
		 */
		public void clear() {
			Entry<String, ChangeStatus> entry;
			// The status is changed through the entry rather than by putting into the map, which
			// is allowed while the iterator is open.
			for (Iterator<Entry<String, ChangeStatus>> it = cache_ints_hasChanged.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry.getValue() == ChangeStatus.NOT_CHANGED) {
					if (debugging()) Log.d(LOG_TAG, "clear(): Removing int = " + cache_ints.get(entry.getKey()) + " w/ key " + entry.getKey() + " from cache.");
					cache_ints.remove(entry.getKey());
					entry.setValue(ChangeStatus.REMOVED);
				}
			}
			for (Iterator<Entry<String, ChangeStatus>> it = cache_longs_hasChanged.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry.getValue() == ChangeStatus.NOT_CHANGED) {
					if (debugging()) Log.d(LOG_TAG, "clear(): Removing ArrayList<Integer> w/ key " + entry.getKey() + " from cache.");
					cache_longs.remove(entry.getKey());
					entry.setValue(ChangeStatus.REMOVED);
				}
			}
			for (Iterator<Entry<String, ChangeStatus>> it = cache_intArrays_hasChanged.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry.getValue() == ChangeStatus.NOT_CHANGED) {
					if (debugging()) Log.d(LOG_TAG, "clear(): Removing ArrayList<Integer> w/ key " + entry.getKey() + " from cache.");
					cache_intArrays.remove(entry.getKey());
					entry.setValue(ChangeStatus.REMOVED);
				}
			}
			for (Iterator<Entry<String, ChangeStatus>> it = cache_strings_hasChanged.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry.getValue() == ChangeStatus.NOT_CHANGED) {
					if (debugging()) Log.d(LOG_TAG, "clear(): Removing String = " + cache_strings.get(entry.getKey()) + " w/ key " + entry.getKey() + " from cache.");
					cache_strings.remove(entry.getKey());
					entry.setValue(ChangeStatus.REMOVED);
				}
			}
			for (Iterator<Entry<String, ChangeStatus>> it = cache_stringArrays_hasChanged.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry.getValue() == ChangeStatus.NOT_CHANGED) {
					if (debugging()) Log.d(LOG_TAG, "clear(): Removing ArrayList<String> w/ key " + entry.getKey() + " from cache.");
					cache_stringArrays.remove(entry.getKey());
					entry.setValue(ChangeStatus.REMOVED);
				}
			}
			for (Iterator<Entry<String, ChangeStatus>> it = cache_booleans_hasChanged.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry.getValue() == ChangeStatus.NOT_CHANGED) {
					if (debugging()) Log.d(LOG_TAG, "clear(): Removing boolean = " + cache_booleans.get(entry.getKey()) + " w/ key " + entry.getKey() + " from cache.");
					cache_booleans.remove(entry.getKey());
					entry.setValue(ChangeStatus.REMOVED);
				}
			}
			// Example: with "a" put as 5 and not yet committed, and "b" read from disk, clear()
			// drops "b" and marks it REMOVED while "a" stays CHANGED. commit() then writes a=5,
			// deletes b and clears the file.
			clearSharedPrefs = true;
		}
		
		/**
		 * Replays every status onto one platform editor and writes it synchronously. CHANGED
		 * becomes NOT_CHANGED with the value kept in the cache. REMOVED entries are deleted on
		 * disk and dropped from the status map. NOT_CHANGED entries are skipped.
		 */
		public void commit() {
			if (debugging()) Log.i(LOG_TAG, "commit() called. Making changes to Shared Preferences...");
			int intValue;
			long longValue;
			String  stringValue, json;
			boolean booleanValue;
			
			SharedPreferences sharedPrefs =  mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			android.content.SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			Map.Entry<String, ChangeStatus> entry;
			
			for (Iterator<Entry<String, ChangeStatus>> it = cache_ints_hasChanged.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry.getValue() == ChangeStatus.CHANGED) {
					// The cached Integer is unboxed here. A CHANGED status implies the cache holds
					// the key, because every put sets both together.
					intValue = cache_ints.get(entry.getKey());
					if (debugging()) Log.d(LOG_TAG, "Putting int = " + cache_ints.get(entry.getKey()) + " w/ key " + entry.getKey() + " in shared prefs.");
					sharedPrefsEditor.putInt(entry.getKey(), intValue);
					
					entry.setValue(ChangeStatus.NOT_CHANGED); // set this key to reflect the fact that it was NOT changed, since we're putting it in shared prefs.
				}
				else if (entry.getValue() == ChangeStatus.REMOVED) {
					if (debugging()) Log.d(LOG_TAG, "Removing int w/ key " + entry.getKey() + " from shared prefs.");
					sharedPrefsEditor.remove(entry.getKey());
					// Dropping the REMOVED entry lets later getters go to disk for this key again,
					// where it will be absent once this write lands.
					it.remove();
				}
			}	
			for (Iterator<Entry<String, ChangeStatus>> it = cache_longs_hasChanged.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry.getValue() == ChangeStatus.CHANGED) {
					longValue = cache_longs.get(entry.getKey());
					if (debugging()) Log.d(LOG_TAG, "Putting long = " + cache_longs.get(entry.getKey()) + " w/ key " + entry.getKey() + " in shared prefs.");
					sharedPrefsEditor.putLong(entry.getKey(), longValue);
					entry.setValue(ChangeStatus.NOT_CHANGED);
				}
				else if (entry.getValue() == ChangeStatus.REMOVED) {
					if (debugging()) Log.d(LOG_TAG, "Removing int w/ key " + entry.getKey() + " from shared prefs.");
					sharedPrefsEditor.remove(entry.getKey());
					it.remove();
				}
			}
			for (Iterator<Entry<String, ChangeStatus>> it = cache_intArrays_hasChanged.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry.getValue() == ChangeStatus.CHANGED) {
					// Lists go to disk as JSON strings, so on the file they look like plain
					// strings; getIntArray() and getStringArray() decode them back with JSONUtils.
					json = JSONUtils.getJSONStringFromIntArray(cache_intArrays.get(entry.getKey()));
					sharedPrefsEditor.putString(entry.getKey(), json);
					entry.setValue(ChangeStatus.NOT_CHANGED);
					if (debugging()) Log.d(LOG_TAG, "Put json = " + json + " w/ key " + entry.getKey() + " in shared prefs.");
				}
				else if (entry.getValue() == ChangeStatus.REMOVED) {
					if (debugging()) Log.d(LOG_TAG, "Removing JSON'd ArrayList<Integer> w/ key " + entry.getKey() + " from shared prefs.");
					sharedPrefsEditor.remove(entry.getKey());
					it.remove();
				}
			}
			for (Iterator<Entry<String, ChangeStatus>> it = cache_strings_hasChanged.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry.getValue() == ChangeStatus.CHANGED) {
					stringValue = cache_strings.get(entry.getKey());
					if (debugging()) Log.d(LOG_TAG, "Putting String = " + cache_strings.get(entry.getKey()) + " w/ key " + entry.getKey() + " in shared prefs.");
					sharedPrefsEditor.putString(entry.getKey(), stringValue);
	
					entry.setValue(ChangeStatus.NOT_CHANGED);
				}
				else if (entry.getValue() == ChangeStatus.REMOVED) {
					if (debugging()) Log.d(LOG_TAG, "Removing String w/ key " + entry.getKey() + " from shared prefs.");
					sharedPrefsEditor.remove(entry.getKey());
					it.remove();
				}
			}
			for (Iterator<Entry<String, ChangeStatus>> it = cache_stringArrays_hasChanged.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry.getValue() == ChangeStatus.CHANGED) {
					json = JSONUtils.getJSONStringFromStringArray(cache_stringArrays.get(entry.getKey()));
					sharedPrefsEditor.putString(entry.getKey(), json);
					entry.setValue(ChangeStatus.NOT_CHANGED);
					if (debugging()) Log.d(LOG_TAG, "Put json = " + json + " w/ key " + entry.getKey() + " in shared prefs.");
				}
				else if (entry.getValue() == ChangeStatus.REMOVED) {
					if (debugging()) Log.d(LOG_TAG, "Removing JSON'd ArrayList<String> w/ key " + entry.getKey() + " from shared prefs.");
					sharedPrefsEditor.remove(entry.getKey());
					it.remove();
				}
			}
			for (Iterator<Entry<String, ChangeStatus>> it = cache_booleans_hasChanged.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry.getValue() == ChangeStatus.CHANGED) {
					booleanValue = cache_booleans.get(entry.getKey());
					if (debugging()) Log.d(LOG_TAG, "Putting boolean = " + cache_booleans.get(entry.getKey()) + " w/ key " + entry.getKey() + " in shared prefs.");
					sharedPrefsEditor.putBoolean(entry.getKey(), booleanValue);
					
					entry.setValue(ChangeStatus.NOT_CHANGED);
				}
				else if (entry.getValue() == ChangeStatus.REMOVED) {
					if (debugging()) Log.d(LOG_TAG, "Removing boolean w/ key " + entry.getKey() + " from shared prefs.");
					sharedPrefsEditor.remove(entry.getKey());
					it.remove();
				}
			}
			
			// Disk-only removals queued by Editor.remove() are applied after all the typed
			// changes.
			for (String key : keys_removeFromSharedPrefs) {
				sharedPrefsEditor.remove(key);
				if (debugging()) Log.d(LOG_TAG, "Removing entry w/ key " + key + " from shared prefs.");
			} 
			keys_removeFromSharedPrefs.clear();
			
			// The platform editor applies clear() before its puts and removes, whatever the call
			// order. Values marked CHANGED in this commit therefore survive the clear, while
			// everything else on disk is erased.
			if (clearSharedPrefs) {
				if (debugging()) Log.d(LOG_TAG, "Clearing any remaining items in shared prefs.");
				sharedPrefsEditor.clear();
				clearSharedPrefs = false;
			}
			
			// Nothing above touches the file. All staged puts, removes and the clear land here in
			// a single write, and the platform then reports the changed keys to the registered
			// listener.
			sharedPrefsEditor.commit();
			if (debugging()) Log.i(LOG_TAG, "Finished making commits to Shared Preferences.");
		}
	}
	
	/**
	 * Returns a new Editor on each call. Keep the same one across clear() and commit() for the
	 * clear to take effect on disk.
	 */
	public Editor edit() {
		return new Editor();
	}
	
	/**
	 * Reads the cache first. On a miss it reads disk and caches the value as NOT_CHANGED. If the
	 * key is absent from both, or removed and not yet committed, it returns defValue without
	 * caching or writing it.
	 */
	public int getInt(String key, int defValue) {
		int result;
		if (cache_ints.containsKey(key)) {
			result = cache_ints.get(key);
			if (debugging()) Log.d(LOG_TAG, "Fetched int " + result + " w/ key " + key + " from cache.");
		}
		else {
			SharedPreferences sharedPrefs = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			// A key marked REMOVED but not yet committed is treated as absent even though it is
			// still on disk. A key with no status entry gives null from get(), which passes this
			// test.
			if (sharedPrefs.contains(key) && cache_ints_hasChanged.get(key) != ChangeStatus.REMOVED) {
				result = sharedPrefs.getInt(key, defValue);
				cache_ints.put(key, result);
				cache_ints_hasChanged.put(key, ChangeStatus.NOT_CHANGED);
				if (debugging()) {
					Log.d(LOG_TAG, "Fetched int " + result + " w/ key " + key + " from shared prefs.");
					Log.d(LOG_TAG, "Put [" + key + ", " + result + "] in cache");
				}
			}
			else {
				if (debugging()) {
					Log.d(LOG_TAG, "Could not find int with key = " + key + " from cache or shared prefs.");
					Log.d(LOG_TAG, "Returning defValue, but we're NOT writing this to shared prefs or cache");
				}
				return defValue;
			}
		}
		return result;
	}
	
	/**
	 * Follows the same cache-then-disk lookup as getInt(), but the disk value is a JSON string
	 * decoded by JSONUtils. The returned list is the cached object itself, and defValues is
	 * returned unchanged and never cached.
	 */
	public ArrayList<Integer> getIntArray(String key, ArrayList<Integer> defValues) {
		ArrayList<Integer> resultValues;
		if (cache_intArrays.containsKey(key)) {
			resultValues = cache_intArrays.get(key);
			if (debugging()) Log.d(LOG_TAG, "Fetched an ArrayList<Integer> w/ key " + key + " from cache.");
		}
		else {
			SharedPreferences sharedPrefs = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			if (sharedPrefs.contains(key) && cache_intArrays_hasChanged.get(key) != ChangeStatus.REMOVED) {
				String json = sharedPrefs.getString(key, null);
				resultValues = JSONUtils.getIntArrayFromJSON(json);
				cache_intArrays.put(key, resultValues);
				cache_intArrays_hasChanged.put(key, ChangeStatus.NOT_CHANGED);
				if (debugging()) {
					Log.d(LOG_TAG, "Fetched an ArrayList<Integer> w/ key " + key + " from shared prefs.");
					Log.d(LOG_TAG, "The JSON String stored in shared prefs is: " + json);
					Log.d(LOG_TAG, "Put ArrayList<Integer> in cache w/ key " + key);
				}
			}
			else {
				if (debugging()) {
					Log.d(LOG_TAG, "Couldn't find an ArrayList<Integer> w/ key " + key + " from cache or shared prefs.");
					Log.d(LOG_TAG, "Returning defValues, but we're NOT writing this to shared prefs or cache");
				}
				return defValues;
			}
		}
		return resultValues;
	}
	
	/**
	 * Mirrors getInt() for longs, using its own cache and status map, so a key put as an int is
	 * not found here.
	 */
	public long getLong(String key, long defValue) {
		long result;
		if (cache_longs.containsKey(key)) {
			result = cache_longs.get(key);
			if (debugging()) Log.d(LOG_TAG, "Fetched int " + result + " w/ key " + key + " from cache.");
		}
		else {
			SharedPreferences sharedPrefs = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			if (sharedPrefs.contains(key) && cache_longs_hasChanged.get(key) != ChangeStatus.REMOVED) {
				result = sharedPrefs.getLong(key, defValue);
				cache_longs.put(key, result);
				cache_longs_hasChanged.put(key, ChangeStatus.NOT_CHANGED);
				if (debugging()) {
					Log.d(LOG_TAG, "Fetched long " + result + " w/ key " + key + " from shared prefs.");
					Log.d(LOG_TAG, "Put [" + key + ", " + result + "] in cache");
				}
			}
			else {
				if (debugging()) {
					Log.d(LOG_TAG, "Could not find long with key = " + key + " from cache or shared prefs.");
					Log.d(LOG_TAG, "Returning defValue, but we're NOT writing this to shared prefs or cache");
				}
				return defValue;
			}
		}
		return result;
	}
	
	/**
	 * Mirrors getInt() for strings. On a cache hit, a stored null value is returned as-is, since
	 * only key presence is tested.
	 */
	public String getString(String key, String defValue) {
		String result;
		if (cache_strings.containsKey(key)) {
			result = cache_strings.get(key);
			if (debugging()) Log.d(LOG_TAG, "Fetched String " + result + " w/ key " + key + " from cache.");
		}
		else {
			SharedPreferences sharedPrefs = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			if (sharedPrefs.contains(key) && cache_strings_hasChanged.get(key) != ChangeStatus.REMOVED) {
				// defValue only matters here if the platform call cannot find the key; contains()
				// has just confirmed that the key exists.
				result = sharedPrefs.getString(key, defValue);
				cache_strings.put(key, result);
				cache_strings_hasChanged.put(key, ChangeStatus.NOT_CHANGED);
				if (debugging()) {
					Log.d(LOG_TAG, "Fetched String " + result + " w/ key " + key + " from shared prefs.");
					Log.d(LOG_TAG, "Put [" + key + ", " + result + "] in cache");
				}
			}
			else {
				if (debugging()) {
					Log.d(LOG_TAG, "Could not find String with key = " + key + " from cache or shared prefs.");
					Log.d(LOG_TAG, "Returning defValue, but we're NOT writing this to shared prefs or cache");
				}
				return defValue;
			}
		}
		return result;
	}
	
	/**
	 * Works like getIntArray() but decodes a list of strings. A caller who mutates the returned
	 * list changes the cached object, which is written at the next commit only if the key is
	 * marked CHANGED.
	 */
	public ArrayList<String> getStringArray(String key, ArrayList<String> defValues) {
		ArrayList<String> resultValues;
		if (cache_stringArrays.containsKey(key)) {
			resultValues = cache_stringArrays.get(key);
			if (debugging()) Log.d(LOG_TAG, "Fetched an ArrayList<String> w/ key " + key + " from cache.");
		}
		else {
			SharedPreferences sharedPrefs = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			if (sharedPrefs.contains(key) && cache_stringArrays_hasChanged.get(key) != ChangeStatus.REMOVED) {
				String json = sharedPrefs.getString(key, null);
				resultValues = JSONUtils.getStringArrayFromJSON(json);
				cache_stringArrays.put(key, resultValues);
				cache_stringArrays_hasChanged.put(key, ChangeStatus.NOT_CHANGED);
				if (debugging()) {
					Log.d(LOG_TAG, "Fetched an ArrayList<String> w/ key " + key + " from shared prefs.");
					Log.d(LOG_TAG, "The JSON String stored in shared prefs is: " + json);
					Log.d(LOG_TAG, "Put ArrayList<String> in cache w/ key " + key);
				}
			}
			else {
				if (debugging()) {
					Log.d(LOG_TAG, "Couldn't find an ArrayList<String> w/ key " + key + " from cache or shared prefs.");
					Log.d(LOG_TAG, "Returning defValues, but we're NOT writing this to shared prefs or cache");
				}
				return defValues;
			}
		}
		return resultValues;
	}
	
	/**
	 * Mirrors getInt() for booleans; the Boolean read from the cache is unboxed on return.
	 */
	public boolean getBoolean(String key, boolean defValue) {
		boolean result;
		if (cache_booleans.containsKey(key)) {
			result = cache_booleans.get(key);
			if (debugging()) Log.d(LOG_TAG, "Fetched boolean " + result + " w/ key " + key + " from cache.");
		}
		else {
			SharedPreferences sharedPrefs = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			if (sharedPrefs.contains(key) && cache_booleans_hasChanged.get(key) != ChangeStatus.REMOVED) {
				result = sharedPrefs.getBoolean(key, defValue);
				cache_booleans.put(key, result);
				cache_booleans_hasChanged.put(key, ChangeStatus.NOT_CHANGED);
				if (debugging()) {
					Log.d(LOG_TAG, "Fetched boolean " + result + " w/ key " + key + " from shared prefs.");
					Log.d(LOG_TAG, "Put [" + key + ", " + result + "] in cache");
				}
			}
			else {
				if (debugging()) {
					Log.d(LOG_TAG, "Could not find boolean with key = " + key + " from cache or shared prefs.");
					Log.d(LOG_TAG, "Returning defValue, but we're NOT writing this to shared prefs or cache");
				}
				return defValue;
			}
		}
		return result;
	}
	
	/**
	 * Returns true if any typed cache or the file holds the key. REMOVED marks are not consulted,
	 * so a key removed through the Editor but not yet committed still reports true while it
	 * remains on disk.
	 */
	public boolean contains(String key) {
		boolean result;
		if (cache_ints.containsKey(key)) {
			result = true;
			if (debugging()) Log.d(LOG_TAG, "cache_ints contains key " + key);
		}
		else if (cache_longs.containsKey(key)) {
			result = true;
			if (debugging()) Log.d(LOG_TAG, "cache_strings contains key " + key);
		}
		else if (cache_strings.containsKey(key)) {
			result = true;
			if (debugging()) Log.d(LOG_TAG, "cache_strings contains key " + key);
		}
		else if (cache_intArrays.containsKey(key)) {
			result = true;
			if (debugging()) Log.d(LOG_TAG, "cache_intArrays contains key " + key);
		}
		else if (cache_stringArrays.containsKey(key)) {
			result = true;
			if (debugging()) Log.d(LOG_TAG, "cache_stringArrays contains key " + key);
		}
		else if (cache_booleans.containsKey(key)) {
			result = true;
			if (debugging()) Log.d(LOG_TAG, "cache_booleans contains key " + key);
		}
		else if (mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).contains(key)) {
			result = true;
			if (debugging()) Log.d(LOG_TAG, "Shared Preferences contains key " + key);
		}
		else {
			result = false;
			if (debugging()) Log.d(LOG_TAG, "Neither cache nor Shared Preferences contain key " + key);
		}
		if (debugging()) Log.d(LOG_TAG, "contains(" + key + ") function is returning " + result);
		return result;
	}
	
	/**
	 * Duplicates are kept, so a listener registered twice receives each change twice.
	 */
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
		mListeners.add(l);
		if (debugging()) Log.d(LOG_TAG, "Added a listener to cached shared prefs");
	}
	
	/**
	 * indexOf() compares with equals(), and only the first matching registration is removed.
	 */
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
		int index = mListeners.indexOf(l);
		if (index >= 0) {
			mListeners.remove(index);
			if (debugging()) Log.d(LOG_TAG, "Removed a listener from cached shared prefs");
		}
	}
	
	/**
	 * Must run before any other instance method. The context and name are stored first because
	 * initializeListeners() opens the file through them. Each call builds empty maps, discarding
	 * anything cached before.
	 */
	public void initialize(Context context, String sharedPrefsName) {
		this.mContext = context;
		this.SHARED_PREFS_NAME = sharedPrefsName;
		cache_ints = new HashMap<String, Integer>();
		cache_longs = new HashMap<String, Long>();
		cache_intArrays = new HashMap<String, ArrayList<Integer>>();
		cache_strings = new HashMap<String, String>();
		cache_stringArrays = new HashMap<String, ArrayList<String>>();
		cache_booleans = new HashMap<String, Boolean>();

		cache_ints_hasChanged = new HashMap<String, ChangeStatus>();
		cache_longs_hasChanged = new HashMap<String, ChangeStatus>();
		cache_intArrays_hasChanged = new HashMap<String, ChangeStatus>();
		cache_strings_hasChanged = new HashMap<String, ChangeStatus>();
		cache_stringArrays_hasChanged = new HashMap<String, ChangeStatus>();
		cache_booleans_hasChanged = new HashMap<String, ChangeStatus>();
		
		keys_removeFromSharedPrefs = new ArrayList<String>();
		
		// Runs last, so the listener is registered against the name and context just set.
		initializeListeners();
		initialized = true;
	}
	
	public boolean isInitialized() { return initialized; }

	/**
	 * Registers one platform listener on the named file and creates the list of outside listeners
	 * that it forwards to.
	 */
	private void initializeListeners() {
		final SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		mListeners = new ArrayList<PrefsCacheManager.OnSharedPreferenceChangeListener>();
		
		// the public listeners can't listen directly to the shared prefs object, rather, they listen to the PrefsCacheManager instance,
		// which forwards every change reported by the actual shared prefs (i.e. after a commit) to them
		actualSharedPrefsListener = new android.content.SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Forwards the captured prefs object rather than the callback argument; the
				// platform listener is registered only on that file, so both refer to it.
				for (OnSharedPreferenceChangeListener l : mListeners) {
					l.onSharedPreferenceChanged(prefs, key);
				}

				if (debugging()) Log.d(LOG_TAG, "onSharedPreferenceChanged(): The SharedPreferences with name = " + SHARED_PREFS_NAME + " has been changed.");
				if (debugging()) Log.d(LOG_TAG, "onSharedPreferenceChanged(): The changed preference has key = " + key);
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(actualSharedPrefsListener);
	}
	
	/**
	 * Clears the outside listeners first, then unregisters the exact platform listener object that
	 * initializeListeners() registered.
	 */
	private void destroyListeners() {
		mListeners.clear();
		mListeners = null;
		
		final SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		prefs.unregisterOnSharedPreferenceChangeListener(actualSharedPrefsListener);
		actualSharedPrefsListener = null;
	}
	
	/**
	 * Returns the DEBUG_MODE constant; every log call in this class is wrapped in this check.
	 */
	public boolean debugging() { return DEBUG_MODE; }
}
