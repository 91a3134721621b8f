/*
 * Launches ChartActivity in a new task for every broadcast this receiver gets, adding a
 * "BootStart" extra to the intent.
 */
package com.zennero.navigationchart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Intent startIntent = new Intent(context, ChartActivity.class);
		startIntent.putExtra("BootStart", "bootstart");
		// Required because the context here is not an activity.
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startIntent);
	}

}
