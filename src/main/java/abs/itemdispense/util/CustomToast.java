/*
 * Shows a vertically centered toast built from the toast_customized layout, taking the message
 * either as text or as a string resource id. Every public show method passes through the
 * three-argument initialize, which sets the color flag to 0, so the text keeps the layout's own
 * color.
 */
package abs.itemdispense.util;

import abs.itemdispense.R;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This class is helper class to create a customized toast<br>
 */

public class CustomToast {
	private CustomToast(){
	}
	
	public static final int TIME_SHORT = 2000;
	public static final int TIME_MEDIUM = 2500;
	public static final int TIME_LONG = 3500;
	private static void initialize(Context context,String msg,int duration,int feat){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_customized, null);
		TextView text = layout.findViewById(R.id.txtToastMessage);
		text.setText(msg);
		// Only two platform lengths exist: a duration at or above TIME_LONG maps to LENGTH_LONG,
		// so TIME_SHORT (2000) gives LENGTH_SHORT and TIME_LONG (3500) gives LENGTH_LONG.
		Toast toast = Toast.makeText(context,msg, duration >= TIME_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// Any nonzero flag turns the message text red.
		if(feat!=0){
			text.setTextColor(Color.RED);
		}
		toast.setView(layout);
		toast.show();
	}
	
	private static void initialize(Context context,String msg,int duration){
		initialize(context, msg, duration, 0);
	}
	public static void showShort(Context context,int msgId){
		String msg = context.getResources().getString(msgId);
		initialize(context, msg, TIME_SHORT);
	}
	
	public static void showShort(Context context, String msg){
		initialize(context, msg, TIME_SHORT);
	}
	
	public static void showLong(Context context, int msgId){
		String msg = context.getResources().getString(msgId);
		initialize(context, msg, TIME_LONG);
	}
	
	public static void showLong(Context context, String msg){
		initialize(context, msg, TIME_LONG);
	}
}
