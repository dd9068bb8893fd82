/*
 * Drives MainActivity under Robolectric and checks its launch counting, splash and promo schedule,
 * promo dialog, buttons, offline dialog, menu and back key. A loopback HTTP server stands in place
 * of the https promo host: each test fills files with the page and image it serves and then reads
 * requests to see what was fetched. logged counts ad-library log lines and is shared with
 * InfoActivityTest. Each launch is started with a preset "runned" counter, which selects the
 * schedule branch.
 */
package us.alvaza.pro.playgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	/** What the promo server serves, by path, and the paths asked for. */
	private final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Every requested path in arrival order, including paths that got a 404.
	 */
	private final List<String> requests = new ArrayList<>();
	private HttpServer server;

	@Before
	public void setUp() throws IOException {
		// Port 0 takes any free port on loopback. The chosen port is published through promo.port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A missing path gets a 404 with length -1, which means no body. A known path gets a
			// 200 with its exact length.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// https://promo.example goes to this server; the factory is set once per JVM.
		System.setProperty("promo.port", String.valueOf(server.getAddress().getPort()));
		// URL.setURLStreamHandlerFactory throws an Error if it is called twice in one JVM, so a
		// system property records that it is already set.
		if (System.getProperty("promo.factory") == null) {
			System.setProperty("promo.factory", "set");
			// Returning null keeps the default handlers for the other protocols. An https URL is
			// reopened as http on loopback, and getFile keeps both the path and the query.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					return new URL("http", "127.0.0.1", Integer.getInteger("promo.port"), url.getFile()).openConnection();
				}
			});
		}
		// AsyncTask background work runs inline on the calling thread, so the promo fetch takes
		// place during the launch.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Counts the log entries under tag whose message matches exactly. Log entries collect over the
	 * whole test, so callers compare counts taken before and after an action.
	 */
	static int logged(String tag, String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(message)) count++;
		return count;
	}

	/**
	 * runned is the launch count stored before this launch, and the activity then raises it.
	 */
	private MainActivity launch(long runned) {
		prefs.edit().putLong("runned", runned).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void servePromo(String name, String page) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x3 black PNG. Its width of 4 later shows that the dialog image came from this file.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		// The page and the image share one name, and the locale chooses that name.
		files.put("/files/" + name + ".html", page.getBytes("UTF-8"));
		files.put("/files/" + name + ".png", png.toByteArray());
	}

	@Test
	public void startShowsButtonsFullscreenAndCountsLaunches() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robolectric.buildActivity(MainActivity.class).setup();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		for (int id : new int[] {R.id.button1, R.id.button2, R.id.button4})
			assertTrue(activity.findViewById(id) instanceof ImageView);
		// Two launches from empty preferences leave runned at 2.
		assertEquals(2, prefs.getLong("runned", 0));
		assertTrue(prefs.getLong("run", 0) > 0);
		assertTrue(prefs.getBoolean("first", false));
	}

	@Test
	public void splashOnLaunchesTwoAndThreeAndPromoFetchOnLaunchesOneAndFour() {
		for (long runned = 0; runned < 4; runned++) {
			int splashes = logged("StartAppAd", "showSplash");
			int fetches = requests.size();
			launch(runned);
			// runned 0 and 3 give 0 when taken mod 3, so they fetch the promo page, while 1 and 2
			// show the splash. For example, runned = 3 gives 3 % 3 = 0, which means a fetch and no
			// splash. No file is served here, so each fetch gets a 404, no image is requested and
			// no dialog appears.
			boolean promo = runned % 3 == 0;
			assertEquals(promo ? 0 : 1, logged("StartAppAd", "showSplash") - splashes);
			assertEquals(promo ? Arrays.asList("/files/pokemons.html") : Arrays.asList(),
					requests.subList(fetches, requests.size()));
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void promoOffersAppThatIsNotInstalled() throws IOException {
		// The expected store link shows that the package is read after "id=" and ends before "
		// more".
		servePromo("pokemons", "id=com.example.game more");
		MainActivity activity = launch(0);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ImageView image = (ImageView) shadowOf(dialog).getView();
		assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void polishLocaleFetchesPolishPageAndImage() throws IOException {
		Locale locale = Locale.getDefault();
		// The Polish locale switches the fetch to the pokemonspl files. The finally block restores
		// the default so that later tests are unaffected.
		Locale.setDefault(new Locale("pl", "PL"));
		try {
			servePromo("pokemonspl", "id=com.example.game more");
			launch(0);
		} finally {
			Locale.setDefault(locale);
		}
		// The exact list shows the page and then the image, with no request for the plain files.
		assertEquals(Arrays.asList("/files/pokemonspl.html", "/files/pokemonspl.png"), requests);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noPromoWithoutPackageOrWhenInstalled() throws IOException {
		// Without "id=" there is no package, and once the package is installed there is no offer.
		// Both cases stop after the page, so no image is fetched.
		servePromo("pokemons", "com.example.game more");
		launch(0);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game";
		shadowOf(context.getPackageManager()).installPackage(installed);
		servePromo("pokemons", "id=com.example.game more");
		launch(0);

		assertEquals(Arrays.asList("/files/pokemons.html", "/files/pokemons.html"), requests);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void guideButtonStartsInfoActivity() {
		MainActivity activity = launch(1);
		activity.findViewById(R.id.button1).performClick();
		assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareButtonOpensChooserWithStoreLink() {
		MainActivity activity = launch(1);
		activity.findViewById(R.id.button2).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Guide", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://play.google.com/store/apps/details?id=us.alvaza.pro.playgames",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreGamesFallsBackToWebThenToAd() {
		MainActivity activity = launch(1);
		// checkActivities makes startActivity fail when no activity handles the intent. With
		// nothing registered, the click starts nothing and falls back to an interstitial check.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.button4).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, logged("Interstitial", "isAdLoaded false"));

		String web = "https://play.google.com/store/apps/developer?id=SamplePublisher";
		String market = "market://search?q=pub:SamplePublisher";
		// The web link is registered first and the market link second. The second click, with both
		// links resolvable, shows that the market link is preferred.
		for (String handled : new String[] {web, market}) {
			ResolveInfo handler = new ResolveInfo();
			handler.activityInfo = new ActivityInfo();
			handler.activityInfo.packageName = "com.example.store";
			handler.activityInfo.name = "Store";
			shadowOf(context.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_VIEW, Uri.parse(handled)), handler);
			activity.findViewById(R.id.button4).performClick();
			assertEquals(handled, shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void offlineDialogFinishesScreen() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Going offline before the launch makes the NO INTERNET dialog appear during setup.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = launch(1);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("NO INTERNET", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsMenuItemShowsAd() {
		MainActivity activity = launch(1);
		// The count is relative, so any showAd logged during the launch is excluded.
		int ads = logged("StartAppAd", "showAd");
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		assertEquals(1, logged("Interstitial", "isAdLoaded false"));
		assertEquals(ads + 1, logged("StartAppAd", "showAd"));
	}

	@Test
	public void backGoesThroughStartAppAndFinishes() {
		MainActivity activity = launch(1);
		activity.onBackPressed();
		assertEquals(1, logged("StartAppAd", "onBackPressed"));
		assertTrue(activity.isFinishing());
	}
}
