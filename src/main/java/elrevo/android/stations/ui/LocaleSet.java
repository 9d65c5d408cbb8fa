/*
 * Lets the user pick the app language from the supported list and saves it. onCreate fills the
 * list and checks the saved locale. A tap or OK passes through confirmLocale, where Romanian
 * applies at once and any other language asks first; a yes applies it, and a no checks the saved
 * locale again. getResources applies whichever locale is checked to the resource configuration, so
 * this screen's own strings follow the selection. Applying stores the locale, makes it the JVM
 * default and finishes, forwarding to Main_ when the activity was started with an action.
 */
package elrevo.android.stations.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import elrevo.android.adapter.ElementList;
import elrevo.android.stations.R;
import elrevo.functional.BiAction;
import elrevo.logging.Logger;
import elrevo.util.LocaleUtil;

import org.androidannotations.annotations.EActivity;

import java.util.Locale;

@EActivity
public class LocaleSet extends AbstractActivity<Void> {

	static final Logger LOG = Logger.get();

	private ListView listView;

	/**
	 * Locale stored in preferences when the screen opened; a declined change checks it again.
	 */
	private Locale savedLocale;

	private final ElementList<Locale> localeAdapter = new ElementList<Locale>(this);

	public LocaleSet() {
		super(R.layout.locale, false);
	}

	final void onOkClicked(View view) {
		confirmLocale();
	}

	public void confirmLocale() {
		Locale lo = getSelectedLocale();

		// any language other than Romanian needs a confirmation
		if (lo.getLanguage().equals("ro")) {
			applyLocale();
			return;
		}

		ConfirmDialog.create(this, R.string.warn_locale,
				this::onConfirmAnswer)
				.show();
	}

	final void onCancelClicked(View view) {
		finish();
	}

	final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		confirmLocale();
	}

	final boolean onConfirmAnswer(ConfirmDialog dialog, boolean answer) {
		if (answer) {
			applyLocale();
		} else {
			restoreSelection();
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Resources getResources() {
		Resources res = super.getResources();

		Locale set = getSelectedLocale();

		// getSelectedLocale returns null until listView exists and an item is checked, as when
		// onCreate reads the supported entries; resources then keep their current configuration.
		if (set != null) {
			Configuration cf = res.getConfiguration();

			// The configuration is updated only on a change, so repeated calls do not keep logging
			// and reconfiguring.
			if (!set.equals(cf.locale)) {
				LOG.info("Resource of %s from %s to %s", getClass(), cf.locale, set);

				cf.locale = set;

				res.updateConfiguration(cf, res.getDisplayMetrics());
			}
		}

		return res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.localeAdapter.setBinderFunction(LocaleViewMapper.instance());
		this.localeAdapter.setResource(android.R.layout.simple_list_item_single_choice);

		this.listView = (ListView) findViewById(R.id.list);

		((Button) findViewById(R.id.ok)).setOnClickListener(this::onOkClicked);
		((Button) findViewById(R.id.cancel)).setOnClickListener(this::onCancelClicked);

		String[] entries = getResources().getStringArray(R.array.pref_lang_supported);
		Locale[] locales = new Locale[entries.length];

		for (int k = 0; k < entries.length; ++k) {
			locales[k] = LocaleUtil.toLocale(entries[k]);
		}

		this.localeAdapter.setElements(locales);

		this.savedLocale = (Locale) AppPreference.locale.get(this);

		this.listView.setAdapter(this.localeAdapter);
		// Starts the list with the row of the saved locale checked.
		this.listView.setItemChecked(this.localeAdapter.indexOf(this.savedLocale), true);
		this.listView.setOnItemClickListener(this::onItemClick);
	}

	Locale getSelectedLocale() {
		if (this.listView != null) {
			int checked = this.listView.getCheckedItemPosition();

			// INVALID_POSITION means nothing is checked, which yields null.
			if (checked != ListView.INVALID_POSITION) {
				return this.localeAdapter.getItem(checked);
			}
		}

		return null;
	}

	void restoreSelection() {
		this.listView.setItemChecked(this.localeAdapter.indexOf(this.savedLocale), true);
	}

	void applyLocale() {
		Locale lo = getSelectedLocale();

		AppPreference.locale.set(this, lo);
		// Locale.setDefault changes the JVM-wide default, which LocaleItemBinder reads for its
		// check mark.
		Locale.setDefault(lo);

		// Only an activity started with an action forwards to Main_ before finishing.
		if (getIntent().getAction() != null) {
			forward(Main_.class, null);
		}

		finish();
	}

	/**
	 * Binds one list row to the language name written in that language itself, with the first
	 * letter upper-cased by that locale's rules; for example, "français" becomes "Français".
	 */
	static class LocaleItemBinder implements BiAction<Locale, View> {

		private final CheckedTextView textView;

		LocaleItemBinder(View view) {
			this.textView = (CheckedTextView) view;
		}

		public void bindView(Locale value, View unused) {
			String displayName = value.getDisplayName(value);

			displayName = displayName.substring(0, 1).toUpperCase(value) + displayName.substring(1);

			// The check mark compares the row with Locale.getDefault, not with the list's checked
			// row.
			this.textView.setChecked(value.equals(Locale.getDefault()));
			this.textView.setText(displayName);
		}

		/**
		 * perform is the BiAction entry point and only delegates to bindView.
		 */
		@Override
		public void perform(Locale value, View unused) {
			bindView(value, unused);
		}
	};
}
