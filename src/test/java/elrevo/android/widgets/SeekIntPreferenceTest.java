/*
 * Checks, under Robolectric, that SeekIntPreference clamps any value set outside the minValue and
 * maxValue given in its attribute set to the nearer bound.
 */
package elrevo.android.widgets;

import static org.junit.Assert.assertEquals;

import elrevo.android.stations.R;
import elrevo.android.widgets.seek.SeekIntPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeekIntPreferenceTest {

    @Test
    public void setValueKeepsTheNumberWithinItsBounds() {
        final SeekIntPreference pref = new SeekIntPreference(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.minValue, "10").addAttribute(R.attr.maxValue, "50").build());

        // 99 is above the maximum of 50, so 50 is expected back; -5 below is expected to come back
        // as the minimum, 10.
        pref.setValue(99);
        assertEquals(Integer.valueOf(50), pref.getValue());

        pref.setValue(-5);
        assertEquals(Integer.valueOf(10), pref.getValue());
    }
}
