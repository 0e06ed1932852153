/*
 * Hosts the settings screen: it shows a SettingsFragment for the club or league named in the
 * intent, stacks a FrequencyFragment above it on request, and relays activity results, frequency
 * picks and the back, quit and validate actions to that fragment. finishWithResult closes it with
 * the same ID and type extras it was started with, as OK when validated and as cancelled
 * otherwise.
 */
package com.peltara.fba.footaddict.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltara.fba.footaddict.ui.SessionCheckActivity;
import com.peltara.fba.footaddict.util.FragmentLauncher;
import com.peltara.fba.rugbyaddict.R;

public class SettingsActivity extends SessionCheckActivity implements
		FrequencyFragment.OnFragmentInteractionListener, SettingsCallback {
	boolean clubMode;
	String clubId;

	SettingsFragment settingsScreen;
	FrequencyFragment frequencyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!checkSession(savedInstanceState)) {
			setContentView(R.layout.activity_settings);

			// A missing type extra defaults to club mode.
			clubMode = getIntent().getBooleanExtra("type", true);
			clubId = getIntent().getStringExtra("ID");

			settingsScreen = SettingsFragment.newInstance(clubId, clubMode);
			// The root screen gets no back-stack entry, so only the frequency picker is ever
			// stacked above it.
			FragmentLauncher.createBuilder(this).setContainer(R.id.activity_settings)
					.addToBackStack(false).show(settingsScreen, SettingsFragment.class.getSimpleName());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (settingsScreen != null) {
			settingsScreen.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public void quitSettings(View view) {
		settingsScreen.quit(view);
	}

	@Override
	public void finishWithResult(boolean validated) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("ID", clubId);
		resultIntent.putExtra("type", clubMode);
		setResult(validated ? RESULT_OK : RESULT_CANCELED, resultIntent);
		finish();
	}

	@Override
	public Activity getHostActivity() {
		return this;
	}

	@Override
	public void showFrequencyFragment(int currentFrequency) {
		// Each request creates a fresh picker and keeps the reference so onBackPressed can tell
		// whether it is showing.
		frequencyFragment = FrequencyFragment.newInstance(currentFrequency);
		FragmentLauncher.createBuilder(this).setContainer(R.id.activity_settings).addToBackStack(true)
				.show(frequencyFragment, frequencyFragment.getClass()
						.getSimpleName());
	}

	@Override
	public void onBackPressed() {
		// While the frequency picker is shown, back only pops it. Otherwise the screen closes as
		// cancelled, the unsaved edits dropped.
		if (frequencyFragment != null && frequencyFragment.isAdded()) {
			frequencyFragment = null;
			super.onBackPressed();
		} else {
			settingsScreen.quit(null);
		}
	}

	public void validateSettings(View view) {
		settingsScreen.validate(view);
	}

	@Override
	public void onFrequencySelected(int frequency) {
		// The pick is applied first, then the back stack is popped to drop the picker and return
		// to the settings screen.
		if (settingsScreen != null) {
			settingsScreen.setFrequency(frequency);
		}
		FragmentLauncher.createBuilder(this).popBackStack();
	}
}
