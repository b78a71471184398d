/*
 * Drives automatic weather refresh with a repeating half-hour alarm. scheduleRefresh requests data
 * from WeatherClientService at once. It then arms an inexact elapsed-realtime alarm whose
 * PendingIntent targets this receiver with PERIODIC_ALARM_ACTION. Each firing repeats the service
 * request when auto refresh is enabled and the network is available. cancelRefresh rebuilds a
 * matching PendingIntent (same component, action and request code 0), so AlarmManager can find the
 * alarm and remove it.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.WidgetSettings;
import com.brinedor.weather.widget.service.WeatherClientService;

public class PeriodicRefreshReceiver extends BroadcastReceiver {

	/** Responds to OS alarms to make a auto weather refresh request */
	public static final String PERIODIC_ALARM_ACTION =
		"com.weather.widget.cedro.receiver.action.widget.PERIODIC_ALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Firings that arrive while auto refresh is off or the network is down are dropped here,
		// and the alarm stays armed.
		if(WidgetSettings.isAutoRefreshEnabled() && NetworkUtils.isNetworkAvailable(context) && intent != null){
			String action = intent.getAction();
			if (action == null)
				return;
			
			switch (action) {
			// Only the alarm action triggers a request.
			case PERIODIC_ALARM_ACTION:
				WeatherClientService.startWithAction(context, "com.weather.widget.cedroservice.REQUEST_WEATHER_DAT");
				break;
			}
		}
		
	}
	

	/** 开启天气自动刷新的alarm，每半小时刷新一次 */
	public static void scheduleRefresh(Context cx) {
		// With auto refresh disabled nothing happens: no immediate request and no alarm.
		if(WidgetSettings.isAutoRefreshEnabled()){
			AlarmManager alarmManager = (AlarmManager) cx.getSystemService(Context.ALARM_SERVICE);
			WeatherClientService.startWithAction(cx, "com.weather.widget.cedroservice.REQUEST_WEATHER_DAT");

			
			Intent intent = new Intent(cx,PeriodicRefreshReceiver.class).setAction(PERIODIC_ALARM_ACTION);
			// Request code 0 and the explicit component make every call produce an equal
			// PendingIntent. FLAG_UPDATE_CURRENT reuses it, so the cancel below clears any earlier
			// schedule.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					cx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingIntent); // 先取消已有的alarm
			// 首次在半小时后触发，之后每半小时一次
			final long firstFireTimeMs =
					SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR;
			// Elapsed realtime ignores wall-clock changes, WAKEUP fires
			// even while the device sleeps, and inexact timing lets the system batch the alarm.
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					firstFireTimeMs, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
		}
		
		
	}

	// 取消天气自动刷新的alarm
	public static void cancelRefresh(Context cx) {
		AlarmManager alarmManager = (AlarmManager) cx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(cx,PeriodicRefreshReceiver.class).setAction(PERIODIC_ALARM_ACTION);
		// FLAG_CANCEL_CURRENT cancels the existing PendingIntent and creates a new one. The new
		// one still matches the alarm's intent, so the cancel below removes the alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				cx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		alarmManager.cancel(pendingIntent);
	}
	
	    /**
	     * Unit constants; for example, 30 × MILLIS_PER_MINUTE = 1,800,000 ms, the value of
	     * INTERVAL_HALF_HOUR.
	     */
	    public static final int MILLIS_PER_SECOND = 1000;
	    public static final long MICROS_PER_SECOND = 1000000L;
	    public static final int MILLIS_PER_MINUTE = 60000;
	    public static final int MILLIS_PER_HOUR = 3600000;
	
}
