/*
 * Static helpers for the app's file cache and network fetches. A cache path is built from the
 * external DB path, a store folder and the SHA-1 hex of a URL. Strings, bitmaps and
 * Base64-serialized objects are written to and read from such files, and URLs are fetched with
 * Apache HttpClient into strings, bitmaps or cache files. Most methods catch exceptions, print the
 * stack trace and return null, false or a partial result instead of throwing, so callers must
 * check what they get back. FileNameFromUrl is the single naming rule, shared by FileFromUrl here
 * and by the string cache in VovaStringDownloader.
 */
package dordanex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VovaFast{
	public interface IFileNameGetter{
		String getFileName(String url);
	}
	
	/**
	 * Maps a URL to a cache file name: the 40-character lowercase hex SHA-1 of the URL or, if
	 * hashing throws, the decimal String.hashCode of the URL, which may carry a minus sign.
	 */
	static IFileNameGetter file_namer = new IFileNameGetter() {
		@Override
		public String getFileName(String url) {
			String filenam = "";

			try {
				filenam = VovaFast.makeSHA1Hash(url);
			} catch (Exception e) {
				filenam += url.hashCode();
			}
			
			return filenam;
		}
	};
	
	/**
	 * The same store and URL always give the same path, ending in the hashed name plus a literal
	 * "0", which lets later calls find an earlier download.
	 */
	static public String FileNameFromUrl(String store,String url){		
		return new StringBuilder().
				append(Vova.DB_EXTERNAL_PATH()).
				append(store).append("/").
				append(file_namer.getFileName(url)).//make sha1
				append("0").
				toString();
	}
	
	/**
	 * The store directory prefix ends with "/", so callers only append a file name.
	 */
	static public String FileNameFromStore(String store){		
		return new StringBuilder().
				append(Vova.DB_EXTERNAL_PATH()).
				append(store).append("/").
				toString();
	}
	
	/**
	 * Lines are joined with their terminators dropped, so a multi-line asset comes back with no
	 * newlines; on failure it returns whatever was read so far, possibly "".
	 */
	static public String StringFromAsset(String path){
		StringBuilder buf = new StringBuilder();
		try {
			InputStream json = ReaderApplication.Self().getAssets().open(path);
			BufferedReader in =
			    new BufferedReader(new InputStreamReader(json));
			String str;			 
			while ((str = in.readLine()) != null) {
			  buf.append(str);
			}
			 
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return buf.toString();
	}
	
	static public void StringToFile(String store,String filename,String data){
		StringToFile(new File(new StringBuilder().
				append(FileNameFromStore(store)).
				append(filename).
				toString()), data);
	}
	
	static public void RemoveFile(String store,String filename){
		try {
			new File(new StringBuilder().
					append(FileNameFromStore(store)).
					append(filename).
					toString()).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Creates missing parent directories, then overwrites the file; the writer is closed in
	 * finally, so a failed write still releases the file, and IO errors are printed, not thrown.
	 */
	static public void StringToFile(File f,String data){
		ReaderApplication.Self();
		{
			try
			{
				try{
					f.getParentFile().mkdirs();
				}
				catch(Exception e){					
				}
				FileWriter out = new FileWriter(f);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			catch (IOException e)
			{				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes JPEG at quality 80 through a 4 KB buffer; compression errors are printed and the
	 * stream is still closed.
	 */
	static public void BitmapToJPGFile(File f,Bitmap data){
		ReaderApplication.Self();
		{
			try
			{
				try{
					f.getParentFile().mkdirs();
				}
				catch(Exception e){					
				}
				OutputStream fileOut = null;
				try
				{
					fileOut = new BufferedOutputStream(
							new FileOutputStream(f),4096);					
					
					data.compress(Bitmap.CompressFormat.JPEG, 80, fileOut);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				finally
				{
					if (fileOut != null)
					{
						fileOut.close();
					}
				}
			}
			catch (IOException e)
			{				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * PNG is lossless, so Bitmap.compress ignores the quality value 50.
	 */
	static public void BitmapToPNGFile(File f,Bitmap data){
		ReaderApplication.Self();
		{
			try
			{
				try{
					f.getParentFile().mkdirs();
				}
				catch(Exception e){					
				}
				OutputStream fileOut = null;
				try
				{
					fileOut = new BufferedOutputStream(
							new FileOutputStream(f),4096);					
					
					data.compress(Bitmap.CompressFormat.PNG, 50, fileOut);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				finally
				{
					if (fileOut != null)
					{
						fileOut.close();
					}
				}
			}
			catch (IOException e)
			{				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Encodes in memory as JPEG at quality 75.
	 */
	static public byte[] BytesJPEGFromBitmap(Bitmap b){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 75, out);
		return out.toByteArray();
	}
	
	/**
	 * The quality value 40 has no effect on PNG output.
	 */
	static public byte[] BytesPNGFromBitmap(Bitmap b){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 40, out);
		return out.toByteArray();
	}
	
	/**
	 * Writes the same PNG output as BitmapToPNGFile.
	 */
	static public void BitmapToFile(File f,Bitmap data){
		ReaderApplication.Self();
		{
			try
			{
				try{
					f.getParentFile().mkdirs();
				}
				catch(Exception e){					
				}
				OutputStream fileOut = null;
				try
				{
					fileOut = new BufferedOutputStream(
							new FileOutputStream(f),4096);					
					
					data.compress(Bitmap.CompressFormat.PNG, 40, fileOut);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				finally
				{
					if (fileOut != null)
					{
						fileOut.close();
					}
				}
			}
			catch (IOException e)
			{				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A null object gives "", while a non-Serializable object or an encoding failure gives null,
	 * so ObjectFromString sees these two cases differently.
	 */
	static public String StringFromObject(Object obj){
		String res = null;
		try{
			res = obj == null ? "" : Base64.encodeObject((Serializable) obj);
		}catch(Exception e){
			// no log
		}
		return res;
	}
	
	/**
	 * Reverses StringFromObject: "" gives null, and a null str throws inside the try and also
	 * gives null.
	 */
	static public Object ObjectFromString(String str){
		Object res = null;
		try{
			if (!str.equals(""))
				res = Base64.decodeToObject(str);
		}catch(Exception e){
			// no log
		}
		return res;
	}
	
	static public String StringFromFile(String store,String file_name){
		return StringFromFile(new File(new StringBuilder().
				append(FileNameFromStore(store)).
				append(file_name).
				toString()));
	}
	
	/**
	 * Returns null when the file does not exist or reading fails.
	 */
	static public String StringFromFile(File f){
		String result = null;
		FileInputStream is = null;
		try
		{
			if (f.exists())
			{				
				is = new FileInputStream(f);
				result = HttpJob.IoUtils.readWhole(is);				
				is.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (is != null)
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * There is no existence check here: a missing file makes the FileInputStream constructor
	 * throw, which is caught and yields null.
	 */
	static public byte[] BytesFromFile(File f){
		byte[] result = null;
		FileInputStream is = null;
		try
		{
			is = new FileInputStream(f);
			result = HttpJob.IoUtils.readWholeBytes(is);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (is != null)
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Downloads url into the cache path for orig_store. Returns null after any exception, or when
	 * the byte count differs from Content-Length. Without that header the length is -1, and the
	 * count is not compared.
	 */
	static public File FileFromUrl(String orig_store,String url){
		
		BufferedInputStream stream = null;
		BufferedOutputStream output = null;
		// The path is fixed before the request so that the catch block can delete a partial file.
		File file = new File(FileNameFromUrl(orig_store, url));
		try{
			
			String Url = VovaUtils.encodeUrl(url);
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet(Url);
			
			File myDir = new File(new StringBuilder().
					append(Vova.DB_EXTERNAL_PATH()).
					append(orig_store).toString());
			myDir.mkdirs();
			file.createNewFile();

			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			int status = mHttpResponse.getStatusLine().getStatusCode();
			// Non-2xx statuses throw, so error pages are not kept as cached content.
			if (status < 200 || status >= 300)
				throw new IOException("HTTP status " + status);
			InputStream is = mHttpResponse.getEntity().getContent();
			int buf_size = 8 * 1024;
			// This is -1 when the response has no length.
			long file_size = mHttpResponse.getEntity().getContentLength();
	        stream = new BufferedInputStream(is);
	        if(stream == null){
	            throw new RuntimeException("stream is null");
	        }	                    
	        output = new BufferedOutputStream(new FileOutputStream(file));
	        
	        byte data[] = new byte[buf_size];
	        long total = 0;
	 
	        // Copies in 8 KB chunks until read returns -1.
	        while (true) {
	            int numread = stream.read(data, 0, data.length);
	 
	            if (numread < 0) {
	                break;
	            }
	 
	            output.write(data, 0, numread);
	 
	            total += numread;
	        }
	        stream.close();
	        output.close();
	        // The check runs after close, so buffered bytes have reached the disk; for example a
	        // header of 1000 with 998 bytes on disk deletes the file and returns null.
	        if (file_size >= 0 && file_size != file.length()) { // check if download file size is correct
	        	file.delete();
	        	file = null;
	        }
		}
		catch(Exception e){
			// Closes both streams quietly and deletes the partial file, so a later exists() check
			// does not treat it as cached.
			if (stream != null) try{ stream.close(); } catch (Exception e1){ }
			if (output != null) try { output.close(); } catch (Exception e1) { }
			
			try {
				file.delete();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			e.printStackTrace();
			file = null;
		}
		
		return file;
	}
	
	/**
	 * Returns null on a cache miss or on any error.
	 */
	static public Bitmap BitmapFromMem(String url){
		Bitmap bm = null;
		try{
			bm = Vova.ImageHelper.getBitmapFromMemCache(url);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return bm;
	}
	
	/**
	 * Returns true only when adding to the cache did not throw.
	 */
	static public boolean PutBitmapToMem(String url,Bitmap bm){
		boolean success = false;
		try{
			Vova.ImageHelper.addBitmapToMemoryCache(url,bm);
			success = true;
		}catch(Exception e){
			e.printStackTrace();			
		}
		return success;
	}
	
	/**
	 * Decodes with the shared options; null when the file cannot be decoded or read.
	 */
	static public Bitmap BitmapFromFile(File f){
		Bitmap bm = null;
		{
			try{				
				bm = BitmapFactory.decodeFile(f.getPath(),Vova.Utils.getOptions());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return bm;
	}
	
	/**
	 * Returns the whole body as text whatever the status code, or null on any exception.
	 */
	static public String StringFromUrl(String url){
		String str = null;		
		try{
			
			String Url = VovaUtils.encodeUrl(url);
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet(Url);

			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			str = HttpJob.IoUtils.readWhole(mHttpResponse.getEntity().getContent());			
		}
		catch(Exception e){
			e.printStackTrace();
			
		}
		
		return str;
	}
	
	
	/**
	 * The stream is closed and the connection manager shut down in finally, even when decoding
	 * fails.
	 */
	static public Bitmap BitmapFromUrl(String url){
		Bitmap bm = null;
		try{
			
			String Url = VovaUtils.encodeUrl(url);
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet(Url);

			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			InputStream is = mHttpResponse.getEntity().getContent();
			try {
	        bm =  BitmapFactory.decodeStream(is, null, Vova.Utils.getOptions());
			} finally {
				try { is.close(); } finally { mHttpClient.getConnectionManager().shutdown(); }
			}
	               
		}
		catch(Exception e){
			e.printStackTrace();
			
		}
		
		return bm;
	}
	/**
	 * Each digest byte is masked to 0..255 and 0x100 is added to force three hex digits, then
	 * substring(1) keeps the last two; for example byte 0x0a gives 266, then "10a", then "0a".
	 * Input bytes use the platform default charset.
	 */
	public static String makeSHA1Hash(String input)
            throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.reset();
        byte[] buffer = input.getBytes();
        md.update(buffer);
        byte[] digest = md.digest();
 
        String hexStr = "";
        for (int i = 0; i < digest.length; i++) {
            hexStr +=  Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return hexStr;
    }
}
