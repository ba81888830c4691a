package com.startapp.simple.a.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Builds a filter of package names, turns it into a hex string, and can load such a string back to
 * test names against it.
 */
public class c {

	private d a = new d();
	/**
	 * Null until a fingerprint has been loaded; b(String) then answers false.
	 */
	private b b_3 = null;
	
	private String a(b bloomFilter) {
		ByteArrayOutputStream out = null;
		String fp = null;
		try {
			out = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(out);
			
			a.a(bloomFilter, dataOut);
			// An error leaves fp null, so callers get null instead of an exception.
			fp = a(out.toByteArray());
			
		} catch(Throwable e)
		{
			
		}
		finally {
			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch(IOException e)
			{
				
			}
		}
		
		return fp;
	}

	private String a(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for(byte b : data)
		{
			// Two lowercase hex digits per byte, e.g. byte -1 becomes "ff".
			sb.append(String.format("%02x", b&0xff));
		}
		return sb.toString();
	}

	private b b(List packageNames,
			int maxNumOfKeys, double desiredMaxFalsePosRatio) 
	{
		b bfCreated = b.a(maxNumOfKeys, desiredMaxFalsePosRatio);
		
		for(Object pkgName : packageNames)
		{
			// The default-charset bytes must match those used in b(String), or lookups miss.
			bfCreated.a(ByteBuffer.wrap(((String)pkgName).getBytes()));
		}

		return bfCreated;
	}
	
	private byte[] c(String fp) {
		byte[] res = null;
		// Each byte needs two hex digits, so an odd length cannot be decoded.
		if (fp.length() % 2 != 0)
		{
			return null;
		}
		
		res = new byte[fp.length() / 2];
		
		char[] chars = fp.toCharArray();
		for(int i=0;i<chars.length;i+=2)
		{
			StringBuilder sb = new StringBuilder(2);
			sb.append(chars[i]).append(chars[i+1]);
			// A non-hex pair throws here; a(String) catches it and leaves no filter loaded.
			int b = Integer.parseInt(sb.toString(), 16);
			res[i/2] = (byte)b;
		}
		return res;
	}

	public String a(List packageNames)
	{
		// 100 keys matches the cap on packages returned by a_2.a(Context).
		return a(packageNames, 100, 0.0347);
	}

	public String a(List packageNames, int maxNumOfKeys, double desiredMaxFalsePosRatio)
	{
		String fingerprint = null;
		try
		{
			b bfCreated = b(packageNames, maxNumOfKeys, desiredMaxFalsePosRatio);
			fingerprint = a(bfCreated);
		}
		catch(Throwable t)
		{
			// Ignore
		}
		
		return fingerprint;
	}

	public void a(String fingerprint) 
	{		
		ByteArrayInputStream byteIn = null;
		try
		{
			// A null from c() makes the stream constructor throw, which also clears b_3.
			byte[] data = c(fingerprint);
			byteIn = new ByteArrayInputStream(data);
			b_3 = a.a(new DataInputStream(byteIn));
		}
		catch (Throwable t)
		{
			b_3 = null;
		}
		finally
		{
			if (byteIn != null)
			{
				try
				{
					byteIn.close();
				}
				catch(Throwable t)
				{
					
				}
			}
		}
	}

	public boolean b(String packageName) {
		// No loaded filter means every name is reported absent.
		if (b_3 == null)
		{
			return false;
		}
		ByteBuffer byteBuff = ByteBuffer.wrap(packageName.getBytes());
		return b_3.b(byteBuff);
	}

}
