/*
 * Turns bytes into single-line Base64 text and back through android.util.Base64. It also carries
 * any Serializable object as Java serialization bytes inside that text. encodeObject feeds
 * encodeBytes, and decodeToObject reads what decode returns, so an object written by one comes
 * back from the other.
 */
package dordanex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base64 text of bytes and of Java-serialized objects, through android.util.Base64 (API 8), in one line.
 */
public class Base64
{
	public static String encodeBytes(byte[] source)
	{
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
	
	public static byte[] decode(String s) throws IOException
	{
		try
		{
			// The platform decoder throws IllegalArgumentException on malformed input; it is
			// rethrown as IOException so callers handle a single checked type.
			return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
		}
		catch (IllegalArgumentException e) { throw new IOException(e); }
	}
	
	public static String encodeObject(Serializable object) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the object stream's buffered bytes into the array, so toByteArray must
		// come after it.
		out.close();
		return encodeBytes(bytes.toByteArray());
	}
	
	public static Object decodeToObject(String s) throws IOException, ClassNotFoundException
	{
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(decode(s)));
		try
		{
			return in.readObject();
		}
		finally { in.close(); }
	}
}
