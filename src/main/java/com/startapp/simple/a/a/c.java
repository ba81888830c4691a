/*
 * Turns a list of package names into a Bloom filter and serializes it with BloomFilterSerializer
 * into a lowercase hex string, which is the fingerprint. a(String) reverses this: it decodes the
 * hex, deserializes it into loadedFilter, and b() then tests names against that filter. b()
 * returns false until a(String) has loaded a filter, and again after any failed load. Errors are
 * swallowed, so failures show up only as a null fingerprint or a cleared filter.
 */
package com.startapp.simple.a.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class c {

	private BloomFilterSerializer serializer = new BloomFilterSerializer();
	private BloomFilter loadedFilter = null;
	
	private String serialize(BloomFilter bloomFilter) {
		ByteArrayOutputStream out = null;
		String fp = null;
		try {
			out = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(out);
			
			serializer.serialize(bloomFilter, dataOut);
			fp = toHex(out.toByteArray());
			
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
		
		// Stays null if serialization threw.
		return fp;
	}

	private String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for(byte b : data)
		{
			// Masking with 0xff keeps negative bytes positive, so byte -1 becomes "ff" rather than
			// a sign-extended value.
			sb.append(String.format("%02x", b&0xff));
		}
		return sb.toString();
	}

	private BloomFilter createFilter(List packageNames,
			int maxNumOfKeys, double desiredMaxFalsePosRatio) 
	{
		BloomFilter bfCreated = BloomFilter.getFilter(maxNumOfKeys, desiredMaxFalsePosRatio);
		
		for(Object pkgName : packageNames)
		{
			// getBytes uses the platform default charset, and b() encodes the same way, so lookups
			// match what was added.
			bfCreated.add(ByteBuffer.wrap(((String)pkgName).getBytes()));
		}

		return bfCreated;
	}
	
	private byte[] fromHex(String fp) {
		byte[] res = null;
		// An odd-length string cannot form whole bytes; the resulting null then fails in
		// a(String).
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
			// A non-hex pair throws NumberFormatException, which a(String) catches and which
			// clears the filter.
			int b = Integer.parseInt(sb.toString(), 16);
			res[i/2] = (byte)b;
		}
		return res;
	}

	public String a(List packageNames)
	{
		// Defaults to 100 keys, matching the cap on the package list, and a false-positive ratio
		// of 0.0347.
		return a(packageNames, 100, 0.0347);
	}

	public String a(List packageNames, int maxNumOfKeys, double desiredMaxFalsePosRatio)
	{
		String fingerprint = null;
		try
		{
			BloomFilter bfCreated = createFilter(packageNames, maxNumOfKeys, desiredMaxFalsePosRatio);
			fingerprint = serialize(bfCreated);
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
			// A null from fromHex() makes the stream constructor throw, which also clears loadedFilter.
			byte[] data = fromHex(fingerprint);
			byteIn = new ByteArrayInputStream(data);
			loadedFilter = serializer.deserialize(new DataInputStream(byteIn));
		}
		catch (Throwable t)
		{
			loadedFilter = null;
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
		if (loadedFilter == null)
		{
			return false;
		}
		ByteBuffer byteBuff = ByteBuffer.wrap(packageName.getBytes());
		// A true result can be a Bloom filter false positive, but a false result means the name
		// was never added.
		return loadedFilter.isPresent(byteBuff);
	}

}
