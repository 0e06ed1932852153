/*
 * Shows six frequency rows as a single-choice list, checks the row matching the FREQUENCY_OPTION
 * code it was started with, and on the first row change returns the tapped row's code in
 * FREQUENCY_OPTION and finishes. toFrequencyIndex turns the incoming code into a row index and
 * onCheckedChanged turns a row index back into a code, so both switches must mirror the row order
 * built in onCreate.
 */
package com.peltara.fba.footaddict.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltara.fba.footaddict.ui.SessionCheckActivity;
import com.peltara.fba.footaddict.view.SettingsNotificationRow;
import com.peltara.fba.rugbyaddict.R;

public class FrequencyActivity extends SessionCheckActivity implements
		SettingsNotificationRow.OnRowEventListener {

	SettingsNotificationRow rows[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is built only when checkSession returns false; otherwise rows stays null.
		if (!checkSession(savedInstanceState)) {

			setContentView(R.layout.activity_frequency);

			rows = new SettingsNotificationRow[] {
					(SettingsNotificationRow) findViewById(R.id.settingsEveryHour),
					(SettingsNotificationRow) findViewById(R.id.settings4day),
					(SettingsNotificationRow) findViewById(R.id.settings3day),
					(SettingsNotificationRow) findViewById(R.id.settings2day),
					(SettingsNotificationRow) findViewById(R.id.settingsMorning),
					(SettingsNotificationRow) findViewById(R.id.settingsEvening) };

			int frequencyOption = getIntent().getIntExtra("FREQUENCY_OPTION",
					0);
			// Codes 0 to 5 map to rows 5 to 0; any other code, such as 12, falls to index 0, the
			// every-hour row.
			frequencyOption = toFrequencyIndex(frequencyOption);

			for (int i = 0; i < rows.length; i++) {
				SettingsNotificationRow row = rows[i];
				row.setCallback(this);
				row.setType(10);
				row.setSourcePosition(i);
				row.setCheckedQuietly(frequencyOption == i);
			}
		}
	}

	@Override
	public void onCheckedChanged(View source, boolean checked, int type,
			int sourcePosition) {
		// Any change event ends the screen, whether the row was checked or unchecked; an unknown
		// position returns code 0.
		int frequency = 0;
		switch (sourcePosition) {
		case 0:
			frequency = 12;
			break;
		case 1:
			frequency = 4;
			break;
		case 2:
			frequency = 3;
			break;
		case 3:
			frequency = 2;
			break;
		case 4:
			frequency = 1;
			break;
		case 5:
			frequency = 0;
			break;
		}

		Intent resultIntent = new Intent();
		resultIntent.putExtra("FREQUENCY_OPTION", frequency);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private int toFrequencyIndex(int option) {
		int index = 0;
		switch (option) {
		case 0:
			index = 5;
			break;
		case 1:
			index = 4;
			break;
		case 2:
			index = 3;
			break;
		case 3:
			index = 2;
			break;
		case 4:
			index = 1;
			break;
		case 5:
			index = 0;
			break;
		}

		return index;
	}

	public void quit(View view) {
		onBackPressed();
	}

	@Override
	public void onLockedClick() {
	}
}
