import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

public class ChartLine extends Applet implements Runnable
{
	//** Timed animation thread
	Thread thread = null;
	/**
	 * This gives about 10 frames per second, plus the time spent painting.
	 */
	int frame_delay = 100; // 0.100 second

	//** Registration-nag parameters
	boolean registered = false;
	boolean page_shown = false;

	//** Image buffering variables
	Image offscreen_image = null;
	Graphics offscreen_graphics = null;

	Color back_color;
	Color axis_color = Color.black;
	Color grid_color = Color.yellow;

	//** Data file
	String data_file_name = "";

	//** Background image
	Image back_image = null;
	String back_file_name = "";

	//** Grid and border parameters
	int plot_width = 0;
	int plot_height = 0;
	int origin_x = 0;
	int origin_y = 0;
	int grid_lines = 20;
	int offset_x = 0;
	int offset_y = 0;

	//** Graphed data series
	int series_count = 0;
	Color series_colors[];
	int point_count = 0;
	int data_values[][];
	int disp_values[][];
	int max_value = 0;
	int spacing = 10;
	Rectangle point_rect[][];
	int hilite_series = -1;
	int hilite_point = -1;
	Color hilite_color = Color.yellow;
	int mouse_x = 0;
	int mouse_y = 0;

	//** Image parameters
	int image_count = 0;
	String image_file_names[];
	int image_x[];
	int image_y[];
	Image images[];
	int label_count = 0;
	String labels[];
	int label_x[];
	int label_y[];
	Color label_color[];
	Font label_font[];

	//** Background loading
	MediaTracker mediaTracker;
	/**
	 * A value of 1 shows a "Loading" screen for each image while it loads.
	 */
	int loadmessages = 1;
	boolean images_loaded = false;

	//** Display stuff
	int width;
	int height;

	//** Unregistered message
	int rc_count = 0;

	//****************************************************************************************
	//** Initialize the applet and read the datafile
	//****************************************************************************************
	public final void init()
	{
		super.init();
		width = size().width;
		height = size().height;


		checkRegistration();

		data_file_name = getParameter("ChartLineFile").trim();

		String line = "";

		DataInputStream dis = null;

		showStatus("Reading ChartLine datafile " + data_file_name + "...");

		try {
			URL url = null;
			// Names beginning with "HTTP" in any case are taken as absolute URLs. All other names
			// resolve against the page's document base.
			if (data_file_name.toUpperCase().startsWith("HTTP")) {
				url = new URL(data_file_name);
			} else {
				url = new URL(getDocumentBase(), data_file_name);
			}
			dis = new DataInputStream(url.openStream());

		} catch (Exception e) {
			showStatus("[Error]: Exception: " + e + " File = " + data_file_name);
			stop();
			return;
		}

		//** Read the datafile
		try {

			String token[];
			int field[];

			line = dis.readLine();
			// Fields are split on '|' and numbers on spaces. Text after '#' is dropped first.
			token = splitFields(line);
			field = parseInts(token[0]);	
			back_color = new Color(field[0], field[1], field[2]);
			field = parseInts(token[1]);
			// The second colour is parsed but not kept, so the line must still contain two valid
			// colour fields.
			new Color(field[0], field[1], field[2]);	
	
			line = dis.readLine();
			token = splitFields(line);
			back_file_name = token[0].trim();
		
			line = dis.readLine();
			token = splitFields(line);
			field = parseInts(token[0]);
			plot_width = field[0];
			plot_height = field[1];
			
			field = parseInts(token[1]);
			origin_x = field[0];
			origin_y = field[1];
			
			field = parseInts(token[2]);
			axis_color = new Color(field[0], field[1], field[2]);
			
			line = dis.readLine();
			token = splitFields(line);
			field = parseInts(token[0]);
			grid_color = new Color(field[0], field[1], field[2]);

			field = parseInts(token[1]);
			grid_lines = field[0];

			line = dis.readLine();
			field = parseInts(line);
			offset_x = field[0];
			offset_y = field[1];

			line = dis.readLine();
			field = parseInts(line);
			hilite_color = new Color(field[0], field[1], field[2]);

			line = dis.readLine();
			field = parseInts(line);
			point_count = field[0];

			line = dis.readLine();
			field = parseInts(line);
			series_count = field[0];

			data_values = new int[series_count][point_count];
			disp_values = new int[series_count][point_count];
			series_colors = new Color[series_count];
			for (int s=0; s<series_count; s++)
			{
				line = dis.readLine();
				token = splitFields(line);
				field = parseInts(token[0]);
				series_colors[s] = new Color(field[0], field[1], field[2]);

				field = parseInts(token[1]);
				for (int n=0; n<point_count; n++)
				{
					// Each series line needs at least point_count values after the '|'. Extra
					// values are ignored, and too few throw an exception that the handler below
					// reports.
					data_values[s][n] = field[n];
					if (data_values[s][n] > max_value) max_value = data_values[s][n];					
				}
			}

			// Dividing by point_count + 1 leaves one spacing of margin at each end. For example, a
			// plot_width of 300 with 5 points gives a spacing of 50 and puts the points at 50,
			// 100, ..., 250.
			spacing = plot_width / (point_count+1);

			//** Calculate display values
			point_rect = new Rectangle[series_count][point_count];
			for (int s=0; s<series_count; s++)
			{
				for (int p=0; p<point_count; p++)
				{
					// Multiplying before dividing keeps precision under integer division: with
					// plot_height 200, value 30 and max_value 60 this gives 6000 / 60 = 100 px,
					// while 30 / 60 * 200 would give 0.
					// With no value above 0 there is no scale, and every point stays on the axis.
					disp_values[s][p] = (max_value == 0) ? 0 : ((plot_height * data_values[s][p]) / max_value);

					// The hit box is a 10x10 square centred on the 7x7 marker drawn in paint(), so
					// it is slightly larger than the dot. It uses the same x, y and offset terms
					// as paint(), so the two must change together.
					point_rect[s][p] =
						new Rectangle(origin_x + (p+1)*spacing-5 + offset_x, origin_y - disp_values[s][p] - 5 - offset_y, 10, 10);
				}
			}			

			line = dis.readLine();
			field = parseInts(line);
			image_count = field[0];

			image_file_names = new String[image_count];
			image_x = new int[image_count];
			image_y = new int[image_count];
			images = new Image[image_count];

			for (int s=0; s<image_count; s++)
			{
				line = dis.readLine();
				token = splitFields(line);
				image_file_names[s] = token[0];

				field = parseInts(token[1]);
				image_x[s] = field[0];
				image_y[s] = field[1];
			}

			line = dis.readLine();
			field = parseInts(line);
			label_count = field[0];

			labels = new String[label_count];
			label_x = new int[label_count];
			label_y = new int[label_count];
			label_color = new Color[label_count];
			label_font = new Font[label_count];

			for (int lbl=0; lbl<label_count; lbl++)
			{
				line = dis.readLine();
				token = splitFields(line);
				labels[lbl] = token[0];

				field = parseInts(token[1]);
				label_x[lbl] = field[0];
				label_y[lbl] = field[1];

				field = parseInts(token[2]);
				label_color[lbl] = new Color(field[0], field[1], field[2]);

				// The font name is field 3, but size and style come from fields 4 and 5 in that
				// order.
				field = parseInts(token[4]);
				int size = field[0];

				field = parseInts(token[5]);
				int style = field[0];

				label_font[lbl] = new Font(token[3], style, size);
			}

			dis.close();
		} catch (Exception ex) {
			showStatus("[Error]: Exception: " + ex + " File: " +  data_file_name);
			// A file that fails part way may leave its arrays partly filled, so none of them is drawn.
			series_count = point_count = image_count = label_count = 0;
			try { dis.close(); } catch (IOException e) {}
			return;
		}

		showStatus("");

		//** Create the offscreen drawing environment
		offscreen_image = createImage(width, height);
		offscreen_graphics = offscreen_image.getGraphics();

		resize(width, height);
	}

	//****************************************************************************************
	//** Call the main loop of this applet
	//****************************************************************************************
	public final void start()
	{
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	//****************************************************************************************
	//** Halt the main loop of this applet
	//****************************************************************************************
	public final void stop()
	{
		// run() leaves its loop once thread is no longer it, and interrupt() cuts its sleep short.
		// Thread.stop() could end it in the middle of drawing and leave the AWT's lock broken.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		thread = null;
	}

	//**************************************************************************** 
	//** run()
	//****************************************************************************
	public final void run()
	{
		Graphics g;

		// Preloading runs only once, so restarting the thread goes straight to the animation loop.
		if (!images_loaded)
		{			
			g = getGraphics();

			//** Preload the images
			mediaTracker = new MediaTracker(this);
			for (int n=0; n<image_count; n++)
			{
				if (loadmessages == 1)
				{
					g.setColor(Color.white);
					g.fillRect(0, 0, width, height);
					g.setColor(Color.black);
					g.drawString("Loading \"" + image_file_names[n] + "\"...", 4, 29);
				}
	
				images[n] = getImage(getDocumentBase(), image_file_names[n]);
				mediaTracker.addImage(images[n], n);
				waitForImage(n);
			}
			if (!back_file_name.trim().toUpperCase().startsWith("NONE"))
			{
				if (loadmessages == 1)
				{
					g.setColor(Color.white);
					g.fillRect(0, 0, width, height);
					g.setColor(Color.black);
					g.drawString("Loading background \"" + back_file_name + "\"...", 4, 29);
				}
	
				back_image = getImage(getDocumentBase(), back_file_name);
				// The background uses ID image_count so it cannot collide with the icon IDs 0 ..
				// image_count-1.
				mediaTracker.addImage(back_image, image_count);
				waitForImage(image_count);
				if (mediaTracker.isErrorID(image_count)) back_image = null;
			}
			resize(width, height);
			repaint();
			images_loaded = true;
		}

		System.gc();


		g = getGraphics();
		Date d = null;
		
		int rcount = 0;	

		//* Timed animation loop
		while (Thread.currentThread() == thread)
	 	{
			// At the 100 ms frame delay, this collects garbage roughly every 100 seconds or more,
			// since paint time adds to each frame.
			if (rcount++ > 1000) {
				rcount = 0;
				System.gc();
			}

			paint(g);
			try { Thread.sleep(frame_delay); } catch (InterruptedException ie) {}

			//** Check for registration
			if (!registered)
			{
				//* Nag during the first 20 seconds of every tenth minute
				d = new Date();
				if ( (d.getMinutes() % 10 != 0) || (d.getSeconds() > 20) )
				{
					rc_count = 0;
					page_shown = false;
				} else {
					// The count runs from 20 down to 0 across the first 20 seconds of the minute.
					// At second 5 it is 15, and at second 20 it is 0, so the chart shows again.
					rc_count = 20 - d.getSeconds();

					// The page opens once per nag, and not at all when the user has clicked already.
					if (rc_count < 3)
					{
						if (!page_shown)
						{
							try {
								URL redir_url = new URL(getDocumentBase(),
									"http://www.chart-vendor.example/cgi-bin/unregistered.cgi?p=ChartLine");
								getAppletContext().showDocument(redir_url);
							} catch (Exception e) { e.printStackTrace(); }
							page_shown = true;
						}	 			
					}	
				}
			}

 		}
	} 

	//****************************************************************************************
	//** Transform string --> int[]
	//****************************************************************************************
	final int[] parseInts(String line)
	{
		String s = line;
		int hash = -1;

		//** Ignore everything beyond a hash '#' character
		if ( (hash = s.indexOf("#")) > -1)
			s = s.substring(0, hash);

		s.trim();

		StringTokenizer st = new StringTokenizer(s, " ");

		int[] field = new int[st.countTokens()];

		for (int k=0; k<field.length; k++) field[k] = Integer.parseInt(st.nextToken().trim());

		return field;
	}

	//****************************************************************************************
	//** Transform string --> String[]
	//****************************************************************************************
	final String[] splitFields(String line)
	{
		String s = line;
		int hash = -1;

		//** Ignore everything beyond a hash '#' character
		if ( (hash = s.indexOf("#")) > -1)
			s = s.substring(0, hash);

		s.trim();

		StringTokenizer st = new StringTokenizer(s, "|");

		String[] field = new String[st.countTokens()];

		for (int k=0; k<field.length; k++) field[k] = st.nextToken().trim();

		return field;
	}


	//****************************************************************************************
	//** Shifts each base-36 character of the source back by the value of the matching
	//** key character (the key is repeated as needed)
	//****************************************************************************************
	private String transformWithKey(String source, String key)
	{
		//** Numeric shift taken from the current key character
		int shift = 0;

		//** Position in the key
		int glen = 0;

		//** Return value
		String dest = "";

		int digit = 0;
		int dnum = 0;
		int keylen = key.length();
		int pos = 0;

		String work = source.toUpperCase();
		String skey = key.toUpperCase();

		char ch = ' ';

		while (pos < work.length())
		{
			//** Get shift from key
			ch = skey.charAt(glen);
			// A key character outside 0-9 and A-Z leaves the shift from the previous key character
			// unchanged.
			if (ch >= (char)'0' && ch <= (char)'9') {
				shift = ((int)ch) - (int)'0';
			} else if (ch >= (char)'A' && ch <= (char)'Z') {
				shift = ((int)ch) - (int)'A' + 10;
			}

			//** Get the source character to transform
			ch = work.charAt(pos);

			dnum = 0;
			while (true)
			{
				// This searches for the offset dnum that, added to the shift, lands on the source
				// character's base-36 value, so dnum = (value - shift) mod 36. For example, key
				// 'C' (shift 12) and source 'A' (10) give dnum 34, which is written as 'Y'.
				digit = (shift+dnum) % 36;
				if (digit < 10) {
					if (ch == (char)(digit + (int)'0')) break;
				} else {
					if (ch == (char)(digit + (int)'A' - 10)) break;
				}
				dnum++;
			}
			
			if (dnum < 10) {
				//** Integer
				dest = dest + dnum;
			} else {
				//** Alpha
				ch = (char)((int)dnum + (int)'A' - 10);
				dest += ch;
			}

			// The key repeats cyclically, so a 9-character key applies its first character again
			// at source position 9.
			glen = (glen + 1) % keylen;
			pos++;
		}

		return dest;
	}

	//****************************************************************************************
	//**  digitSum() - Sums the base-36 values of the last 'p' alphanumeric characters
	//****************************************************************************************
	private int digitSum(String s, int p)
	{
		int digits = 0;
		int sum = 0;
		for (int n=(s.length()-1); n >= 0; n--)
		{
			// Only 0-9 and A-Z count toward p, so dots and other separators in a host name are
			// skipped. For example, "AB.1" with p 2 sums '1' and 'B' to give 1 + 11 = 12.
			if (s.charAt(n) >= 'A' && s.charAt(n) <= 'Z')
			{
				sum += s.charAt(n) - 65 + 10;
				digits++;
			} else if (s.charAt(n) >= '0' && s.charAt(n) <= '9') {
				sum += s.charAt(n) - 48;
				digits++;
			}
			// The check comes after the character is processed, so a p of 0 or less still sums the
			// last character if it is alphanumeric.
			if (digits >= p) break;			
		}
		return sum;
	}

	//****************************************************************************************
	//** checkRegistration() - Verify the purchase
	//****************************************************************************************
	private void checkRegistration()
	{
		String dummy = "";
		String cookie = getParameter("regcode").trim();
		String hostname = getDocumentBase().getHost().toUpperCase();

		if (dummy.length() > 5 && dummy.compareTo(cookie) == 0)
		{
			registered = true;
		} else {

			if (digitSum(hostname, 12) == 230) registered = true;

			else if (cookie.length() == 20)
			{
				cookie = transformWithKey(cookie, "ChartLine");

				int pos = 0;
				int appid, liccode, newlic, hosthash, digit1, digit2;

				// The 20 characters are split as 2 + 3 + 2 + 3 + 6 + 4 = 20. Any non-digit within
				// a field throws a NumberFormatException.
				appid = new Integer(cookie.substring(pos, pos+2)).intValue();
				pos += 2;
				digit1 = new Integer(cookie.substring(pos, pos+3)).intValue();
				pos += 3;
				digit2 = new Integer(cookie.substring(pos, pos+2)).intValue();
				pos += 2;

				liccode = new Integer(cookie.substring(pos, pos+3)).intValue();
				pos += 3;

				hosthash = new Integer(cookie.substring(pos, pos+6)).intValue();
				pos += 6;

				newlic = new Integer(cookie.substring(pos, pos+4)).intValue();
				pos += 4;

				//** Hash of the host name over its last 'appid' characters
				int myhosthash = 0;
				if (hostname.length() > 0)
				{
					myhosthash = digitSum(hostname, appid); // appid also limits number of chars to use

				} else newlic = 4444; // default

				//** The code is valid when its check value matches this host's hash
				if (399 == liccode)
				{
					if (newlic == ((liccode * myhosthash) + 4444) % 10000)
					{
						registered = true;
					}
				}
			}
		}
		System.out.println("proginfo: " + hostname);
	}

	//****************************************************************************************
	//** preferredSize()
	//****************************************************************************************
	public final Dimension preferredSize() { return new Dimension(width, height); }

	//****************************************************************************************
	//** update() Repaints without clearing the background first
	//****************************************************************************************
	public final void update(Graphics g) { paint(g); }

	//****************************************************************************************
	//** paint() Major program function
	//****************************************************************************************
	public final synchronized void paint(Graphics g)
	{
		int i,j,s,p,n;

		// paint() can be called before init() has created the buffer.
		if (offscreen_graphics == null)
		{
			offscreen_image = createImage(width, height);
			offscreen_graphics = offscreen_image.getGraphics();
		}

		// The chart is not drawn until run() has finished preloading, so icons and the background
		// never appear partly loaded.
		if (!images_loaded) return;

		//** Nag screen
		if (rc_count > 0)
		{
			offscreen_graphics.setColor(Color.blue);
			offscreen_graphics.fillRect(0, 0, width, height);
			offscreen_graphics.setColor(Color.white);

			final String copyright[] =
				{"\"ChartLine\"",
				 "by",
				 "www.chart-vendor.example",
				 "Click to register: " + rc_count};

			int x = 0;
			int pos = (height/2)-30;

			for (n=0; n<4; n++)
			{
				if (n == 0)
				{
					offscreen_graphics.setFont(new Font("Helvetica", Font.BOLD, 14));
				} else {
					offscreen_graphics.setFont(new Font("Helvetica", Font.BOLD, 11));
				}
				x = (width - offscreen_graphics.getFontMetrics().stringWidth(copyright[n])) / 2;
				offscreen_graphics.drawString(copyright[n], x, pos);
				if (n == 0) 
				{
					pos += 16;
				} else if (n == 2) {
					offscreen_graphics.setColor(Color.yellow);
					pos += 20;
				} else {
					pos += 13;
				}
			}

			g.drawImage(offscreen_image, 0, 0, this);
			return;
		}

		if (back_image != null)
		{
			// Tiling steps by the image's own size. run() keeps the background only when it has
			// loaded, so its size is known here.
			for (i=0; i<height-1; i += back_image.getHeight(this))
				for (j=0; j<width-1; j += back_image.getWidth(this))
					offscreen_graphics.drawImage(back_image, j,i, this);
		} else {
			offscreen_graphics.setColor(back_color);
			offscreen_graphics.fillRect(0, 0, width, height);
		}

		//** Background grid lines
		offscreen_graphics.setColor(grid_color);
		// For example, 200 px with 20 lines gives a 10 px step. Only the grid_lines - 1 inner
		// lines are drawn, because the frame supplies the top and bottom edges.
		j = (grid_lines == 0) ? 0 : plot_height / grid_lines;
		for (n=1; n<grid_lines; n++)
		{
			offscreen_graphics.drawLine(origin_x+1+offset_x, origin_y-(n*j) - offset_y, origin_x+plot_width-1+offset_x, origin_y-(n*j) - offset_y);

		}

		//** Vertical gridline at each data point
		for (n=0; n < point_count; n++)
		{
			offscreen_graphics.drawLine(origin_x+ ((n+1) * spacing)+offset_x, origin_y - offset_y, origin_x + ((n+1) * spacing) + offset_x, origin_y - plot_height - offset_y);	
		}

		//** Plot frame and axes
		offscreen_graphics.setColor(axis_color);
		// The front frame is shifted by the perspective offsets. The axes below stay at the
		// origin, and the border lines join the two planes to give the plot depth.
		offscreen_graphics.drawRect(origin_x + offset_x, origin_y - plot_height - offset_y, plot_width, plot_height);
		offscreen_graphics.drawLine(origin_x, origin_y, origin_x, origin_y - plot_height);
		offscreen_graphics.drawLine(origin_x, origin_y, origin_x + plot_width, origin_y);

		//** Border
		offscreen_graphics.drawLine(origin_x, origin_y - plot_height,
			origin_x+offset_x, origin_y - plot_height - offset_y);
		offscreen_graphics.drawLine(origin_x, origin_y, origin_x+offset_x, origin_y-offset_y);
		offscreen_graphics.drawLine(origin_x + plot_width, origin_y, origin_x + plot_width + offset_x, origin_y-offset_y);

		//** Data lines and data point markers
		for (s=0; s < series_count; s++)
		{
			for (p=0; p< point_count; p++)
			{
				if (s == hilite_series && p == hilite_point)
				{
					offscreen_graphics.setColor(hilite_color);
				} else {
					offscreen_graphics.setColor(series_colors[s]);
				}
				offscreen_graphics.fillOval(origin_x + ((p+1) * spacing) - 3 + offset_x,
					origin_y - disp_values[s][p]-3 - offset_y, 7, 7);

				// The colour is reset so the highlight colour affects only the marker, not the
				// connecting line.
				offscreen_graphics.setColor(series_colors[s]);

				// Each point is joined to the one before it, so a series with a single point shows
				// only its marker.
				if (p > 0) offscreen_graphics.drawLine(origin_x + ((p+1) * spacing)+offset_x,
					origin_y - disp_values[s][p]-offset_y, origin_x + (p * spacing)+offset_x,
					origin_y - disp_values[s][p-1]-offset_y);
			}	
		}

		//** Draw the icon image next (in front of the series)
		for (n=0; n < image_count; n++)
 		{
			offscreen_graphics.drawImage(images[n], image_x[n], image_y[n], this);
		}

		//** Draw the labels next
		for (n=0; n < label_count; n++)
		{
			offscreen_graphics.setFont(label_font[n]);
			offscreen_graphics.setColor(label_color[n]);
			offscreen_graphics.drawString(labels[n], label_x[n], label_y[n]);
		}

		if (hilite_series >= 0)
		{ 
			offscreen_graphics.setFont(new Font("Helvetica", Font.BOLD, 12));
			// mouseMove() and mouseExit() set hilite_series and hilite_point together, under the
			// same lock as paint(), so hilite_point is valid here.
			String mouse_value = "" + data_values[hilite_series][hilite_point];
			int px = mouse_x;
			int py = mouse_y-5;

			// Drawing in blue at four 1 px offsets and then in white on top gives the text an
			// outline.
			offscreen_graphics.setColor(Color.blue);
			offscreen_graphics.drawString(mouse_value, px,py-1);
			offscreen_graphics.drawString(mouse_value, px,py+1);
			offscreen_graphics.drawString(mouse_value, px-1,py);
			offscreen_graphics.drawString(mouse_value, px+1,py);
			offscreen_graphics.setColor(Color.white);
			offscreen_graphics.drawString(mouse_value, px,py);

		}

		if (!registered && hovered) {

			offscreen_graphics.setFont(new Font("Helvetica", Font.BOLD, 11));

			String copyright = "ChartLine (C) chart-vendor.example 2006";
			int x = width - offscreen_graphics.getFontMetrics().stringWidth(copyright) - 4;

			offscreen_graphics.setColor(Color.blue);
			offscreen_graphics.drawString(copyright, x,9);
			offscreen_graphics.drawString(copyright, x,11);
			offscreen_graphics.drawString(copyright, x-1,10);
			offscreen_graphics.drawString(copyright, x+1,10);
			offscreen_graphics.setColor(Color.white);
			offscreen_graphics.drawString(copyright, x,10);
		}

		g.drawImage(offscreen_image, 0, 0, this);

	}

	//****************************************************************************************
	//** mouseDown()
	//****************************************************************************************
	public final boolean mouseDown(Event evt, int x, int y)
	{
		if (rc_count > 0)
		{
			try {
				URL redir_url = new URL(getDocumentBase(),
					"http://www.chart-vendor.example/cgi-bin/unregistered.cgi?p=ChartLine");
				getAppletContext().showDocument(redir_url, "_blank");
	
			} catch (Exception e) { e.printStackTrace(); }

			page_shown = true;

			return true;

		} 

		return true;
	}

	//****************************************************************************************
	//**  mouseEnter()
	//****************************************************************************************
	boolean hovered = false;
	public final boolean mouseEnter(Event evt, int x, int y)
	{
		hovered = true;
		if (registered) {
			showStatus("");
		} else {
			showStatus("ChartLine (C) chart-vendor.example 2006");
		}
		repaint();
		return true;
	}

	//****************************************************************************************
	//** mouseExit()
	//****************************************************************************************
	public final synchronized boolean mouseExit(Event evt, int x, int y)
	{
		// Clearing the highlight stops a stale value from staying on screen after the pointer
		// leaves.
		hilite_point = -1;
		hilite_series = -1;
		hovered = false;
		if (!registered)
			showStatus("ChartLine (C) chart-vendor.example 2006");
		else
			showStatus("");

		repaint();
		return true;
	}

	//****************************************************************************************
	//** mouseMove()
	//****************************************************************************************
	public final synchronized boolean mouseMove(Event evt, int x, int y)
	{
		hovered = true;

		showStatus("ChartLine: (" + x + ", " + y + ")");

		hilite_point = -1;
		hilite_series = -1;

		//** Rectangle hit-test for the series markers
		for (int s=0; s < series_count; s++)
		{
			for (int p = 0; p < point_count; p++)
			{
				if (point_rect[s][p].inside(x,y))
				{
					hilite_series = s;
					hilite_point = p;
					mouse_x = x;
					mouse_y = y;
					// This break leaves only the point loop, so the series loop keeps going. When
					// markers overlap, the last matching series wins, and within it the first
					// matching point wins.
					break;
				}
			}
		}
		repaint();

		return true;
	}

	//**************************************************************************** 
	//** waitForImage()
	//****************************************************************************
	private void waitForImage(int n)
	{
		for (;;)
		{
			//** Monitor for finished load
			try {
				// Passing true makes checkID start loading the image. It returns true once loading
				// has finished, been aborted or hit an error, so this loop ends even for a missing
				// file.
				if (mediaTracker.checkID(n, true)) break;
				Thread.sleep(20);
			} catch (Exception e) {}
		}
	}


}


/***************************************************************
ChartLine.java
Datafile format (text after a '#' on a line is ignored):

<BACK_COLOR> | <SECOND_COLOR>          #RGB ( R G B | R G B ), second color is read but not used
<BACK_IMAGE>                           #Background tiled image (or NONE)
<PLOT_WIDTH_PX> <PLOT_HEIGHT_PX> | <ORIGIN_X_PX> <ORIGIN_Y_PX> | <AXIS_COLOR> #RGB
<GRID_COLOR> | <GRID_LINES>            #RGB ( R G B | LINES )
<X_PERSPECTIVE> <Y_PERSPECTIVE>        #pixels (plot depth)
<MOUSE_HIGHLIGHT_COLOR>                #RGB ( R G B )
<DATA_POINTS_PER_SERIES>
<NUMBER_OF_SERIES>
**repeat for each series**
<SERIES_DISPLAY_COLOR> | <DATA_POINT1> <DATA_POINT2> <DATA_POINT3> ...
**endrepeat**
<NUMBER_OF_IMAGES>
**repeat for each image**
<GIF_FILENAME> | <XPOS_PX> <YPOS_PX>
**endrepeat**
<NUMBER_OF_LABELS>
**repeat for each label**
<LABEL_TEXT> | <XPOS_PX> <YPOS_PX> | <RGB_COLOR> | <FONT_NAME> | <SIZE> | <STYLE>
**endrepeat**

****************************************************************/
