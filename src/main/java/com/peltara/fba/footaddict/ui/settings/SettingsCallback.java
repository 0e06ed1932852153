/*
 * Host hooks the settings presenter uses to finish, reach its activity and open the frequency
 * picker.
 */
package com.peltara.fba.footaddict.ui.settings;

import android.app.Activity;

public interface SettingsCallback {
	public void finishWithResult(boolean validated);

	public Activity getHostActivity();
		
	public void showFrequencyFragment(int currentFrequency);
}
