/*
 * Reads and writes on/off flags in the app's default shared preferences, storing each one as the
 * string true or false. The music and sound-effect flags are read once in the constructor, so
 * later writes through the enable and disable methods don't change what isMusicEnabled and
 * isSoundFxEnabled return until a new instance is made.
 */
package norviria.gmail.com.norviria.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

public class LevelProgress
{
    private boolean         soundFxEnabled, musicEnabled;
    private final Context   context;

    public LevelProgress(final Context context)
    {
        this.context = context;

        // load current settings
        readMusicSetting();
        readSoundFxSetting();
    }

    private void readMusicSetting()
    {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key counts as enabled here, unlike isSettingEnabled, where it counts as
        // disabled.
        musicEnabled = "true".equals(sharedPrefs.getString("music", "true"));
    }

    private void readSoundFxSetting()
    {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        soundFxEnabled = "true".equals(sharedPrefs.getString("soundFx", "true"));
    }

    /**
     * Enables all the given settings in the preferences.
     */
    public void enableSettings(final List<String> settings)
    {
        final SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // All keys go into one editor and one commit; an empty list commits no changes, and a
        // repeated key is just written twice.
        for (final String unlocked : settings)
            // enable the setting
            prefEditor.putString(unlocked, "true");

        // commit writes the edits synchronously before returning.
        prefEditor.commit();
    }

    public boolean isMusicEnabled()
    {
        return musicEnabled;
    }

    /**
     * Returns <code>true</code> if the given setting is true.
     */
    public boolean isSettingEnabled(final String key)
    {
        // a missing setting counts as disabled
        return "true".equals(PreferenceManager.getDefaultSharedPreferences(context).getString(key, null));
    }

    /**
     * Disables the given setting in the preferences.
     */
    public void disableSetting(final String key)
    {
        final SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // Writes the string false rather than removing the key, so isSettingEnabled then reports
        // false.
        prefEditor.putString(key, "false");

        prefEditor.commit();
    }

    public boolean isSoundFxEnabled()
    {
        return soundFxEnabled;
    }

    /**
     * Enables the given setting in the preferences.
     */
    public void enableSetting(final String key)
    {
        final SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        prefEditor.putString(key, "true");

        prefEditor.commit();
    }
}
