/*
 * Static helpers that turn dates, numbers, amounts and flags into display strings in the device's
 * default locale. The date methods return the caller's fallback for a null date. The number
 * methods return "-" for a null value, and the yes/no method reads its text from string resources.
 */
package de.tallatro.gross.android.util;

import android.content.Context;

import de.tallatro.gross.android.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class FormattingUtil {
	//----------------------------------------------------------------------------
	//---- Format dates
	//----------------------------------------------------------------------------
	public static String getFormattedDateShort(final Date date, String defaultIfNull, final Context context) {
		// defaultIfNull doubles as the result: it is returned as given for a null date and
		// replaced by the formatted text otherwise.
		if (date!=null) {
			final DateFormat formatter= DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
			defaultIfNull= formatter.format(date);
		}
		return defaultIfNull;
	}
	
	
	//----------------------------------------------------------------------------
	public static String getFormattedDateMedium(final Date date, String defaultIfNull, final Context context) {
		if (date!=null) {
			final DateFormat formatter= DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
			defaultIfNull= formatter.format(date);
		}
		return defaultIfNull;
	}
	
	
	//----------------------------------------------------------------------------
	public static String getFormattedDateLong(final Date date, String defaultIfNull, final Context context) {
		if (date!=null) {
			final DateFormat formatter= DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
			defaultIfNull= formatter.format(date);
		}
		return defaultIfNull;
	}
	
	
	//----------------------------------------------------------------------------
	public static String getFormattedDateTimeShort(final Date date, String defaultIfNull, final Context context) {
		if (date!=null) {
			final DateFormat formatter= DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
			defaultIfNull= formatter.format(date);
		}
		return defaultIfNull;
	}
	
	
	//----------------------------------------------------------------------------
	//---- Format values
	//----------------------------------------------------------------------------
	public static String getFormattedValue(final Double value, final Integer precision, final Context context) {
		if (value==null) {
			return "-";
		} else {
			final NumberFormat format= DecimalFormat.getNumberInstance(Locale.getDefault());
			// precision fixes the fraction digits exactly and is unboxed here, so it must not be
			// null. With precision 2, 3.14159 becomes 3.14 in an English locale; with precision 0,
			// 0.5 becomes 0 because the default rounding is half-even.
			format.setMinimumFractionDigits(precision);
			format.setMaximumFractionDigits(precision);
			// Keeps a leading zero, so 0.25 prints as 0.25 rather than .25.
			format.setMinimumIntegerDigits(1);
			return format.format(value);
		}
	}
	
	
	//----------------------------------------------------------------------------
	public static String getCurrencyValue(final Double value, final Context context) {
		if (value==null) {
			return "-";
		} else {
			final NumberFormat format= DecimalFormat.getCurrencyInstance(Locale.getDefault());
			// Two fraction digits are forced whatever the currency's own default, so even a
			// currency without minor units shows two decimals.
			format.setMinimumFractionDigits(2);
			format.setMaximumFractionDigits(2);
			format.setMinimumIntegerDigits(1);
			return format.format(value);
		}
	}
	
	
	//----------------------------------------------------------------------------
	public static String getFormattedYesNoValue(final Boolean value, final Context context) {
		// A null flag counts as no; unlike the other helpers this one dereferences context, so
		// context must not be null.
		return value!=null && value ? context.getString(R.string.common_yes) : context.getString(R.string.common_no);
	}
	
}
