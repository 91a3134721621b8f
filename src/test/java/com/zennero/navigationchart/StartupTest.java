package com.zennero.navigationchart;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start on a fresh device: base data question, install from the server, the registration gate. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Test
	public void firstRunInstallsBaseDataAndStopsAtRegistration() {
		ChartActivity a = AppHost.start(R.id.ok_btn, R.id.ok_btn); // reinstall, then download without wifi
		assertTrue(new File(a.m_strWorkDirectory, "ChartGIS/Export/MapIndex.rec").exists());
		assertNotNull(a.p_registerpnumberlayout);
		assertTrue(a.p_registerpnumberlayout.isShown());
		System.out.println("shot: " + AppHost.screenshot(a, AppHost.attachSurface(a), "gate.png"));
	}

	@Test
	public void emptyWorkDirectoryAnsweredNoCloses() {
		ChartActivity a = AppHost.start(R.id.cancel_btn);
		assertTrue(a.isFinishing());
	}
}
