/*
 * Hosts DayPickerFragment and hands the picked day range back to the activity that launched it.
 * onCreate reads StartDateString and EndDateString from the launching intent. It has the fragment
 * highlight that range only if the fragment is already attached and the start string is non-empty.
 * onAttachFragment hooks a Saver that writes the chosen range back as date-time strings, sets
 * RESULT_OK and finishes.
 */
package com.vallerix.divecomputer.android.main.logbooks.stepfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.util.LifeControlActivity;

import com.vallerix.divecomputer.R;

import java.util.Locale;

public class DayPickerActivity extends LifeControlActivity {
	public DayPickerFragment fragment;
	public String startDate;
	public String endDate;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Every attached fragment is cast to DayPickerFragment, so the layout must attach no other
		// kind.
		this.fragment = (DayPickerFragment) fragment;

		this.fragment.setSaver(new DayPickerFragment.Saver() {
			@Override
			public void onSave(DayPickerFragment.DateObject startDateObject, DayPickerFragment.DateObject endDateObject) {
				// The launching intent itself is returned, so any other extras it carried go back
				// to the caller too.
				Intent intent = getIntent();

				// Calendar months are 0-based, so 1 is added; the range runs from the start day's
				// 00:00:00 to the end day's 23:59:59.
				intent.putExtra("StartDateString",
						startDateObject.year + "-" + String.format(Locale.ENGLISH, "%02d", startDateObject.month + 1) + "-" + String.format(Locale.ENGLISH, "%02d", startDateObject.dayOfMonth) + " 00:00:00");
				// e.g. month field 2 and day 5 become -03-05 in the string.
				intent.putExtra("EndDateString",
						endDateObject.year + "-" + String.format(Locale.ENGLISH, "%02d", endDateObject.month + 1) + "-" + String.format(Locale.ENGLISH, "%02d", endDateObject.dayOfMonth) + " 23:59:59");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_picker);

		startDate = getIntent().getStringExtra("StartDateString");
		endDate = getIntent().getStringExtra("EndDateString");

		if (fragment != null && startDate != null && !startDate.equals("")) {
			// 로딩 되어있고, Str이 있는경우만...
			fragment.highlightRange(startDate, endDate);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Closes without calling setResult, so the caller gets no range; the View parameter suits a
	 * layout onClick handler.
	 */
	public void onFinish(View v) {
		finish();
	}
}
