package com.zennero.navigationchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.zennero.stubserver.ChartServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fleet monitoring (tool menu 船队船位监控) and the distress alarm, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FleetAlarmTest {
	@Before
	public void freshServer() throws Exception {
		ChartServer.start(0);
		ChartServer.reset();
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** Another phone talking to the server: an interchange.php form ("k1", "v1", ...); the reply text. */
	static String phone(String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(ChartServer.baseUrl() + "interchange.php").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			in.transferTo(bo);
			return bo.toString("UTF-8");
		}
	}

	/** A fleet phone reports its fixes ("time,lat,lon,speed,course;..."). */
	static void report(String number, String fixes) throws Exception {
		assertTrue(phone("WorkType", "110", "AndroidNumber", number, "ShipPosList", fixes).contains("Code=\"90\""));
	}

	static String fix(int t, float[] geo) {
		return t + "," + geo[0] + "," + geo[1] + ",6.5,90;";
	}

	/** Function panel → 工具 → 船队船位监控: the fleet menu. */
	static NetShipMenuLayout openFleetMenu(ChartActivity a) {
		ChartHubTest.tapFunctionButton(a);
		AppHost.tap(a, ChartHubTest.panelOf(a, FunctionLayout.class).findViewById(R.id.FunButton4));
		AppHost.pump(1000);
		return (NetShipMenuLayout) openFrom(a, ChartHubTest.panelOf(a, ToolMenuLayout.class), R.id.TextItem23, NetShipMenuLayout.class);
	}

	/** Taps a row of an open menu and waits for the window it opens. */
	static View openFrom(ChartActivity a, View menu, int row, Class<?> window) {
		View v = menu.findViewById(row);
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true); // the list scrolled to it
		AppHost.pump(300);
		AppHost.tap(a, v);
		AppHost.pumpUntil(() -> ChartHubTest.panelOf(a, window) != null && ChartHubTest.panelOf(a, window).isShown(), 5000);
		AppHost.pump(800);
		return ChartHubTest.panelOf(a, window);
	}

	/** Fleet menu → 船位下载, start date typed in, 下载更新; waits for the ships. */
	static void downloadPositions(ChartActivity a, int nStartTime, int nShips) {
		NetShipDownloadLayout down = (NetShipDownloadLayout) openFrom(a, openFleetMenu(a), R.id.TextItem11, NetShipDownloadLayout.class);
		Date start = new Date(nStartTime * 1000L);
		((EditText) down.findViewById(R.id.EditText1)).setText(new SimpleDateFormat("yyyy-MM-dd").format(start));
		((EditText) down.findViewById(R.id.EditText2)).setText(new SimpleDateFormat("HH:mm").format(start));
		AppHost.tap(a, down.findViewById(R.id.Button4));
		AppHost.pumpUntil(() -> a.chartsurface.GetNetShipStatusListSize() == nShips
				&& ((TextView) down.findViewById(R.id.TextInfo3)).getText().toString().equals("总船数:" + nShips), 10000);
		ChartHubTest.back(a);
		assertNull(ChartHubTest.panelOf(a, NetShipDownloadLayout.class));
	}

	/** Whether some pixel of the chart within r of (x, y) has exactly this colour. */
	static boolean colourNear(Bitmap chart, int x, int y, int r, int colour) {
		for (int i = Math.max(0, x - r); i < Math.min(chart.getWidth(), x + r); i++)
			for (int j = Math.max(0, y - r); j < Math.min(chart.getHeight(), y + r); j++)
				if (chart.getPixel(i, j) == colour)
					return true;
		return false;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void fleetPositionsOfATimeRangeAreDrawnColouredByAgeAndCounted() throws Exception {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		int w = a.myGroup.getWidth(), h = a.myGroup.getHeight(), t = now();
		// four phones last reported 20 minutes, 5 hours, 2 days and 10 days ago
		int[][] px = {{w / 4, h / 5}, {w / 2, h / 4}, {3 * w / 4, h / 5}, {w / 2, h / 8}};
		int[] age = {1200, 5 * 3600, 49 * 3600, 240 * 3600};
		for (int i = 0; i < 4; i++)
			report("1390000000" + i, fix(t - age[i], a.chartsurface.Point2GeoDegree(px[i][0], px[i][1])));

		// the last three days: the fourth phone stays out
		downloadPositions(a, t - 3 * 24 * 3600, 3);
		AppHost.pump(1500);
		// colours by age: up to 1 h red, up to 8 h olive, up to 3 days light blue (the defaults)
		int[] colour = {0xffff0000, 0xffc0c000, 0xff00a0ff};
		for (int i = 0; i < 3; i++)
			assertTrue("ship " + i, colourNear(chart, px[i][0], px[i][1], 40, colour[i]));

		// the count window (its switch in the fleet menu) counts the ships on screen per age band
		NetShipMenuLayout menu = openFleetMenu(a);
		AppHost.tap(a, menu.findViewById(R.id.TextItem12));
		AppHost.pumpUntil(() -> a.worknetshipmenu.p_netshipcountview != null, 3000);
		int[] counts = (int[]) field(a.worknetshipmenu.p_netshipcountview, "m_countValue1");
		AppHost.pumpUntil(() -> counts[12] == 3, 5000);
		assertEquals(1, counts[0]);
		assertEquals(1, counts[3]);
		assertEquals(1, counts[7]);
		System.out.println("shot: " + AppHost.screenshot(a, chart, "fleet_positions.png"));
	}

	@Test
	public void aFleetShipsTrackIsDownloadedAndDrawn() throws Exception {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		int w = a.myGroup.getWidth(), h = a.myGroup.getHeight(), t = now();
		// one phone went west to east over the last 5 hours, one fix an hour; one fix 2 days ago
		StringBuilder fixes = new StringBuilder(fix(t - 48 * 3600, a.chartsurface.Point2GeoDegree(w / 8, h / 2)));
		for (int i = 0; i < 6; i++)
			fixes.append(fix(t - (5 - i) * 3600 - 60, a.chartsurface.Point2GeoDegree(w / 6 + i * w / 8, h / 10 + i * h / 50)));
		report("13900000011", fixes.toString());
		downloadPositions(a, t - 12 * 3600, 1);

		// fleet menu → 航迹下载: the ship's row, 下载航迹数据, the last day
		NetTrackListLayout list = (NetTrackListLayout) openFrom(a, openFleetMenu(a), R.id.TextItem13, NetTrackListLayout.class);
		AppHost.tap(a, ((ListView) list.findViewById(R.id.TrackListView1)).getChildAt(0));
		AppHost.pump(500);
		NetTrackDownloadLayout dlg = (NetTrackDownloadLayout) openFrom(a, list, R.id.TrackListButton2, NetTrackDownloadLayout.class);
		AppHost.tap(a, dlg.findViewById(R.id.radioButton2));
		AppHost.tap(a, dlg.findViewById(R.id.ok_btn));
		AppHost.pumpUntil(() -> a.chartsurface.GetNetShipStatusByIMSI("13900000011").m_bTrack, 10000);
		assertEquals(6, a.chartsurface.GetNetShipStatusByIMSI("13900000011").m_TrackShipStatusList.size());
		AppHost.pump(1000);
		TextView row = (TextView) ((ListView) list.findViewById(R.id.TrackListView1)).getChildAt(0).findViewById(R.id.ItemText);
		assertTrue(row.getText().toString(), row.getText().toString().startsWith("航迹 "));
		// drawn up to the last fix: a third of the way along the last leg looks as along the one before
		int x4 = w / 6 + 4 * w / 8, y4 = h / 10 + 4 * h / 50, dx = w / 24, dy = h / 150;
		assertEquals(chart.getPixel(x4 - 2 * dx, y4 - 2 * dy), chart.getPixel(x4 + dx, y4 + dy));
		assertTrue(chart.getPixel(x4 + dx, y4 + dy) != chart.getPixel(x4 + dx, y4 + dy + 10));
		System.out.println("shot: " + AppHost.screenshot(a, chart, "fleet_track.png"));
	}

	@Test
	public void aTapOnAFleetShipDescribesIt() throws Exception {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		int w = a.myGroup.getWidth(), h = a.myGroup.getHeight(), t = now();
		report("13900000021", fix(t - 600, a.chartsurface.Point2GeoDegree(w / 2, h / 3)));
		downloadPositions(a, t - 3600, 1);

		AppHost.touch(a, MotionEvent.ACTION_DOWN, w / 2, h / 3);
		AppHost.touch(a, MotionEvent.ACTION_UP, w / 2, h / 3);
		AppHost.pump(1000);
		List<?> infos = (List<?>) field(field(a.chartsurface, "m_Information"), "m_InforClassList");
		assertEquals(1, infos.size());
		assertEquals(11, field(infos.get(0), "nType"));
		assertEquals(a.chartsurface.GetNetShipStatusByIMSI("13900000021").m_nAuto, field(infos.get(0), "nID"));
		System.out.println("shot: " + AppHost.screenshot(a, chart, "fleet_tap.png"));
	}

	static int forms(String workType) {
		int n = 0;
		for (Map<String, String> m : ChartServer.received())
			if (workType.equals(m.get("WorkType")))
				n++;
		return n;
	}

	@Test
	public void ownFixesGoToTheFleetOncePerMinuteButNotWhileSimulating() throws Exception {
		ChartActivity a = AppHost.startBehindGate();
		a.SetRegisterPNumber("13800000001"); // as the registration does
		int t = now();
		a.AddShipPosition(1, 38.01f, 121.01f, 5f, 30f, 511, t - 150);
		a.AddShipPosition(1, 38.02f, 121.02f, 5f, 30f, 511, t - 120); // within the minute: not sent
		a.AddShipPosition(1, 38.03f, 121.03f, 5f, 30f, 511, t - 90);
		AppHost.pumpUntil(() -> forms("110") == 2, 10000);
		String fleet = phone("WorkType", "112", "AndroidNumber", "13900000041", "ShipIMSI", "13800000001",
				"StartTime", "" + (t - 3600), "EndTime", "" + t);
		assertTrue(fleet, fleet.contains("Count=\"2\"><TrackDot PosTime=\"" + (t - 150) + "\" Latitude=\"38.01\""));

		// 模拟航行 (tool menu): simulated or not, no fix goes up meanwhile
		ChartHubTest.tapFunctionButton(a);
		AppHost.tap(a, ChartHubTest.panelOf(a, FunctionLayout.class).findViewById(R.id.FunButton4));
		AppHost.pump(1000);
		openFrom(a, ChartHubTest.panelOf(a, ToolMenuLayout.class), R.id.TextItem22, SimulateView.class);
		a.AddShipPosition(1, 38.04f, 121.04f, 5f, 30f, 511, t - 20);
		AppHost.pump(2000);
		assertEquals(2, forms("110"));
	}

	/** 船位颜色设置: hours that would break the bands' order are refused and not kept. */
	@Test
	public void fleetColourBandsTakeOnlyHoursInOrder() {
		ChartActivity a = AppHost.startBehindGate();
		View colours = openFrom(a, openFleetMenu(a), R.id.TextItem23, NetShipColorLayout.class);
		// the defaults are 1, 2, 4, 8 h …: 5 h for the second band would pass the third
		View dlg = colourBand(a, colours, R.id.TextItem12, "5");
		assertEquals("时间须不小于前一档，不大于后一档，请重新输入...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		ChartDataJobsTest.tapView(a, dlg.findViewById(R.id.cancel_btn));
		assertNull(ChartHubTest.panelOf(a, NetShipColorItemLayout.class));
		// 3 h for the third band lies between the second's 2 h and the fourth's 8 h
		colourBand(a, colours, R.id.TextItem13, "3");
		assertNull(ChartHubTest.panelOf(a, NetShipColorItemLayout.class));
		assertEquals(3, a.mySharedPreferences.getInt("NetShipColor_Hours2", 0));
	}

	/** Opens a colour band's dialog, enters its hours and taps 确定; returns the dialog. */
	static View colourBand(ChartActivity a, View colours, int row, String hours) {
		View dlg = openFrom(a, colours, row, NetShipColorItemLayout.class);
		((EditText) dlg.findViewById(R.id.EditText1)).setText(hours);
		ChartDataJobsTest.tapView(a, dlg.findViewById(R.id.ok_btn));
		return dlg;
	}

	/** Tool menu → the distress item (发送遇险报警 / 解除报警): its dialog asks for a product. */
	static void distressItem(ChartActivity a, Class<?> dialog) {
		ChartHubTest.tapFunctionButton(a);
		AppHost.tap(a, ChartHubTest.panelOf(a, FunctionLayout.class).findViewById(R.id.FunButton4));
		AppHost.pump(1000);
		View dlg = openFrom(a, ChartHubTest.panelOf(a, ToolMenuLayout.class), R.id.TextItem31, dialog);
		String q = ((TextView) dlg.findViewById(R.id.TextInfo4)).getText().toString().replaceAll("[^0-9X]", "");
		String[] ab = q.split("X");
		((EditText) dlg.findViewById(R.id.EditText1)).setText("99999999999"); // too large: refused, the dialog stays
		AppHost.tap(a, dlg.findViewById(R.id.ok_btn));
		AppHost.pump(500);
		assertNotNull(ChartHubTest.panelOf(a, dialog));
		((EditText) dlg.findViewById(R.id.EditText1)).setText("" + Integer.parseInt(ab[0]) * Integer.parseInt(ab[1]));
		AppHost.tap(a, dlg.findViewById(R.id.ok_btn));
		AppHost.pump(1000);
	}

	static Map<String, String> lastForm(String workType) {
		Map<String, String> last = null;
		for (Map<String, String> m : ChartServer.received())
			if (workType.equals(m.get("WorkType")))
				last = m;
		return last;
	}

	@Test
	public void theDistressAlarmIsSentAndCancelledAndAnotherPhonesAlarmBlinks() throws Exception {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		int w = a.myGroup.getWidth(), h = a.myGroup.getHeight(), t = now();
		a.AddShipPosition(1, 38.05f, 121.10f, 5f, 30f, 511, t - 5); // the phone's GPS

		// 发送遇险报警: the product, then number and ship name
		distressItem(a, DlgWarningOpenInfo.class);
		View reg = ChartHubTest.panelOf(a, DlgWarnRegisterInfo.class);
		((EditText) reg.findViewById(R.id.EditText1)).setText("13800000000");
		((EditText) reg.findViewById(R.id.EditText2)).setText("浙渔2号");
		AppHost.tap(a, reg.findViewById(R.id.ok_btn));
		AppHost.pumpUntil(() -> lastForm("113") != null, 10000);
		Map<String, String> sent = lastForm("113");
		assertEquals("9", sent.get("Code"));
		assertEquals("13800000000", sent.get("CallNumber"));
		assertEquals("浙渔2号", sent.get("ShipName"));
		assertEquals(38.05f, Float.parseFloat(sent.get("Latitude")), 1e-4f);
		assertEquals(121.10f, Float.parseFloat(sent.get("Longitude")), 1e-4f);
		assertNotNull(a.worktoolmenu.p_warningflagview);
		// another phone's download shows it
		assertTrue(phone("WorkType", "111", "AndroidNumber", "13900000031", "StartTime", "" + (t - 3600), "EndTime", "" + (t + 60))
				.contains("<AlarmShip Code=\"9\" IMSI=\"13800000000\" Number=\"13800000000\" ShipName=\"浙渔2号\""));

		// that phone raises its own alarm; this phone's download shows it blinking and goes there
		float[] g = a.chartsurface.Point2GeoDegree(w / 3, h / 4);
		assertTrue(phone("WorkType", "113", "AndroidNumber", "13900000031", "CallNumber", "13900000031", "ShipName", "闽渔1号", "Code", "9",
				"PosTime", "" + (t - 60), "Latitude", "" + g[0], "Longitude", "" + g[1], "Speed", "2", "Course", "180").contains("Code=\"90\""));
		downloadPositions(a, t - 3600, 1);
		assertNotNull(a.worktoolmenu.blinkWarnShip_timer);
		float[] c = a.chartsurface.Point2GeoDegree(w / 2, h / 2);
		assertEquals(g[0], c[0], 1e-3f);
		assertEquals(g[1], c[1], 1e-3f);
		boolean on = false, off = false;
		for (int i = 0; i < 60 && !(on && off); i++) {
			AppHost.pump(100);
			if (!colourNear(chart, w / 2, h / 2 - 12, 12, 0xffff2020))
				off = true;
			else if (!on) {
				on = true;
				System.out.println("shot: " + AppHost.screenshot(a, chart, "alarm_ship.png"));
			}
		}
		assertTrue("shown", on);
		assertTrue("blinks", off);

		// 解除报警: the cancel goes to the server, the alarm ships and the flag go
		distressItem(a, DlgWarningCloseInfo.class);
		AppHost.pumpUntil(() -> "91".equals(lastForm("113").get("Code")), 10000);
		assertEquals("13800000000", lastForm("113").get("CallNumber"));
		assertNull(a.worktoolmenu.p_warningflagview);
		assertNull(a.worktoolmenu.blinkWarnShip_timer);
		assertFalse(phone("WorkType", "111", "AndroidNumber", "13900000031", "StartTime", "" + (t - 3600), "EndTime", "" + (t + 60))
				.contains("<AlarmShip Code=\"9\" IMSI=\"13800000000\""));
	}

	@Test
	public void anotherPhonesCancelledAlarmStopsBlinkingAtTheNextDownload() throws Exception {
		ChartActivity a = AppHost.startBehindGate();
		AppHost.attachSurface(a);
		int w = a.myGroup.getWidth(), h = a.myGroup.getHeight(), t = now();
		float[] g = a.chartsurface.Point2GeoDegree(w / 3, h / 4);
		assertTrue(phone("WorkType", "113", "AndroidNumber", "13900000032", "Code", "9", "PosTime", "" + (t - 60),
				"Latitude", "" + g[0], "Longitude", "" + g[1]).contains("Code=\"90\""));
		downloadPositions(a, t - 3600, 1);
		AlarmShip ships = (AlarmShip) field(a.chartsurface, "m_AlarmShip");
		assertEquals(9, ships.GetAlarmShipTypeTime("13900000032")[1]);

		assertTrue(phone("WorkType", "113", "AndroidNumber", "13900000032", "Code", "91").contains("Code=\"90\""));
		downloadPositions(a, t - 3600, 1);
		assertEquals(1, ships.GetAlarmShipListCount()); // the same ship, now cancelled (type 91, an hour to go)
		int[] info = ships.GetAlarmShipTypeTime("13900000032");
		assertEquals(91, info[1]);
		assertTrue(info[2] >= t); // AlarmShip draws it steady (only type 9 blinks) and drops it an hour on
		AppHost.pump(500);
	}
}
