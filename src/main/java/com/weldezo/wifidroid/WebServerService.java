package com.weldezo.wifidroid;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

public class WebServerService extends Service {
	
	/**
	 * Static, so it is shared across instances and set on every onCreate.
	 */
	static WifiManager wifiManager;
	
	private int port;
	private WebServer server;
	
	/**
	 * The same id 1 is used by both notification styles, so either one replaces the other.
	 */
	final int notificationId = 1;
	
	private WifiManager.WifiLock wifiLock;
	private PowerManager powerManager;
	private WakeLock wakeLock;
	
	SharedPreferences mPrefs;
	private final float apiLevel = Build.VERSION.SDK_INT;
	
	private CharSequence serviceTitle = "Service Started";
	private CharSequence contentTitle = "WifiDroid Serving";
	private boolean soundEnabled;
	private boolean sslEnabled;
	
	
	public int getPort()
	{
		return port;
	}
	
	public void setPort(int _port)
	{
		port = _port;
	}
	
	//Display and hide Notification methods
	void showNotification()
	{
		
		Log.i("Notification", "Notification Shown");
		String contentText = "";
		
		//intent variables
		Intent notificationIntent;
		PendingIntent contentIntent;
		
		//notification variables
		long when = 0;
		Notification notification;
		Context context;
		String tickerText;
		
		
		context = getApplicationContext();
		when = System.currentTimeMillis();
		tickerText = serviceTitle.toString();
		notification = new Notification(R.drawable.notification_icon, tickerText, when);
		// FLAG_NO_CLEAR keeps the notification while the server runs; it only goes away through
		// stopForeground.
		notification.flags = Notification.FLAG_NO_CLEAR; //keeps the notification from being cleared by the user
		contentText = WifiDroidActivity.getProtocol() + WifiDroidActivity.getIpAddress() + ":" + getPort();
		
		notificationIntent = new Intent(getApplicationContext(), WifiDroidActivity.class);
		// Tapping the notification reopens the main activity.
		contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
		
		if (soundEnabled){
			//default notification sound
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Running in the foreground keeps the system from killing the service while it serves.
		startForeground(notificationId, notification);
		
	}
	
	void stopNotification()
	{
		stopForeground(true);
		Log.i("Notification", "Notification Destroyed");
	}

	void showCustomNotification() {
		Log.i("Notification", "Custom Notification Shown");

		Context context = getApplicationContext();
		CharSequence text = serviceTitle;

		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(R.drawable.notification_icon, text, when);

		/* the address and port the server is hosted on */
		String notificationTextString = WifiDroidActivity.getProtocol() + WifiDroidActivity.getIpAddress() + ":" + getPort();

		/* setup the layout for the view in the notification bar
		 * from our own xml layout
		 */
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification);
		contentView.setImageViewResource(R.id.notification_image,
				R.drawable.notification_icon);
		contentView.setTextViewText(R.id.notification_title, contentTitle);
		contentView.setTextViewText(R.id.notification_text,
				notificationTextString);

		// Creates an explicit intent for an Activity in your app
		Intent notificationIntent = new Intent(context,
				WifiDroidActivity.class);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// the stop button broadcasts a stop action to SwitchListener
		Intent switchIntent = new Intent("STOP_SERVICE");
		switchIntent.putExtra("action", "stop");
		// FLAG_UPDATE_CURRENT refreshes the "action" extra if a matching PendingIntent already
		// exists.
		PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(context, 1, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The stop button sends a broadcast rather than opening the activity.
		contentView.setOnClickPendingIntent(R.id.btnStop, pendingSwitchIntent);       

		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_NO_CLEAR;

		if (soundEnabled){
			//default notification sound
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		/* run the service in the foreground with this notification */
		startForeground(notificationId, notification);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("Wakelock")
	@Override
	public void onCreate() 
	{
		//gets the default shared preferences
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		//obtains wifi Manager service to handler wifi related options and events
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		//creates a wifilock from the wifiManager service
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "myId");
		//aquires the wifilock
		wifiLock.acquire();
		//creates an instance of the powermanager to enable the wakelock
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		//gets the wakelock instance
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE_LOCK_TAG");
		//aquires the wakelock
		wakeLock.acquire();
		Log.i("HTTPSERVICE", "Creating and starting httpService");
		Log.i("API LEVEL", String.valueOf(apiLevel));
		super.onCreate();
		soundEnabled = mPrefs.getBoolean("Sound", true);
		sslEnabled = mPrefs.getBoolean("SSL", false);
		
		//if using SSL set the port to 8443
		if (sslEnabled)
		{
			// SSL always uses 8443 and ignores the Port preference.
			setPort(8443);
		}
		else
		{
			//this sets the port number from the shared preferences
			setPort(Integer.parseInt(mPrefs.getString("Port", "8080")));	
		}

		Log.e("port on create", String.valueOf(port));

		try
		{
			if (sslEnabled)
			{
				server = new WebServer(getApplicationContext(), getPort(), true);
			}
			else
			{
				server = new WebServer(getApplicationContext(), getPort(), false);
			}

			// A daemon thread does not keep the process alive on its own.
			server.setDaemon(true);
			server.start();
		}
		catch(Exception e)
		{
			// A server that fails to start advertises no address: the service stops itself.
			e.printStackTrace();
			stopSelf();
			return;
		}

		// API level 11 and up get the custom layout with a stop button; older levels get the plain
		// notification.
		if(apiLevel>=Build.VERSION_CODES.HONEYCOMB)
		{
			showCustomNotification();
		}
		else
		{
			showNotification();
		}
	}
	
	@Override
	//code that should be executed to stop the service
	public void onDestroy() {
		Log.i("HTTPSERVICE", "Destroying httpService");
		
		if(server != null)
		{
			// The server is closed before the thread is interrupted, and the field is cleared so a
			// second destroy does nothing.
			server.closeServer();
			server.interrupt();
			server = null;
		}
		
		
		// stopForeground(true) also removes the notification.
		stopNotification();
		
		
		super.onDestroy();
		
		//release locks
		if(wifiLock.isHeld())
		{
			wifiLock.release();
		}
		if(wakeLock.isHeld())
		{
			wakeLock.release();
		}
	}

}
