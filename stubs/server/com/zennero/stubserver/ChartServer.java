/*
 * ChartServer - stands in for the vendor's web server (which can't be had), written for this
 * project. JDK only (com.sun.net.httpserver). It listens on this machine and answers what the app
 * asks for, at the base address ChartActivity reads from its setting "Server_Url":
 *   GET  <base>data/<name>      ChartBasic.zip, NewResource.zip, <AreaNo>.zip   (ChartFiles builds them)
 *   GET  <base>update/<name>    AndroidManifest.xml, ChartAreaTimeList.xml, NavigationChart.apk,
 *                               NewMessageList.xml
 *   POST <base>interchange.php  WorkType 101 register code, 103 SMS code, 104 phone list, 106 version,
 *                               fleet: 110 own fixes up, 111 fleet positions down, 112 a ship's track
 *                               down, 113 distress alarm (Code 9) and its cancel (Code 91)
 *   POST <base>weixinpay.php    WeChat unified order (app pay and QR pay)
 * Every reply is worked out from the request (the fleet's from what the phones uploaded before:
 * positions, tracks and standing alarms; a phone is known by its first non-empty AndroidIMSI,
 * AndroidNumber or CallNumber). The licence checks stay in force: it never hands
 * out a register code or an SMS code, and it never reports a payment.
 */
package com.zennero.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ChartServer {

	public static final int DEFAULT_PORT = 8765;

	/** Answers one interchange.php request; the form fields are given, the reply's inner XML is returned. */
	interface WorkTypeHandler {
		String answer(Map<String, String> form);
	}

	/** interchange.php work types: put(WorkType, handler) in the static block. */
	private static final Map<String, WorkTypeHandler> m_workTypes = new LinkedHashMap<String, WorkTypeHandler>();
	static {
		m_workTypes.put("101", ChartServer::registerCode);
		m_workTypes.put("103", ChartServer::smsCode);
		m_workTypes.put("104", ChartServer::phoneList);
		m_workTypes.put("106", ChartServer::versionReport);
		m_workTypes.put("110", ChartServer::uploadShipPos);
		m_workTypes.put("111", ChartServer::fleetPositions);
		m_workTypes.put("112", ChartServer::fleetTrack);
		m_workTypes.put("113", ChartServer::distressAlarm);
	}

	private static HttpServer m_server;
	private static ExecutorService m_pool;
	private static String m_baseUrl;
	private static ChartFiles m_files;
	/** WorkType 106 reports, one per machine code (SystemID) and version (the last one kept). */
	private static final Map<String, Map<String, String>> m_versionReports = new LinkedHashMap<String, Map<String, String>>();
	/** Every form posted (path under "_path"), oldest first. */
	private static final List<Map<String, String>> m_received = new ArrayList<Map<String, String>>();

	private ChartServer() {
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port); returns "http://localhost:PORT/". Idempotent. */
	public static synchronized String start(int port) throws IOException {
		if (m_server != null)
			return m_baseUrl;
		if (m_files == null)
			m_files = ChartFiles.build(ChartFiles.findRoot());
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
		} catch (BindException e) {
			// The state here is per class loader: another Robolectric sandbox or another process may hold the port.
			throw new IOException("ChartServer: port " + port + " is in use (another ChartServer in another class loader"
					+ " or process?); start(0) takes a free port, then point the setting Server_Url at the URL it returns", e);
		}
		m_pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ChartServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(m_pool);
		server.createContext("/", ChartServer::handle);
		server.start();
		m_server = server;
		m_baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
		return m_baseUrl;
	}

	public static String start() throws IOException {
		return start(DEFAULT_PORT);
	}

	public static synchronized void stop() {
		if (m_server == null)
			return;
		m_server.stop(0);
		m_pool.shutdownNow();
		m_server = null;
		m_pool = null;
		m_baseUrl = null;
	}

	/** The base URL while running, else null. */
	public static synchronized String baseUrl() {
		return m_baseUrl;
	}

	/** The files served (built once per JVM). */
	public static synchronized ChartFiles files() throws IOException {
		if (m_files == null)
			m_files = ChartFiles.build(ChartFiles.findRoot());
		return m_files;
	}

	/**
	 * Stops serving these names, relative to the base URL (e.g. "data/A3.zip"): 404 from then on, as
	 * if the server lacked them. No names: serve everything again.
	 */
	public static void withhold(String... names) throws IOException {
		files().withhold(names);
	}

	/** Back to the state after start: no reports or forms kept, nothing withheld, older area editions. */
	public static void reset() throws IOException {
		synchronized (m_versionReports) {
			m_versionReports.clear();
		}
		synchronized (m_received) {
			m_received.clear();
		}
		synchronized (m_fleet) {
			m_fleet.clear();
		}
		files().reset();
	}

	/** Copies of the WorkType 106 reports recorded, one per machine code (SystemID) and ChartVer. */
	public static List<Map<String, String>> versionReports() {
		synchronized (m_versionReports) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : m_versionReports.values())
				list.add(new LinkedHashMap<String, String>(m));
			return list;
		}
	}

	/** Copies of every form posted (key "_path" holds the page), oldest first. */
	public static List<Map<String, String>> received() {
		synchronized (m_received) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : m_received)
				list.add(new LinkedHashMap<String, String>(m));
			return list;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		System.out.println("ChartServer at " + start(port) + " (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	/* ------------------------------------------------------------------ dispatch */

	private static void handle(HttpExchange ex) throws IOException {
		try {
			// The app joins "<base>data/" + "/" + name, so runs of '/' count as one.
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			String method = ex.getRequestMethod();
			if (path.equals("/interchange.php") || path.equals("/weixinpay.php")) {
				Map<String, String> form = readForm(ex);
				Map<String, String> logged = new LinkedHashMap<String, String>(form);
				logged.put("_path", path);
				synchronized (m_received) {
					m_received.add(logged);
				}
				String inner = path.equals("/weixinpay.php") ? payment(form) : interchange(form);
				byte[] body = envelope(inner).getBytes(StandardCharsets.UTF_8);
				send(ex, 200, "text/html; charset=utf-8", body, method);
				return;
			}
			if (!method.equals("GET") && !method.equals("HEAD")) {
				send(ex, 405, "text/plain; charset=utf-8", "method not allowed\n".getBytes(StandardCharsets.UTF_8), method);
				return;
			}
			byte[] file = m_files.get(path.startsWith("/") ? path.substring(1) : path);
			if (file == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path + "\n").getBytes(StandardCharsets.UTF_8), method);
				return;
			}
			send(ex, 200, contentType(path), file, method);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", ("error: " + e + "\n").getBytes(StandardCharsets.UTF_8), ex.getRequestMethod());
		} finally {
			ex.close();
		}
	}

	/** Sends with an exact Content-Length (HtmlDown and DownLoadHtml compare it with the bytes read). */
	private static void send(HttpExchange ex, int code, String type, byte[] body, String method) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (method.equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static String contentType(String path) {
		if (path.endsWith(".xml"))
			return "text/xml; charset=utf-8";
		if (path.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		if (path.endsWith(".zip"))
			return "application/zip";
		return "application/octet-stream";
	}

	/** Form fields from the query string and, for a POST, the url-encoded body (charset from Content-Type, else UTF-8). */
	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		Charset cs = StandardCharsets.UTF_8;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null) {
			int i = type.toLowerCase().indexOf("charset=");
			if (i >= 0) {
				try {
					cs = Charset.forName(type.substring(i + 8).trim().replace("\"", ""));
				} catch (RuntimeException e) {
					cs = StandardCharsets.UTF_8;
				}
			}
		}
		parsePairs(ex.getRequestURI().getRawQuery(), cs, form);
		if (ex.getRequestMethod().equals("POST")) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				bo.write(buf, 0, n);
			parsePairs(new String(bo.toByteArray(), StandardCharsets.ISO_8859_1), cs, form);
		}
		return form;
	}

	private static void parsePairs(String s, Charset cs, Map<String, String> out) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
		}
	}

	/* ------------------------------------------------------------------ replies */

	/**
	 * The envelope every parser in the app wants: "<?xml" somewhere after the start (index > 0),
	 * the document up to "</body>", a root with integer versionCode and a versionName.
	 */
	static String envelope(String inner) {
		return "<html><body><?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<Reply versionCode=\"1\" versionName=\"1.0\">" + inner + "</Reply></body></html>\n";
	}

	static String xml(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : (s == null ? "" : s).toCharArray()) {
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			default:
				if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
					b.append(c);
			}
		}
		return b.toString();
	}

	/** An error reply: no WorkResult code any caller accepts (they want 90 or 91), so each takes its error path. */
	private static String error(String text) {
		return "<WorkResult Code=\"-1\" text=\"" + xml(text) + "\"/>";
	}

	/** Returns the name of the first field missing or empty, else null. */
	private static String missing(Map<String, String> form, String... names) {
		for (String n : names) {
			String v = form.get(n);
			if (v == null || v.trim().isEmpty())
				return n;
		}
		return null;
	}

	private static String interchange(Map<String, String> form) {
		String type = form.get("WorkType");
		WorkTypeHandler h = type == null ? null : m_workTypes.get(type.trim());
		if (h == null)
			return error("未知的WorkType: " + (type == null ? "(无)" : type));
		return h.answer(form);
	}

	/** 101 register code: the request is taken, no code is issued (WorkResult 91 and no RegisterItems). */
	private static String registerCode(Map<String, String> form) {
		String miss = missing(form, "SystemID");
		if (miss != null)
			return error("缺少参数: " + miss);
		return "<WorkResult Code=\"91\" text=\"" + xml("机器码 " + form.get("SystemID") + " 的注册信息未授权") + "\"/>"
				+ "<Register SystemID=\"" + xml(form.get("SystemID")) + "\" AndroidNumber=\"" + xml(form.get("AndroidNumber"))
				+ "\" State=\"0\"/>";
	}

	/** 103 SMS code: no code is ever sent (State -1; the app would accept any VeriCode handed to it). */
	private static String smsCode(Map<String, String> form) {
		String miss = missing(form, "AndroidNumber");
		if (miss != null)
			return error("缺少参数: " + miss);
		return "<WorkResult Code=\"90\"/><CheckForPNumber State=\"-1\" PNumber=\"" + xml(form.get("AndroidNumber"))
				+ "\" text=\"" + xml("验证码短信服务未开通") + "\"/>";
	}

	/** 104 phone list: accepted, and the number is on no list (no CheckPNumberList element). */
	private static String phoneList(Map<String, String> form) {
		String miss = missing(form, "AndroidNumber");
		if (miss != null)
			return error("缺少参数: " + miss);
		return "<WorkResult Code=\"90\"/><PNumber Value=\"" + xml(form.get("AndroidNumber")) + "\" Listed=\"false\"/>";
	}

	/** 106 version report: kept per machine code (SystemID) and ChartVer (the phone number is empty until one is registered), and acknowledged (90). */
	private static String versionReport(Map<String, String> form) {
		String miss = missing(form, "SystemID", "ChartVer", "ValidDate");
		if (miss != null)
			return error("缺少参数: " + miss);
		String key = form.get("SystemID") + "|" + form.get("ChartVer");
		int count;
		synchronized (m_versionReports) {
			Map<String, String> old = m_versionReports.get(key);
			count = old == null ? 1 : Integer.parseInt(old.get("_count")) + 1;
			Map<String, String> rec = new LinkedHashMap<String, String>(form);
			rec.put("_count", String.valueOf(count));
			m_versionReports.put(key, Collections.unmodifiableMap(rec));
		}
		return "<WorkResult Code=\"90\"/><VersionReport ChartVer=\"" + xml(form.get("ChartVer")) + "\" Count=\"" + count + "\"/>";
	}

	/* ------------------------------------------------------------------ fleet (WorkType 110-113) */

	/** One fix of a phone: epoch seconds, degrees, knots, degrees. */
	private static final class Fix {
		final int time;
		final float lat, lon, speed, course;

		Fix(int time, float lat, float lon, float speed, float course) {
			this.time = time;
			this.lat = lat;
			this.lon = lon;
			this.speed = speed;
			this.course = course;
		}

		String attrs() {
			return " PosTime=\"" + time + "\" Latitude=\"" + lat + "\" Longitude=\"" + lon + "\" Speed=\"" + speed
					+ "\" Course=\"" + course + "\"";
		}
	}

	/**
	 * A phone of the fleet, known by its key: its fixes (by time), while raised its distress alarm,
	 * and after a cancel the alarm's position at the time of the cancel.
	 */
	private static final class FleetShip {
		int autoNo;
		String key, number = "", name = "";
		final List<Fix> fixes = new ArrayList<Fix>();
		Fix alarm, cancel;
	}

	/** The fleet, by key (the first of AndroidIMSI, AndroidNumber, CallNumber that is not empty). */
	private static final Map<String, FleetShip> m_fleet = new LinkedHashMap<String, FleetShip>();

	private static String shipKey(Map<String, String> form) {
		for (String n : new String[] { "AndroidIMSI", "AndroidNumber", "CallNumber" }) {
			String v = form.get(n);
			if (v != null && !v.trim().isEmpty())
				return v.trim();
		}
		return "";
	}

	/** The sender's entry, made on first sight; number and ship name follow the latest form. */
	private static FleetShip sender(Map<String, String> form, String key) {
		FleetShip s = m_fleet.get(key);
		if (s == null) {
			s = new FleetShip();
			s.autoNo = m_fleet.size() + 1;
			s.key = key;
			m_fleet.put(key, s);
		}
		String number = form.get("CallNumber");
		if (number == null || number.trim().isEmpty())
			number = form.get("AndroidNumber");
		if (number != null && !number.trim().isEmpty())
			s.number = number.trim();
		if (form.get("ShipName") != null && !form.get("ShipName").trim().isEmpty())
			s.name = form.get("ShipName").trim();
		return s;
	}

	private static void addFix(FleetShip s, Fix f) {
		int i = s.fixes.size();
		while (i > 0 && s.fixes.get(i - 1).time > f.time)
			i--;
		if (i > 0 && s.fixes.get(i - 1).time == f.time)
			s.fixes.set(i - 1, f);
		else
			s.fixes.add(i, f);
	}

	/** 110: the phone's own fixes, ShipPosList = "time,lat,lon,speed,course;..." (kept in time order). */
	private static String uploadShipPos(Map<String, String> form) {
		String miss = missing(form, "ShipPosList");
		String key = shipKey(form);
		if (miss != null || key.isEmpty())
			return error("缺少参数: " + (miss != null ? miss : "AndroidIMSI/AndroidNumber"));
		List<Fix> fixes = new ArrayList<Fix>();
		try {
			for (String item : form.get("ShipPosList").split(";")) {
				if (item.trim().isEmpty())
					continue;
				String[] v = item.trim().split(",");
				fixes.add(new Fix(Integer.parseInt(v[0].trim()), Float.parseFloat(v[1]), Float.parseFloat(v[2]),
						Float.parseFloat(v[3]), Float.parseFloat(v[4])));
			}
		} catch (RuntimeException e) {
			return error("船位格式错误: " + e.getMessage());
		}
		synchronized (m_fleet) {
			FleetShip s = sender(form, key);
			for (Fix f : fixes)
				addFix(s, f);
		}
		return "<WorkResult Code=\"90\"/><ShipPos Count=\"" + fixes.size() + "\"/>";
	}

	private static int intField(Map<String, String> form, String name) {
		return Integer.parseInt(form.get(name).trim());
	}

	/**
	 * 111: each other phone's latest fix from StartTime to EndTime (epoch seconds), every standing
	 * distress alarm of the others (Code 9), and every alarm cancelled within the last hour (Code 91).
	 */
	private static String fleetPositions(Map<String, String> form) {
		String miss = missing(form, "StartTime", "EndTime");
		if (miss != null)
			return error("缺少参数: " + miss);
		int start, end;
		try {
			start = intField(form, "StartTime");
			end = intField(form, "EndTime");
		} catch (NumberFormatException e) {
			return error("时间格式错误");
		}
		String key = shipKey(form);
		StringBuilder ships = new StringBuilder(), alarms = new StringBuilder();
		int n = 0;
		synchronized (m_fleet) {
			for (FleetShip s : m_fleet.values()) {
				if (s.key.equals(key))
					continue;
				Fix last = null;
				for (Fix f : s.fixes)
					if (f.time >= start && f.time <= end)
						last = f;
				if (last != null) {
					ships.append("<NetShip AutoNo=\"").append(s.autoNo).append("\" IMSI=\"").append(xml(s.key))
							.append("\" Number=\"").append(xml(s.number)).append("\"").append(last.attrs()).append("/>");
					n++;
				}
				Fix alarm = s.alarm != null ? s.alarm : s.cancel;
				if (alarm == null || (alarm == s.cancel && System.currentTimeMillis() / 1000 - alarm.time > 3600))
					continue;
				alarms.append("<AlarmShip Code=\"").append(alarm == s.alarm ? "9" : "91").append("\" IMSI=\"").append(xml(s.key))
						.append("\" Number=\"").append(xml(s.number)).append("\" ShipName=\"").append(xml(s.name)).append("\"")
						.append(alarm.attrs()).append("/>");
			}
		}
		return "<WorkResult Code=\"90\"/><NetShips Count=\"" + n + "\">" + ships + "</NetShips>" + alarms;
	}

	/** 112: the fixes of the phone ShipIMSI from StartTime to EndTime, oldest first. */
	private static String fleetTrack(Map<String, String> form) {
		String miss = missing(form, "ShipIMSI", "StartTime", "EndTime");
		if (miss != null)
			return error("缺少参数: " + miss);
		int start, end;
		try {
			start = intField(form, "StartTime");
			end = intField(form, "EndTime");
		} catch (NumberFormatException e) {
			return error("时间格式错误");
		}
		StringBuilder dots = new StringBuilder();
		int n = 0;
		synchronized (m_fleet) {
			FleetShip s = m_fleet.get(form.get("ShipIMSI").trim());
			if (s != null)
				for (Fix f : s.fixes)
					if (f.time >= start && f.time <= end) {
						dots.append("<TrackDot").append(f.attrs()).append("/>");
						n++;
					}
		}
		return "<WorkResult Code=\"90\"/><NetTrack IMSI=\"" + xml(form.get("ShipIMSI").trim()) + "\" Count=\"" + n + "\">" + dots
				+ "</NetTrack>";
	}

	/**
	 * 113: Code 9 raises the phone's distress alarm at the position given, Code 91 cancels it (the
	 * other phones then hear of the cancel for an hour).
	 */
	private static String distressAlarm(Map<String, String> form) {
		String miss = missing(form, "Code");
		String key = shipKey(form);
		if (miss != null || key.isEmpty())
			return error("缺少参数: " + (miss != null ? miss : "AndroidIMSI/AndroidNumber/CallNumber"));
		String code = form.get("Code").trim();
		if (!code.equals("9") && !code.equals("91"))
			return error("未知的报警代码: " + code);
		Fix f = null;
		if (code.equals("9")) {
			miss = missing(form, "PosTime", "Latitude", "Longitude");
			if (miss != null)
				return error("缺少参数: " + miss);
			try {
				f = new Fix(intField(form, "PosTime"), Float.parseFloat(form.get("Latitude")), Float.parseFloat(form.get("Longitude")),
						form.get("Speed") == null ? 0f : Float.parseFloat(form.get("Speed")),
						form.get("Course") == null ? 0f : Float.parseFloat(form.get("Course")));
			} catch (RuntimeException e) {
				return error("船位格式错误: " + e.getMessage());
			}
		}
		synchronized (m_fleet) {
			FleetShip s = sender(form, key);
			if (f != null)
				s.cancel = null;
			else if (s.alarm != null)
				s.cancel = new Fix((int) (System.currentTimeMillis() / 1000), s.alarm.lat, s.alarm.lon, s.alarm.speed, s.alarm.course);
			s.alarm = f;
			if (f != null)
				addFix(s, f);
		}
		return "<WorkResult Code=\"90\"/><Alarm Code=\"" + code + "\" State=\"" + (f != null ? "on" : "off") + "\"/>";
	}

	/**
	 * weixinpay.php: the order is read, and it stays unpaid (WorkType 90, WorkResult 0 with a
	 * text) for app pay and QR pay (trade_type=NATIVE) alike; no prepay id, no code_url.
	 */
	private static String payment(Map<String, String> form) {
		String miss = missing(form, "WorkType", "out_trade_no", "total_fee");
		if (miss != null || !"101".equals(form.get("WorkType").trim()))
			return "<WorkType Code=\"-1\"/>" + error(miss != null ? "缺少参数: " + miss : "未知的WorkType: " + form.get("WorkType"));
		String fee;
		try {
			fee = String.format("%.2f元", Long.parseLong(form.get("total_fee").trim()) / 100.0);
		} catch (NumberFormatException e) {
			return "<WorkType Code=\"90\"/><WorkResult Code=\"0\" text=\"" + xml("金额错误: " + form.get("total_fee")) + "\"/>";
		}
		String way = "NATIVE".equals(form.get("trade_type")) ? "二维码支付" : "本机支付";
		String text = String.format("订单%s（%s，%s）未支付，本服务器不收款", form.get("out_trade_no"), fee, way);
		return "<WorkType Code=\"90\"/><WorkResult Code=\"0\" text=\"" + xml(text) + "\"/>";
	}
}
