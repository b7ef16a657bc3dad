/*
 * Plain mutable holder of four feature switches, each false until it is set from the settings
 * preferences.
 */
package com.quavetia.app.daiemoticon;

public final class SettingsFlags {
    public boolean notifyEnabled = false;
    public boolean floatingEnabled = false;
    public boolean copyPromptEnabled = false;
    public boolean copyHideEnabled = false;
    public SettingsFlags(){

    }
}
