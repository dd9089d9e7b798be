/*
 * Downloads URLs into a per-folder directory on external storage and keeps a persisted list of
 * DataDownload records that mark which URLs finished. A request goes through GetDownload, which
 * finds or adds the shared record, then enters the list_downloads queue. Refresh moves queued
 * records into Download while the in-flight map has free slots. Download fetches the file with
 * getDataSource on a ThreadTransanction worker, then sets the record's status and fires END or
 * ERROR, and handle reacts to those events by calling Refresh again. ValidAll prunes old files,
 * records without a file, and files no record names.
 */
package ru.ixviria.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.io.filefilter.AgeFileFilter;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import dordanex.ProjectRelations;
import dordanex.ThreadTransanction.BAssert;
import dordanex.ThreadTransanction.ThreadRunnable;
import dordanex.ThreadTransanction.ThreadStatus;
import dordanex.ByteCashe;
import dordanex.ThreadTransanction;
import dordanex.Vova;
import dordanex.Vova.Utils;
import dordanex.VovaUtils;

public class FileDownloader implements SettingHelper.IBinder{
	/**
	 * Record for one URL whose identity is the URL's String hashCode. The externalized form holds
	 * url, status and is_priority only, so is_need_update comes back false after loading.
	 */
	public static class DataDownload implements Serializable, Externalizable{
		private static final long serialVersionUID = 2752363513235665758L;
		public boolean status = false;
		public boolean is_priority = true;
		public boolean is_need_update = false;
		public String url;
		public int hash;
		public DataDownload() {
		}
		public DataDownload(String aUrl) {
			url = aUrl;
			// A null URL throws here.
			hash = aUrl.hashCode();
		}
		public int getHash() {
			return hash;
		}
		public boolean IsOk(){
			return status;
		}
		public boolean IsNotDownloaded(){
			return !status;
		}
		@Override
		public boolean equals(Object o) {
			// Equality rests on the hash alone, so list contains and remove match any record for
			// the same URL.
			return o instanceof DataDownload && hash == ((DataDownload)o).hash; 
		}
		@Override
		public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {			
			// Read order must match writeExternal: UTF url, status, is_priority; hash is
			// recomputed rather than stored.
			url = input.readUTF();
			hash = url.hashCode();
			status = input.readBoolean();			
			is_priority = input.readBoolean();
		}
		@Override
		public void writeExternal(ObjectOutput output) throws IOException {
			output.writeUTF(url);
			output.writeBoolean(status);
			output.writeBoolean(is_priority);
		}		
	} 
	
	/**
	 * No entry count is written, so the stream holds entries back to back and reading stops at
	 * the end of the stored data.
	 */
	public static class DataDownloads extends ArrayList<DataDownload> implements Serializable, Externalizable{
		private static final long serialVersionUID = 22523676215665758L;
		@Override
		public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
			
			while(true){
				// A fresh record per pass; the one whose read hits end of stream is dropped rather
				// than added.
				DataDownload aPerson = new DataDownload();	
				try {
					aPerson.readExternal(input);
				} catch (EOFException e) {
					break;
				}
				add(aPerson);
			}
		}
		@Override
		public void writeExternal(ObjectOutput output) throws IOException {
			for(ListIterator itr = listIterator();itr.hasNext();){
				DataDownload aPerson = (DataDownload)itr.next();
				aPerson.writeExternal(output);
			}
		}
	}
	/**
	 * Maps a record to its file name inside the folder. GetPath and DeleteUnused both use
	 * file_namer, so a replacement must stay stable for a URL or files become orphaned.
	 */
	public static  interface IFileNameGetter{
		 public String getFileName(DataDownload d);	
	}
	public boolean is_imagedownloader = false;
	String path_folder;
	/**
	 * URL hash to percent done for downloads in flight. Its size is the active-slot count Refresh
	 * compares with MAX.
	 */
	HashMap<Integer, Integer> map_downloading = new HashMap<Integer, Integer>();
	/**
	 * Static, so shared by all instances, unlike the per-folder ids set in the constructor.
	 */
	public static Integer EVENT_DOWNLOAD_VALIDALL = 7223552;
	/**
	 * Pending queue; Refresh always takes index 0, and priority requests are inserted there.
	 */
	ArrayList<DataDownload> list_downloads = new ArrayList<DataDownload>();
	Integer MAX = 4;
	Integer MAX_BACKGROUND = 2;
	String folder;
	File file_folder;
	public Integer SETTING_DOWNLOADS;
	public Integer EVENT_DOWNLOAD_START;
	public Integer EVENT_DOWNLOAD_END;
	public Integer EVENT_DOWNLOAD_ERROR;
	public SettingHelper.SettingSingle<DataDownloads> DOWNLOADS;
	/**
	 * Gates ValidAll when the VALIDALL event arrives.
	 */
	boolean is_delete_on_closing_up = true;
	public void setDeleteOnClosing(boolean aTag){
		is_delete_on_closing_up = aTag;
	}
	/**
	 * Hex-encodes the digest two lowercase digits per byte. Adding 0x100 forces three digits, e.g.
	 * byte 0x0a gives "10a", and substring(1) gives "0a". Input bytes use the platform default
	 * charset.
	 */
	public static String makeSHA1Hash(String input) throws NoSuchAlgorithmException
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

	HashMap<Integer, String> map_downloading_names = new HashMap<Integer, String>(); 
	/**
	 * Caches names per URL hash. If SHA-1 is unavailable the decimal hashCode is used, and "0" is
	 * appended in both cases.
	 */
	public IFileNameGetter file_namer = new IFileNameGetter(){
		@Override
		public synchronized String getFileName(DataDownload d) {
			if(map_downloading_names.containsKey(d.getHash())){
				return map_downloading_names.get(d.getHash());
			}
			else {
				String name;
				try {
					name = makeSHA1Hash(d.url);	
				} catch (Exception e) {
					name = ""+d.url.hashCode();
				}
				
				map_downloading_names.put(d.getHash(), name+"0");
				return name+"0";
			}			
		}
	};
	public void SetMaxThreads(Integer aMax){
		MAX = aMax;
	}
	public void SetMaxThreadsBackground(Integer aMax){
		MAX_BACKGROUND = aMax;
	}
	/**
	 * Ids derive from the folder name: if its hashCode were 100, the setting is 100 and START, END
	 * and ERROR are 101, 102 and 103.
	 */
	public FileDownloader(String aFolderName) {
		folder = aFolderName;
		file_folder = new File(Vova.DB_EXTERNAL_PATH()+aFolderName+"/");
		file_folder.mkdirs();
		SETTING_DOWNLOADS = aFolderName.hashCode();
		BAssert.log("FileDownloader "+SETTING_DOWNLOADS);
		EVENT_DOWNLOAD_START = SETTING_DOWNLOADS + 1;
		EVENT_DOWNLOAD_END = SETTING_DOWNLOADS + 2;
		EVENT_DOWNLOAD_ERROR = SETTING_DOWNLOADS + 3;
		SettingHelper.AddName(EVENT_DOWNLOAD_START, aFolderName+" DOWNLOAD_START");
		SettingHelper.AddName(EVENT_DOWNLOAD_END, aFolderName+" DOWNLOAD_END");
		SettingHelper.AddName(EVENT_DOWNLOAD_ERROR, aFolderName+" DOWNLOAD_ERROR");
		// Save is debounced: the first call posts a write 10 seconds later on the main looper.
		// Calls inside that window only replace value, so the delayed run writes the latest list.
		// SaveNow goes through super.Save and so does not re-enter this override.
		DOWNLOADS = new SettingHelper.SettingSingle<FileDownloader.DataDownloads>(SETTING_DOWNLOADS, new DataDownloads()){
			Handler handler;
			boolean is_saving_handler = false;
			private void SaveNow(){
				super.Save(super.Get());
			}
			// Saving is deferred so that frequent changes are written at most once per 10 seconds
			@Override
			public void Save(DataDownloads aObject) {
				value = aObject;
				
				if(handler == null){
					handler = new Handler(Looper.getMainLooper());
				}
				if(!is_saving_handler){
					is_saving_handler = true;
					handler.postDelayed(new Runnable() {					
						@Override
						public void run() {
							try {
								SaveNow();
							} catch (Exception e) {
								e.printStackTrace();
							}							
							// Cleared even when the write threw, so the next Save schedules a new
							// write.
							is_saving_handler = false;
						}
					}, 10000);
				}
			}
		};
		DOWNLOADS.setGZIP(true);
		SettingHelper.AddName(SETTING_DOWNLOADS, aFolderName+" DOWNLOADS_SETTING");
		DOWNLOADS.Get();
		// The queue starts empty, so unfinished stored records are not queued again until
		// requested.
		list_downloads = new ArrayList<FileDownloader.DataDownload>();
		// Close undoes this registration.
		SettingHelper.Bind(this);
	}
	public String GetFolderPath(){
		if(path_folder == null){
			path_folder = Vova.DB_EXTERNAL_PATH()+folder+"/";	
		}
		return path_folder;
		
	}
	public String GetPath(DataDownload d){
		return GetFolderPath()+file_namer.getFileName(d);	
	}
	public  File GetFile(DataDownload d){
		return new File(GetPath(d));		
	}
	public boolean IsFileExist(String aUrl){
		return IsFileExist(new DataDownload(aUrl));
	}
	/**
	 * Answers from the stored status flag, not from the disk. The first record with the same hash
	 * decides, and any exception during the scan yields false.
	 */
	public boolean IsFileExist(DataDownload aDD){
		boolean result = false;
		List<DataDownload> list = DOWNLOADS.Get();
		for(int i=0,n=list.size();i<n;i++){
			try {
				DataDownload d = list.get(i);
				
				if(aDD.hash == d.hash){
					if(d.status){
						result = true;
					}
					break;
				}
			} catch (Exception e) {				
				break;
			}	
		}
		return result;
	}
	public boolean IsFileDownloading(String aUrl){
		return IsFileDownloading(new DataDownload(aUrl));
	}
	public boolean IsFileDownloading(DataDownload aDD){
		// True while queued or in flight.
		return list_downloads.contains(aDD) || map_downloading.containsKey(aDD.hash);		
	}
	/**
	 * GetDownload adds a missing record, which the next lines remove again, so the list ends
	 * without the URL either way.
	 */
	public void Delete(DataDownload aDD){
		File file = new File(GetPath(aDD));
		DeleteFile(file);
		DataDownload d = GetDownload(aDD);
		List<DataDownload> list = DOWNLOADS.Get();
		list.remove(d);
		DOWNLOADS.Save();
	}
	public void DeleteFile(File aFile){
		try {
			BAssert.log("delete file "+aFile.getName());
			// The file is renamed with a "_for_delete" suffix and the renamed path is deleted.
			File f = new File(aFile.getPath()+"_for_delete");
			aFile.renameTo(f);
			f.delete();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void DeleteAll(ArrayList<String> aUrls){
		for(String s: aUrls){
			Delete(new DataDownload(s));
		}
	}
	public void DeleteUnusedUrls(ArrayList<String> aUrls){		
		ArrayList<DataDownload> list_used = new ArrayList<FileDownloader.DataDownload>();
		for(String s: aUrls){
			list_used.add(new DataDownload(s));
		}
		DeleteUnused(list_used);
	}
	public void DeleteAll(){
		DOWNLOADS.Clear();
		// DeleteUnused is given the cleared list.
		DeleteUnused(DOWNLOADS.Get());		
	}
	/**
	 * Null makes ValidAll use 10 days.
	 */
	Integer days_old = null;
	public void setDaysOld(Integer aDaysOld){
		days_old = aDaysOld;
	}
	
	public void DeleteOld(int aOldInDays){
	    // Long factors keep the product from overflowing int: 10 days is 864,000,000 ms. Only
	    // files are removed here; ValidAll then drops records whose file is gone.
	    Date threshold = new Date(new Date().getTime() - aOldInDays*24L*60L*60L*1000L);
	    Iterator<File> iterate = org.apache.commons.io.FileUtils.iterateFiles(new File(GetFolderPath()), new AgeFileFilter(threshold),
	    	      new AgeFileFilter(threshold));
	    while(iterate.hasNext()){
	    	File f = iterate.next();
	    	DeleteFile(f);
	    }
	}
	/**
	 * Keeps regular files whose names file_namer gives for the listed records, deletes every other
	 * file and every subdirectory.
	 */
	public void DeleteUnused(List<DataDownload> aUsedValues){
		File[] files = file_folder.listFiles();
		ArrayList<String> fs = new ArrayList<String>();
		for(DataDownload f: aUsedValues){
			String name = file_namer.getFileName(f);
			
			fs.add(name);
		}
		if(files!=null){
			for (int i = 0; i < files.length; i++) {
				if(files[i].isDirectory()){
					try {
						deleteDirectory(files[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				else {
					if(!fs.contains(files[i].getName())){
						try {
							DeleteFile(files[i]);
						} catch (Exception e) {
							e.printStackTrace();
						}					
					}
				}
			
			}		
		}		
	}
	/**
	 * An in-flight percent wins; otherwise 100 for a finished record and 0 for the rest.
	 */
	public int GetFileDownloadProgress(DataDownload d){	
		int result = 0;
		try{
			if(map_downloading.containsKey(d.getHash())){
				result = map_downloading.get(d.getHash());
			}
			else if(d.IsOk()){
				result = 100;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Children are renamed with the suffix before removal. The return is whether path itself was
	 * deleted. A path whose listing is null returns true without deletion.
	 */
	public static boolean deleteDirectory(File path) {
        BAssert.log("deleteDirectory");
		if( path.exists() ) {
	      File[] files = path.listFiles();
	      if(files == null) {return true;}
	      for(int i=0; i<files.length; i++) {
	         if(files[i].isDirectory()) {
	        	 try {
						File f = new File(files[i].getPath()+"_for_delete");						
						files[i].renameTo(f);
		         		deleteDirectory(f);
					} catch (Exception e) {
						e.printStackTrace();
					}
	         }
	         else {
					try {
			        	 File f = new File(files[i].getPath()+"_for_delete");						
		        		 files[i].renameTo(f);
			        	 f.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
	         }
	      }
	    }
	    return( path.delete() );
	  }
	File getDataSource(DataDownload d){
		// Image mode: the bitmap comes from one of three routes chosen by ImageHelp flags, is
		// written as PNG or JPEG to the final path, and the file is returned if it exists.
		if(is_imagedownloader){	
			String url = d.url;
			if(ImageHelp.IS_ENCODE_URL){
				url = VovaUtils.encodeUrl(url);
			}
			Bitmap b;
			if(ImageHelp.IS_OLD_KIND_DOWNLOADING){
				b = ImageHelper.DownloadImage(url);
			}
			else {
				if(ImageHelp.IS_BYTE_CACHEBLE){
					BAssert.log("test 1");
					byte []bytes = VovaFast.BytesFromUrl(url);
					
					if(bytes != null){
						ByteCashe.Put(d.url, bytes);
					}
					BAssert.log("test 2");
					b = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length, Utils.getOptions()) : null;	
					BAssert.log("test 3");
				}
				else {
					b = VovaFast.BitmapFromUrl(url);
				}				
			}
			if(b!=null){
				if(ImageHelp.IS_SCALE_IF_BIG){
					float k_x = 1, k_y = 1;
					float max = my.Utils.MAX(ReaderApplication.Self());
					boolean is_must_modification = false;
					
					if(b.getWidth()>max){
						is_must_modification = true;
						k_x = max / b.getWidth();
					}
					if(b.getHeight()>max){
						is_must_modification = true;
						k_y = max / b.getHeight();
					}
					// The smaller factor keeps the aspect ratio: with max 1024 a 2048x1000 bitmap
					// gives k_x 0.5, k_y 1, k 0.5, so 1024x500.
					float k = Math.min(k_x, k_y);
					if (is_must_modification){					
						b = ImageHelp.getResizedBitmap(b, (int)(b.getWidth()*k), (int)(b.getHeight()*k));
					}
				}
				if(b!=null){
					try {
						ImageHelp.map_one_moment.put(d.getHash(), b);	
					} catch (Exception e) {}					
				}
				File file = new File(GetPath(d));
				if (ImageHelp.IS_PNG){
					VovaFast.BitmapPNGToFile(file, b);	
				}
				else {
					VovaFast.BitmapJPEGToFile(file, b);
				}
				
				if(file.exists()){
					return file;	
				}
			}
			return null;
		}
		else {
			// Plain mode: the body is streamed to a "_temp" file and moved to the final path only
			// when complete.
			String url = d.url;
			
			url = VovaUtils.encodeUrl(url);
			if (!URLUtil.isNetworkUrl(url)) {
				return null;
			}
			
	        HttpParams httpParams = new BasicHttpParams();
	        // 10-second connect and read timeouts.
	        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
	        HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
	        HttpClient httpClient = new DefaultHttpClient(httpParams);
	        HttpResponse response;
			BufferedInputStream stream = null;
			BufferedOutputStream out = null;
			
			try {
				File file = new File(GetPath(d)+"_temp");
				File file_real = new File(GetPath(d));
				file.createNewFile();
				new File(Vova.DB_EXTERNAL_PATH()).mkdirs();										
				int length = 8192;
				byte[] buffer;
				long current = 0;								
				HttpGet httpGet = new HttpGet(url);
				httpGet.setHeader("User-Agent", ProjectRelations.getUserAgent());
				BAssert.log("connect "+url);
				response = httpClient.execute(httpGet);	        			
				long total = response.getEntity().getContentLength();			
				
				stream = new BufferedInputStream(response.getEntity().getContent());
				if(stream==null){
					BAssert.log("stream is null");
					throw new RuntimeException("stream is null");
				}
				
				// Status is false and saved while the file is rewritten.
				d.status = false;
				DOWNLOADS.Save();
				buffer = new byte[length];
				out = new BufferedOutputStream(new FileOutputStream(file), length);
				for(int size_read; (size_read = stream.read(buffer, 0, buffer.length))>=0;){	          			
					out.write(buffer, 0, size_read);
					current+=size_read;
					try {
						synchronized (map_downloading) {
							// Progress per 8192-byte read: 8192 of 20000 bytes gives 40, truncated
							// from 40.96. An unknown length (-1) keeps it at 0.
							map_downloading.put(d.getHash(), total > 0 ? (int)(current*100.0f/total) : 0);
						}										
					} catch (Exception e) {
						e.printStackTrace();
					}							
				}
				stream.close();
				out.close();						
				// A length mismatch discards the temp file and returns the previous complete file,
				// if any.
				if(total!=-1 && total!=file.length()){			
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return file_real.exists()?file_real:null;
				}
				else{
					if(file_real.exists()){
						// The old file is deleted first because commons-io moveFile fails when the
						// destination exists.
						file_real.delete();
					}
					org.apache.commons.io.FileUtils.moveFile(file, file_real);			
					return file_real;
				}			
			} catch (Exception e) {
				// Any failure closes both streams and returns null.
				if(stream != null){
					try {
						stream.close();
					} catch (Exception e2) {
					}					
				}
				if(out != null){
					try {
						out.close();	
					} catch (Exception e2) {
					}					
				}
				e.printStackTrace();	
			} finally {
				// Each call shuts down its client's connections.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}		
	}	
	/**
	 * Runs on the caller's thread and fires no events. Status becomes true only when a file
	 * exists.
	 */
	public DataDownload DownloadSync(String aUrl){
		DataDownload aDD = new DataDownload(aUrl);
		DataDownload d = GetDownload(aDD);		
		if(d.status==false || d.is_need_update){
			File result_file = getDataSource(d);
			map_downloading.remove(d.getHash());
			if(result_file != null && result_file.exists()){
				d.status = true;
				DOWNLOADS.Save();
			}
		}
		
		return d;
	}
	/**
	 * Appends at the tail as non-priority only if not already queued. It still returns true when a
	 * download is needed.
	 */
	public boolean DownloadFileBackground(DataDownload aDD){
		boolean result = false;
		DataDownload d = GetDownload(aDD);
		if(d.status==false || d.is_need_update){
			if(!list_downloads.contains(d)){
				list_downloads.add(d);
				d.is_priority = false;
			}
			Refresh();
			result = true;
		}
		return result;
	}
	public boolean DownloadFile(String aUrl){
		return DownloadFile(new DataDownload(aUrl));
	}
	/**
	 * Moves the record to the head as priority. It returns false when the file is done and no
	 * update is asked for.
	 */
	public boolean DownloadFile(DataDownload aDD){
		boolean result = false;
		DataDownload d = GetDownload(aDD);
		if(d.status==false || d.is_need_update){
			d.is_priority = true;
			list_downloads.remove(d);
			list_downloads.add(0, d);
			Refresh();
			result = true;
		}
		return result;
	}
	protected void Refresh() {
		// Download adds to map_downloading before returning, so each start counts at once. A
		// record Download skips leaves the queue without using a slot. With MAX 4 and
		// MAX_BACKGROUND 2, a background head waits once 2 are active, while a priority head
		// starts up to 4.
		while(map_downloading.size()<MAX && list_downloads.size()!=0){
			try {
				DataDownload d = list_downloads.get(0);
				if(d.is_priority){
					list_downloads.remove(0);
					Download(d);
				}
				else {
					if(map_downloading.size()<MAX_BACKGROUND){
						list_downloads.remove(0);
						Download(d);
					}
					else {
						break;
					}
				}				
			} catch (Exception e) {
				break;
			}			
		}
	}
	
	/**
	 * Returns the stored record for the hash, copying in the caller's is_need_update; otherwise
	 * the caller's object is appended and saved. Callers must use the returned object, since
	 * status is set on it.
	 */
	DataDownload GetDownload(DataDownload aDD){
		List<DataDownload> list = DOWNLOADS.Get();
	
		
		for(int i=0,n=list.size();i<n;i++){
			DataDownload d = null;
			try {
				d = list.get(i);
				if(aDD.hash == d.hash){
					d.is_need_update = aDD.is_need_update;
					return d;
				}
			} catch (Exception e) {
				break;
			}			
		}
		list.add(aDD);
		DOWNLOADS.Save();
		return aDD;
	}
	void Download(DataDownload d){
		if(map_downloading.containsKey(d.getHash()) || (d.status && !d.is_need_update)){
			return;
		}
		// The slot is reserved before posting, so a second request for the same URL returns early
		// above.
		map_downloading.put(d.getHash(), 0);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SettingHelper.Event(EVENT_DOWNLOAD_START, "", d);
				ThreadTransanction.execute_http("get file "+d.url, new ThreadRunnable<Object>() {

					@Override
					public void result(ThreadStatus aStatus, Object aResult) {
						// Removed before the events fire, so Refresh from handle sees the freed
						// slot.
						map_downloading.remove(d.getHash());
						try {
							if(aResult == null){
								BAssert.log(d.url);
								// A failed URL loses its record entirely.
								DOWNLOADS.Get().remove(d);
								SettingHelper.Event(EVENT_DOWNLOAD_ERROR, "error "+d.url, d);
							}
							else{
								d.status = true;	
								SettingHelper.Event(EVENT_DOWNLOAD_END, "end "+d.url, d);
							}
							DOWNLOADS.Save();
						} catch (Exception e) {
							e.printStackTrace();
						}					
					}

					@Override
					public Object run() {
						File result = getDataSource(d);
						try {
							DataDownloads list = DOWNLOADS.Get();
							// Keep the list near 500 entries by removing at most two of the oldest
							for(int LIMIT=2;list.size()>500 && LIMIT-->0;){
								// Index 0 is the record added earliest.
								Delete(list.get(0));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}
				});
			}
		});
		
	}
	void ValidAll(){
		// Runs off the main thread: age cleanup first, then records not finished or without a file
		// are dropped unless queued or in flight, then unlisted files are deleted.
		ThreadTransanction.execute(getClass().toString()+" ValidAll", new ThreadRunnable<Object>() {
			@Override
			public Object run() {
				if(days_old != null){
					DeleteOld(days_old);	
				}				
				else{
					DeleteOld(10);
				}
				List<DataDownload> list = DOWNLOADS.Get();
				synchronized (list) {
					int n = list.size();
					ArrayList<DataDownload> list_for_delete = new ArrayList<FileDownloader.DataDownload>();
					for(int i=0;i<n;i++){									
						DataDownload d = list.get(i);
						File file = new File(GetPath(d));
						if(!d.IsOk() || !file.exists()){
							if(!IsFileDownloading(d)){
								list_for_delete.add(d);
							}						
						}
					}
					list.removeAll(list_for_delete);
					DOWNLOADS.Save();
					DeleteUnused(list);
				}						
				// run returns 0 on completion, so only a null result reschedules ValidAll after 30
				// seconds.
				return 0;
			}
			@Override
			public void result(ThreadStatus aStatus, Object aResult) {
				if(aResult == null){
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							ValidAll();
						}
					}, 30000);
				}
			}
		});		
	}
	@Override
	public void handle(Integer aEvent, Object aObject) {
		if(aEvent.equals(EVENT_DOWNLOAD_END) || aEvent.equals(EVENT_DOWNLOAD_ERROR)){
			// A finished or failed download frees a slot, so the queue is refilled.
			Refresh();
		}
		else if(aEvent.equals(EVENT_DOWNLOAD_VALIDALL) && is_delete_on_closing_up){
			// Cleanup through the shared VALIDALL event is skipped once setDeleteOnClosing(false)
			// is called.
			ValidAll();
		}
	}
	public void Close(){
		// Unbinding stops the event-driven Refresh and ValidAll; queued records stay in the list.
		SettingHelper.Unbind(this);
	}
}
