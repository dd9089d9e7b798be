/*
 * Sends POST requests through one HttpClient that is shared and created lazily. client() builds it
 * once under the class lock with a thread-safe connection manager for http on port 80 and https on
 * port 443, so Post and PostPush can run on several threads. Post sends the map as a UTF-8
 * URL-encoded form. PostPush joins the map into key=value text, passes it through
 * DataArticle.encrypt_push and sends it as an octet stream with extra headers. Both return the
 * body produced by HttpJob.StringResult, or null for null arguments or any exception.
 */
package dordanex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import ru.belrolia.reader3.data.DataArticle;

public class VovaHttp {
	/**
	 * Created on the first client() call and reused for every request after that.
	 */
	static HttpClient mClient;
	
	public static synchronized HttpClient client(){
		if (mClient == null){
            HttpParams params = new BasicHttpParams();
            // Uses HTTP/1.1 with Expect: 100-continue, so the request body follows the server's
            // interim reply.
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
            HttpProtocolParams.setUseExpectContinue(params, true);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            // The thread-safe manager lets concurrent requests share the one client.
            ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schemeRegistry);
            mClient = new DefaultHttpClient(conManager, params);
		}
		
		return mClient;
	}
	
	public static String Post(String url,Map<String,String> params){
		String ans = null;
		// A null url or null params returns null without sending anything; an empty map sends an
		// empty form.
		if (url == null || params == null) return ans;
		
		HttpClient httpclient = client();
        HttpPost httppost = new HttpPost(url);
        
        try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                	nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                // Non-ASCII values are percent-encoded as UTF-8 bytes.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

                httppost.setHeader("User-Agent", Vova.Utils.getUserAgent());
                HttpJob.StringResult res = new HttpJob.StringResult();
                ans = httpclient.execute(httppost, res);                

        } catch (Exception e) {
                e.printStackTrace();
        }
        
        return ans;
	}
	
	
	
	public static String PostPush(String url,Map<String,String> params){
		String ans = null;
		if (url == null || params == null) return ans;
		
		HttpClient httpclient = client();
        HttpPost httppost = new HttpPost(url);
        
        try {
                // Add your data
                String out = "";
                // i counts entries so that "&" goes between pairs but not after the last one;
                // {a=1, b=2} gives "a=1&b=2" in map iteration order, and keys and values are not
                // URL-encoded.
                int i=1;
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                	out+=entry.getKey()+"="+entry.getValue();
                	if (params.entrySet().size()!=i)
                		out+="&";
                	i++;
                }
                // The whole joined string is replaced by the output of encrypt_push, and that
                // transformed text is what gets logged and sent.
                out = DataArticle.encrypt_push(out);
                
                httppost.setEntity(new StringEntity(out, HTTP.UTF_8));
                ThreadTransanction.BAssert.log("GCM "+out);
                httppost.setHeader("User-Agent", Vova.Utils.getUserAgent());
                // The body is sent as an octet stream; the form content type travels in the
                // separate X-Rian-Content-Type header.
                httppost.setHeader("Content-Type", "application/octet-stream");
                httppost.setHeader("X-Rian-Encryption", "rijndael-128; key=mfd-01;");
                httppost.setHeader("X-Rian-Content-Type", "application/x-www-form-urlencoded");
                httppost.setHeader("Content-Encoding", "base64");
                HttpJob.StringResult res = new HttpJob.StringResult();
                ans = httpclient.execute(httppost, res);                

        } catch (Exception e) {
                e.printStackTrace();
        }
        
        return ans;
	}
}
