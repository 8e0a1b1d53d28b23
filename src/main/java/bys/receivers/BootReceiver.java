/*
 * On any broadcast it receives, starts AlarmService directly on Android versions below O; on O and
 * later it only logs.
 */
package bys.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import bys.services.AlarmService;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("BootReceiver", "Inside onReceive");
		Intent serviceIntent = new Intent(context, AlarmService.class);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {                //If Version Code is below Android O
			context.startService(serviceIntent);
		}
	}
}
