/*
 * Callback that PreferenceStore calls with the changed key.
 */
package app.usage.monitor;

public interface PreferenceListener
{
    void onPreferenceChanged(String preferenceName);
}
