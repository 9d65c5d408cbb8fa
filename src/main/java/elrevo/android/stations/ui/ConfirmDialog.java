/*
 * Builds an alert with OK and Cancel buttons that share one ConfirmClickListener. When a button is
 * clicked, the listener asks the callback, if there is one, for the stored result; without a
 * callback the result is the button's own answer. The listener then dismisses the dialog and shows
 * the parent again when the result is true. show opens the parent in place of this dialog's own
 * builder whenever a parent is set.
 */
package elrevo.android.stations.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import elrevo.android.stations.R;

public final class ConfirmDialog
{
	static interface Callback
	{
		boolean onResult(ConfirmDialog dialog, boolean result);
	}

	static class ConfirmClickListener implements DialogInterface.OnClickListener
	{
		final ConfirmDialog dialog;

		ConfirmClickListener(ConfirmDialog dialog)
		{
			super();
			this.dialog = dialog;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int btn)
		{
			switch (btn) {
			case AlertDialog.BUTTON_POSITIVE:
				this.dialog.result = this.dialog.callback != null
						? this.dialog.callback.onResult(this.dialog, true)
						: true;
				break;

			// Any button other than the positive one, the negative button included, counts as a
			// refusal.
			default:
				this.dialog.result = this.dialog.callback != null
						? this.dialog.callback.onResult(this.dialog, false)
						: false;
				break;
			}

			dialogInterface.dismiss();

			// The callback can overrule the click: returning false after OK keeps the parent
			// closed.
			if (this.dialog.result && this.dialog.parent != null) {
				this.dialog.parent.show();
			}
		}
	}

	public static ConfirmDialog create(Context context, int msgResId, Callback callback)
	{
		return new ConfirmDialog(context, msgResId, callback);
	}

	private final Context context;
	private final AlertDialog.Builder builder;
	/**
	 * The listener gets this while the fields are still being initialized. It reads them only on a
	 * click, and by then the constructor has set them.
	 */
	private final DialogInterface.OnClickListener clickListener = new ConfirmClickListener(
			this);
	private final Callback callback;
	private final ConfirmDialog parent;

	/**
	 * Package-private so the listener can write it. It stays false until a button is clicked.
	 */
	boolean result;

	private ConfirmDialog(Context context, int msgResId, Callback callback, ConfirmDialog parent)
	{
		super();

		this.context = context;
		this.builder = new AlertDialog.Builder(context);
		this.callback = callback;

		this.builder.setIcon(android.R.drawable.ic_dialog_alert);
		this.builder.setPositiveButton(R.string.lx_ok, this.clickListener);
		this.builder.setNegativeButton(R.string.lx_cancel, this.clickListener);
		this.builder.setMessage(msgResId);

		this.parent = parent;
	}

	private ConfirmDialog(Context context, int msgResId, Callback callback)
	{
		this(context, msgResId, callback, null);
	}

	public boolean getResult()
	{
		return this.result;
	}

	public ConfirmDialog show()
	{
		if (this.parent != null) {
			this.parent.show();
		} else {
			// Each call builds and shows a new AlertDialog from the same builder.
			this.builder.show();
		}

		return this;
	}
}
