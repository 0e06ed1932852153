/*
 * Fragment form of the frequency picker: it takes the current code as an argument, checks the
 * matching row of the same six-row layout, and reports the code of a changed row to its host
 * through OnFragmentInteractionListener. The host must implement that interface, which onAttach
 * checks, and onDetach clears it again. The code-to-row and row-to-code switches mirror the row
 * order built in onViewCreated, and the back button pops the back stack without reporting a
 * choice.
 */
package com.peltara.fba.footaddict.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltara.fba.footaddict.util.FragmentLauncher;
import com.peltara.fba.footaddict.view.SettingsNotificationRow;
import com.peltara.fba.rugbyaddict.R;

public class FrequencyFragment extends Fragment implements SettingsNotificationRow.OnRowEventListener {
	/**
	 * Row index to check; it stays 0, the every-hour row, when no arguments were set.
	 */
	private int frequencyOption;

	SettingsNotificationRow rows[];
	ImageView backButton;

	public interface OnFragmentInteractionListener {
		public void onFrequencySelected(int frequency);
	}

	private OnFragmentInteractionListener listener;

	/**
	 * param1 is a frequency code like the ones onCheckedChanged produces, not a row index;
	 * onCreate converts it.
	 */
	public static FrequencyFragment newInstance(int param1) {
		FrequencyFragment fragment = new FrequencyFragment();
		Bundle args = new Bundle();
		args.putInt("param1", param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// Fails at attach time so that a host that cannot take the selection is caught before any
		// row event.
		if (context instanceof OnFragmentInteractionListener) {
			listener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			int param1 = getArguments().getInt("param1");
			frequencyOption = toFrequencyIndex(param1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_frequency, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		backButton = (ImageView) view.findViewById(R.id.ivBackFrequency);

		rows = new SettingsNotificationRow[] {
				(SettingsNotificationRow) view.findViewById(R.id.settingsEveryHour),
				(SettingsNotificationRow) view.findViewById(R.id.settings4day),
				(SettingsNotificationRow) view.findViewById(R.id.settings3day),
				(SettingsNotificationRow) view.findViewById(R.id.settings2day),
				(SettingsNotificationRow) view.findViewById(R.id.settingsMorning),
				(SettingsNotificationRow) view.findViewById(R.id.settingsEvening) };

		for (int i = 0; i < rows.length; i++) {
			SettingsNotificationRow row = rows[i];
			row.setCallback(this);
			row.setType(10);
			row.setSourcePosition(i);
			// Only the row whose position equals frequencyOption starts checked; for example, code
			// 3 gives index 2, the settings3day row.
			row.setCheckedQuietly(frequencyOption == i);
		}

		setupBackButton();
	}

	private void setupBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentLauncher.createBuilder(FrequencyFragment.this.getActivity()).popBackStack();
			}
		});
	}

	@Override
	public void onCheckedChanged(View source, boolean checked, int type,
			int sourcePosition) {
		// Both checking and unchecking map the row to a code: positions 0 to 5 give 12, 4, 3, 2, 1
		// and 0, and an unknown position gives 0.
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

		// The listener is cleared in onDetach(), so a late row event is dropped.
		if (listener != null) {
			listener.onFrequencySelected(frequency);
		}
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

	@Override
	public void onLockedClick() {
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
}
