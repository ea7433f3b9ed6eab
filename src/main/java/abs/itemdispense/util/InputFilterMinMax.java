/*
 * Accepts an edit only when the resulting text parses to an integer between the two bounds;
 * otherwise it blocks the edit, showing a short toast when the number is out of range.
 */
package abs.itemdispense.util;

import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that only accepts numbers within the given range<br>
 * 
 *
 */
public class InputFilterMinMax implements InputFilter {

	private static final String TAG = InputFilterMinMax.class.getName();
	private int min, max;
	private Context ctx;

	public InputFilterMinMax(Context applCtx,String min, String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
		this.ctx = applCtx;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			// Build the resulting text by replacing the destination range with the source
			String newVal = dest.toString().substring(0, dstart)
					+ source.toString() + dest.toString().substring(dend);
			if(!"".equals(newVal)){
				// Typing "3" at the end of "12" gives "123". A lone minus sign or a value beyond
				// int range throws here, and the edit is blocked.
				int val = Integer.parseInt(newVal);
				if (isInRange(min, max, val)) {
					// Null keeps the edit as typed, while returning "" replaces the inserted text
					// with nothing.
					return null;
				}
				String msg = ctx.getResources().getString(R.string.msgMaxValue)+" 65535";
				CustomToast.showShort(ctx, msg);
				return "";
			}else{
				return newVal;
			}
		} catch (NumberFormatException nfe) {
				ItemDispenseLog.e(TAG,nfe);
		}
		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		// The bounds work in either order: min 10, max 1 accepts 1 through 10.
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}

}
