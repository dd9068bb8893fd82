/*
 * Drives InfoActivity under Robolectric and checks its paging, ad pacing, offline handling, launch
 * prompts, menu and back key. Ad activity is read by counting log lines from the Interstitial and
 * StartAppAd classes through MainActivityTest.logged. Launch prompts are steered by flags in the
 * app's shared preferences and observed through the latest AlertDialog that Robolectric recorded.
 */
package us.alvaza.pro.playgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.alvaza.pro.playgames.MainActivityTest.logged;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	/**
	 * Page images in display order, 29 in all. The paging test expects page i to show IMAGES[i].
	 */
	private static final int[] IMAGES = {R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5,
			R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9, R.drawable.a10, R.drawable.a11, R.drawable.a12,
			R.drawable.a13, R.drawable.a14, R.drawable.a15, R.drawable.a16, R.drawable.a17, R.drawable.a18,
			R.drawable.a19, R.drawable.a20, R.drawable.a21, R.drawable.a22, R.drawable.a22a, R.drawable.a23,
			R.drawable.a23a, R.drawable.a24, R.drawable.a25, R.drawable.a26, R.drawable.a27};

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * This is the preferences file named after the package, where the "first", "a" and "b" flags
	 * are set and read.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

	private InfoActivity start() {
		// setup() runs create, start and resume, so views exist and any launch-time dialog has
		// already been shown.
		return Robolectric.buildActivity(InfoActivity.class).setup().get();
	}

	private int shownImage(InfoActivity activity) {
		// Robolectric records which resource a drawable was made from, so pages are compared by
		// drawable id rather than by pixels.
		return shadowOf(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	private String shownText(InfoActivity activity) {
		return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
	}

	private void click(InfoActivity activity, int button) {
		activity.findViewById(button).performClick();
	}

	@Test
	public void buttonsPageThroughAllPagesAndWrap() {
		InfoActivity activity = start();
		String firstText = shownText(activity);
		Set<String> texts = new HashSet<>();
		// button2 steps forward. After 29 clicks the view wraps back to the first page.
		for (int page = 0; page < IMAGES.length; page++) {
			assertEquals(IMAGES[page], shownImage(activity));
			texts.add(shownText(activity));
			click(activity, R.id.button2);
		}
		// One distinct text per page proves that no two pages share a text.
		assertEquals(IMAGES.length, texts.size());
		assertEquals(firstText, shownText(activity));

		// button1 on the first page wraps back to the last page, a27.
		click(activity, R.id.button1);
		assertEquals(R.drawable.a27, shownImage(activity));
		assertTrue(shownText(activity).startsWith("Congratulations"));
	}

	@Test
	public void everyFifthClickShowsAd() {
		InfoActivity activity = start();
		// The buttons alternate so that both count toward the pacing. For example, clicks 5 and 10
		// give shown = 1 and clicks 4 gives 0. Counts are taken as deltas because the log keeps
		// growing within the test.
		for (int clicks = 1; clicks <= 10; clicks++) {
			int checks = logged("Interstitial", "isAdLoaded false");
			int ads = logged("StartAppAd", "showAd");
			click(activity, clicks % 2 == 0 ? R.id.button1 : R.id.button2);
			int shown = clicks % 5 == 0 ? 1 : 0;
			assertEquals(shown, logged("Interstitial", "isAdLoaded false") - checks);
			assertEquals(shown, logged("StartAppAd", "showAd") - ads);
		}
	}

	@Test
	public void appnextLoadErrorShowsStartAppAd() {
		// Only create is run. The interstitial's load error is posted to the main looper, so no
		// StartApp ad appears until the looper idles.
		Robolectric.buildActivity(InfoActivity.class).create();
		assertEquals(0, logged("StartAppAd", "showAd"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, logged("StartAppAd", "showAd"));
		assertEquals(1, logged("StartAppAd", "loadAd"));
	}

	@Test
	public void offlineKeepsPageAndDialogFinishesScreen() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		InfoActivity activity = start();
		click(activity, R.id.button2);
		String text = shownText(activity);
		// Going offline after reaching page 1 means the next click must leave both the text and
		// the image on page 1.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(activity, R.id.button2);

		assertEquals(text, shownText(activity));
		assertEquals(IMAGES[1], shownImage(activity));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("NO INTERNET", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's posted click handling run, so the finish call happens.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/** Starts the screen until the coin toss asks for a prompt; 60 misses in a row are vanishingly rare. */
	private InfoActivity startUntilPrompt() {
		for (int tries = 0; tries < 60; tries++) {
			int checks = logged("Interstitial", "isAdLoaded false");
			InfoActivity activity = start();
			// A launch counts as prompting if it shows a dialog or checks the interstitial. Once
			// both prompts have been accepted, a prompting launch shows an ad instead of a dialog.
			if (ShadowAlertDialog.getLatestAlertDialog() != null || logged("Interstitial", "isAdLoaded false") > checks)
				return activity;
		}
		// A null result means 60 launches gave no prompt. noLaunchPromptWithoutFirstFlag relies on
		// this.
		return null;
	}

	private void answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The reset matters because startUntilPrompt treats any latest dialog as a new prompt.
		ShadowAlertDialog.reset();
	}

	@Test
	public void launchPromptsAskRatingThenMoreGamesThenShowAd() {
		prefs.edit().putBoolean("first", true).commit();
		// Each row holds the dialog title, the preference key its OK answer sets, and the store
		// link it opens.
		String[][] steps = {{"RATING", "a", "market://details?id=us.alvaza.pro.playgames"},
				{"MORE", "b", "market://search?q=pub:SamplePublisher"}};
		for (String[] step : steps) {
			startUntilPrompt();
			int ads = logged("Interstitial", "isAdLoaded false");
			// Declining shows an ad and leaves the key unset, so the same prompt comes back on a
			// later launch.
			answer(step[0], DialogInterface.BUTTON_NEGATIVE);
			assertEquals(ads + 1, logged("Interstitial", "isAdLoaded false"));
			assertFalse(prefs.getBoolean(step[1], false));

			InfoActivity activity = startUntilPrompt();
			// Accepting sets the key, so the next round gets the following prompt.
			answer(step[0], DialogInterface.BUTTON_POSITIVE);
			assertTrue(prefs.getBoolean(step[1], false));
			assertEquals(step[2], shadowOf(activity).getNextStartedActivity().getDataString());
		}
		// With "a" and "b" both set, a prompting launch still happens, but it shows no dialog.
		assertNotNull(startUntilPrompt());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noLaunchPromptWithoutFirstFlag() {
		assertNull(startUntilPrompt());
	}

	@Test
	public void settingsMenuItemShowsAd() {
		InfoActivity activity = start();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		assertEquals(1, logged("Interstitial", "isAdLoaded false"));
	}

	@Test
	public void backGoesThroughStartAppAndFinishes() {
		InfoActivity activity = start();
		// The back key goes through StartAppAd.onBackPressed once and then finishes the screen.
		activity.onBackPressed();
		assertEquals(1, logged("StartAppAd", "onBackPressed"));
		assertTrue(activity.isFinishing());
	}
}
