/*
 * Main screen that starts and stops the web server service from a toggle and shows the URL a
 * browser should open. At launch it checks that external storage is mounted, the script file
 * exists, the port is free and Wi-Fi has an address. Sharing state survives recreation two ways:
 * the instance Bundle for configuration changes, and the static bundle in WifiDroidApplication.
 * That static bundle is written in onDestroy when finishing while sharing and read in onCreate to
 * restore the toggle and text. Listeners are given this activity so they can call its
 * package-private helpers, and a "STOP_SERVICE" receiver is held between onCreate and onDestroy.
 */
package com.weldezo.wifidroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.appbrain.g_2;
import com.searchboxsdk.android.StartAppSearch;
import com.startapp.android.publish.StartAppAd;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;

public class WifiDroidActivity extends AppCompatActivity {
	WifiApManager networkHelper;
	AssetCopier assetCopier;
	/**
	 * This field is static and is assigned in onCreate, so getNetworkName can only use it after an
	 * activity has been created.
	 */
	static WifiManager wifiManager;
	SharedPreferences preferences;
	private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;
	String port;
	Vibrator vibrator;
	boolean vibrateEnabled;
	boolean sslEnabled;
	ToggleButton toggleButton;
	private AnimationDrawable animation;
	private ImageView logoView;
	private TextView statusText;
	private TextView ipAddressView;
	private ImageView animateView;
	private String storageState;
	private AlertDialog unusedDialog;
	private AlertDialog ipInvalidDialog;
	private AlertDialog wifiChoiceDialog;
	private AlertDialog portInUseDialog;
	private AlertDialog sdCardDialog;
	ProgressDialog progressDialog;
	ProgressDialog loadingDialog;
	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Evaluated when the activity object is constructed, so the path and the jsFilePath built from
	 * it stay fixed for the activity's life.
	 */
	String storagePath = Environment.getExternalStorageDirectory().getPath();
	private final String jsFilePath = storagePath + "/.wifidroid/js/wdjs.js";

	private boolean portFailed = false;
	final Context appContext = WifiDroidApplication.getInstance();
	/**
	 * Static so that the scheme chosen in showSharingInfo can be read through getProtocol without
	 * an activity reference.
	 */
	private static String protocol = "";
	private SwitchListener switchListener = null;
	private boolean serviceStopped = false;
	private final int sdkVersion = Build.VERSION.SDK_INT;

	public static void setProtocol(String mProtocol) {
		WifiDroidActivity.protocol = mProtocol;
	}

	final void savePort(String enteredPort) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Port", enteredPort);
		editor.commit();

	}

	/**
	 * Accepts only non-empty strings for ports 1024 through 65534. For example, "80" fails the
	 * lower bound, "8080" passes, and "" is rejected without parsing. Non-numeric text makes
	 * parseInt throw NumberFormatException to the caller.
	 */
	final boolean isPortValid(String port) {

		boolean isValid = true;

		if (port.length() > 0) {
			int portNumber = Integer.parseInt(port);

			isValid &= portNumber <= 65534;
			isValid &= portNumber >= 1024;

		} else {
			isValid = false;
		}

		return isValid;

	}

	// Returns true once binding to the given port has failed.
	private boolean isPortFree(String port) {

		ServerSocket serverSocket = null;
		try {
			int portNumber = Integer.parseInt(port);
			// A successful bind means the port was free, and the socket is closed at once in
			// finally. Only an IOException sets portFailed.
			serverSocket = new ServerSocket(portNumber);

		} catch (IOException e) {

			portFailed = true;
		} finally {
			if (serverSocket != null) {
				try {
					serverSocket.close();

				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

		return portFailed;
	}

	public static String getIpAddress() {

		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				if (intf.getName().contains("wlan")) {
					for (Enumeration<InetAddress> enumIpAddress = intf
							.getInetAddresses(); enumIpAddress
							.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddress.nextElement();
						if (!inetAddress.isLoopbackAddress()
								&& inetAddress.getAddress().length == 4) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException ex) {

			Log.e("TAG", ex.toString());
		}
		return "0.0.0.0";

	}

	public static String getProtocol() {
		return protocol;
	}

	final void showConnectionDialog() {
		final CharSequence[] items = { "Enable WiFi", "Enable HotSpot",
				"Ignore and Start Service" };
		AlertDialog.Builder wifiConnectionDialog = new AlertDialog.Builder(this);

		wifiConnectionDialog.setTitle("WiFi Connection/HotSpot Required");

		wifiConnectionDialog.setItems(items, new EnableOptionsClickListener(
				this, items));
		wifiChoiceDialog = wifiConnectionDialog.create();
		wifiChoiceDialog.show();
	}

	@SuppressWarnings("deprecation")
	private void showSharingInfo() {

		ipAddressView.setPadding(3, 3, 3, 3);
		ipAddressView.setBackgroundColor(Color.WHITE);

		final String nwName = getNetworkName();
		statusText.setText("Connected to :" + nwName
				+ "\n\nIn your PC web browser,\nenter  the  following  url:");

		if (sslEnabled) {
			setProtocol("https://");
			ipAddressView.setText(getProtocol() + getIpAddress() + ":"
					+ preferences.getString("Port", "8080"));

		} else {
			setProtocol("http://");
			ipAddressView.setText(getProtocol() + getIpAddress() + ":"
					+ preferences.getString("Port", "8080"));
		}

		// The animation drawable is reattached and restarted each time the info is shown, and the
		// application-wide visibility flag is set to match.
		animateView.setBackgroundResource(R.drawable.animation);
		animation = (AnimationDrawable) animateView.getBackground();
		animation.start();
		WifiDroidApplication.setActivityVisible(true);

	}

	private void resetDisplay() {

		// The views other than statusText are null-checked, so this can run even if they were
		// never looked up.
		statusText.setText("");
		if (ipAddressView != null) {
			ipAddressView.setText("");
			ipAddressView.setBackgroundColor(Color.TRANSPARENT);
		}
		if (animation != null) {
			animation.stop();
		}
		if (animateView != null) {
			animateView.setBackgroundColor(Color.TRANSPARENT);
		}
		WifiDroidApplication.setActivityVisible(false);
	}

	final void restartService() {

		// Uses a stop followed by a start with fresh intents, so the service goes through a full
		// stop before the new start.
		Intent i = new Intent(getApplicationContext(), WebServerService.class);
		this.stopService(i);
		Intent j = new Intent(getApplicationContext(), WebServerService.class);
		startService(j);

	}

	private void openTetherSettings() {

		try {
			Intent tetherSettings = new Intent();
			// Opens this class of the system Settings app by explicit name. If a device lacks it,
			// the exception is caught and printed, and the user stays on this screen.
			tetherSettings.setClassName("com.android.settings",
					"com.android.settings.TetherSettings");
			startActivity(tetherSettings);

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		storageState = Environment.getExternalStorageState();

		StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		StartAppSearch.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		StartAppSearch.showSearchBox(this);

		// The tall layout is chosen only when the height exceeds 800 pixels and the screen is in
		// portrait (height greater than width). Otherwise the standard layout is used.
		if (height > 800 & height > width) {
			setContentView(R.layout.table_main);

		} else {
			setContentView(R.layout.main);
		}

		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().setTitle("WifiDroid");
		} else {
			getSupportActionBar().setTitle("WifiDroid");

		}

		File jsFile = new File(jsFilePath);
		// If storage is not mounted, a dialog is shown that exits the app. If storage is mounted
		// but the script file is missing, DeployFilesTask is executed.
		if (!"mounted".equals(storageState)) {
			showSdCardDialog();

		} else if (!jsFile.exists() & "mounted".equals(storageState)) {
			new DeployFilesTask(this).execute();

		}
		if (savedInstanceState != null) {
			statusText = (TextView) findViewById(R.id.TextView);
			statusText.setText(savedInstanceState.getString("MyString"));
		}

		toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		statusText = (TextView) findViewById(R.id.TextView);
		ipAddressView = (TextView) findViewById(R.id.ip_add);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		vibrateEnabled = preferences.getBoolean("Vibrate", true);
		sslEnabled = preferences.getBoolean("SSL", false);
		// With SSL on, the port probed below is always 8443, whatever value is stored.
		port = preferences.getString("Port", "8080");
		if (sslEnabled) {
			port = "8443";
		}
		// The port dialog appears only on a fresh start, meaning there is no instance state and no
		// static bundle, and only when the bind probe reports failure. The non-short-circuit &
		// means isPortFree runs even when the earlier conditions are false.
		if (savedInstanceState == null & WifiDroidApplication.getSavedBundle() == null
				& isPortFree(port)) {
			showPortInUseDialog();
		}
		// On a fresh start with Wi-Fi on but no wlan IPv4 address, the user is asked whether to
		// open Wi-Fi settings.
		if (savedInstanceState == null && wifiManager.isWifiEnabled()
				&& getIpAddress().equalsIgnoreCase("0.0.0.0")) {
			showIpInvalidDialog();
		}

		animateView = (ImageView) findViewById(R.id.animate);

		// Restores the sharing view after a previous instance was finished while sharing. The
		// static bundle supplies the status text, and the toggle is turned back on. serviceStopped
		// is always false in a new instance.
		if (savedInstanceState == null & WifiDroidApplication.getSavedBundle() != null
				& !serviceStopped) {
			statusText = (TextView) findViewById(R.id.TextView);
			statusText.setText(WifiDroidApplication.getSavedBundle().getString("MyString"));
			toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
			toggleButton.setChecked(true);
			showSharingInfo();
		}

		g_2.b(this);
		toggleButton.setOnClickListener(new WifiToggleListener(this));
		registerStopReceiver();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater activityMenu = getMenuInflater();
		activityMenu.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (portInUseDialog != null) {
			portInUseDialog.dismiss();
		}
		if (ipInvalidDialog != null) {
			ipInvalidDialog.dismiss();
		}
		if (sdCardDialog != null) {
			sdCardDialog.dismiss();
		}
		if (unusedDialog != null) {
			unusedDialog.dismiss();
		}
		if (wifiChoiceDialog != null) {
			wifiChoiceDialog.dismiss();
		}

		// State is copied to the application-wide bundle only when finishing with the toggle on.
		// After finish, the instance Bundle is not handed to a new activity, so the static bundle
		// is needed.
		if (isFinishing() & toggleButton.isChecked()) {

			Bundle bundle = new Bundle();
			if (statusText != null) {
				bundle.putString("MyString", String.valueOf(statusText.getText()));
			}

			bundle.putBoolean("MyButton", true);
			WifiDroidApplication.setSavedBundle(bundle);

		}


		// Removes the receiver registered in onCreate and the preference listener registered in
		// onResume.
		unregisterStopReceiver();
		if (prefChangeListener != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
		}
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyHandled = false;
		// Pressing Back while sharing moves the task to the background instead of finishing, so
		// the server keeps running. Otherwise the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (toggleButton.isChecked()) {

				moveTaskToBack(true);
				startAppAd.onBackPressed();
				keyHandled = true;
			} else {
				g_2.a().b(this);
				finish();
				keyHandled = super.onKeyDown(keyCode, event);

			}

		} else {
			keyHandled = super.onKeyDown(keyCode, event);

		}
		return keyHandled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean optionSelected = true;
		int optionId = item.getItemId();

		if (optionId == R.id.pref) {

			startActivity(new Intent(WifiDroidActivity.this,
					PreferencesPanel.class));

		} else if (optionId == R.id.abt) {

			startActivity(new Intent(WifiDroidActivity.this,
					AboutActivity.class));

		} else if (optionId == R.id.share) {
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");

			String shareTitle = "User" + " recommends WifiDroid";
			String appLink = "I've been using WifiDroid and I think you might like it.\nCheck it out from your android phone at \n" + "http://market.android.com/details?id=";
			i.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			// The package id is appended to the store query text to form the shared link.
			i.putExtra(Intent.EXTRA_TEXT, appLink
					+ "com.weldezo.wifidroid");
			startActivity(Intent.createChooser(i, "Share App Via"));

		} else if (optionId == R.id.apps) {

			g_2.a().c(WifiDroidActivity.this);
		} else if (optionId == R.id.rate) {
			Intent appIntent = null;
			// Tries the store app's URI first. If no activity handles it, falls back to the web
			// page for the same package id.
			try {
				appIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.weldezo.wifidroid"));
				startActivity(appIntent);
			} catch (ActivityNotFoundException e) {
				appIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.weldezo.wifidroid"));
				startActivity(appIntent);

			}

		} else if (optionId == R.id.tether) {
			openTetherSettings();

		} else {
			optionSelected = super.onOptionsItemSelected(item);
		}

		return optionSelected;
	}

	@Override
	protected void onPause() {
		System.out.println("on Pause CAlled");
		super.onPause();

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		statusText = (TextView) findViewById(R.id.TextView);
		statusText.setText(savedInstanceState.getString("MyString"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		System.out.println("on Resume CAlled");

		// The URL is redrawn on every resume while the toggle is on. This relies on toggleButton
		// already having been set in onCreate.
		if (toggleButton.isChecked()) {
			showSharingInfo();
		}

		logoView = (ImageView) findViewById(R.id.logo);
		logoView.setImageResource(R.drawable.branding);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(WifiDroidActivity.this);
		// The listener is created once and registered on each resume. SharedPreferences holds
		// listeners weakly, so keeping it in a field keeps it alive.
		if (prefChangeListener == null) {
			prefChangeListener = new WifiSettingsListener(this);
		}
		preferences
				.registerOnSharedPreferenceChangeListener(prefChangeListener);
		startAppAd.onResume();
		super.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		if (statusText != null) {
			// The saved text is read back in onRestoreInstanceState and in onCreate.
			outState.putString("MyString", String.valueOf(statusText.getText()));
		}
		outState.putBoolean("MyButton", toggleButton.isChecked());

		super.onSaveInstanceState(outState);

	}

	@SuppressWarnings("deprecation")
	void showPortInUseDialog() {

		AlertDialog.Builder portAlert = new AlertDialog.Builder(this);
		portAlert.setTitle("Port " + port + " is in use");
		portAlert.setIcon(R.drawable.icon);
		portAlert
				.setMessage("Press ok to launch Settings.Or cancel to do it manually.")
				.setCancelable(true)
				.setPositiveButton("OK", new OpenPreferencesListener(this))
				.setNegativeButton("Cancel", new DismissClickListener(this));
		portInUseDialog = portAlert.create();
		portInUseDialog.show();

	}

	@SuppressWarnings("deprecation")
	void showIpInvalidDialog() {
		AlertDialog.Builder portAlert = new AlertDialog.Builder(this);
		portAlert.setTitle("Ip address invalid");
		portAlert.setIcon(R.drawable.icon);
		portAlert
				.setMessage("Open Wifi Settings?")
				.setCancelable(true)
				.setPositiveButton("OK", new OpenWifiSettingsListener(this))
				.setNegativeButton("Cancel", new CancelClickListener(this));
		ipInvalidDialog = portAlert.create();
		ipInvalidDialog.show();
	}

	@SuppressWarnings("deprecation")
	void showSdCardDialog() {
		AlertDialog.Builder sdCardAlert = new AlertDialog.Builder(this);
		sdCardAlert.setTitle("SD Card not available");
		sdCardAlert.setIcon(R.drawable.icon);
		sdCardAlert
				.setMessage(
						"Application may not work as expected."
								+ "Please mount or insert your SD card and try again.\n"
								+ "Application will now exit").setCancelable(false)
				.setPositiveButton("OK", new ExitClickListener(this))
				.setNegativeButton("Cancel", new ExitDialogListener(this));
		sdCardDialog = sdCardAlert.create();
		sdCardDialog.show();

	}

	void showPortChangeFailed() {
		Toast.makeText(
				this,
				"Port change failed.Changing port is disabled when HTTPS is active.",
				Toast.LENGTH_SHORT).show();

	}

	void showInvalidPortToast(String port) {

		Toast.makeText(
				this,
				"Action failed. Invalid Port\"" + port
						+ "\". Enter a value in the range 1024-65534",
				Toast.LENGTH_LONG).show();
	}

	void showHttpsPortToast() {
		Toast.makeText(this, "Port reserved for https", Toast.LENGTH_SHORT)
				.show();

	}

	void registerStopReceiver() {

		// The null check keeps repeated calls to one registration. Unregistering clears the field,
		// so a later call can register again.
		if (switchListener == null) {
			switchListener = new SwitchListener();
			registerReceiver(switchListener, new IntentFilter("STOP_SERVICE"));
		}

	}

	void unregisterStopReceiver() {
		if (switchListener != null) {
			unregisterReceiver(switchListener);
		}
		switchListener = null;

	}

	protected void stopSharing() {
		if (toggleButton != null) {
			toggleButton.setChecked(false);
		}

		stopService(new Intent(appContext, WebServerService.class));
		resetDisplay();
		serviceStopped = true;
		// Clearing the static bundle stops a later onCreate from restoring the sharing view.
		WifiDroidApplication.setSavedBundle(null);

	}

	protected void startSharing() {
		serviceStopped = false;
		getApplicationContext().startService(
				new Intent(appContext, WebServerService.class));
		showSharingInfo();

	}

	public String getNetworkName() {

		String nwName = "";
		// Returns the SSID only while Wi-Fi is on. If Wi-Fi is off but a wlan IPv4 address exists,
		// the device is taken to be in hotspot mode and the name is "HOTSPOT".
		if (wifiManager != null & wifiManager.isWifiEnabled()) {
			nwName = wifiManager.getConnectionInfo().getSSID();
		}

		final boolean inHotSpotMode = !wifiManager.isWifiEnabled()
				& !getIpAddress().equalsIgnoreCase("0.0.0.0");

		if (inHotSpotMode) {
			nwName = "HOTSPOT";
		}

		return nwName;

	}
}
