/*
 * Edits a reminder's date, time, title and repeat type and hands them back to the caller as an
 * activity result. The date and time parts, the reminder time and type, and the two text views are
 * static, which lets the static nested date and time picker fragments write them and call
 * updateDisplay. onCreate seeds these fields from the reminder_time, reminder_type and
 * reminder_title extras, and each picker change recomputes reminderTime. The schedule button
 * returns all three values with RESULT_OK.
 */
package bys.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.common.util.time.DateFormatter;

import java.util.Calendar;

import mbc.tools.finance.greetingcardsgallery.R;

public class DateAndTimePickerActivity extends FragmentActivity {

	private static TextView dateView;
	private static TextView timeView;

	private EditText titleView;

	/**
	 * Epoch milliseconds of the chosen moment, recomputed by every updateDisplay call; being
	 * static, it carries over into a later instance opened in the same process.
	 */
	private static long reminderTime;

	private static int year;

	/**
	 * Zero-based as in Calendar.MONTH, so March is 2; the date picker uses the same base.
	 */
	private static int month;

	private static int dayOfMonth;

	private static int hourOfDay;

	private static int minute;

	/**
	 * 0 means once and 1 means yearly; yearly shows only the date in dateView.
	 */
	private static int reminderType = 0;

	private RadioButton onceRadio;

	private RadioButton yearlyRadio;

	private FragmentManager fragmentManager;

	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The dialog opens on the currently stored date.
			return new DatePickerDialog(getActivity(), this, year, month,
					dayOfMonth);
		}

		@Override
		public void onDateSet(DatePicker view, int pickeryear, int pickermonth,
				int pickerday) {
			year = pickeryear;
			month = pickermonth;
			dayOfMonth = pickerday;
			// Keeps the date-only format while the yearly type is selected.
			updateDisplay(reminderType == 1);
		}
	}

	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The clock follows the device's 24-hour setting.
			return new TimePickerDialog(getActivity(), this, hourOfDay, minute,
					DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int pickerhourOfDay,
				int pickerminute) {
			hourOfDay = pickerhourOfDay;
			minute = pickerminute;
			updateDisplay(reminderType == 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.date_and_time_picker_layout);

		dateView = (TextView) findViewById(R.id.txtComposerDate);
		timeView = (TextView) findViewById(R.id.txtComposerTime);

		titleView = (EditText) findViewById(R.id.edtReminderTitle);

		onceRadio = (RadioButton) findViewById(R.id.rdoOnlyOnce);
		yearlyRadio = (RadioButton) findViewById(R.id.rdoRepeatYearly);

		Intent iData = this.getIntent();
		// loadDateTime splits the passed time into the static fields; without this extra they keep
		// their earlier values.
		if (iData.hasExtra("reminder_time")) {
			reminderTime = iData.getLongExtra("reminder_time", 0);
			loadDateTime(0);
		}
		if (iData.hasExtra("reminder_type")) {
			reminderType = iData.getIntExtra("reminder_type", 1);
			// Shows the loaded values in the format that matches the type.
			updateDisplay(reminderType == 1);
		}
		if (iData.hasExtra("reminder_title")) {
			titleView.setText(iData.getStringExtra("reminder_title"));
		}

		fragmentManager = this.getSupportFragmentManager();

		onceRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two radio buttons are cleared by hand, so each click unchecks the other one
				// and sets the type.
				yearlyRadio.setChecked(false);
				reminderType = 0;
				updateDisplay(false);
			}
		});

		yearlyRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onceRadio.setChecked(false);
				reminderType = 1;
				updateDisplay(true);
			}
		});

		Button btnSchedule = (Button) findViewById(R.id.btnSchedule);
		btnSchedule.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// For yearly reminders the year is replaced with the current one while month, day
				// and time are kept, so a reminder saved with an earlier year comes back dated
				// this year.
				if (reminderType == 1) {
					Calendar nowDate = Calendar.getInstance();

					Calendar reminderDate = Calendar.getInstance();
					reminderDate.setTimeInMillis(reminderTime);

					reminderDate.set(Calendar.YEAR, nowDate.get(Calendar.YEAR));

					reminderTime = reminderDate.getTimeInMillis();
				}
				
				Intent iResult = new Intent();
				iResult.putExtra("reminder_time", reminderTime);
				iResult.putExtra("reminder_type", reminderType);
				iResult.putExtra("reminder_title", titleView.getText().toString());

				setResult(RESULT_OK, iResult);
				finish();
			}
		});

		ImageButton timeButton = (ImageButton) findViewById(R.id.btnComposerSetTime);
		timeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(fragmentManager, "");
			}
		});

		ImageButton dateButton = (ImageButton) findViewById(R.id.btnComposerSetDate);
		dateButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(fragmentManager, "");
			}
		});
	}

	/**
	 * Builds a Calendar from the static fields, shows it in the two views and stores its
	 * milliseconds in reminderTime. Calendar.set leaves seconds and milliseconds as getInstance
	 * filled them, so those come from the current time.
	 */
	private static void updateDisplay(boolean dateOnly) {

		Calendar cal = Calendar.getInstance();
		cal.set(year, month, dayOfMonth, hourOfDay, minute);

		if (!dateOnly) {
			dateView.setText(DateFormatter.formatDateTime(cal));
		} else {
			dateView.setText(DateFormatter.formatDate(dayOfMonth, month, year));
		}

		timeView.setText(DateFormatter.formatTime(cal));

		reminderTime = cal.getTimeInMillis();

	}

	/**
	 * Fills the static fields from reminderTime, or from the current time when it is 0 or less,
	 * after shifting by the given minutes. Calendar.add carries over into larger fields, so 23:59
	 * plus 1 becomes 00:00 on the next day.
	 */
	private static void loadDateTime(int aMinuteOffset) {
		Calendar cal = Calendar.getInstance();

		if (reminderTime > 0) {
			cal.setTimeInMillis(reminderTime);
		}
		cal.add(Calendar.MINUTE, aMinuteOffset);

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
	}
}
