/*
 * Exercises the chart applet end to end: each test writes a chart data file into a temporary
 * folder and builds the applet through applet(), which feeds it parameters and a context through
 * anonymous stub and context objects. run() then starts the applet, waits for its preloading flag
 * and stops it, so that drawn() can paint once on the event thread and copy the offscreen image.
 * Assertions check parsed fields, status texts, opened pages and pixel colours at coordinates
 * worked out from the chart geometry. The status and documents lists and the one frame are shared
 * by every applet a test builds, so checks read the latest entries.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives ChartLine as its host does: added to a displayable Frame, handed its parameters by a
 * stub, then init(), start(), stop(), paint() and the mouse handlers. Results are read from its
 * fields and from the pixels of its offscreen image.
 */
public class ChartLineTest
{
	/**
	 * Gives each test a fresh directory, which the stub hands out as both document base and code
	 * base.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds every showStatus text in order; init and the mouse handlers can post several, so most
	 * checks read the last entry.
	 */
	final List<String> status = new ArrayList<String>();
	/**
	 * Holds each shown URL, with the target appended after a space for the two-argument form.
	 */
	final List<String> documents = new ArrayList<String>();
	/**
	 * JUnit 4 makes a new instance for each test, so each test has its own frame, which closeFrame
	 * disposes.
	 */
	final Frame frame = new Frame();

	/**
	 * The page a click on the nag screen must open; the test compares it with " _blank" appended.
	 */
	static final String REGISTER = "http://www.chart-vendor.example/cgi-bin/unregistered.cgi?p=ChartLine";

	/** A chart on a grey background: plot 300x200 at origin (50, 260), three points, max 60. */
	static String chart(String back, String series, String imagesAndLabels)
	{
		// Lines come in the order the parser reads them: colours, background image name, plot
		// size, origin and axis colour, grid colour and grid line count, offsets, highlight colour
		// and point count, then the caller's blocks; text after # is dropped, as the first test
		// shows.
		return "230 230 230 | 0 0 0 # back\n" + back + "\n300 200 | 50 260 | 0 0 0\n"
			+ "0 200 200 | 4\n0 0\n255 128 0\n3\n" + series + imagesAndLabels;
	}

	/**
	 * Red values 30, 60 and 15 set the maximum to 60; the all-zero blue series lies on the x axis.
	 */
	static final String SERIES = "2\n255 0 0 | 30 60 15\n0 0 255 | 0 0 0\n";
	/**
	 * A count of zero images followed by a count of zero labels.
	 */
	static final String NO_IMAGES_OR_LABELS = "0\n0\n";

	@After public void closeFrame() { frame.dispose(); }

	/** A paint() that never returns blocks the event thread, and with it the VM's exit: end it. */
	static {
		// Waits two minutes, then halts the VM with status 1, skipping shutdown hooks; as a daemon
		// it does not keep the VM alive once the tests end.
		Thread watchdog = new Thread() {
			public void run()
			{
				try { Thread.sleep(120000); } catch (InterruptedException e) {}
				Runtime.getRuntime().halt(1);
			}
		};
		watchdog.setDaemon(true);
		watchdog.start();
	}

	ChartLine applet(String data, String regcode) throws Exception { return applet(data, regcode, "chart.dat"); }

	ChartLine applet(String data, String regcode, final String file) throws Exception
	{
		// Always writes chart.dat whatever the file parameter names, so passing "absent.dat"
		// points the applet at a file that does not exist.
		Files.write(new File(folder.getRoot(), "chart.dat").toPath(), data.getBytes("UTF-8"));
		final URL base = folder.getRoot().toURI().toURL();
		ChartLine applet = new ChartLine();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			// Only regcode and ChartLineFile are answered; any other parameter reads as null.
			public String getParameter(String name) { return name.equals("regcode") ? regcode : name.equals("ChartLineFile") ? file : null; }
			public AppletContext getAppletContext() { return context; }
			public void appletResize(int width, int height) {}
		});
		frame.add(applet);
		applet.setSize(400, 300);
		// Gives the frame, and so the applet, a native peer, which Component.createImage needs to
		// return an offscreen image; a second applet added to an already displayable frame gets
		// its peer from add().
		if (!frame.isDisplayable()) frame.addNotify();
		// init runs on the test thread, after sizing to 400x300, the size of the images drawn()
		// works with.
		applet.init();
		return applet;
	}

	final AppletContext context = new AppletContext() {
		public AudioClip getAudioClip(URL url) { return null; }
		// The toolkit loads images asynchronously, which is why run() waits on images_loaded.
		public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
		public Applet getApplet(String name) { return null; }
		public Enumeration<Applet> getApplets() { return null; }
		public void showDocument(URL url) { documents.add(url.toString()); }
		public void showDocument(URL url, String target) { documents.add(url + " " + target); }
		public void showStatus(String text) { status.add(text); }
		public void setStream(String key, InputStream stream) {}
		public InputStream getStream(String key) { return null; }
		public Iterator<String> getStreamKeys() { return null; }
	};

	/** start(), wait for preloading to end, then halt(). */
	static void run(ChartLine applet) throws Exception
	{
		applet.start();
		// Polls every 20 ms, at most 250 times, about five seconds in all.
		for (int n = 0; n < 250 && !applet.images_loaded; n++) Thread.sleep(20);
		assertTrue("preloading ended", applet.images_loaded);
		halt(applet);
	}

	/** stop(), wait for the animation thread to end, and leave no nag showing. */
	static void halt(ChartLine applet) throws Exception
	{
		// Taken before stop() so the join waits on the thread that was running.
		Thread thread = applet.thread;
		applet.stop();
		// Waits at most two seconds; a thread still alive after that does not fail the test here.
		thread.join(2000);
		// With the count at zero paint draws the chart rather than the nag screen.
		applet.rc_count = 0;
	}

	/** paint() on the event thread, where the host paints too, and a copy of what it drew. */
	static BufferedImage drawn(final ChartLine applet) throws Exception
	{
		final BufferedImage copy = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(new Runnable() {
			public void run()
			{
				// Only offscreen_image is read, so paint gets a scratch target of the same size.
				applet.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
				copy.getGraphics().drawImage(applet.offscreen_image, 0, 0, null);
			}
		});
		return copy;
	}

	static void assertColor(Color expected, BufferedImage image, int x, int y)
	{
		// Compares whole RGB values, so a blended or anti-aliased pixel fails.
		assertEquals("pixel " + x + "," + y, expected.getRGB(), image.getRGB(x, y));
	}

	static boolean has(Color color, BufferedImage image, int x0, int y0, int x1, int y1)
	{
		// Upper bounds are exclusive; used where the exact pixel of a line or text is not fixed.
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (image.getRGB(x, y) == color.getRGB()) return true;
		return false;
	}

	void writeImage(String name, int size, Color color, Color corner) throws Exception
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, size, size);
		// A different corner pixel shows tiling: with a 10 px image the corner recurs every 10 px,
		// at (390, 290) but not at (395, 295).
		image.setRGB(0, 0, corner.getRGB());
		ImageIO.write(image, "png", new File(folder.getRoot(), name));
	}

	@Test public void readsEachSectionOfTheChartFile() throws Exception
	{
		ChartLine applet = applet("10 20 30 | 1 2 3 # colours\n back.png # image\n300 200 | 50 260 | 4 5 6\n"
			+ "7 8 9 | 5 # grid\n12 8\n255 128 0\n2 # points\n1\n200 0 0 | 40 10 99 # one extra value\n"
			+ "1\nicon.png | 70 80 # icon\n1\nTotal | 60 30 | 0 0 128 | Serif | 16 | 2 # label\n", "");

		assertEquals(new Color(10, 20, 30), applet.back_color);
		assertEquals("back.png", applet.back_file_name);
		assertEquals(300, applet.plot_width);
		assertEquals(200, applet.plot_height);
		assertEquals(50, applet.origin_x);
		assertEquals(260, applet.origin_y);
		assertEquals(new Color(4, 5, 6), applet.axis_color);
		assertEquals(new Color(7, 8, 9), applet.grid_color);
		assertEquals(5, applet.grid_lines);
		assertEquals(12, applet.offset_x);
		assertEquals(8, applet.offset_y);
		assertEquals(new Color(255, 128, 0), applet.hilite_color);
		assertEquals(new Color(200, 0, 0), applet.series_colors[0]);
		// The header declares two points, so the third value, 99, is dropped and the maximum is
		// 40.
		assertArrayEquals(new int[] {40, 10}, applet.data_values[0]);
		assertEquals(40, applet.max_value);
		assertEquals("icon.png", applet.image_file_names[0]);
		assertEquals(70, applet.image_x[0]);
		assertEquals(80, applet.image_y[0]);
		assertEquals("Total", applet.labels[0]);
		assertEquals(60, applet.label_x[0]);
		assertEquals(30, applet.label_y[0]);
		assertEquals(new Color(0, 0, 128), applet.label_color[0]);
		assertEquals("Serif", applet.label_font[0].getName());
		assertEquals(16, applet.label_font[0].getSize());
		assertEquals(2, applet.label_font[0].getStyle());
		// init posts the reading message first and clears the status with an empty string last.
		assertEquals("Reading ChartLine datafile chart.dat...", status.get(0));
		assertEquals("", status.get(status.size() - 1));

		// A missing file and a file cut short in its labels are reported, and the applet still runs.
		for (String file : new String[] {"absent.dat", "chart.dat"})
		{
			// The data declares one label but no label line follows; for absent.dat the file
			// written is never read.
			applet = applet(chart("NONE", SERIES, "0\n1\n"), "", file);
			assertTrue(status.get(status.size() - 1), status.get(status.size() - 1).startsWith("[Error]: Exception: "));
			run(applet);
			assertFalse("no markers", has(Color.red, drawn(applet), 0, 0, 400, 300));
			frame.remove(applet);
		}
	}

	@Test public void drawsTheChart() throws Exception
	{
		ChartLine applet = applet(chart("NONE", SERIES, "0\n1\nTotal | 60 30 | 0 128 0 | SansSerif | 20 | 1\n"), "");
		run(applet);
		BufferedImage image = drawn(applet);

		// Background, then a grid line every 200 / 4 = 50 px and one at each point, 300 / 4 = 75 px apart.
		assertColor(new Color(230, 230, 230), image, 5, 295);
		// y 210 is 260 - 50, the lowest horizontal grid line; x 275 is 50 + 3 * 75, the line
		// through the third point.
		assertColor(new Color(0, 200, 200), image, 60, 210);
		assertColor(new Color(0, 200, 200), image, 275, 100);
		// Frame and axes.
		assertColor(Color.black, image, 50, 100);
		// The frame's top at 260 - 200 = 60, its right edge at 50 + 300 = 350, and the x axis at y
		// 260.
		assertColor(Color.black, image, 100, 60);
		assertColor(Color.black, image, 350, 150);
		assertColor(Color.black, image, 90, 260);
		// Markers at 200 * value / 60: 100 px for 30, 200 px for 60, 50 px for 15.
		assertColor(Color.red, image, 125, 160);
		assertColor(Color.red, image, 200, 60);
		assertColor(Color.red, image, 275, 210);
		assertColor(Color.blue, image, 125, 260);
		// The line from the second point to the third, halfway.
		assertTrue("line", has(Color.red, image, 236, 135, 240, 136));
		assertTrue("label", has(new Color(0, 128, 0), image, 60, 10, 120, 32));
		frame.remove(applet);

		// No value above 0 leaves the points on the axis; no grid lines leaves only the frame.
		applet = applet(chart("NONE", "1\n255 0 0 | 0 0 0\n", NO_IMAGES_OR_LABELS).replace("| 4\n", "| 0\n"), "");
		run(applet);
		image = drawn(applet);
		assertColor(Color.red, image, 125, 260);
		assertColor(new Color(230, 230, 230), image, 60, 210);
	}

	@Test public void preloadsAndDrawsTheImages() throws Exception
	{
		writeImage("back.png", 10, Color.green, Color.magenta);
		writeImage("icon.png", 8, Color.orange, Color.orange);
		ChartLine applet = applet(chart("back.png", SERIES, "1\nicon.png | 20 30\n0\n"), "");
		run(applet);
		BufferedImage image = drawn(applet);

		// The background tiles from (0, 0): magenta at each tile's corner, green inside it.
		assertColor(Color.magenta, image, 0, 0);
		assertColor(Color.magenta, image, 390, 290);
		assertColor(Color.green, image, 395, 295);
		// The 8 px icon drawn at (20, 30) covers up to (27, 37).
		assertColor(Color.orange, image, 20, 30);
		assertColor(Color.orange, image, 27, 37);
		frame.remove(applet);

		// A background that does not load leaves the background colour.
		applet = applet(chart("missing.png", SERIES, NO_IMAGES_OR_LABELS), "");
		run(applet);
		assertNull(applet.back_image);
		assertColor(new Color(230, 230, 230), drawn(applet), 5, 295);
	}

	@Test public void hoverHighlightsAMarkerAndShowsItsValue() throws Exception
	{
		ChartLine applet = applet(chart("NONE", SERIES, NO_IMAGES_OR_LABELS), "");
		run(applet);

		// (202, 62) lies 2 px from the red series' second marker at (200, 60).
		applet.mouseMove(null, 202, 62);
		assertEquals(0, applet.hilite_series);
		assertEquals(1, applet.hilite_point);
		BufferedImage image = drawn(applet);
		// The highlighted marker is drawn in the highlight colour, and its value appears in white
		// up and to the right of the pointer.
		assertColor(new Color(255, 128, 0), image, 199, 59);
		assertTrue("value", has(Color.white, image, 202, 42, 230, 58));
		assertEquals("ChartLine: (202, 62)", status.get(status.size() - 1));

		// (160, 160) lies near no marker, so both indexes go back to -1.
		applet.mouseMove(null, 160, 160);
		assertEquals(-1, applet.hilite_series);
		assertEquals(-1, applet.hilite_point);
		assertColor(Color.red, drawn(applet), 199, 59);

		applet.mouseMove(null, 202, 62);
		// Leaving the applet clears a highlight just as moving off a marker does.
		applet.mouseExit(null, 0, 0);
		assertEquals(-1, applet.hilite_series);
		assertEquals(-1, applet.hilite_point);
		assertColor(Color.red, drawn(applet), 199, 59);
	}

	@Test public void unregisteredShowsTheCopyright() throws Exception
	{
		// An empty and a wrong code both leave the applet unregistered.
		for (String regcode : new String[] {"", "12345"})
		{
			ChartLine applet = applet(chart("NONE", SERIES, NO_IMAGES_OR_LABELS), regcode);
			assertFalse(applet.registered);
			run(applet);
			assertFalse("no overlay before hovering", has(Color.white, drawn(applet), 150, 0, 400, 14));

			applet.mouseEnter(null, 10, 10);
			assertEquals("ChartLine (C) chart-vendor.example 2006", status.get(status.size() - 1));
			assertTrue("overlay", has(Color.white, drawn(applet), 150, 0, 400, 14));
			frame.remove(applet);
		}
	}

	@Test public void nagScreenCountsDownAndOpensTheRegisterPage() throws Exception
	{
		ChartLine applet = applet(chart("NONE", SERIES, NO_IMAGES_OR_LABELS), "");
		run(applet);
		documents.clear();
		// A count above zero makes paint draw the nag screen: blue over the whole image, with a
		// yellow countdown in the middle.
		applet.rc_count = 7;
		BufferedImage image = drawn(applet);

		assertColor(Color.blue, image, 5, 295);
		assertColor(Color.blue, image, 200, 60);
		assertTrue("countdown", has(Color.yellow, image, 100, 150, 300, 175));

		// A click during the nag opens the page in a new window and records that it was shown.
		applet.mouseDown(null, 10, 10);
		assertEquals(REGISTER + " _blank", documents.get(0));
		assertTrue(applet.page_shown);
	}

	@Test public void iconsStillDrawAfterStopAndStart() throws Exception
	{
		writeImage("icon.png", 8, Color.orange, Color.orange);
		ChartLine applet = applet(chart("NONE", SERIES, "1\nicon.png | 20 30\n0\n"), "");
		final List<Throwable> thrown = new ArrayList<Throwable>();
		// Collects anything thrown on the animation thread after the second start, which is
		// stopped here too.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) { thrown.add(e); }
		});
		run(applet);
		Image icon = applet.images[0];

		applet.start();
		Thread.sleep(300);
		assertTrue("animation thread alive", applet.thread.isAlive());
		halt(applet);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals("the animation thread ends by itself", new ArrayList<Throwable>(), thrown);
		// The restart reuses the preloaded icon object, and it still draws at (24, 34).
		assertSame(icon, applet.images[0]);
		assertColor(Color.orange, drawn(applet), 24, 34);
	}

	@Test public void lastOverlappingSeriesWinsAndNoneLeavesTheBackgroundColour() throws Exception
	{
		// All three series put a marker at (125, 160) for point 0; "none" in lower case also means
		// no background image.
		ChartLine applet = applet(chart("none # no image", "3\n255 0 0 | 30 60 15\n0 0 255 | 30 0 0\n0 255 0 | 30 0 0\n", NO_IMAGES_OR_LABELS), "");
		run(applet);

		applet.mouseMove(null, 125, 160);
		// The hover picks the last series listed, index 2, over the earlier ones at the same spot.
		assertEquals(2, applet.hilite_series);
		assertEquals(0, applet.hilite_point);

		assertNull(applet.back_image);
		assertColor(new Color(230, 230, 230), drawn(applet), 5, 295);
	}
}
