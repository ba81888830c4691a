package com.weldezo.wifidroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.security.SecureRandom;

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
	String[] parts;
	String requestBody ;
	HttpEntity entity;
	private Context context = null;
	boolean valid;
	String password = "" ;
	SharedPreferences preferences ;

	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext arg2) throws IOException {
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		password = preferences.getString("Password", "");
		valid = false ;
		if (request instanceof HttpEntityEnclosingRequest) {
			entity = ((HttpEntityEnclosingRequest) request).getEntity();
			if (entity != null) {
				requestBody = EntityUtils.toString(entity, "UTF-8");
				entity.consumeContent();
			}
		}
		Log.e("LoginHandler", "Login handler request received");
		
		if (validatePassword(requestBody)) {
			response.addHeader("Set-Cookie", "wifidroid="+generateToken()+";Path=/");
			response.setEntity(new StringEntity("Success"));
		}
		else {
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
			parts = requestBody.split("=");
			String password1 = parts[1];
			Log.e("validaete", String.valueOf(valid));
		
			if (password1.equals(password)) {valid = true;
				}
			else valid = false;
	   }
	 
		catch(ArrayIndexOutOfBoundsException  e){ 
			 Log.e("ERROR", e.getMessage()== null ? "Password blank" : e.getMessage() );
			
		}
		
		Log.e("validaete", String.valueOf(valid));
		return valid ;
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
