/*
 * Shows a fullscreen, 29-page illustrated guide to the game, with one image and one text per page.
 * Back and next buttons step through the pages and wrap around at both ends. Every fifth button
 * press, and several prompt outcomes, call showAd, which prefers a loaded Appnext interstitial and
 * otherwise falls back to a StartApp ad. Each page change first checks for a network, and without
 * one a dialog closes the activity. On creation it reads preferences shared with MainActivity and,
 * on a coin flip, asks for a rating until accepted, then offers more games until accepted, and
 * after both just shows an ad.
 */
package us.alvaza.pro.playgames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Random;

public class InfoActivity extends Activity {

	private SharedPreferences prefs;
	private Button backButton;
	private Button nextButton;
	private ImageView guideImage;
	private TextView guideText;
	/**
	 * Index of the page on screen, used for both pageTexts and pageImages; the click handlers keep
	 * it between 0 and pageTexts.length - 1 by wrapping.
	 */
	private int pageIndex = 0;
	/**
	 * Page captions in order; entry i belongs with pageImages[i], so both arrays hold 29 entries
	 * and a page must be added or removed at the same position in both, or showPage will index
	 * past the shorter one.
	 */
	private String[] pageTexts = {"Welcome to the Advanced Pokemon Go Guide.\n Here you can learn how to take 100% advantage of the game.\n The guide covers all the stuff required to be a great trainer.\n From catching pokemon, evolving them, lvling up to gym battles and pokemon spawning spots.",
			"First lets take a look into our main screen, notice that there are Pokemon nearby indicated by the tiny bar in the lower right corner",
			"When you click on that bar a more deatailed information appears showin you pokemon around you up to 12.\n If you get closer to a pokemon hes place on the list changes to a higher one.\n When you are close enough the feet indicator changes from 3 to 0 and then the pokemon appears.",
			"TIME TO CATCH IT!\n Ok the pokemon has appeared now in order to catch him you must click on him and the fight will start",
			"Prepare yourself the fight is about to begin,\n your main goal is to throw a pokeball,greatball or ultraball depending on what you have.",
			"Here we can see what the acctual battle looks like for example Pidgey\n as you probably noticed there are 2 circles around him a white one (dosen't change size) and a orange one your task is to\n throw the pokeball when the 2 circles matches then you get a higher chance of catching your Pokemon",
			"The colour of the circle indicates the difficulty of catching a pokemon green is easy orange is normal and red is hard,\n orange and red pokemon have a bigger chance to escape your pokemon and flee from the battle",
			"You should also keep in mind that pokemon can dodge your pokeballs so perfect timing is crucial, but you can use razz berries to make it easier",
			"When you hit the pokemon the catching sequence starts",
			"The pokeball will roll 3 times and blink with a red light before your monster will get catched at every time the ball rolls there is a possibility he can break it and escape then the fight continiues",
			"But if you catch it a yellow sparke will be released and you will be welcome to the pokemon capture stats.\n YOU GET EXTRA POINTS FOR CURVEING THE BALL AND IT HELPS YOU CATCHING HARDER POKEMON",
			"And then you will get automaticly transfered to hes screen in the pokemon menu.",
			"Ok now you know how to catch pokemon like a boss now lets take look in our pokemon menu and learn a few tricks about evolving and gaining exp for it.",
			"Pick a pokemon example Mr. Mime notice that he has 423 CP. CP means combat power it is hes strenght in general hp+def+atk\n You can also see Stardust its a item that you need for powering up (raising the CP) and candy (each pokemon has their own candy), you use it for powering and evolving you pokemon",
			"The CP has a max CAP that depends on your level so the higher your trainer is the higher can your pokemon rise\n this screen is taken from a Pidgey notice that evolving requires 12 candy and powering up 1000 stardust and 2 candies ",
			"Each time you evolve a pokemon you get 500 exp and if you evolve into a pokemon you didn't catch yet you get a 600 exp bonus for new pokemon in total 1100 exp",
			"Pay attention to the attacks that your pokemon have in order to be the best check for the highest value at the lowest cost",
			"For fast lvling up i highly recomend the Lucky Egg Item\n it gives you dobule exp for 30min so first catch a bunch of pokemon and then use the egg and evolve as fast as you can",
			"There is another type of egg you can get is from pokestops and it contains pokemon however there are three types the 2km 5km and 10km\n yeah you need to walk the distance for them to catch.",
			"depending on the type you put in the incubator you can get a common or rare pokemon + lots of candy and exp.",
			"Know you know how to level up fast now its time for GYM BATTLES!\n here you can see a Friendly gym TEAM BLUE (its friendly if you pick blue)\nyou can challenge it to raise its prestige lvl if you level it up you can add your own pokemon to it and then 2 pokemons your and your friend from team will defend it.",
			"If you run into a enemy gym for example red or yellow you need to challenge it and win to lower its prestige then when it hits 0 the gym colour changes to grey and you can add your pokemon then the colour changes to your teams colour and the gym is yours",
			"Before the battle you must pick the pokemon that will participate in it",
			"The fight is easy you must tap on the enemy pokemon to lower its hp you can also dodge and when your special bar is filled by holding your finger on the screen longer you can use your pokemon's special attack",
			"Every time you defeat the opponents GYM a victory screen appears and shows the amount of exp you gain and how much gym prestige the enemy looses",
			"For taking over gyms you can collect premium pokecoins to do so go to the shop menu and click the shield in the upper right corner you can do it only once per 21hours and the max amount you can get is 100 pokecoins 10 per gym",
			"You can spend that cash in the premium store on pokeballs, better storage, incense and i highly recomend lure modules and lucky eggs.",
			"Use lure modules at pokestops to attract pokemon to them for 30 min sometimes great pokemon appear and you get 100 exp for each catch",
			"Congratulations on learning the advanced methods of playing the game i hope this guide will help you, stay strong, healthy and catch them all!."};
	/**
	 * Images in page order; a22a and a23a sit between the numbered ones, so drawable numbers
	 * differ from page numbers (a23 is at index 23, the 24th page).
	 */
	private int[] pageImages = {R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9,R.drawable.a10,R.drawable.a11,R.drawable.a12,R.drawable.a13,R.drawable.a14,R.drawable.a15,R.drawable.a16,R.drawable.a17,R.drawable.a18,R.drawable.a19,R.drawable.a20,R.drawable.a21,R.drawable.a22,R.drawable.a22a,R.drawable.a23,R.drawable.a23a,R.drawable.a24,R.drawable.a25,R.drawable.a26,R.drawable.a27};
	/**
	 * StartApp ad used on every API level, either as the fallback when the interstitial is not
	 * loaded or fails, or as the only ad below API 14.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Picks an ad network by API level: from API 14 the Appnext interstitial is shown if it has
	 * finished loading, otherwise a StartApp ad is shown and both are reloaded; below API 14 only
	 * StartApp is used. Each branch reloads what it showed so the next call has an ad ready.
	 */
	private void showAd() {
		// show the ad
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (interstitialAd.isAdLoaded()) {
				interstitialAd.showAd();
				interstitialAd.loadAd();
			} else {
				startAppAd.showAd();
				startAppAd.loadAd();
				interstitialAd.loadAd();
			}
		} else {
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}

	/**
	 * Lets the StartApp SDK react to the back press before the activity handles it normally.
	 */
	@Override
	public void onBackPressed() {
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	/**
	 * Appnext interstitial, created in onCreate only on API 14 or later, so every use must sit
	 * behind the same version check.
	 */
	Interstitial interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		setContentView(R.layout.activity_info);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interstitialAd = new Interstitial(this,
					"YOUR_APPNEXT_PLACEMENT_ID");
			// Loading starts right away so an interstitial may already be ready when the first ad
			// is due.
			interstitialAd.loadAd();


			// If the interstitial fails to load, a StartApp ad is shown at once from this
			// callback, not on the next showAd call.
			interstitialAd.setOnAdErrorCallback(new OnAdError() {
				@Override
				public void adError(String error) {
					startAppAd.showAd();
					startAppAd.loadAd();
				}
			});
		}
		// View ids come from activity_info: button1 steps back, button2 steps forward, and
		// imageView1 and textView1 hold the current page.
		backButton = findViewById(R.id.button1);
		nextButton = findViewById(R.id.button2);
		guideImage = findViewById(R.id.imageView1);
		guideText = findViewById(R.id.textView1);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stepping back from the first page wraps to the last: index 0 becomes -1, then
				// pageTexts.length - 1, which is 28.
				pageIndex--;
				if(pageIndex==-1)pageIndex = pageTexts.length-1;
				showPage();
				// clickCount is shared by both buttons, so any mix of back and next presses shows
				// an ad on the 5th, 10th, 15th press and so on.
				clickCount++;
				if (clickCount % 5 == 0)
					showAd();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stepping past the last page wraps to the first: index 28 becomes 29, which
				// equals pageTexts.length, and is reset to 0.
				pageIndex++;
				if(pageIndex==pageTexts.length)pageIndex = 0;
				showPage();
				clickCount++;
				if (clickCount % 5 == 0)
					showAd();
			}
		});

		// Shows page 0 on start, which also runs the network check once before any click.
		showPage();

		// Same preferences file MainActivity uses, named after the package, so the "first" flag
		// MainActivity stores is visible here.
		prefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);

		// Records this start's time under "run"; commit writes it synchronously before the reads
		// below.
		prefs.edit().putLong("run", System.currentTimeMillis()).commit();
		// Defaults to false, so no prompt and no ad appear here unless MainActivity has stored
		// "first" as true.
		boolean first = prefs.getBoolean("first", false);
		// after the first launch, randomly ask for a rating, then offer more games, then show an ad
		if (first && new Random().nextBoolean()) {
			// "a" is set only by the rating dialog's OK button, so pressing No leaves it false and
			// the rating prompt can come back on a later start.
			boolean rated = prefs.getBoolean("a", false);
			if (!rated) {
				showRatingDialog();
			} else {
				// "b" is set the same way, by the more-games dialog's OK button.
				boolean moreGamesShown = prefs.getBoolean("b", false);
				if (!moreGamesShown) {
					showMoreGamesDialog();
				} else {
					showAd();
				}
			}
		}

	}

	/**
	 * Counts button presses for this activity instance only; it is not saved, so a new instance
	 * starts again at 0.
	 */
	int clickCount = 0;
	/**
	 * The activity itself, captured at construction and used as the context for dialogs and the
	 * rating intent.
	 */
	Context context = this;
	/**
	 * Returns true whenever getActiveNetworkInfo reports an active network, and false when it
	 * returns null.
	 */
	private boolean isOnline() {
		// check internet connection
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null)
			return true;

		return false;
	}
	/**
	 * Draws the page at pageIndex. With no network it instead shows a dialog whose only button
	 * finishes the activity.
	 */
	private void showPage() {
		if (!isOnline()) {
			new AlertDialog.Builder(context)
					.setTitle("NO INTERNET")
					.setMessage(
							"Please connect to the Internet to use this app!")

					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();

								}
							})

					.setIcon(android.R.drawable.ic_dialog_alert).show();
			// Returning here skips the page update, so the previous image and text stay on screen
			// behind the dialog.
			return;

		}
		// Image and text are read at the same index, which relies on the two arrays having equal
		// length.
		guideImage.setImageResource(pageImages[pageIndex]);
		guideText.setText(pageTexts[pageIndex]);
	}
	
	/**
	 * Asks for a rating in a dialog that can only be closed with a button. OK opens this app's
	 * market page and marks "a" true even if opening fails; No only shows an ad and stores
	 * nothing.
	 */
	public void showRatingDialog() {
		new AlertDialog.Builder(context).setTitle("RATING")
				.setCancelable(false).setMessage("Can you rate this game?")
				.setNegativeButton("No", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showAd();
					}
				}).setPositiveButton("OK", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent rateIntent = new Intent(Intent.ACTION_VIEW);
							// NEW_TASK lets the market app open in its own task.
							rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							rateIntent.setData(Uri
									.parse("market://details?id="
											+ context.getPackageName()));
							context.startActivity(rateIntent);
						} catch (Exception e) {
							showAd();
						}
						Editor e = prefs.edit();
						e.putBoolean("a", true);
						e.commit();
					}
				}).show();
	}

	/**
	 * Works like showRatingDialog, but OK opens a market search for the publisher's games and
	 * records acceptance under "b".
	 */
	public void showMoreGamesDialog() {
		new AlertDialog.Builder(context).setTitle("MORE")
				.setCancelable(false).setMessage("Want more games?")
				.setNegativeButton("No", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showAd();
					}
				}).setPositiveButton("OK", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri
									.parse("market://search?q=pub:SamplePublisher"));
							// Called on the activity directly, while the rating dialog goes
							// through context; both refer to this same activity.
							startActivity(intent);

						} catch (Exception e) {
							showAd();
						}
						Editor e = prefs.edit();
						e.putBoolean("b", true);
						e.commit();
					}
				}).show();
	}

	/**
	 * Inflates R.menu.main; returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The action_settings item only triggers an ad; every other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			showAd();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
