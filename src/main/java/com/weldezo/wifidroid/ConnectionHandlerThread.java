/*
 * Serves every request that arrives on one accepted HTTP connection, on its own thread. It hands
 * the connection to the shared HttpService until the connection closes or the server sets its
 * static stopped flag. One context object lives for the whole connection, so all keep-alive
 * requests on it share that context. Any of the caught exceptions ends the loop, and a shutdown of
 * the connection is attempted whenever the thread exits.
 */
package com.weldezo.wifidroid;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

/**
 * ConnectionHandlerThread contains logic to bind incoming http connections to the HttpService parameters that were initialised in the WebServer.
 * 
 *
 */
class ConnectionHandlerThread extends Thread {

	private final HttpService httpService;
	private final HttpServerConnection connection;

	/**
	 * Calls super constructor to initialise a new thread and assigns given parameters to local variables.
	 * @param httpService - HTTPService instance to bind
	 * @param connection - accepted incoming connection
	 */
	public ConnectionHandlerThread(final HttpService httpService, final HttpServerConnection connection) {
		super();
		this.httpService = httpService;
		this.connection = connection;
	}

	/**
	 * Creates a new HttpContext and while the server is not stopped and the connection is still open passes on the request and context to the local HttpService object.
	 */
	@Override
	public void run() {
		System.out.println("New connection thread");
		HttpContext context = new BasicHttpContext(null);

		try {
			// The flag is checked only between requests; each handleRequest call reads, dispatches
			// and answers a single request.
			while (!WebServer.stopped && this.connection.isOpen()) {
				this.httpService.handleRequest(this.connection, context);
			}
		} catch (ConnectionClosedException ex) {
			System.err.println("Client closed connection");
		} catch (IOException ex) {
			System.err.println("I/O error: " + ex.getMessage());
		} catch (HttpException ex) {
			System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
		} catch (UnsupportedOperationException e) {
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}finally {
			try {
				// Runs on every exit path, including a stop or a remote close, so releasing the
				// socket is always attempted before the thread ends.
				this.connection.shutdown();
			} catch (IOException ignore) {} 
			catch (java.lang.UnsupportedOperationException e){}
		}
	}

}
