package com.zennero.navigationchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build: a real panel inflates its aapt-built layout, and the engine library answers. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {
	@Test
	public void functionPanelInflatesItsLayout() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FunctionLayout fl = new FunctionLayout(a, "1.0");
		assertTrue(fl.findViewById(R.id.WorkTitleView) instanceof TitleBarView);
		assertTrue(fl.findViewById(R.id.FunButton5) instanceof ImageButtonView);
	}

	@Test
	public void engineMeasuresThroughTheLoadedLibrary() {
		// one degree of latitude due north is 60 nautical miles
		float[] r = new Destination(RuntimeEnvironment.getApplication()).GetBearDistance(30f, 120f, 31f, 120f);
		assertEquals(60f, r[1], 0.2f);
		assertEquals(0f, r[2], 0.5f);
	}
}
