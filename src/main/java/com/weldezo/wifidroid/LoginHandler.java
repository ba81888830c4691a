/*
 * Handles login posts. The form body is read as text, the piece between its first and second
 * equals sign is URL-decoded and compared with the saved password, and a match earns a random
 * token. Tokens are kept in the static sessions map with the password in force, and sessionOf lets
 * other handlers accept a cookie only while that password is still the saved one, so changing the
 * password ends every earlier session. Per-request values live in instance fields that handle
 * resets before each check.
 */
package com.weldezo.wifidroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

/**
 * 
 * Checks the posted password and sets the session cookie
 *
 */
public class LoginHandler implements HttpRequestHandler {
	/**
	 * Per-request values live in instance fields, so validatePassword relies on handle having
	 * reset valid and loaded password first.
	 */
	String[] parts;
	String requestBody ;
	HttpEntity entity;
	private Context context = null;
	boolean valid;
	String password = "" ;
	SharedPreferences preferences ;
	/** The tokens handed out by successful logins, each with the password it was issued under. */
	static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/**
	 * Captures the cookie value up to a semicolon or whitespace; for example, "wifidroid=k3j9x"
	 * gives k3j9x.
	 */
	private static final Pattern SESSION_COOKIE = Pattern.compile("wifidroid=([^;\\s]*)");

	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext httpContext) throws IOException {
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		password = preferences.getString("Password", "");
		valid = false ;
		requestBody = "";
		if (request instanceof HttpEntityEnclosingRequest) {
			entity = ((HttpEntityEnclosingRequest) request).getEntity();
			if (entity != null) {
				requestBody = EntityUtils.toString(entity, "UTF-8");
				entity.consumeContent();
			}
		}
		Log.e("LoginHandler", "Login handler request received");
		
		if (validatePassword(requestBody)) {
			String token = generateToken();
			// The token is stored with the current password so sessionOf can reject it after a
			// password change. Path=/ makes the browser send the cookie with every request to the
			// server.
			sessions.put(token, password);
			response.addHeader("Set-Cookie", "wifidroid="+token+";Path=/");
			response.setEntity(new StringEntity("Success"));
		}
		else {
			// A wrong password still answers 200; the client learns the outcome only from the body
			// text.
			response.setEntity(new StringEntity("Invalid Password")) ;		
			response.setStatusCode(HttpStatus.SC_OK);
					
		}
	}
	
	/**
	 * 
	 * <code> Getting RandomToken </code>
	 *
	 * @return random token
	 */
	private String generateToken() {		
		String token;
		// The random long becomes a base-36 string of at most 13 characters.
		long longToken = Math.abs(new SecureRandom().nextLong());
		token = Long.toString(longToken, 36);		
		   return token;
		}
	
	/**
	 * 
	 * <code> Valadating user input </code>
	 *
	 * @param requestBody
	 * @return valid
	 */
	boolean validatePassword(String requestBody) {
		
		try {
			// For "password=abc%21", the second piece "abc%21" decodes to "abc!". A body without
			// "=" throws ArrayIndexOutOfBoundsException, which is logged and leaves valid false as
			// set by handle.
			parts = requestBody.split("=");
			String postedPassword = URLDecoder.decode(parts[1], "UTF-8");
			Log.e("validaete", String.valueOf(valid));
		
			if (postedPassword.equals(password)) {valid = true;
				}
			else valid = false;
	   }
	 
		catch(ArrayIndexOutOfBoundsException | UnsupportedEncodingException e){ 
			 Log.e("ERROR", e.getMessage()== null ? "Password blank" : e.getMessage() );
			
		}
		
		Log.e("validaete", String.valueOf(valid));
		return valid ;
	}
	
	/**
	 * The session token that a Cookie header carries, when a login issued it under this password;
	 * else "blank".
	 */
	static String sessionOf(String cookieHeader, String password) {
		Matcher cookie = SESSION_COOKIE.matcher(cookieHeader);
		// find looks anywhere in the header, so other cookies may come before it; an unknown
		// token, or one stored under another password, gives "blank".
		return cookie.find() && password.equals(sessions.get(cookie.group(1))) ? cookie.group(1) : "blank";
	}

	/**
	 * 
	 * <code> Setting context </code>
	 *
	 * @param context
	 */
	public LoginHandler(Context context) {
		this.context = context ;
	}
}
