/*
 * Lets the user choose the alarm time for one programme and passes the result to the stations
 * service. onCreate fills the station and programme views and seeds a Calendar in one of three
 * ways. When snoozing an existing alarm, it uses now plus the snooze preference in minutes. When
 * editing an existing alarm, it uses the stored alarm time. With no alarm set, it uses the start
 * time minus the alarm preference. OK copies the picker's hour and minute into that calendar and
 * stores it with setAlarm, and cancelling stores null instead. close depends on onCreate having
 * set up calendar and timePicker.
 */
package elrevo.android.stations.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import elrevo.android.stations.R;
import elrevo.android.stations.model.Programme;
import elrevo.android.stations.service.StationsApi;
import elrevo.util.LocaleUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmDialog extends Dialog {

	private final StationsApi alarmService;
	private final boolean snooze;
	private final Programme programme;

	private StationHolder stationView;
	private ProgrammeHolder programmeView;
	private Button okButton;
	private Button cancelButton;
	private TimePicker timePicker;
	/**
	 * Holds the alarm's date part between onCreate and close, because close overwrites only hour
	 * and minute.
	 */
	private Calendar calendar;

	public AlarmDialog(ProgrammeActivity parent, Programme programme, boolean snooze) {
		super(parent);

		this.alarmService = parent.getStationsService();
		this.snooze = snooze;
		this.programme = programme;
	}

	@Override
	public void cancel() {
		this.alarmService.setAlarm(this.programme, null);

		super.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(R.string.lx_alarm);
		this.setContentView(R.layout.alarm);

		this.stationView = new StationHolder(this.findViewById(R.id.station));
		this.programmeView = new ProgrammeHolder(this.findViewById(R.id.programme), 0);
		this.timePicker = (TimePicker) this.findViewById(R.id.alarmTime);

		Locale locale = AppPreference.locale.get(this.getContext());

		this.timePicker.setIs24HourView(LocaleUtil.is24HourFormat(locale));

		this.okButton = (Button) this.findViewById(R.id.ok);
		this.okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlarmDialog.this.close();
			}
		});

		this.cancelButton = (Button) this.findViewById(R.id.cancel);
		this.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlarmDialog.this.cancel();
			}
		});

		Date startTime = this.programme.getStartTime();
		Date alarmTime = this.programme.getAlarmTime();

		this.stationView.setValue(this.programme.getStation());
		this.stationView.setDate(startTime);
		this.programmeView.setValue(this.programme);

		this.calendar = Calendar.getInstance();
		if (alarmTime != null) {
			// Snoozing starts from the current time, not from the stored alarm time, and relabels
			// OK as snooze.
			if (this.snooze) {
				this.okButton.setText(R.string.lx_snooze);
				this.calendar.add(Calendar.MINUTE, AppPreference.snooze.get(this.getContext()));
			} else {
				this.calendar.setTime(alarmTime);
			}
		} else {
			this.calendar.setTime(startTime);
			// Subtracts the alarm preference in minutes from the start time; a 20:10 start with a
			// value of 15 seeds the picker at 19:55.
			this.calendar.add(Calendar.MINUTE, -(Integer) AppPreference.alarm.get(this.getContext()));
		}
		// Zeroing seconds and milliseconds makes the stored alarm fall on a whole minute.
		this.calendar.set(Calendar.MILLISECOND, 0);
		this.calendar.set(Calendar.SECOND, 0);

		this.timePicker.setCurrentHour(this.calendar.get(Calendar.HOUR_OF_DAY));
		this.timePicker.setCurrentMinute(this.calendar.get(Calendar.MINUTE));
	}

	/**
	 * Keeps the seeded date and replaces only its hour and minute with the picker's values, then
	 * stores the result and dismisses.
	 */
	void close() {
		this.calendar.set(Calendar.MINUTE, this.timePicker.getCurrentMinute());
		this.calendar.set(Calendar.HOUR_OF_DAY, this.timePicker.getCurrentHour());

		this.alarmService.setAlarm(this.programme, this.calendar.getTime());

		this.dismiss();
	}
}
