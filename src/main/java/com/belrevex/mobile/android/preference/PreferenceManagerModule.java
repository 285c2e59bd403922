/*
 * startService takes the Android application and registers the module. Every later call reaches
 * storage through file(name) for a preference's entries and index() for the set of names, so
 * startService must run first. The public methods are synchronized on the module, so
 * read-modify-write steps on the index do not interleave between calls on one instance.
 */
package com.belrevex.mobile.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevex.mobile.android.app.IAndroidAppContext;
import com.belrevex.mobile.core.config.api.IPreferenceManager;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Registers {@link IPreferenceManager}. Each preference is a SharedPreferences file named
 * {@value #FILE_PREFIX} + name; an index file lists the preferences that exist, so an empty one
 * still exists.
 */
public class PreferenceManagerModule<C extends IAndroidAppContext> extends AbstractModule<C> implements
		IPreferenceManager {

	static final String INDEX_FILE = "preference_manager";
	static final String INDEX_KEY = "names";
	static final String FILE_PREFIX = "preference.";

	private Context appContext;

	public PreferenceManagerModule() {
		super();
	}

	@Override
	protected void initServiceDependency() {
	}

	@Override
	protected void startService() {
		// Until this runs, appContext is null and every preference call fails.
		appContext = context.getApplication().getAndroidApplication();
		if (appContext == null) {
			throw new IllegalStateException("No Android application to store preferences in");
		}
		context.registerService(IPreferenceManager.class, this);
	}

	@Override
	protected void stopService() {
		context.unregisterService(IPreferenceManager.class, this);
	}

	@Override
	public synchronized boolean hasPreference(String name) {
		// Existence comes from the index alone, so a preference file written some other way is not
		// seen.
		return names().contains(name);
	}

	@Override
	public synchronized Dictionary<String, String> getPreference(String name) {
		if (!hasPreference(name)) {
			return null;
		}
		Hashtable<String, String> values = new Hashtable<String, String>();
		// Only String entries are copied; the result is a new table, so changing it stores nothing
		// until putPreference.
		for (Map.Entry<String, ?> entry : file(name).getAll().entrySet()) {
			if (entry.getValue() instanceof String) {
				values.put(entry.getKey(), (String) entry.getValue());
			}
		}
		return values;
	}

	@Override
	public synchronized void putPreference(String name, Dictionary<String, String> values) {
		// clear() first drops keys absent from the new values; null values leaves an existing,
		// empty preference.
		SharedPreferences.Editor editor = file(name).edit().clear();
		if (values != null) {
			Enumeration<String> keys = values.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				editor.putString(key, values.get(key));
			}
		}
		// Entries are committed before the index. If the process stops between the two commits,
		// the file holds data but hasPreference still reports false.
		editor.commit();
		Set<String> names = names();
		if (!names.contains(name)) {
			names.add(name);
			// Written only for a new name: with names {"a"}, putting "b" stores {"a", "b"}.
			index().edit().putStringSet(INDEX_KEY, names).commit();
		}
	}

	@Override
	public void newPreference(String name, Dictionary<String, String> values) {
		// Same path as putPreference, so any existing entries are replaced.
		putPreference(name, values);
	}

	private Set<String> names() {
		// A copy: the set SharedPreferences returns must not be changed.
		return new HashSet<String>(index().getStringSet(INDEX_KEY, new HashSet<String>()));
	}

	private SharedPreferences index() {
		return appContext.getSharedPreferences(INDEX_FILE, Context.MODE_PRIVATE);
	}

	private SharedPreferences file(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Preference name is null");
		}
		// The name is used as given: "user" is stored in the file "preference.user".
		return appContext.getSharedPreferences(FILE_PREFIX + name, Context.MODE_PRIVATE);
	}
}
