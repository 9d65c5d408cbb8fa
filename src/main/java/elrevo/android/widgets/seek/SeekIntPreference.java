/*
 * Dialog preference for an integer in a configured range, shown as a seek bar that starts at the
 * minimum. The bar's progress is an offset from minValue, converted in both directions in
 * onBindDialogView, and every move updates the value and its label.
 */
package elrevo.android.widgets.seek;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import elrevo.android.stations.R;
import elrevo.android.widgets.base.AbstractNumberPreference;

/**
 * An int preference whose dialog shows a seek bar from minValue to maxValue; the bar writes its
 * value through setValue while the dialog is open, and OK persists it.
 */
public class SeekIntPreference extends AbstractNumberPreference<Integer> {

    public SeekIntPreference(final Context context, final AttributeSet attrs) {
        // Delegates with the platform's default dialog preference style attribute.
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public SeekIntPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, R.layout.seek_int_preference, R.styleable.SeekIntPreference, defStyle);
    }

    @Override
    protected void onBindDialogView(final View view) {
        super.onBindDialogView(view);

        final int min = getMinValue();
        final TextView valueView = (TextView) view.findViewById(R.id.seek_value);
        final SeekBar bar = (SeekBar) view.findViewById(R.id.seek_bar);

        ((TextView) view.findViewById(R.id.seek_details)).setText(getDetails());
        valueView.setText(formatValue(getValue()));

        // SeekBar counts from 0, so the range is shifted: with min 5 and max 60 the bar runs from
        // 0 to 55, and a stored 30 shows as progress 25.
        bar.setMax(getMaxValue() - min);
        bar.setProgress(getValue() - min);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Adding min back turns progress 25 into 30, and the label is then redrawn from
                // getValue.
                setValue(min + progress);
                valueView.setText(formatValue(getValue()));
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });
    }
}
