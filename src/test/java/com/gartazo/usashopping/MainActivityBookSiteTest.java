/*
 * Tests the site-picker screen against a FileHost serving a temporary folder. Before each test
 * Comm.jsUrl and Comm.pnfaddress point at the host and the app is started; tests write the site
 * list file, seed WebList or InstallWebList, open MainActivityBookSite, wait in listed until its
 * adapter is set, and compare rows or query results as flat strings. One test uses its own slow
 * HttpServer instead.
 */
package com.gartazo.usashopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import filehost.FileHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBookSiteTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private FileHost host;

	@Before
	public void startHost() throws IOException {
		host = new FileHost(folder.getRoot().toPath());
		Comm.jsUrl = host.url() + "Android/JS/USAShopping.js";
		Comm.pnfaddress = host.url() + "Android/JPG/";
		Sites.startApp();
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private File hosted(String path) {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		return file;
	}

	private void serveSiteList(String body) throws IOException {
		Files.write(hosted("Android/JS/USAShopping.js").toPath(), body.getBytes(StandardCharsets.UTF_8));
	}

	private static String site(int orderNo, String name) {
		return "{\"OrderNO\":\"" + orderNo + "\",\"Name\":\"" + name + "\",\"Area\":\"US\",\"Type1\":\"Shop\","
				+ "\"Type2\":\"\",\"Description\":\"" + name + " store\",\"JPG\":\"\",\"Url\":\"http://site"
				+ orderNo + ".test/\",\"AlexaRank\":\"1\",\"Level\":\"1\",\"AddDateTime\":\"2014-01-01\"}";
	}

	private static void storeSite(int orderNo, String name) {
		// Fills only OrderNO, Name and JPG; other columns keep their defaults.
		MainActivity.database.execSQL("insert into WebList(OrderNO,Name,JPG) values(?,?,'')",
				new Object[] { orderNo, name });
	}

	private static LazyAdapterBookSite openSites() throws InterruptedException {
		return listed(Robolectric.buildActivity(MainActivityBookSite.class).setup().get());
	}

	/** The list that Sites shows once its download is over. */
	private static LazyAdapterBookSite listed(MainActivityBookSite screen) throws InterruptedException {
		// Polls up to 3000 times 10 ms, about 30 s, idling the main looper each time so work
		// posted by the download can set the adapter; returns null if it never does.
		for (int tries = 0; screen.adapter == null && tries < 3000; tries++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return screen.adapter;
	}

	private static String rows(LazyAdapterBookSite sites) {
		StringBuilder rows = new StringBuilder();
		for (InfoList site : sites.objects) {
			// Checked rows get "+ ", others a space: "Bee+ Ay Cee ".
			rows.append(site.name).append(site.ckbox ? "+ " : " ");
		}
		return rows.toString();
	}

	private static String query(String sql) {
		StringBuilder result = new StringBuilder();
		Cursor cursor = MainActivity.database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				result.append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? "," : " ");
			}
		}
		cursor.close();
		return result.toString();
	}

	@Test
	public void sitesReplacesTheListWithTheHostsAndChecksInstalledOnes() throws Exception {
		// Row 99 is in WebList but not in the hosted list, so it must be gone afterwards.
		storeSite(99, "Stale");
		Sites.install(2, "Bee", "", 1, 5);
		serveSiteList("{\"WebList\":[" + site(1, "Ay") + "," + site(2, "Bee") + "," + site(3, "Cee") + "]}");

		LazyAdapterBookSite sites = openSites();

		assertEquals("1,Ay,http://site1.test/ 2,Bee,http://site2.test/ 3,Cee,http://site3.test/ ",
				query("select OrderNO,Name,Url from WebList order by OrderNO"));
		// Installed Bee comes first and checked; the rest follow in host order.
		assertEquals("Bee+ Ay Cee ", rows(sites));
	}

	@Test
	public void checkingInstallsAndUncheckingRemoves() throws Exception {
		Sites.install(2, "Bee", "", 1, 5);
		serveSiteList("{\"WebList\":[" + site(1, "Ay") + "," + site(2, "Bee") + "]}");
		LazyAdapterBookSite sites = openSites();
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// Row 0 is Bee, the installed site, row 1 Ay.
		CheckBox bee = (CheckBox) sites.getView(0, null, list).findViewById(R.id.list_check);
		CheckBox ay = (CheckBox) sites.getView(1, null, list).findViewById(R.id.list_check);

		ay.performClick();
		bee.performClick();
		// Checking Ay adds it with Status 1 and 0 visits; unchecking Bee sets Status 0 but keeps
		// its 5 visits.
		assertEquals("1,1,0 2,0,5 ", query("select OrderNO,Status,VisitTimes from InstallWebList order by OrderNO"));
		bee.performClick();
		assertEquals("1,1,0 2,1,5 ", query("select OrderNO,Status,VisitTimes from InstallWebList order by OrderNO"));
		// The third click unchecks Bee again, so the main list holds only Ay.
		bee.performClick();

		MainActivity main = Sites.startApp();
		ListView installed = (ListView) main.findViewById(R.id.list);
		assertEquals(1, installed.getAdapter().getCount());
		assertEquals("Ay", ((Map<?, ?>) installed.getAdapter().getItem(0)).get("Name"));
	}

	@Test
	public void withoutASiteListSitesShowsWhatWebListHolds() throws Exception {
		storeSite(5, "Kept");
		// A body that is not a site list, and below a stopped host, both leave the list read from
		// WebList.
		serveSiteList("no site list here");
		assertEquals("Kept ", rows(openSites()));

		host.stop();
		assertEquals("Kept ", rows(openSites()));
	}

	@Test
	public void sitesOpensWhileTheHostIsStillAnswering() throws Exception {
		CountDownLatch opened = new CountDownLatch(1);
		HttpServer slowHost = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slowHost.createContext("/", exchange -> {
			try {
				// The handler holds the response until the latch opens, which is only after setup
				// returns, so setup must not wait for the download or the test never ends.
				opened.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] body = ("{\"WebList\":[" + site(1, "Ay") + "]}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		slowHost.start();
		// Any path on this server answers, so the root is enough.
		Comm.jsUrl = "http://127.0.0.1:" + slowHost.getAddress().getPort() + "/";

		MainActivityBookSite screen = Robolectric.buildActivity(MainActivityBookSite.class).setup().get();
		opened.countDown();
		assertEquals("Ay ", rows(listed(screen)));
		slowHost.stop(0);
	}

	@Test
	public void mainScreenShowsTheLogosTheHostServes() throws Exception {
		Sites.install(1, "Ay", "ay-logo", 1, 0);
		Sites.install(2, "Best Buy", "", 1, 0);
		Sites.install(3, "Cee", "gone", 1, 0);
		// Row 0 names ay-logo, served as ay-logo.jpg; row 1 has an empty JPG and the test serves a
		// file named from its order number and name; row 2's file does not exist.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpg", hosted("Android/JPG/ay-logo.jpg"));
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "jpg", hosted("Android/JPG/2_BESTBUY.jpg"));

		MainActivity main = Sites.startApp();
		ListView list = (ListView) main.findViewById(R.id.list);
		ImageView[] logos = new ImageView[3];
		for (int i = 0; i < logos.length; i++) {
			logos[i] = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_image);
		}
		ImageLoader loader = main.adapter.imageLoader;
		// Shutting the pool and waiting lets every queued download finish; idling the main looper
		// then runs the posted setImageBitmap calls.
		loader.executorService.shutdown();
		loader.executorService.awaitTermination(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(7, ((BitmapDrawable) logos[0].getDrawable()).getBitmap().getWidth());
		assertEquals(3, ((BitmapDrawable) logos[1].getDrawable()).getBitmap().getWidth());
		// The missing file gets a 404, so that view keeps the ic_launcher placeholder.
		assertEquals(R.drawable.ic_launcher, shadowOf(logos[2].getDrawable()).getCreatedFromResId());
	}
}
