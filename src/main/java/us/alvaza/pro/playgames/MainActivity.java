/*
 * Serves as the launch screen: it counts starts in preferences and, on every third start beginning
 * with the first, fetches a short promo text page, while other starts show a StartApp splash ad.
 * When the fetched page names a package that is not installed, a second background task downloads
 * a promo image and passes it, with that package name, to AppPromoDialog. Three image buttons open
 * the guide in InfoActivity, share a store link, or open the publisher's listing in the market. It
 * also stores the "first" flag that InfoActivity checks before prompting, and with no network
 * shows a dialog that finishes the activity.
 */
package us.alvaza.pro.playgames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class MainActivity extends Activity {

	/**
	 * Created only on API 14 and later, matching the version check in showAd.
	 */
	Interstitial interstitialAd;
	private ImageView infoButton,shareButton,moreGamesButton;
	boolean remoteLoaded = false;
	/**
	 * Set before the promo page is fetched and read later by handleResult, so the image's language
	 * matches the page's.
	 */
	boolean polishLocale = false;
	private SharedPreferences prefs;
	private StartAppAd startAppAd = new StartAppAd(this);
	/**
	 * Same network choice as in InfoActivity: a loaded Appnext interstitial first, otherwise
	 * StartApp, reloading after each show; below API 14 only StartApp.
	 */
	private void showAd() {
		//show the ad
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (interstitialAd.isAdLoaded()) { 
				interstitialAd.showAd();
				interstitialAd.loadAd();
			}
			else {
				startAppAd.showAd();
				startAppAd.loadAd();
				interstitialAd.loadAd();
			}
		}
		else{
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}
	@Override
	public void onBackPressed() {
		startAppAd.onBackPressed();
		super.onBackPressed();
	}
	Context context = this;

	/**
	 * Returns true whenever getActiveNetworkInfo reports an active network, and false when it
	 * returns null.
	 */
	private boolean isOnline() {
		//check internet connection
		ConnectivityManager cm = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) return true;

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// Number of earlier starts, 0 on the very first one.
		long runned = prefs.getLong("runned", 0);
		// every third launch loads the promo page instead of the splash ad
		if (runned % 3 == 0) {
			// Stored values 0, 3 and 6 take this branch, so the first start fetches the page;
			// values 1, 2, 4 and 5 show the splash. A language code containing "pl" selects the
			// Polish page.
			String lang = Locale.getDefault().getLanguage();
			if (lang.contains("pl")) {
				polishLocale = true;
				// The URL is passed as a whole String[] so doInBackground receives that array as
				// its params and its cast to String[] succeeds.
				new PokemonListLoader(this).execute(new String[]{"https://promo.example/files/pokemonspl.html"});
				remoteLoaded = true;
			}
			else {
				polishLocale = false;
				new PokemonListLoader(this).execute(new String[]{"https://promo.example/files/pokemons.html"});
				remoteLoaded = true;
			}
		}
		else {
			StartAppAd.showSplash(this, savedInstanceState,
					new SplashConfig()
					.setTheme(SplashConfig.Theme.DEEP_BLUE)
					);
		}
		// The counter is raised after the branch above, so the choice used the count from before
		// this start; a stored 4 gives 4 % 3 = 1, a splash, and then 5 is saved.
		prefs.edit().putLong("runned", prefs.getLong("runned",0) + 1).commit();
		setContentView(R.layout.activity_starter);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interstitialAd = new Interstitial(this,
					"YOUR_APPNEXT_PLACEMENT_ID");
			interstitialAd.loadAd();


			// A failed interstitial load shows a StartApp ad at once.
			interstitialAd.setOnAdErrorCallback(new OnAdError() {
				@Override
				public void adError(String error) {
					startAppAd.showAd();
					startAppAd.loadAd();
				}
			});
		}

		// button1, button2 and button4 of activity_starter are ImageViews used as buttons.
		infoButton = findViewById(R.id.button1);
		shareButton = findViewById(R.id.button2);
		moreGamesButton = findViewById(R.id.button4);
		infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the guide; InfoActivity reads the "first" flag that is stored further down
				// in this method.
				Intent intent = new Intent(getApplicationContext(),InfoActivity.class);
				startActivity(intent);
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// The shared text is a store link built from this app's package name, with the
					// app name as its subject.
					String shareBody = "https://play.google.com/store/apps/details?id="
							+ getPackageName();
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.app_name));
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent,
							"Share via"));

				} catch (Exception e) {
					showAd();
				}
			}
		});


		moreGamesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("market://search?q=pub:SamplePublisher"));
					startActivity(intent);

				} catch (Exception e) {
					// When no app handles the market scheme, the same listing is tried as a web
					// page, and an ad is shown only if that also fails.
					try {
						Intent intent = new Intent(
								Intent.ACTION_VIEW);
						intent.setData(Uri
								.parse("https://play.google.com/store/apps/developer?id=SamplePublisher"));
						startActivity(intent);
					} catch (Exception ex) {
						showAd();
					}
				}
			}
		});

		prefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);

		// Same "run" timestamp key that InfoActivity writes on its own start.
		prefs.edit().putLong("run", System.currentTimeMillis()).commit();
		// "first" is written as true on every start, so from then on InfoActivity's coin flip can
		// lead to its prompts.
		prefs.edit().putBoolean("first", true).commit();
		
		// Checked after the layout and listeners are set up, so the screen is built behind the
		// dialog; the dialog's button finishes this activity.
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
		}
	}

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

	/**
	 * Raw AsyncTask that downloads the start of the promo page off the main thread. Back on the
	 * main thread it parses a package name from the page and, if that package is absent, starts
	 * PokemonIconLoader.
	 */
	private class PokemonListLoader extends AsyncTask {


		private Context context;

		public PokemonListLoader(Context context){
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object... params) {

			// params is the String[] given to execute; only its first URL is used.
			return fetchPage((String[]) params);

		}

		/**
		 * Runs on the main thread; a null result from a failed fetch is ignored by handleResult.
		 */
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		/**
		 * Opens a GET connection with a 15 second connect timeout and a 10 second read timeout,
		 * and returns the first 1000 characters, or null on any exception; an opened stream is
		 * closed in the finally block.
		 */
		protected String fetchPage(String... urls) {
			InputStream input = null;
			try {
				URL url = new URL(urls[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Starts the query
				conn.connect();
				input = conn.getInputStream();
				return readStream(input, 1000);
			} catch (Exception e) {
				return null;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
		}

		/**
		 * Returns at most maxReadSize chars (1000 here), read until the buffer is full or the
		 * stream ends.
		 */
		public String readStream(InputStream stream, int maxReadSize)
				throws IOException, UnsupportedEncodingException {
			Reader reader = new InputStreamReader(stream, "UTF-8");
			char[] rawBuffer = new char[maxReadSize];
			int length = 0, read;
			// Stops when the buffer is full or read returns -1 at end of stream; a 300-character
			// page gives 300 characters, and a 1500-character page gives the first 1000.
			while (length < maxReadSize && (read = reader.read(rawBuffer, length, maxReadSize - length)) > 0)
				length += read;
			return new String(rawBuffer, 0, length);
		}



		/**
		 * Ignores null or empty input; any parse error, as well as a failure from
		 * isPackageInstalled, is swallowed, so a bad page simply leads to no dialog.
		 */
		protected void handleResult(String result) {
			if (result != null && result.length() > 0) {
				try {
					// the first token of the page has the form key=packageName
					String packageName = result.split(" ")[0].split("=")[1];
					// A page starting "id=com.example.app more" gives packageName
					// "com.example.app". A first token with no "=" throws, and the page is ignored.
					if (!isPackageInstalled(packageName, context)) {
						PokemonIconLoader loader = new PokemonIconLoader(packageName, context);
						// Uses the same locale choice as the page fetch, so the image and the page
						// match.
						if (polishLocale)
							loader.execute(new String[]{"https://promo.example/files/pokemonspl.png"});
						else
							loader.execute(new String[]{"https://promo.example/files/pokemons.png"});
					}
				} catch (Exception e) {

				}
			}

		}
		/**
		 * A package counts as installed when getPackageInfo finds it; NameNotFoundException means
		 * it is absent.
		 */
		private boolean isPackageInstalled(String packagename, Context context) {
			PackageManager pm = context.getPackageManager();
			try {
				pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

	}

	/**
	 * Downloads the promo image and shows AppPromoDialog for the package passed in as packageName.
	 */
	private class PokemonIconLoader extends AsyncTask {


		private Context context;
		private String packageName;

		public PokemonIconLoader(String packageName, Context context) {
			this.context = context;
			this.packageName = packageName;
		}


		@Override
		protected Object doInBackground(Object... params) {

			// The URL array given to execute arrives as params; only its first entry is read.
			return downloadIcon((String[]) params);

		}

		protected void onPostExecute(Object result) {
			showIcon((Bitmap) result);
		}

		/**
		 * Returns the decoded bitmap, or null after an IOException; decodeStream also yields null
		 * when the bytes are not an image.
		 */
		protected Bitmap downloadIcon(String... url) {
			Bitmap icon;
			try {
				URL imgurl = new URL(url[0]);
				HttpURLConnection conn = (HttpURLConnection) imgurl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				icon = BitmapFactory.decodeStream(is);
				is.close();
				conn.disconnect();
				return icon;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;

		}
		/**
		 * Does nothing for a null bitmap or when the activity is finishing, so no dialog is
		 * attached to an activity that is closing.
		 */
		protected void showIcon(Bitmap icon) {
			if (icon == null)return;
			if (((Activity)context).isFinishing()) return;
			new AppPromoDialog().show((Activity)context, packageName, icon);
		}
	}

}
