/*
 * Refreshes weather when the screen turns on, at most once per ten minutes. The time of the last
 * refresh is kept in preferences under screen_on. If the main app is installed, it re-arms the
 * periodic alarm, which also requests data at once. Otherwise it asks WidgetProvider to refresh
 * directly.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.util.PreferenceHelper;

/** 监听设备唤醒事件，10分钟刷新一次天气，保证数据不过期 */
public class ScreenListenerReceiver extends BroadcastReceiver {
	private static final String TAG = "ScreenListenerReceiver";
	/**防止频繁刷新,至少10分钟才刷新一次*/
	private final static long MIN_REFRESH_INTERVAL_MS = 600000L;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action == null)
				return;
			switch (action) {
			case Intent.ACTION_SCREEN_ON:
				refreshOnScreenOn(context);
				break;
			case Intent.ACTION_SCREEN_OFF:
				break;
			}
		}
	}

	private void refreshOnScreenOn(Context context) {
		// With the default of 0, the first screen-on always refreshes.
		long lastTime = PreferenceHelper.getLong(context, "screen_on", 0L);
		long currentTime = System.currentTimeMillis();
		// Example: a gap of 599,000 ms is under 600,000, so the refresh is skipped. The stored
		// time changes only when a refresh goes ahead, so skipped screen-ons do not extend the
		// wait.
		if (currentTime - lastTime < MIN_REFRESH_INTERVAL_MS)
			return;
		else
			PreferenceHelper.putLong(context, "screen_on", currentTime);

		if (NetworkUtils.isMainAppInstalled(context)) {
			// 天气应用已安装，发闹钟，可以从天气app获取最新数据
			PeriodicRefreshReceiver.scheduleRefresh(context);
		} else {
			// 天气应用未安装，联网刷新天气
			WidgetProvider.sendAction(context,"com.weather.widget.cedro.CLICK_REFRESH");
		}
	}

}
