package app.license;

import android.content.SharedPreferences;
import android.util.Log;

final class ObfuscatedPreferences
{
  private static final String TAG = "PreferenceObfuscator";
  private final SharedPreferences preferences;
  private final Obfuscator obfuscator;
  private SharedPreferences.Editor editor;

  public ObfuscatedPreferences(SharedPreferences preferences, Obfuscator obfuscator)
  {
    this.preferences = preferences;
    this.obfuscator = obfuscator;
    this.editor = null;
  }

  public void commit()
  {
    // With no pending puts this does nothing. After a commit, the next put opens a new editor.
    if (this.editor != null)
    {
      this.editor.commit();
      this.editor = null;
    }
  }

  public void putString(String key, String value)
  {
    if (this.editor == null)
      this.editor = this.preferences.edit();
    String obfuscated = this.obfuscator.obfuscate(value);
    this.editor.putString(key, obfuscated);
  }

  public String getString(String key, String defaultValue)
  {
    // A missing key, or a stored value that fails validation, gives back the caller's default; a
    // validation failure is only logged.
    String stored = this.preferences.getString(key, null);
    if (stored != null)
      try
      {
        defaultValue = this.obfuscator.unobfuscate(stored);
      }
      catch (ValidationException e)
      {
        Log.w("PreferenceObfuscator", "Validation error while reading preference: " + key);
      }
    return defaultValue;
  }
}
