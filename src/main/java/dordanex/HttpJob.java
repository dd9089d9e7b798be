/*
 * Runs HTTP requests through Apache HttpClient: each HttpJob pairs a request with a
 * ResponseHandler that turns the response into T. doForResult executes the pair on one lazily
 * built DefaultHttpClient shared by the whole process. The static runForResult and runForNoResult
 * helpers wrap a GET and differ only in error handling: the string variant returns the exception
 * message, the generic one returns null, and the no-result one logs the error. StringResult,
 * BytesResult and NoResult are ready-made handlers, and IoUtils and StringUtils supply the stream
 * copying and decoding they rely on.
 */
package dordanex;

import android.content.res.Resources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;

public class HttpJob<T> {
	
	/**
	 * Выполнить гет запрос по урле, вернуть в виде строки.
	 * 
	 * @param aUri
	 *            адрес запроса
	 * @return тело ответа или текст ошибки
	 */
	public static String runForResult(String aUri) {
		// Only protocol and IO errors become the returned message. An invalid URI makes the
		// HttpGet constructor throw IllegalArgumentException, which propagates to the caller.
		String result = null;
		try {
			result = new HttpJob<String>(new HttpGet(aUri), new StringResult()).doForResult();
		} catch (ClientProtocolException e) {
			result = e.getMessage();
		} catch (IOException e) {
			result = e.getMessage();
		}
		return result;
	}

	/**
	 * выполнить гет запрос по урле, вернуть результат в заданом ResponseHandler параметром.
	 * 
	 * @param aUri
	 *            адрес запроса
	 * @param aResponseHandler
	 * @return результат обработчика или null при ошибке
	 */
	public static <R> R runForResult(String aUri, ResponseHandler<R> aResponseHandler) {
		// null means an IO or protocol error, or that the handler itself returned null; callers
		// cannot tell these apart.
		try {
			return new HttpJob<R>(new HttpGet(aUri), aResponseHandler).doForResult();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return null;
	}
	
	/**
	 * выполнить гет запрос по урле, результат не возвращается.
	 * 
	 * @param aUri
	 *            адрес запроса
	 */
	public static void runForNoResult(String aUri) {
        // Catches every Exception, including a malformed URI, and only logs it; the URI is logged
        // before the request.
        try {
        	ThreadTransanction.BAssert.log(aUri);
        	new HttpJob<Object>(new HttpGet(aUri), new NoResult()).doForResult();
        } catch (Exception e) {
               e.printStackTrace();
        };
	}

	// /<<-------------БАЗОВЫЕ_МЕТОДЫ------------
	
	/**
	 * Выполнить заданый запрос. Результатом является данные ответа, преобразованные в нужный тип данных. Если ничего
	 * не возвращать, то лучше использовать {@link NoResult}.
	 */
	public static <R> R runForResult(HttpJob<R> aHttpJob) throws ClientProtocolException, IOException {
		// Public route to the private doForResult, and it leaves exceptions to the caller.
		return aHttpJob.doForResult();
	}

	// >>-------------БАЗОВЫЕ_МЕТОДЫ------------

	// <<---------__PRIVATE_FIELDS-------------

	private final HttpUriRequest mHttpRequest;
	private final ResponseHandler<T> mResponseHandler;
	private final HttpResponseHandler<T> mHttpResponse;

	// >>---------__PRIVATE_FIELDS-------------

	// <<-------------ОБРАБОТЧИКИ_ОТВЕТОВ------------

	public static interface HttpResponseHandler<T> {
		/**
		 * Callback that receives a converted result; both constructors make sure the field holding
		 * it is never null.
		 */
		public void handleResponse(final T aResult);
	}
	/**
	 * Возвращает данные ответа в виде строки
	 *
	 */
	public static class StringResult implements ResponseHandler<String> {

		@Override
		public String handleResponse(HttpResponse aHttpresponse) throws ClientProtocolException, IOException {
			final HttpEntity entity = aHttpresponse.getEntity();
			final InputStream entityStream = entity.getContent();
			final String result = StringUtils.inputStreamToString(entityStream);
			entityStream.close();
			return result;
		}

	}
	/**
	 * Collects the body in reads of up to 100 bytes into a buffer that starts at 200 bytes and
	 * grows. Thread.interrupted is checked after each read and clears the flag, so a cancelled
	 * thread ends with InterruptedIOException instead of downloading the rest.
	 */
	public static class BytesResult implements ResponseHandler<byte[]> {

		@Override
		public byte[] handleResponse(HttpResponse aHttpresponse) throws ClientProtocolException, IOException {
			
			InputStream instream = aHttpresponse.getEntity().getContent();
            BufferedInputStream bis = new BufferedInputStream(instream, IoUtils.IO_BUFFER_SIZE);
            ByteArrayBuffer baf = new ByteArrayBuffer(200);
            byte[] current = new byte[100];

            int bytesConsumed = 0;
            while ((bytesConsumed = bis.read(current)) != -1) {
            	
                if(Thread.interrupted()){
                	throw new InterruptedIOException();
                }
                baf.append(current, 0, bytesConsumed);
            }
            bis.close();
            return baf.toByteArray();
		}

	}

	// >>-------------ОБРАБОТЧИКИ_ОТВЕТОВ------------
	 
	public static class NoResult implements ResponseHandler<Object> {

		/**
		 * Ignores the entity; HttpClient's execute(request, handler) consumes it afterwards, so
		 * the connection is still released.
		 */
		@Override
		public Object handleResponse(HttpResponse aHttpresponse) throws ClientProtocolException, IOException {
			return null;
		}

	}

	// <<-------------ИНИЦИАЛИЗАЦИЯ------------

	public HttpJob(HttpUriRequest aRequest, ResponseHandler<T> aResponseHandler) {
		// Uses a no-op result callback, so mHttpResponse is never null.
		this.mHttpRequest = aRequest;
		this.mResponseHandler = aResponseHandler;
		this.mHttpResponse = new HttpResponseHandler<T>() {
			@Override
			public void handleResponse(final T aResult) {
			}
		};
	}

	/**
	 * A null handler becomes one that returns null, and a null callback becomes a no-op, so
	 * neither field is ever null.
	 */
	public HttpJob(HttpUriRequest aRequest, ResponseHandler<T> aResponseHandler, HttpResponseHandler<T> aHttpResponse) {
		this.mHttpRequest = aRequest;
		if(aResponseHandler == null){
			this.mResponseHandler = new ResponseHandler<T>() {
				@Override
				public T handleResponse(final HttpResponse aHttpresponse) throws ClientProtocolException,
						IOException {
					return null;
				}
			};
		}
		else{
			this.mResponseHandler = aResponseHandler;
        	
		}
		if(aHttpResponse == null){
			this.mHttpResponse = new HttpResponseHandler<T>() {
				@Override
				public void handleResponse(final T aResult) {
				}
			};
		}
		else{
			this.mHttpResponse = aHttpResponse;
		}
	}

	// >>-------------ИНИЦИАЛИЗАЦИЯ------------

	// <<-------------ПИСЬМО_Я_ЗАПРОСНИК--------------

	private T doForResult() throws ClientProtocolException, IOException {
		// Exceptions from the handler and the transport reach the caller unchanged.
		return client().execute(mHttpRequest, mResponseHandler);
	}

	/**
	 * Built once by client() and shared by every job; the thread-safe connection manager lets
	 * concurrent jobs use it.
	 */
	private static DefaultHttpClient mClient;

	private static synchronized AbstractHttpClient client() {
		// The client uses HTTP/1.1, ISO-8859-1 as the content charset and Expect: 100-continue.
		// Only the plain http scheme on port 80 is registered in the SchemeRegistry.
		if (mClient == null) {
			final HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
			
			HttpProtocolParams.setUseExpectContinue(params, true);

			final SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			final ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schemeRegistry);
			mClient = new DefaultHttpClient(conManager, params);
		}

		return mClient;
	}

	// >>-------------ПИСЬМО_Я_ЗАПРОСНИК--------------

	// <<---------ПРИМОЧКИ-РАБОТЫ_С_ИНПУТСТРИМ----------------

	public static class IoUtils {

		/**
		 * IO_BUFFER_SIZE (4096) is used by readWhole, readWholeBytes, copy2 and callers' buffered
		 * streams; BUFFER_SIZE (2048) and EOF_MARK are used only by copy.
		 */
		public static final int IO_BUFFER_SIZE = 4 * 1024;
		private static final int BUFFER_SIZE = 2 * 1024;
		private static final int EOF_MARK = -1;
		
		/**
		 * Возвращает строку из ресурса
		 * 
		 * @param aResources
		 *            экземляр {@link Resources}
		 * @param aRawResourceId
		 *            ID пресурса
		 * @return String
		 * @throws RuntimeException
		 *             если возникла {@link IOException}
		 */
		public static String readWhole(Resources aResources, final int aRawResourceId) throws RuntimeException {
			// The IOException is turned into a RuntimeException with the id as eight hex digits,
			// for example 255 appears as 0x000000ff. The stream is closed in finally, and errors
			// from close are ignored.
			InputStream input = aResources.openRawResource(aRawResourceId);
			try {
				return readWhole(input);
			} catch (IOException e) {
				throw new RuntimeException(String.format("Can't read resource 0x%08x", aRawResourceId));
			} finally {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}

		/**
		 * Возвращает строку из stream
		 * 
		 * @param input
		 *            чтений которого строка будет сформирована
		 * @return String
		 */
		public static String readWhole(final InputStream input) throws IOException {
			// Reads until end of stream, skipping empty reads, and decodes all the bytes at once
			// as UTF-8. The stream is not closed here; the caller owns it.
			final ByteArrayOutputStream dynamicBuffer = new ByteArrayOutputStream();
			final byte[] buf = new byte[IO_BUFFER_SIZE];
			int len;
			while ((len = input.read(buf, 0, IO_BUFFER_SIZE)) != -1) {
				if (len >= 1)
					dynamicBuffer.write(buf, 0, len);
			}
			return new String(dynamicBuffer.toByteArray(), "UTF-8");
		}
		/**
		 * Same loop as readWhole, returning the raw bytes without decoding or closing the stream.
		 */
		public static byte[] readWholeBytes(final InputStream input) throws IOException {
			final ByteArrayOutputStream dynamicBuffer = new ByteArrayOutputStream();
			final byte[] buf = new byte[IO_BUFFER_SIZE];
			int len;
			while ((len = input.read(buf, 0, IO_BUFFER_SIZE)) != -1) {
				if (len >= 1)
					dynamicBuffer.write(buf, 0, len);
			}
			return dynamicBuffer.toByteArray();
		}
		/**
		 * Копирует данные из входящего потока в иходящий.
		 * 
		 * @param in
		 *            входящий поток
		 * @param out
		 *            исходящий поток
		 * @throws IOException
		 */
		public static void copy2(final InputStream in, final OutputStream out) throws IOException {
			// Propagates read and write errors and neither flushes nor closes either stream.
			final byte[] buffer = new byte[IO_BUFFER_SIZE];
			for (int byteCount; (byteCount = in.read(buffer)) != -1;) {
				out.write(buffer, 0, byteCount);
			}
		}
		/**
		 * Returns the number of bytes copied. An IOException is logged and swallowed, so the count
		 * covers only what was written before the failure. For example, 5000 bytes read in full
		 * chunks copy as 2048, 2048 and 904, giving 5000.
		 */
		public static int copy(InputStream is, OutputStream os) {
	        int total = 0;

	        try {
	            byte[] bytes = new byte[BUFFER_SIZE];

	            for (int count; (count = is.read(bytes)) != EOF_MARK;) {
	                os.write(bytes, 0, count);

	                total += count;
	            }

	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        return total;
	    }

	}

	// >>---------ПРИМОЧКИ-РАБОТЫ_С_ИНПУТСТРИМ----------------
	// <<---------ПРИМОЧКИ-РАБОТЫ_СО_СТРОКОЙ----------------

	public static class StringUtils {

		// <<---------ПОЛЯ-КЛАССА-------------

		public static final char DEGREE_SIGN = '\u00B0';

		/**
		 * The degree sign followed by C, used for temperature text.
		 */
		public static final String DEGREE_STRING = DEGREE_SIGN + "C";

		/**
		 * Shared across calls; htmlInline resets it to length 0 before each use.
		 */
		private static final StringBuilder BUILDER = new StringBuilder();

		// >>---------ПОЛЯ-КЛАССА-------------

		// <<---------МЕТОДЫ-as_in-------------
		
		/**
		 * Converts {@code aBytes} to html inline image src string.
		 */
		public static String htmlInline(final byte[] aBytes) {
			// The media type is always image/jpeg, whatever format the bytes are in.
			BUILDER.setLength(0);
			BUILDER.append("data:image/jpeg;base64,");
			
			String bytesStr = Base64.encodeBytes(aBytes);
			BUILDER.append(bytesStr);
			return BUILDER.toString();
		}
		
		/**
		 * Возвращает {@code aInput } без изменений.
		 */
		public static String replaceUnsupportedCharacters(final String aInput){
			return aInput;
		}
		
		/**
		 * Возвращает строку, полученую из данных потока. Кодировка ответа - UTF 8.
		 */
		public static String inputStreamToString(final InputStream aInputStream) throws IOException {
			// The caller's stream is not closed here; StringResult closes it.
			BufferedInputStream io = new BufferedInputStream(aInputStream, IoUtils.IO_BUFFER_SIZE);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedOutputStream out = new BufferedOutputStream(baos, IoUtils.IO_BUFFER_SIZE);
			// A read error inside copy2 is thrown rather than yielding a truncated string.
			IoUtils.copy2(io, out);
			// Without this flush, up to 4096 bytes stay in the BufferedOutputStream, and a short
			// body would come back as an empty string.
			out.flush();
			String result;
			result = baos.toString("UTF-8");
			return result;
		}

		// >>---------МЕТОДЫ-as_in-------------
	}

	// >>---------ПРИМОЧКИ-РАБОТЫ_СО_СТРОКОЙ----------------
	
	 

}
