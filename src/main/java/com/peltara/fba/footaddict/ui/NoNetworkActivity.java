/*
 * Offline screen: reload restarts loading only once a connection exists, while consult opens the
 * main screen in its favorites-only mode.
 */
package com.peltara.fba.footaddict.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltara.fba.footaddict.util.NetworkUtils;
import com.peltara.fba.rugbyaddict.R;

public class NoNetworkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_no_network);
	}
	
	public void reload(View v) {
		if (NetworkUtils.hasNetworkConnection(this)) {
			Intent i = new Intent(this, LoadingActivity.class);
			startActivity(i);
			finish();
		}
	}
	
	public void consult(View v) {
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("consult", true);
		startActivity(i);
		finish();
	}

}
