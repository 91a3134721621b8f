package com.zennero.navigationchart;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command (mvn -B -ntp test -Dtest=RunApp; not part of the test run): a new user's
 * first start on an empty device, up to the registration gate, then the chart behind the gate.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() {
		ChartActivity a = AppHost.start(R.id.ok_btn, R.id.ok_btn);
		System.out.println("RunApp: registration gate: " + AppHost.screenshot(a, null, "start-gate.png"));
		try {
			com.zennero.stubserver.ChartServer.withhold("update/NewMessageList.xml"); // no news today: no push message
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		AppHost.behindGate(a);
		Bitmap chart = AppHost.attachSurface(a);
		AppHost.pump(2000);
		System.out.println("RunApp: update notice: " + AppHost.screenshot(a, chart, "start-update.png"));
		AppHost.tap(a, ModalDriver.find(a, R.id.cancel_btn)); // 以后再说
		AppHost.pump(1000);
		System.out.println("RunApp: chart behind the gate: " + AppHost.screenshot(a, chart, "start-chart.png"));
	}
}
