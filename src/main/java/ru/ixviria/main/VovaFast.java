/*
 * Static helpers that move data between HTTP, external storage, app assets, Base64 strings and
 * bitmaps. Downloads share one HttpClient backed by a thread-safe connection manager, and storage
 * paths are Vova.DB_EXTERNAL_PATH() plus a store name plus a file name, with URL-keyed names made
 * by file_namer. Most methods catch their own exceptions, print the stack trace and return null,
 * false or nothing instead of throwing, so callers must check results. Writers create parent
 * directories first, and three of the binary writers delete a partly written file when encoding or
 * copying fails.
 */
package ru.ixviria.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

import dordanex.ProjectRelations;
import dordanex.Base64;
import dordanex.HttpJob;
import dordanex.Vova;
import dordanex.Vova.Utils;
import dordanex.VovaUtils;

public class VovaFast {

	/**
	 * Lazily builds a single HTTP client that every download method in this class reuses.
	 */
	public static class HttpClientFactory {

		private static DefaultHttpClient client;

		/**
		 * Synchronized so that concurrent first calls build only one client; later calls return
		 * the cached instance.
		 */
		public synchronized static DefaultHttpClient getThreadSafeClient() {

			if (client != null)
				return client;
			// This first client only supplies its params and scheme registry to the second one
			// below, which uses a ThreadSafeClientConnManager so one instance can serve requests
			// from several threads; only that second client is kept.
			client = new DefaultHttpClient();
			ClientConnectionManager mgr = client.getConnectionManager();
			HttpParams params = client.getParams();
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(
					params, mgr.getSchemeRegistry()), params);
			return client;
		}
	}

	/**
	 * Maps a URL to a file name inside a store; FileNameFromUrl uses the file_namer instance.
	 */
	public interface IFileNameGetter {
		String getFileName(String url);
	}

	// Cache file names are the SHA-1 hex of the URL, or its hash code if
	// hashing fails.
	static IFileNameGetter file_namer = new IFileNameGetter() {

		@Override
		public String getFileName(final String url) {
			String res = null;
			try {
				res = makeSHA1Hash(url);
			} catch (Exception e) {
				// hashCode can be negative, so this fallback name may start with a minus sign, for
				// example "-12345".
				res = "" + url.hashCode();
			}
			return res;
		}

	};

	/**
	 * Gives DB_EXTERNAL_PATH() + store + "/" + name + "0", so the same store and URL always yield
	 * the same path, which lets a downloaded file be found again as a cache entry.
	 */
	public static String FileNameFromUrl(final String store, final String url) {
		String res = new StringBuilder().append(Vova.DB_EXTERNAL_PATH()).append(
				store).append("/").append(file_namer.getFileName(url))
				.append("0").toString();
		return res;
	}

	/**
	 * The returned prefix ends in "/", and the other methods append a file name to it directly.
	 */
	public static String FileNameFromStore(final String store) {
		final String res = new StringBuilder().append(Vova.DB_EXTERNAL_PATH())
				.append(store).append("/").toString();
		return res;
	}

	/**
	 * Reads through the application's AssetManager; readLine drops line terminators, so the lines
	 * are joined with no newlines, and on any error the text read so far, possibly "", is
	 * returned.
	 */
	public static String StringFromAsset(final String path) {
		final StringBuilder buf = new StringBuilder();
		try {
			final InputStream json = ReaderApplication.Self().getAssets()
					.open(path);
			final BufferedReader in = new BufferedReader(
					new InputStreamReader(json));
			try {
			while (true) {
				final String str = in.readLine();
				if (str == null) {
					break;
				}
				buf.append(str);
			}
			} finally {
				in.close();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return buf.toString();
	}

	/**
	 * Resolves the name inside the store directory and delegates to the File overload.
	 */
	public static void StringToFile(final String store, final String filename,
			final String fileContents) {

		StringToFile(new File(FileNameFromStore(store) + filename),
				fileContents);
	}

	public static void RemoveFile(final String store, final String filename) {

		try {
			// File.delete returns false instead of throwing when the file is missing, and that
			// result is ignored here.
			new File(FileNameFromStore(store) + filename).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the file using FileWriter's platform default charset.
	 */
	public static void StringToFile(final File f, final String fileContents) {

		ReaderApplication.Self();
		try {

			try {
				// For a bare file name getParentFile() is null, and the NullPointerException is
				// swallowed by the empty catch; if the directory cannot be made, the FileWriter
				// below fails and its IOException is printed.
				f.getParentFile().mkdirs();
			} catch (final Exception e) {
			}
			final FileWriter out = new FileWriter(f);
			try {
				out.write(fileContents);
			} finally {
				out.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes JPEG at quality 60 through an 8 KB buffer; on a compression error the partial file is
	 * left in place.
	 */
	public static void BitmapToJPGFile(final File f, final Bitmap bitmap) {

		ReaderApplication.Self();
		try {

			try {
				f.getParentFile().mkdirs();
			} catch (final Exception e) {
			}

			OutputStream out = null;

			try {
				out = new BufferedOutputStream(new FileOutputStream(f),
						8 * 1024);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);

			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					out.close();
				}
			}

		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * PNG is lossless, so Android ignores the quality argument of 50 here.
	 */
	public static void BitmapToPNGFile(final File f, final Bitmap bitmap) {

		ReaderApplication.Self();
		try {

			try {
				f.getParentFile().mkdirs();
			} catch (final Exception e) {
			}

			OutputStream out = null;

			try {
				out = new BufferedOutputStream(new FileOutputStream(f),
						8 * 1024);
				bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);

			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					out.close();
				}
			}

		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Compresses at JPEG quality 75 into memory; no file is involved, so nothing is caught, and a
	 * null bitmap throws NullPointerException to the caller.
	 */
	public static byte[] BytesJPEGFromBitmap(Bitmap b) {

		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		b.compress(Bitmap.CompressFormat.JPEG, 75, out);
		return out.toByteArray();

	}

	/**
	 * Same as BytesJPEGFromBitmap but PNG, where the quality value 40 has no effect.
	 */
	public static byte[] BytesPNGFromBitmap(Bitmap b) {

		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		b.compress(Bitmap.CompressFormat.PNG, 40, out);

		return out.toByteArray();

	}

	/**
	 * Like BitmapToJPGFile but at quality 75, and a failed compression deletes the file.
	 */
	public static void BitmapJPEGToFile(final File f, final Bitmap bitmap) {

		ReaderApplication.Self();
		try {

			try {
				f.getParentFile().mkdirs();
			} catch (final Exception e) {
			}

			OutputStream out = null;

			try {

				out = new BufferedOutputStream(new FileOutputStream(f),
						8 * 1024);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);

			} catch (final Exception e) {
				e.printStackTrace();

				// The stream is closed and set to null before the delete so the file handle is
				// released first and the finally block does not close it again.
				if (out != null) {
					out.close();
					out = null;
				}
				try {
					if (f.exists())
						f.delete();
				} catch (final Exception e2) {
				}
			} finally {
				if (out != null) {
					out.close();
				}

			}

		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the array to the file with IOUtils.copy; a null array makes ByteArrayInputStream
	 * throw after FileOutputStream has already created the file, and the catch then deletes that
	 * empty file.
	 */
	public static void BytesToFile(final File f, byte[] b) {

		try {

			try {
				f.getParentFile().mkdirs();
			} catch (final Exception e) {
			}

			OutputStream out = null;
			InputStream in = null;

			try {

				out = new BufferedOutputStream(new FileOutputStream(f),
						8 * 1024);

				in = new ByteArrayInputStream(b);
				IOUtils.copy(in, out);

			} catch (final Exception e) {
				e.printStackTrace();

				if (out != null) {
					out.close();
					out = null;
				}
				try {
					if (f.exists())
						f.delete();
				} catch (final Exception e2) {
				}
			} finally {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}

			}

		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * PNG counterpart of BitmapJPEGToFile, with the same delete-on-failure handling.
	 */
	public static void BitmapPNGToFile(final File f, final Bitmap bitmap) {

		try {

			try {
				f.getParentFile().mkdirs();
			} catch (final Exception e) {
			}

			OutputStream out = null;

			try {

				out = new BufferedOutputStream(new FileOutputStream(f),
						8 * 1024);

				bitmap.compress(Bitmap.CompressFormat.PNG, 40, out);

			} catch (final Exception e) {
				e.printStackTrace();

				if (out != null) {
					out.close();
					out = null;
				}
				try {
					if (f.exists())
						f.delete();
				} catch (final Exception e2) {
				}
			} finally {
				if (out != null) {
					out.close();
				}

			}

		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Serializes through Base64.encodeObject; null gives "", while an object that is not
	 * Serializable fails the cast and gives null, so "" and null mean different things to the
	 * caller.
	 */
	public static String StringFromObject(final Object o) {
		String res = null;
		try {
			res = o == null ? "" : Base64.encodeObject((Serializable) o);
		} catch (Exception e) {
		}

		return res;
	}

	/**
	 * Reverses StringFromObject, mapping "" back to null; a null argument or a decode error also
	 * gives null.
	 */
	public static Object ObjectFromString(final String str) {
		Object res = null;
		try {
			res = str.equals("") ? null : Base64.decodeToObject(str);
		} catch (Exception e) {
		}

		return res;
	}

	public static File FileFromStoreAndName(final String store,
			final String file_name) {
		final File f = new File(FileNameFromStore(store) + file_name);
		return f;
	}

	public static String StringFromFile(final String store,
			final String file_name) {
		final File f = new File(FileNameFromStore(store) + file_name);
		// Resolves the name inside the store directory and delegates to the File overload.
		return StringFromFile(f);
	}

	/**
	 * Returns null when the file does not exist or reading fails.
	 */
	public static String StringFromFile(final File f) {
		FileInputStream fis = null;
		try {
			String res = null;
			try {
				if (!f.exists()) {
					return res;
				}
				fis = new FileInputStream(f);
				res = HttpJob.IoUtils.readWhole(fis);
				// Closing here and again in the finally block is harmless, since a second close of
				// a stream has no effect.
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A missing file raises FileNotFoundException, which is printed, and null is returned.
	 */
	public static byte[] BytesFromFile(final File f) {

		byte[] res = null;

		FileInputStream fis = null;
		try {

			try {
				fis = new FileInputStream(f);
				res = HttpJob.IoUtils.readWholeBytes(fis);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null)
					fis.close();
			}
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return res;
	}

	public static String makeSHA1Hash(final String input)
			throws NoSuchAlgorithmException {
		final MessageDigest md = MessageDigest.getInstance("SHA1");

		md.reset();
		// getBytes() uses the platform default charset, so non-ASCII URLs can hash differently
		// across platforms.
		final byte[] buffer = input.getBytes();
		md.update(buffer);
		final byte[] digest = md.digest();
		String hexStr = "";
		for (int i = 0; i < digest.length; i++) {
			// Adding 0x100 keeps a leading zero: byte 0x0a becomes 0x10a, written "10a", and
			// substring(1) leaves "0a"; a 20-byte SHA-1 digest gives 40 hex characters.
			hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16)
					.substring(1);
		}
		return hexStr;
	}

	// Returns null if the download fails or is incomplete.
	public static File FileFromUrl(File file, String url) {

		BufferedInputStream stream = null;
		BufferedOutputStream out = null;
		try {

			// The URL is encoded before the request, so callers may pass raw URLs.
			url = VovaUtils.encodeUrl(url);

			HttpClient client = HttpClientFactory.getThreadSafeClient();
			HttpGet get = new HttpGet(url);
			get.setHeader("User-Agent", ProjectRelations.getUserAgent());

			// The folder and an empty file are created before the request, so any later failure
			// leaves a file that the catch block deletes.
			final File folder = file.getParentFile();
			folder.mkdirs();
			file.createNewFile();

			HttpResponse response = client.execute(get);
			InputStream is = response.getEntity().getContent();

			int buf_size = 1024 * 8;
			long file_size = response.getEntity().getContentLength();
			stream = new BufferedInputStream(is);

			byte[] buf = new byte[buf_size];
			int numread = 0;
			long i = 0;

			if (stream == null) {

				throw new RuntimeException("stream is null");
			} else {

				out = new BufferedOutputStream(new FileOutputStream(file));

				// read returns -1 only at end of stream; a read of 0 bytes just writes nothing and
				// the loop continues.
				while (((numread = stream.read(buf, 0, buf_size)) >= 0)) {
					out.write(buf, 0, numread);

					i += numread;
				}

				// Both streams are closed before file.length() is checked, so buffered bytes are
				// flushed and the length counts everything written.
				stream.close();
				out.close();

				// A non-2xx status, or a size that differs from an announced length, deletes the
				// file and returns null; getContentLength() is -1 when no length is sent, and
				// then the size is not compared.
				if (response.getStatusLine().getStatusCode() / 100 != 2
						|| (file_size >= 0 && file_size != file.length())) {
					file.delete();
					file = null;
				}
				return file;

			}

		} catch (final Exception e) {
			// Each close is wrapped separately so a failure in one does not skip the other or the
			// delete.
			if (stream != null)
				try {
					stream.close();
				} catch (Exception ee) {
				}

			if (out != null)
				try {
					out.close();
				} catch (Exception ee) {
				}

			try {

				file.delete();
			} catch (final Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}

		// Reached only after an exception, so every failing path returns null.
		return file = null;

	}

	// Returns null if the download fails or is incomplete.
	public static File FileFromUrl(final String store, String url) {

		BufferedInputStream stream = null;
		BufferedOutputStream out = null;
		// The path is built from the URL as the caller passed it, before encoding, so it matches
		// what FileNameFromUrl returns for the same argument.
		File file = new File(FileNameFromUrl(store, url));
		try {

			url = VovaUtils.encodeUrl(url);

			HttpClient client = HttpClientFactory.getThreadSafeClient();
			HttpGet get = new HttpGet(url);
			get.setHeader("User-Agent", ProjectRelations.getUserAgent());

			// This is the same directory as the parent of the file built above.
			final File folder = new File(Vova.DB_EXTERNAL_PATH() + store);
			folder.mkdirs();
			file.createNewFile();

			HttpResponse response = client.execute(get);
			InputStream is = response.getEntity().getContent();

			int buf_size = 1024 * 8;
			long file_size = response.getEntity().getContentLength();
			stream = new BufferedInputStream(is);

			byte[] buf = new byte[buf_size];
			int numread = 0;
			long i = 0;

			if (stream == null) {

				throw new RuntimeException("stream is null");
			} else {

				out = new BufferedOutputStream(new FileOutputStream(file));

				while (((numread = stream.read(buf, 0, buf_size)) >= 0)) {
					out.write(buf, 0, numread);

					i += numread;
				}

				stream.close();
				out.close();

				// A non-2xx status, or a size that differs from an announced length, deletes the
				// file and returns null; getContentLength() is -1 when no length is sent, and
				// then the size is not compared.
				if (response.getStatusLine().getStatusCode() / 100 != 2
						|| (file_size >= 0 && file_size != file.length())) {
					file.delete();
					file = null;
				}
				return file;

			}

		} catch (final Exception e) {
			if (stream != null)
				try {
					stream.close();
				} catch (Exception ee) {
				}

			if (out != null)
				try {
					out.close();
				} catch (Exception ee) {
				}

			try {

				file.delete();
			} catch (final Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}

		return file = null;

	}

	public static Bitmap BitmapFromMem(final String key) {
		Bitmap res = null;
		try {
			// Any exception from the memory cache is printed and gives null, the same result as a
			// cache miss.
			res = ImageHelper.getBitmapFromMemCache(key);
		} catch (Exception e) {

			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Returns true once addBitmapToMemoryCache returns without throwing.
	 */
	public static boolean BitmapToMem(final String key, final Bitmap b) {
		boolean res = false;
		try {
			ImageHelper.addBitmapToMemoryCache(key, b);
			res = true;
		} catch (final Exception e) {

			e.printStackTrace();
		}

		return res;
	}

	public static Bitmap BitmapFromFile(final File f) {
		Bitmap res = null;
		try {
			// decodeFile returns null for a missing or undecodable file, and a null File is caught
			// and also gives null.
			res = BitmapFactory.decodeFile(f.getPath(), Utils.getOptions());
		} catch (final Exception e) {

			e.printStackTrace();
		}

		return res;
	}

	// Returns null on error or if fewer bytes than announced were received.
	public static byte[] BytesFromUrl(String url) {
		byte[] res = null;
		try {

			url = VovaUtils.encodeUrl(url);

			HttpClient http_client = HttpClientFactory.getThreadSafeClient();
			HttpGet get_req = new HttpGet(url);

			get_req.setHeader("User-Agent", ProjectRelations.getUserAgent());
			// Keep-Alive lets the shared client reuse the connection for later requests.
			get_req.setHeader("Connection", "Keep-Alive");

			HttpResponse httpResponse = http_client.execute(get_req);
			// An unknown length gives -1, and the check below is then skipped.
			int len = (int) httpResponse.getEntity().getContentLength();

			HttpJob.BytesResult br = new HttpJob.BytesResult();
			res = br.handleResponse(httpResponse);

			// With an announced length of 5000 and 4096 bytes received, the result is discarded
			// and null is returned.
			if (res != null && len >= 0 && res.length != len) {
				res = null;
			}

		} catch (final Exception e) {
			e.printStackTrace();
			res = null;
		}

		return res;
	}

	// Returns null on error.
	public static String StringFromUrl(String url) {
		String res = null;
		try {

			url = VovaUtils.encodeUrl(url);

			HttpClient http_client = HttpClientFactory.getThreadSafeClient();
			HttpGet get_req = new HttpGet(url);
			HttpResponse httpResponse = http_client.execute(get_req);
			res = IOUtils.toString(httpResponse.getEntity().getContent());

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	

	public static Bitmap BitmapFromUrl(final String url) {
		Bitmap res = null;
		try {
			final byte[] b = BytesFromUrl(url);
			if (b != null) {

				// A bounds-only decode reads the width and height without allocating pixels.
				final BitmapFactory.Options options_bound = new BitmapFactory.Options();
				options_bound.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(b, 0, b.length, options_bound);
				final int w = options_bound.outWidth;
				final int h = options_bound.outHeight;

				int sample = 1;

				// Large images are decoded at half size.
				if ((w > my.Utils.MAX(ReaderApplication.Self()).intValue() && h > my.Utils.MAX.intValue() / 2)
						|| (h > my.Utils.MAX.intValue() && w > my.Utils.MAX.intValue() / 2)) {
					final int halfHeight = h / 2;
					final int halfWidth = w / 2;

					sample *= 2;
				}

				final BitmapFactory.Options op = Utils.getOptions();
				// An inSampleSize of 2 halves each dimension, leaving a quarter of the pixels.
				op.inSampleSize = sample;

				res = BitmapFactory.decodeByteArray(b, 0, b.length, op);
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
