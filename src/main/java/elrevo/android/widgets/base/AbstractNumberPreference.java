/*
 * Provides a dialog preference that holds one number of type Integer, Long or Float, chosen by the
 * subclass's type argument. Construction reads details, bounds, default value, display format and
 * formatter class from XML through AttributeReader, and getHandler picks the ValueHandler that
 * parses text and reads and writes shared preferences for that type. Every value set goes through
 * clamp into the range from minValue to maxValue. Closing the dialog either persists the current
 * value or reloads the stored one.
 */
package elrevo.android.widgets.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import elrevo.android.utils.AttributeReader;
import elrevo.logging.Logger;

import java.lang.reflect.ParameterizedType;

public abstract class AbstractNumberPreference<T extends Number> extends DialogPreference {
    private static final Logger log = Logger.get();

    /**
     * Used when no formatClass attribute is given; it applies the format string with the value as
     * the only argument, so the default "%s" turns 5 into "5".
     */
    static class DefaultValueFormatter implements ValueFormatter {

        @Override
        public String format(String format, Object value) {
            return String.format(format, value);
        }

    }

    /**
     * Null until a value is set, and getValue then falls back to defaultValue.
     */
    private T value;
    private T defaultValue;
    private T minValue;
    private T maxValue;
    private ValueHandler<T> handler;
    private ValueFormatter valueFormatter;
    private String details = "";
    private String format = "%s";

    {
        // Runs before the constructor body, so readAttributes finds these as fallbacks: a range of
        // 0 to 100 with default 0.
        defaultValue = parseValue("0");
        minValue = defaultValue;
        maxValue = parseValue("100");
    }

    protected AbstractNumberPreference(final Context context, final AttributeSet attrs, final int resourceId,
            final int styleable[], final int defStyle) {

        super(context, attrs, defStyle);

        // Recycling in finally releases the styled array even when readAttributes throws, for
        // example while loading the formatter class.
        AttributeReader attributes = new AttributeReader(context, attrs, styleable, defStyle, 0);
        try {
            readAttributes(attributes);
        } finally {
            attributes.recycle();
        }

        // Gives the clamped default to the Preference base class, which passes it to
        // onSetInitialValue when nothing is stored yet.
        setDefaultValue(this.defaultValue);
        setDialogLayoutResource(resourceId);
    }

    public String getDetails() {
        return this.details;
    }

    public String getFormat() {
        return this.format;
    }

    public T getMaxValue() {
        return this.maxValue;
    }

    public T getMinValue() {
        return this.minValue;
    }

    public T getValue() {
        if (this.value != null) {
            return this.value;
        } else {
            return this.defaultValue;
        }
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setMaxValue(T max) {
        this.maxValue = max;
    }

    public void setMinValue(T min) {
        this.minValue = min;
    }

    /**
     * Logging goes through formatValue, so valueFormatter must already be set; readAttributes sets
     * it during construction.
     */
    public void setValue(T value) {
        this.value = clamp(value);
        log.info("preference[%s] = %s", getKey(), formatValue(this.value));
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * Throws NullPointerException if valueFormatter has been set to null.
     */
    protected final String formatValue(T value) {
        return valueFormatter.format(format, value);
    }

    /**
     * The bounds are read before the default so that clamping the default uses the XML bounds; for
     * example min 10, max 20 and defValue 5 give a default of 10. Every lookup passes false, so
     * the PreferenceAttrs constants are searched by resource id.
     */
    protected void readAttributes(AttributeReader a) {
        this.details = a.getStringAt(PreferenceAttrs.Attrs.details, this.details, false);

        // The fallback is the current value as text, which is parsed back; a blank attribute
        // becomes 0 through parseValue.
        this.minValue = parseValue(a.getStringAt(PreferenceAttrs.Attrs.minValue, this.minValue.toString(), false));
        this.maxValue = parseValue(a.getStringAt(PreferenceAttrs.Attrs.maxValue, this.maxValue.toString(), false));
        this.defaultValue = clamp(parseValue(a.getStringAt(PreferenceAttrs.Attrs.defValue, this.defaultValue.toString(), false)));

        this.format = a.getStringAt(PreferenceAttrs.Attrs.format, this.format, false);

        String fmtClass = a.getStringAt(PreferenceAttrs.Attrs.formatClass, DefaultValueFormatter.class.getName(), false);

        // A failure to load or create the class aborts construction, and checked exceptions are
        // wrapped as RuntimeException.
        try {
            this.valueFormatter = instantiate(fmtClass);
        } catch (RuntimeException x) {
            log.debug("Cannot load %s", x, fmtClass);

            throw x;
        } catch (Exception x) {
            log.debug("Cannot load %s", x, fmtClass);

            throw new RuntimeException(x);
        }
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        // A cancelled dialog, or a change the listener rejects, reloads the stored value through
        // onSetInitialValue(true, null), discarding whatever the dialog set.
        if (positiveResult && callChangeListener(this.value)) {
            persistValue();
        } else {
            onSetInitialValue(true, null);
        }

        super.onDialogClosed(positiveResult);
    }

    /**
     * Parses the default attribute text with the type's handler, so blank text yields zero.
     */
    @Override
    protected Object onGetDefaultValue(final TypedArray t, final int index) {
        final String text = t.getString(index);

        return parseValue(text);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The stored value is read with this.defaultValue as fallback. A ClassCastException,
        // raised when the key holds a value of another type, makes the code fall through and
        // overwrite the key with the default.
        if (restoreValue) {
            try {
                setValue(getHandler().getValue(
                        getSharedPreferences(),
                        getKey(), this.defaultValue));

                return;
            } catch (ClassCastException x) {
                defaultValue = this.defaultValue;
            }
        }

        // When restoreValue is false, the base-class default is used; null becomes
        // this.defaultValue in clamp, and the result is written back at once.
        setValue((T) defaultValue);
        persistValue();
    }

    protected T parseValue(final String text) {
        // Null or blank text is treated as "0"; other malformed text throws NumberFormatException
        // from the handler.
        if (org.apache.commons.lang3.StringUtils.isBlank(text)) {
            return getHandler().parseValue("0");
        } else {
            return getHandler().parseValue(text);
        }
    }

    <X> X instantiate(final String clsName) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // Tries the thread's context class loader first and falls back to this class's loader only
        // on ClassNotFoundException; the class needs a no-argument constructor that newInstance
        // can reach.
        ClassLoader contextCL = Thread.currentThread().getContextClassLoader();
        final ClassLoader ourCL = getClass().getClassLoader();
        Class<X> cls;

        try {
            cls = (Class<X>) contextCL.loadClass(clsName);
        } catch (ClassNotFoundException e) {
            cls = (Class<X>) ourCL.loadClass(clsName);
        }

        return cls.newInstance();
    }

    // picks the handler matching the concrete subclass' type argument
    private ValueHandler<T> getHandler() {
        // The handler is cached after the first call. The runtime class must directly extend this
        // class with a concrete type argument, otherwise the cast to ParameterizedType or to Class
        // fails.
        if (this.handler == null) {
            ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
            Class<T> ta = (Class<T>) pt.getActualTypeArguments()[0];

            if (Integer.class == ta)
                this.handler = (ValueHandler<T>) new IntegerHandler();

            if (Long.class == ta)
                this.handler = (ValueHandler<T>) new LongHandler();

            if (Float.class == ta)
                this.handler = (ValueHandler<T>) new FloatHandler();

            // Any other type argument, such as Double, leaves handler null and throws here.
            if (this.handler == null) {
                throw new UnsupportedOperationException(String.format("Cannot handle preference of type %s", ta));
            }
        }

        return this.handler;
    }

    private void persistValue() {
        // When persistence is off, nothing is stored and listeners are not notified.
        if (shouldPersist()) {
            final SharedPreferences.Editor ed = getEditor();

            getHandler().setValue(ed, getKey(), this.value);

            if (shouldCommit()) {
                // An editor without apply raises AbstractMethodError, and the synchronous commit
                // is used instead.
                try {
                    ed.apply();
                } catch (AbstractMethodError e) {
                    ed.commit();
                }
            }

            notifyChanged();
        }
    }

    /**
     * For example, with the range 0 to 100, 150 becomes 100, -3 becomes 0 and 42 stays 42. Null
     * becomes defaultValue, which is returned without being checked against the bounds.
     */
    private T clamp(T value) {
        if (value == null) {
            value = this.defaultValue;
        } else if (org.apache.commons.lang3.ObjectUtils.compare((Comparable) this.minValue, (Comparable) value) > 0) {
            value = this.minValue;
        } else if (org.apache.commons.lang3.ObjectUtils.compare((Comparable) value, (Comparable) this.maxValue) > 0) {
            value = this.maxValue;
        }

        return value;
    }
}
