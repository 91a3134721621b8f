/*
 * ChartFiles - the files served by the stand-in for the vendor's web server (ChartServer), written
 * for this project. JDK only (java.util.zip). Built once, in memory, from the plain sources in the
 * repository (the only binaries committed are the help placeholders in stubs/server/data/Help):
 *   data/ChartBasic.zip      export.zip (stubs/native/data/Export/*), graphics.zip
 *                            (stubs/native/data/Graphics/*, stubs/server/data/Graphics/*, and a font of
 *                            this machine under each name the app opens), NewResource.zip,
 *                            HelpPhotos.zip (stubs/server/data/Help/*: the photo and video the help
 *                            book links, plain placeholders made once with ffmpeg), and the
 *                            same Resource images as Resource/<name> entries (for the asset installer)
 *   data/NewResource.zip     the Resource images ChartDataFile.CheckNewResourceFile wants (the app's
 *                            own drawables, src/main/res/drawable, under those names)
 *   data/<AreaNo>.zip        <AreaNo>.004 (stubs/server/data/areas.txt + areas/<AreaNo>/*.000)
 *   update/AndroidManifest.xml, update/NavigationChart.apk, update/ChartAreaTimeList.xml,
 *   update/NewMessageList.xml
 */
package com.zennero.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ChartFiles {

	/** The font copied under every name the app opens; the machine must have it (Debian: fonts-dejavu-core). */
	public static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	/**
	 * Every spelling the code uses (the disk is case-sensitive): ChartDraw and NetShip load
	 * ChartFont1/2/4.ttf, CheckWorkDataFile checks Chartfont1.TTF, the asset copiers write
	 * Chartfont4.ttf and ChartFont2.TTF.
	 */
	public static final String[] FONT_NAMES = {"ChartFont1.ttf", "ChartFont2.ttf", "ChartFont4.ttf",
			"Chartfont1.TTF", "ChartFont2.TTF", "Chartfont4.ttf"};
	/** Resource/<name> <- src/main/res/drawable/<drawable>: the names CheckNewResourceFile checks, and d2barcodet (Dlg2Dbarcode). */
	public static final String[][] RESOURCES = {
			{"welcomephoto2.jpg", "welcomephoto2.png"}, {"welcomephoto4.jpg", "welcomephoto4.png"},
			{"jp_exitimage2.jpg", "jp_exitimage2.png"}, {"jp_exitimage.jpg", "jp_exitimage.png"},
			{"d2barcode1.png", "d2barcode1.png"}, {"d2barcode2.png", "d2barcode2.png"},
			{"d2barcodet.png", "d2barcodet.png"}, {"logoimage.png", "logoimage.png"},
			{"logoimageb.png", "logoimageb.png"}};
	/** Entry times in the zips (fixed, so a build gives the same bytes). */
	private static final long ZIP_TIME = 1704067200000L;

	/** One chart area package: the edition served now and, if areas.txt names one, a newer edition. */
	static final class Area {
		int id;
		String no, name;
		long makeTime, newMakeTime;
		byte[] zip, newZip;
	}

	private final File m_root;
	private final Map<String, byte[]> m_files = new LinkedHashMap<String, byte[]>();
	private final Map<String, Area> m_areas = new LinkedHashMap<String, Area>();
	private final Set<String> m_withheld = new HashSet<String>();
	/** True once update/ChartAreaTimeList.xml has been served: from then on the newer editions are served. */
	private boolean m_newEditions;

	private ChartFiles(File root) {
		m_root = root;
	}

	/** The repository root: -Dchartserver.root, else the first directory up from user.dir holding stubs/server/data. */
	public static File findRoot() throws IOException {
		String prop = System.getProperty("chartserver.root");
		if (prop != null && !prop.isEmpty())
			return new File(prop).getCanonicalFile();
		for (File d = new File(System.getProperty("user.dir")).getCanonicalFile(); d != null; d = d.getParentFile()) {
			if (new File(d, "stubs/server/data").isDirectory())
				return d;
		}
		throw new IOException("ChartServer: no stubs/server/data above " + System.getProperty("user.dir")
				+ "; run from the repository or set -Dchartserver.root");
	}

	public static ChartFiles build(File root) throws IOException {
		ChartFiles f = new ChartFiles(root);
		f.buildAll();
		return f;
	}

	/** The names served (relative to the base URL), e.g. "data/ChartBasic.zip". */
	public synchronized List<String> names() {
		List<String> list = new ArrayList<String>(m_files.keySet());
		for (String no : m_areas.keySet())
			list.add("data/" + no + ".zip");
		list.add("update/ChartAreaTimeList.xml");
		list.removeAll(m_withheld);
		return list;
	}

	/** The chart areas served, in index order. */
	public synchronized List<Area> areas() {
		return new ArrayList<Area>(m_areas.values());
	}

	/** Stops serving these names (404 from then on, as if the server lacked them); no names: serve all again. */
	public synchronized void withhold(String... names) {
		if (names.length == 0)
			m_withheld.clear();
		m_withheld.addAll(Arrays.asList(names));
	}

	/** Back to the start: nothing withheld, the older editions served until ChartAreaTimeList.xml is fetched again. */
	public synchronized void reset() {
		m_withheld.clear();
		m_newEditions = false;
	}

	/** The bytes served for a name relative to the base URL, or null (404). */
	public synchronized byte[] get(String name) {
		if (m_withheld.contains(name))
			return null;
		if (name.equals("update/ChartAreaTimeList.xml")) {
			m_newEditions = true;
			return timeList();
		}
		if (name.startsWith("data/") && name.endsWith(".zip")) {
			Area a = m_areas.get(name.substring(5, name.length() - 4));
			if (a != null)
				return m_newEditions && a.newZip != null ? a.newZip : a.zip;
		}
		return m_files.get(name);
	}

	/* ------------------------------------------------------------------ building */

	private File file(String rel) {
		return new File(m_root, rel);
	}

	private static byte[] read(File f) throws IOException {
		if (!f.isFile())
			throw new IOException("ChartServer: missing source " + f);
		return Files.readAllBytes(f.toPath());
	}

	private static String readText(File f) throws IOException {
		return new String(read(f), StandardCharsets.UTF_8);
	}

	private void buildAll() throws IOException {
		// Resource images
		Map<String, byte[]> resources = new LinkedHashMap<String, byte[]>();
		for (String[] r : RESOURCES)
			resources.put(r[0], read(file("src/main/res/drawable/" + r[1])));
		byte[] newResource = zip(resources);

		// export.zip: the engine stand-in's Export files (index, sheet index, basic sheets)
		Map<String, byte[]> export = new LinkedHashMap<String, byte[]>();
		addDir(export, file("stubs/native/data/Export"));
		for (String need : new String[] {"ChartAreaIndex.rec", "MapIndex.rec", "c101.000", "c103.000", "c104.000"}) {
			if (!export.containsKey(need))
				throw new IOException("ChartServer: stubs/native/data/Export lacks " + need + " (CheckWorkDataFile wants it)");
		}

		// graphics.zip: the engine stand-in's Graphics files, this stand-in's placeholders, the fonts
		Map<String, byte[]> graphics = new LinkedHashMap<String, byte[]>();
		addDir(graphics, file("stubs/native/data/Graphics"));
		for (Map.Entry<String, byte[]> e : dir(file("stubs/server/data/Graphics")).entrySet()) {
			if (!graphics.containsKey(e.getKey()))
				graphics.put(e.getKey(), e.getValue());
		}
		File font = new File(FONT);
		if (!font.isFile())
			throw new IOException("ChartServer: font " + FONT + " missing (install fonts-dejavu-core); it is served as "
					+ String.join(", ", FONT_NAMES));
		byte[] fontBytes = read(font);
		for (String n : FONT_NAMES)
			graphics.put(n, fontBytes);

		// ChartBasic.zip: InstallDataFile(String) unpacks it into ChartGIS/ and then needs export.zip,
		// graphics.zip and NewResource.zip there; the Resource/ entries serve InstallDataFile(InputStream).
		Map<String, byte[]> basic = new LinkedHashMap<String, byte[]>();
		basic.put("export.zip", zip(export));
		basic.put("graphics.zip", zip(graphics));
		basic.put("NewResource.zip", newResource);
		basic.put("HelpPhotos.zip", zip(dir(file("stubs/server/data/Help"))));
		for (Map.Entry<String, byte[]> e : resources.entrySet())
			basic.put("Resource/" + e.getKey(), e.getValue());
		m_files.put("data/ChartBasic.zip", zip(basic));
		m_files.put("data/NewResource.zip", newResource);

		buildAreas(new String(export.get("ChartAreaIndex.rec"), StandardCharsets.UTF_8));
		buildUpdate();
	}

	/** Every file directly in dir (sorted), by name. */
	private static Map<String, byte[]> dir(File dir) throws IOException {
		Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
		File[] files = dir.listFiles();
		if (files == null)
			return m;
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile())
				m.put(f.getName(), read(f));
		}
		return m;
	}

	private static void addDir(Map<String, byte[]> into, File dir) throws IOException {
		if (!dir.isDirectory())
			throw new IOException("ChartServer: missing source directory " + dir);
		into.putAll(dir(dir));
	}

	/** File entries only: ChartDataFile's unzip writes every entry as a file, so a directory entry would fail it. */
	static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream zo = new ZipOutputStream(bo, StandardCharsets.UTF_8);
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			ZipEntry ze = new ZipEntry(e.getKey());
			ze.setTime(ZIP_TIME);
			zo.putNextEntry(ze);
			zo.write(e.getValue());
			zo.closeEntry();
		}
		zo.close();
		return bo.toByteArray();
	}

	/* ------------------------------------------------------------------ chart areas */

	private static long day(String yyyyMMdd) throws IOException {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			f.setLenient(false);
			// noon UTC, so the date the app prints (local time) is this date in any time zone from -11 to +11
			return f.parse(yyyyMMdd.trim()).getTime() / 1000 + 12 * 3600;
		} catch (java.text.ParseException e) {
			throw new IOException("ChartServer: bad date in stubs/server/data/areas.txt: " + yyyyMMdd);
		}
	}

	private void buildAreas(String index) throws IOException {
		// dates from areas.txt
		Map<String, String[]> dates = new LinkedHashMap<String, String[]>();
		for (String line : readText(file("stubs/server/data/areas.txt")).split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			dates.put(f[0].trim(), f);
		}
		// areas from the engine stand-in's index: <id>|<areaNo>|<name>|<south>|<west>|<north>|<east>|<status>
		for (String line : index.split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			if (f.length < 8)
				continue;
			Area a = new Area();
			a.id = Integer.parseInt(f[0].trim());
			a.no = f[1].trim();
			a.name = f[2].trim();
			String[] d = dates.get(a.no);
			Map<String, byte[]> sheets = dir(file("stubs/server/data/areas/" + a.no));
			if (d == null || d.length < 2 || sheets.isEmpty()) {
				System.err.println("ChartServer: area " + a.no + " has no date in stubs/server/data/areas.txt or no sheets in"
						+ " stubs/server/data/areas/" + a.no + "; data/" + a.no + ".zip is not served");
				continue;
			}
			a.makeTime = day(d[1]);
			a.zip = areaZip(a, a.makeTime, sheets);
			if (d.length > 2 && !d[2].trim().isEmpty()) {
				a.newMakeTime = day(d[2]);
				if (a.newMakeTime <= a.makeTime)
					throw new IOException("ChartServer: areas.txt: the newer edition of " + a.no + " is not newer");
				a.newZip = areaZip(a, a.newMakeTime, sheets);
			}
			m_areas.put(a.no, a);
		}
		for (String no : dates.keySet()) {
			if (!m_areas.containsKey(no))
				System.err.println("ChartServer: area " + no + " of areas.txt is not in the engine stand-in's ChartAreaIndex.rec");
		}
	}

	/** <AreaNo>.zip holding <AreaNo>.004. */
	private static byte[] areaZip(Area a, long makeTime, Map<String, byte[]> sheets) throws IOException {
		Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
		String header = a.id + "," + a.no + "," + a.name + "," + makeTime + ",\n";
		m.put(a.no + ".004", pack004(sheets, header.getBytes(StandardCharsets.UTF_8)));
		return zip(m);
	}

	/**
	 * The .004 layout DownloadAreaFilesLayout/HtmlDown/UnzipAreaFileThread split (ints little-endian):
	 * 9-byte header of zeros, then 0xEBEBEBEB, -, 9000, total length, -, count (the second-generation
	 * header), count 176-byte records (bytes 0-29 the map number, NUL-terminated, bytes 156-159 the
	 * size; copied to <AreaNo>.002), each map's bytes (to <mapNo>.000), and the remark (int32 length +
	 * bytes, at most 4096; to <AreaNo>.003), here the area's header line
	 * "<id>,<areaNo>,<name>,<make time, epoch s>,".
	 */
	static byte[] pack004(Map<String, byte[]> sheets, byte[] remark) throws IOException {
		if (remark.length > 4096)
			throw new IOException("ChartServer: remark longer than 4096 bytes");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, byte[]> e : sheets.entrySet()) {
			String name = e.getKey();
			if (!name.endsWith(".000"))
				continue;
			String mapNo = name.substring(0, name.length() - 4);
			if (!mapNo.matches("[A-Za-z0-9_-]{1,29}"))
				throw new IOException("ChartServer: map number must be 1-29 ASCII letters/digits: " + name);
			byte[] rec = new byte[176];
			byte[] nb = mapNo.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(nb, 0, rec, 0, nb.length);
			putInt(rec, 156, e.getValue().length);
			body.write(rec);
		}
		int count = body.size() / 176;
		for (Map.Entry<String, byte[]> e : sheets.entrySet()) {
			if (e.getKey().endsWith(".000"))
				body.write(e.getValue());
		}
		byte[] len = new byte[4];
		putInt(len, 0, remark.length);
		body.write(len);
		body.write(remark);
		byte[] head = new byte[27];
		putInt(head, 9, 0xEBEBEBEB);
		putInt(head, 14, 9000);
		putInt(head, 18, head.length + body.size());
		putInt(head, 23, count);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head);
		out.write(body.toByteArray());
		return out.toByteArray();
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}

	/**
	 * update/ChartAreaTimeList.xml, in the form the engine stand-in reads (stubs/native/extras.c,
	 * GetAreaIndexFromUpdateList): one <Area ID No Name MakeTime/> per area served, with the make
	 * time of the edition served from now on.
	 */
	private byte[] timeList() {
		StringBuilder b = new StringBuilder();
		b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		b.append("<!-- Stand-in for the vendor's web server (stubs/server), written for this project. -->\n");
		b.append("<ChartAreaTimeList>\n");
		for (Area a : m_areas.values()) {
			if (m_withheld.contains("data/" + a.no + ".zip"))
				continue;
			long t = m_newEditions && a.newZip != null ? a.newMakeTime : a.makeTime;
			b.append("\t<Area ID=\"").append(a.id).append("\" No=\"").append(ChartServer.xml(a.no))
					.append("\" Name=\"").append(ChartServer.xml(a.name)).append("\" MakeTime=\"").append(t).append("\"/>\n");
		}
		b.append("</ChartAreaTimeList>\n");
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	/* ------------------------------------------------------------------ app update, messages */

	private void buildUpdate() throws IOException {
		String app = readText(file("src/main/AndroidManifest.xml"));
		int code = Integer.parseInt(attr(app, "android:versionCode"));
		String name = attr(app, "android:versionName");
		int newCode = (code / 100 + 1) * 100;
		Matcher m = Pattern.compile("(\\d+)(\\D*)$").matcher(name);
		String newName = m.find() ? name.substring(0, m.start()) + (Integer.parseInt(m.group(1)) + 1) + m.group(2) : name + ".1";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String today = df.format(new Date());
		String template = readText(file("stubs/server/data/update/AndroidManifest.xml"))
				.replace("@VERSION_CODE@", String.valueOf(newCode)).replace("@VERSION_NAME@", newName)
				.replace("@DATE@", today);

		// NavigationChart.apk: an unsigned zip holding this version's manifest (text). WorkUpdateApp
		// installs only a package with the app's name and signature, so this one is refused there.
		Map<String, byte[]> apk = new LinkedHashMap<String, byte[]>();
		apk.put("AndroidManifest.xml", template.replace("@FILE_SIZE@", "0").getBytes(StandardCharsets.UTF_8));
		apk.put("README.txt", ("Stand-in for the vendor's web server (stubs/server), written for this project.\n"
				+ "Not an installable package: unsigned, no code. Version " + newName + " (" + newCode + ").\n")
				.getBytes(StandardCharsets.UTF_8));
		byte[] apkBytes = zip(apk);

		m_files.put("update/AndroidManifest.xml",
				template.replace("@FILE_SIZE@", String.valueOf(apkBytes.length)).getBytes(StandardCharsets.UTF_8));
		m_files.put("update/NavigationChart.apk", apkBytes);
		m_files.put("update/NewMessageList.xml", read(file("stubs/server/data/update/NewMessageList.xml")));
	}

	private static String attr(String xml, String name) throws IOException {
		Matcher m = Pattern.compile(Pattern.quote(name) + "\\s*=\\s*\"([^\"]*)\"").matcher(xml);
		if (!m.find())
			throw new IOException("ChartServer: src/main/AndroidManifest.xml has no " + name);
		return m.group(1);
	}
}
