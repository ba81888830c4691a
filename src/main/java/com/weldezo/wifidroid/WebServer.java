/*
 * Runs an embedded HTTP or HTTPS server on its own thread. The constructor opens the listening
 * socket and builds the parameter set, the response interceptor chain and the handler registry.
 * run then loops accepting sockets, binds each to a new connection and hands it to a daemon
 * ConnectionHandlerThread. The static stopped flag is shared with those threads: closeServer sets
 * it and closes the listening socket, which ends the accept loop. Construction must finish before
 * start, because run uses what it creates.
 */
package com.weldezo.wifidroid;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * A server object recieves incoming requests over HTTP and creates a new Thread object to initalise HTTP service over each incoming connection. BasicHttpProcessor 
 * is used to set up an appropriate chain of interceptors to be executed to pre-process the request before it is handled by a corresponding HttpRequestHandler
 *
 */
public class WebServer extends Thread{

	/**
	 * Static, so one flag governs the accept loop and every connection thread; each new server
	 * resets it to false.
	 */
	static boolean stopped;
	private ServerSocket serverSocket;

	private Thread connectionThread;
	/**
	 * Holds only the most recently accepted connection; each accept replaces it, and closeServer
	 * closes just this one.
	 */
	private DefaultHttpServerConnection connection;
	private SSLServerSocketFactory sslSocketFactory=null;
	private final HttpService httpService;
	private HttpRequestHandlerRegistry handlers=null;
	private final HttpParams params;
	private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	private File rootDir;
	private String[] pathSegments;

	/**
	 * Creates a ServerSocket and HttpService that will listen for incoming streams from clients. A new worker thread is initialised for each 
	 * client-server connection. The HTTP protocol level settings and interceptors are created and the HttpService is initialized.
	 *  Main request handler registry is also set up which lists all known request handlers and connects them to corresponding URL patterns.
	 * 	<br/><h2> URL Patterns </h2>
	 *  <br/>This table includes all setup request handler to url pattern mappings.
	 *  <table border=1>
	 *  <tr><td>File Server</td><td>external storage path</td></tr>
	 *  <tr><td>Music Player</td><td>/Music*</td></tr>
	 *  <tr><td>Video Browser</td><td>/Videos*</td></tr>
	 *  <tr><td>Photo browser</td><td>/Photos*</td></tr>
	 *  <tr><td>Documents</td><td>/Documents*</td></tr>
	 *  <tr><td>File Browser</td><td>everything else</td></tr>
	 *  <tr><td>Login Page</td><td>/validate*</td></tr>
	 *  <tr><td>Login</td><td>/login.wfd*</td></tr>
	 *  <tr><td>Thumbnails</td><td>/thumbnails</td></tr>
	 *  <tr><td>Search</td><td>/search</td></tr>
	 *  </table>
	 * @param context - Android context from which all calls originate.
	 * @param port  - Port on which the server is to listen
	 * @param secure - Whether the server socket is created over TLS using the bundled key store.
	 */
	public WebServer(Context context,int port,boolean secure) throws IOException, GeneralSecurityException {

		stopped=false;

		try {
			
			if(secure){
			
			// Loads a BKS key store from the server asset and unlocks the store and its keys with
			// the same password. It then builds a TLS context from those key managers, with the
			// default trust managers and random source.
			InputStream is=context.getAssets().open("server");
			KeyStore kstore = KeyStore.getInstance("bks");
			kstore.load(is, "KEYSTORE_PASSWORD".toCharArray()); 
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(kstore, "KEYSTORE_PASSWORD".toCharArray());
			KeyManager[] kms = kmf.getKeyManagers();
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(kms, null, null);
			
			sslSocketFactory = sc.getServerSocketFactory();

			serverSocket=sslSocketFactory.createServerSocket(port);
			}

			else serverSocket=new ServerSocket(port);

		} catch (IllegalArgumentException e) {e.getMessage();}

		serverSocket.setReuseAddress(true);			


		//Set up HTTP protocol level parameters
		params = new BasicHttpParams();
		// SO_TIMEOUT 0 lets a connection wait indefinitely for its next request. Buffers are 8 KB,
		// stale checks are off and Nagle's algorithm is disabled. ORIGIN_SERVER gives the name
		// that ResponseServer writes into the Server header.
		params
		.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 0)
		.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
		.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
		.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
		.setParameter(CoreProtocolPNames.ORIGIN_SERVER, "WifiDroid");

		//Set up the HTTP protocol processor
		final BasicHttpProcessor httpproc = new BasicHttpProcessor();
		// Every response passes through these interceptors, which add the Date, Server, content
		// length or transfer encoding, and Connection headers.
		httpproc.addInterceptor(new ResponseDate());
		httpproc.addInterceptor(new ResponseServer());
		httpproc.addInterceptor(new ResponseContent());
		httpproc.addInterceptor(new ResponseConnControl());

		// Set up the HTTP service
		httpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());

		//HttpRequestHandler Registry
		handlers = new HttpRequestHandlerRegistry();

		handlers.register(rootPath+"*", new FileServerHandler(context));

		handlers.register("/Music*", new MusicListHandler(context));
		handlers.register("/Videos*", new VideoListHandler(context));

		handlers.register("/Photos*", new PhotoRequestHandler(context));

		handlers.register("/Documents*", new PageRequestHandler(context));

		handlers.register("/*", new FileBrowserHandler(context));
		handlers.register("/validate*", new IndexPageHandler(context));
		handlers.register("/login.wfd*", new LoginHandler(context));
		handlers.register("/thumbnails", new ThumbnailHandler(context));
		handlers.register("/search", new SearchRequestHandler(context));		


		/*handler registration*/
		//handle storage
		pathSegments = rootPath.split("/");

		if(pathSegments.length>0)
		{
			String st=pathSegments[1];
			// Paths under the top-level directory go to the browser handler. Each readable and
			// writable child directly under it gets FileServerHandler instead, and any other child
			// gets FileBrowserHandler.
			handlers.register("/"+st+"*", new FileBrowserHandler(context)); 

			rootDir= new File("/"+st);

			// listFiles returns null when the directory cannot be listed, which skips every
			// per-child registration.
			File[] files = rootDir.listFiles();

			if(files != null && files.length>0){
				for (File f : files) {

					if(f.canRead() && f.canWrite()) 
						handlers.register(f.getAbsolutePath()+"*", new FileServerHandler(context));
					else		
						handlers.register(f.getAbsolutePath()+"*", new FileBrowserHandler(context));
				}
			}
		}

		httpService.setHandlerResolver(handlers);	//register all handlers

	}

	void closeServer(){

		Log.i("stop called", "WebServer");

		// Set first, so the accept loop and each connection thread leave their loops at their next
		// check.
		stopped = true;

		if (serverSocket != null) {
			try {
				Log.i("server socket", "closing");
				// Closing the listening socket makes a blocked accept throw, and because the
				// socket is now closed the accept loop breaks.
				serverSocket.close();
				if (connection != null) {
					Log.i("connection", "closing");
					connection.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch(java.lang.UnsupportedOperationException e)
			{
			}
			finally {
				// Repeats both closes, so they are still attempted when the first attempt threw.
				try {
					serverSocket.close();
					if (connection != null) {
						connection.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				catch(java.lang.UnsupportedOperationException e)
				{

				}
			}
		}
	}

	/**
	 * Awaits incoming connections from clients. If a new connection from a client is detected the connection is bound to the local HttpService and a new 
	 * ConnectionHandlerThread is created.
	 */
	void acceptConnections(){

		System.out.println("Listening on port " + this.serverSocket.getLocalPort());

		while (stopped == false) {

			try {

				// Set up HTTP connection
				Socket socket = this.serverSocket.accept();
				// A fresh connection for each socket, bound with the shared params, so the
				// timeout, buffer and Nagle settings apply to it.
				connection = new DefaultHttpServerConnection();
				System.out.println("Incoming connection from " + socket.getInetAddress());
				connection.bind(socket, params);

				// Initialise the worker thread to handle requests
				connectionThread = new ConnectionHandlerThread(httpService, connection);
				// Daemon threads do not keep the process alive after the other threads have ended.
				connectionThread.setDaemon(true);
				connectionThread.start();
			}
			catch (InterruptedIOException ex) {
				System.err.println("WebServer run interrupted: " + ex.getMessage());
				break;
			}
			catch (IOException e) {
				System.err.println("I/O error initialising connection thread: "+ e.getMessage());
				// one client's failure leaves the server accepting; a closed server socket ends the loop
				if (serverSocket.isClosed()) break;
			}

		}
	}

	/**
	 *Runs the loop that accepts incoming connections.
	 */
	@Override
	public void run() {		
		acceptConnections();
	}
}
