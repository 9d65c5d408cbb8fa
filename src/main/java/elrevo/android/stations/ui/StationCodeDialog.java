/*
 * Edits a station's code in a dialog. It shows the station with its code hidden, plus an edit
 * field filled with the current code, and keeps the soft keyboard visible. OK writes the typed
 * code onto the station and asks the stations service to refresh it, then dismisses on success.
 * When refreshStation throws PersistenceException, the dialog stays open and shows a warning
 * naming the code and the station that already holds it.
 */
package elrevo.android.stations.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import elrevo.android.stations.R;
import elrevo.android.stations.model.Station;

import javax.persistence.PersistenceException;

public class StationCodeDialog extends Dialog {

	private final AbstractActivity<?> activity;
	private final Station station;

	private StationHolder stationView;
	private EditText codeField;

	public StationCodeDialog(AbstractActivity<?> parent, Station station) {
		super(parent);

		this.activity = parent;
		this.station = station;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.code);
		this.setTitle(R.string.text_code);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		this.stationView = new StationHolder(this.findViewById(R.id.station), StationHolder.FLAG_HIDE_CODE);
		this.stationView.setValue(this.station);

		this.codeField = (EditText) this.findViewById(R.id.code);
		this.codeField.setText(station.getCode());

		((Button) this.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StationCodeDialog.this.close();
			}
		});

		((Button) this.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StationCodeDialog.this.cancel();
			}
		});
	}

	void close() {
		String code = this.codeField.getText().toString();

		this.station.setCode(code);

		try {
			this.activity.getStationsService().refreshStation(this.station);
			this.dismiss();
		} catch (PersistenceException e) {
			View warn = this.findViewById(R.id.warn);
			TextView text = (TextView) warn.findViewById(R.id.text);

			warn.setVisibility(View.VISIBLE);

			// Looks up the station that already holds the code, so its name can go into the
			// warning text.
			Station conflict = this.activity.getStationsService().findStation(code);
			// The resource is used as a format string taking the code first and the other
			// station's name second.
			String fmt = (String) this.getContext().getResources().getText(R.string.warn_code_exists);

			text.setText(String.format(fmt, code, conflict.getName()));

			// Leaves the station with no code rather than the rejected one, and the field keeps
			// the text so the user can change it and press OK again.
			this.station.setCode(null);
		}
	}
}
