/*
 * Stores images as files in one cache directory, one file per key named by the URL-encoded key,
 * and tracks them in an access-ordered map from key to file path along with a running byte total.
 * Data enters through putLink (streams a URL straight to the file), putLinkWithResult (fetches
 * bytes through HttpLoader and writes them) or put with a Bitmap (compresses it). Each of these
 * three first asks IsAvailable, which refuses the write and schedules a cleanup when the total is
 * over the limit or internal free space is low. Keys being written are held in active_keys so that
 * other writers and containsKey leave them alone. keyValid brings the map back in line with the
 * files on disk before lookups and after writes. Instances come only from openCache, whose
 * constructor sums the existing directory size through ThreadTransanction.execute.
 */
package dordanex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskLruCache {
    private static final String TAG = "DiskLruCache";
    public String GetPath()
    {
    	return mCacheDir.getPath();
    }
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };
    
    private static final String CACHE_FILENAME_PREFIX = "";
    
    /**
     * Sizing for the map below, which grows past 24 entries at this load factor.
     */
    private static final int INITIAL_CAPACITY = 32;
    private static final float LOAD_FACTOR = 0.75f;
    private static final int MAX_REMOVALS = 20;

    /**
     * cacheSize mirrors the map size after each private put; cacheByteSize is added to on each
     * private put, reduced by deleteOldInDirectory and reset by clearCache, and IsAvailable
     * compares it with maxCacheByteSize.
     */
    private int cacheSize = 0;
    private long cacheByteSize = 0;
    /**
     * Default only; the constructor always overwrites it with the value passed to openCache.
     */
    private long maxCacheByteSize = 50 * 1024 * 1024; // 50 MB
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 75;
   

    /**
     * Access order (the true flag) makes reads through the map reorder entries. The synchronized
     * wrapper's monitor is also the lock used when changing cacheByteSize and for the whole of
     * put(String, Bitmap).
     */
    private final Map<String, String> mLinkedHashMap = Collections.synchronizedMap(
            new LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));

    /**
     * Every cache file path is built under this directory through createFilePath.
     */
    private final File mCacheDir;
    
    // Returns a subdirectory of the designated app cache directory. Tries to use external
    // but if not mounted, falls back on internal storage.
    public static File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                		Vova.DB_EXTERNAL_PATH()+"images/" :
                        context.getCacheDir().getPath();
        
        // Only builds the File; the directory is created later by openCache.
        return new File(cachePath + File.separator + uniqueName);
    }
    
    
    
    /**
     * Sums the lengths of the regular files directly inside dir and does not descend into
     * subdirectories. Returns 0 when dir is missing or cannot be listed. If an exception occurs
     * midway, returns the partial sum.
     */
    private long fileSizeDirectory(File dir){
    	long result = 0;
    	try{
    		if (dir.exists()) {
				File[] fileList = dir.listFiles();
				if(fileList == null)
					return 0;
				for(int i = 0; i < fileList.length; i++) {
					if(!fileList[i].isDirectory()) {
						result +=  fileList[i].length();
					}
				}
				return result;
			}
    	} catch (Exception e){ 
    		return result;
    	}
		return 0;
    	
    }
    /**
     * Recursively empties dir and then deletes it. Each entry is first renamed with the current
     * milliseconds appended, so its original name is free at once for new files while the renamed
     * copy is removed. The result reflects only the final delete of dir, and it is true when dir
     * does not exist.
     */
    private boolean deleteDirectory(File dir) {
    	if (dir.exists()) {
			File[] files = dir.listFiles();
			if(files == null)
				return true;
			for(int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					try {
						File to = new File(files[i].getPath() + System.currentTimeMillis());
						files[i].renameTo(to);
						deleteDirectory(to);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					try {
						File to = new File(files[i].getPath()+ System.currentTimeMillis());
						files[i].renameTo(to);
						to.delete();
						ThreadTransanction.BAssert.log("delete file " + to.getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return dir.delete();
    }
    
    /**
     * The starting size is added with += under the map lock, rather than assigned, because private
     * put and deleteOldInDirectory may already have changed cacheByteSize before this queued scan
     * runs.
     */
    private DiskLruCache(File cacheDir, long maxByteSize) {
        mCacheDir = cacheDir;
        maxCacheByteSize = maxByteSize;

        ThreadTransanction.execute(new Runnable() {

			@Override
			public void run() {
				long size = fileSizeDirectory(mCacheDir);
				synchronized (mLinkedHashMap) {
					cacheByteSize += size;
				}
			}
        	
        });

    }

    /**
     * Used to fetch an instance of DiskLruCache.
     */
    public static DiskLruCache openCache(Context context, File cacheDir,
            long maxByteSize) {
    	// mkdir creates only the last level, so the parent of cacheDir must already exist; its
    	// result is not checked. A constructor failure yields null, so callers must handle a null
    	// cache.
    	if (!cacheDir.exists()) {
    		cacheDir.mkdir();
        }
	    
    	DiskLruCache cache = null;
    	try{
    		cache = new DiskLruCache(cacheDir, maxByteSize);
    	}
    	catch (final Exception e) {
			
		}
	    return cache;
    }
    
    public String GetFilePath(String key)
    {
    	return createFilePath(mCacheDir, key);
    }
    /**
     * Reconciles one key with the disk. If the file exists but the key is missing, it is added
     * through put, which counts the file's length. If the file is gone but the key is present, the
     * entry is dropped. Otherwise nothing changes.
     */
    private void keyValid(String key)
    {
    	
    	String url = createFilePath(key);
    	File f = new File( url);
    	if(f.exists())
    	{
    		if(!mLinkedHashMap.containsKey(key))
        		put(key, url);
    	}
    	else if(mLinkedHashMap.containsKey(key))
    		mLinkedHashMap.remove(key);
    }
    
    /**
     * Free-space floor of 30 MB for IsAvailable. is_clear_above_day is set only inside IsAvailable
     * and is never cleared in this class, so at most one flushCache(1) is ever scheduled per
     * instance.
     */
    int min_free_memory = 30 * 1024 * 1024;
    boolean is_clear_above_day = false;
    
    
    
    
    /**
     * Free space is measured on Environment.getDataDirectory, whatever storage mCacheDir is on.
     * For example, a block size of 4096 with 5000 free blocks gives 20,480,000 bytes, which is
     * below the 31,457,280-byte floor, so the method returns false and triggers the one-time
     * flush.
     */
    boolean IsAvailable()
    {
    	File path = Environment.getDataDirectory();
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	long availableBlocks = stat.getAvailableBlocks();
    	ThreadTransanction.BAssert.log("cacheByteSize = "+cacheByteSize +"; available = "+availableBlocks * blockSize + ";");
    	if(cacheByteSize > maxCacheByteSize || availableBlocks * blockSize < min_free_memory)
    	{
    		if(is_clear_above_day  == false)
    		{
    			is_clear_above_day = true;
    			ThreadTransanction.execute(new Runnable() {

					@Override
					public void run() {
						 flushCache(1);
					}
    				
    			});
    		}
    		return false;
    	}
    	else
    	return true;
    	
    }
    
    /**
     * Keys whose files are currently being written. claimKey and releaseKey lock on this list,
     * while some callers call contains without the lock.
     */
    ArrayList<String> active_keys = new ArrayList<String>();

    /**
     * Checks and adds under one lock, so only one caller can claim a given key at a time; the
     * result is false if the key is already held.
     */
    private boolean claimKey(String key) {
    	synchronized (active_keys) {
    		if (active_keys.contains(key))
    			return false;
    		active_keys.add(key);
    		return true;
    	}
    }

    private void releaseKey(String key) {
    	synchronized (active_keys) {
    		active_keys.remove(key);
    	}
    }
    
    /**
     * Returns true only when the download, the file write and the map update all finish. On any
     * exception the claim is released, both streams are closed, the partial file is deleted, and
     * keyValid removes any map entry that now has no file.
     */
    public boolean putLink(String _key, String link){

    	boolean result = false;
    	if(IsAvailable() && claimKey(_key))
    	{
        	BufferedInputStream in = null;
        	BufferedOutputStream out = null;
        	try {
        		
	            final URL url = new URL(link);
	            final URLConnection conn = url.openConnection();
	            conn.setConnectTimeout(Vova.Utils.getConnectTimeout());
	            conn.setReadTimeout(Vova.Utils.getReadTimeout());
	            conn.setRequestProperty("User-Agent", Vova.Utils.getUserAgent());
	            conn.connect();
	            in = new BufferedInputStream(conn.getInputStream(), HttpJob.IoUtils.IO_BUFFER_SIZE);
	            // Opening the FileOutputStream truncates any existing file for this key before the
	            // copy.
	            out = new BufferedOutputStream(new FileOutputStream(new File(createFilePath(_key))), HttpJob.IoUtils.IO_BUFFER_SIZE);
	            HttpJob.IoUtils.copy(in, out);
	           
	            out.flush();
	            out.close();
	            in.close();
	            // put records the file and adds its length; keyValid then finds the key already
	            // present and does nothing.
	            put(_key, createFilePath(_key));
	            keyValid(_key);
	            releaseKey(_key);
	            result = true;
            } catch (final Exception e) {
                e.printStackTrace();
                releaseKey(_key);
                try{
	                if (in != null)
	                    in.close();
	            } catch (final IOException ee) {
                    ee.printStackTrace();
                }
                try{
	                if (out != null) 
	                {
	                    out.close();
	                }
	            } catch (final IOException ee) {
                    ee.printStackTrace();
                }
                try {
                	File f = new File(createFilePath(_key));
                	if(f.exists())
                		f.delete();
                	keyValid(_key);
	            } catch (final Exception ee) {
	                ee.printStackTrace();
	                
	            }
                
                
                
            }
    	}
    	return result;
    }
    /**
     * Writes the whole array through an 8192-byte buffer. An IOException is rethrown as a
     * RuntimeException after the finally closes the stream, so the caller's catch can delete the
     * file.
     */
    private void WriteFile(String key, final byte[] aValue)
    {
    	File file = new File(createFilePath(key));
        OutputStream out = null;
    	try {
            out = new BufferedOutputStream(new FileOutputStream(file), 8192);
           
        } catch (final FileNotFoundException e) {
        	e.printStackTrace();
        }
        
        try {
            out.write(aValue);
            out.flush();
        } catch (final IOException e) {
        	e.printStackTrace();
        	throw new RuntimeException(e);
        } finally {
        	try {
        		if (out != null)
        			out.close();
        	} catch (final IOException e) {
        		e.printStackTrace();
        	}
        }
    }
    /**
     * The bytes are fetched before the key is marked active, and a null fetch returns null without
     * touching the disk. On success the downloaded array itself is returned. Any refusal or
     * failure returns null, and after a failure the file is deleted and the map reconciled.
     */
    public byte[] putLinkWithResult(String _key, String link){

    	if(IsAvailable() && !active_keys.contains(_key))
    	{

        	try {
        		byte [] data = HttpLoader.GetBytes(link);
        		if(data == null)
        			return null;
	    		synchronized (active_keys) {
	    			active_keys.add(_key);
	    		}
	    		WriteFile(_key, data);
	    		releaseKey(_key);
	            put(_key, createFilePath(_key));
	            keyValid(_key);
	            return data;
            } catch (final Exception e) {
                e.printStackTrace();
                releaseKey(_key);
                
                try {
                	File f = new File(createFilePath(_key));
                	if(f.exists())
                		f.delete();
                	keyValid(_key);
	            } catch (final Exception ee) {
	                ee.printStackTrace();
	                
	            }
                
                
                
            }
    	}
    	return null;
    }
  
    
    /**
     * The map lock is held for the whole write, so concurrent Bitmap puts run one after another.
     * keyValid runs first so that a file already on disk counts as cached and is not rewritten. A
     * false result from writeBitmapToFile leaves the map unchanged, and finally always releases
     * the key.
     */
    public void put(String key, Bitmap data) {
    	
        if (IsAvailable() && !active_keys.contains(key))
        {
	        synchronized (mLinkedHashMap) {
	            keyValid(key);
	            if (mLinkedHashMap.get(key) == null) {
	                try {
	                    final String file = createFilePath(mCacheDir, key);
	                    synchronized (active_keys) {
	                    	active_keys.add(key);
	                    }
	                    if (writeBitmapToFile(data, file)) {
	                    	put(key, file);
	                    }
	                } catch (final FileNotFoundException e) {
	                    Log.e(TAG, "Error in put: " + e.getMessage());
	                } catch (final IOException e) {
	                    Log.e(TAG, "Error in put: " + e.getMessage());
	                } finally {
	                    releaseKey(key);
	                }
	            }
	        }
        }
    }
    /**
     * Adds the current length of the file to cacheByteSize; File.length returns 0 for a missing
     * file, so recording a nonexistent path adds nothing.
     */
    private void put(String key,  String file) {
    	mLinkedHashMap.put(key, file);
        cacheSize = mLinkedHashMap.size();
        synchronized (mLinkedHashMap) {
        	cacheByteSize += new File(file).length();
        }
    }
    /**
     * Phase one deletes sibling directories of mCacheDir whose names contain images but are not
     * exactly images, such as a name made from images plus appended digits. If the parent cannot
     * be found or listed, the resulting exception is caught, phase one is skipped, and the
     * age-based cleanup still runs.
     */
    public void flushCache(int after_days)
    {
    	
    	
    	try { 
    		File [] dirs = mCacheDir.getParentFile().listFiles();
    		for (int i = 0; i < dirs.length; i++) {
        		if(dirs[i].isDirectory() && dirs[i].getName().contains("images") && !dirs[i].getName().equals("images"))
        		{
        		    try {
						deleteDirectory(dirs[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
        		}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    	
    	
    	deleteOldInDirectory(after_days, mCacheDir);
    }
    /**
     * The cutoff comes from Vova.DateUtil.MinusDays(after_days); files last modified before it are
     * removed, and their lengths are taken off cacheByteSize before deletion. Map entries are left
     * in place here, and keyValid drops them on the next access. The method always returns true.
     */
    private boolean deleteOldInDirectory(final int after_days, File dir) {
		if (dir.exists()) {
			ThreadTransanction.BAssert.log("Flush image cache");
			File[] files = dir.listFiles();
			Long weaklater = Vova.DateUtil.MinusDays(after_days).getTime();
			if(files!=null)
			for(int i = 0; i < files.length; i++) {
				try {
					if(weaklater > files[i].lastModified())
					{
						ThreadTransanction.BAssert.log("Delete "+ files[i].getName());
						synchronized (mLinkedHashMap) {
							cacheByteSize-= files[i].length();
						}
						
						File to = new File(files[i].getPath() + System.currentTimeMillis());
						files[i].renameTo(to);
						to.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
    }
    /**
     * 
     * @param fullFolderName  	Путь до файла
     * @return   	Битмап, декодированный из файла, или null
     */
    public static Bitmap decodeFile(String fullFolderName){
        // Returns null when the file is missing or decoding throws; the stream is closed in
        // finally either way.
        Bitmap result = null;
        
        File file = new File(fullFolderName);
        if(file.exists())
        {
        	InputStream in = null;
        	try {
	            in = new BufferedInputStream(new FileInputStream(file), 8192);
	           
	        } catch (final FileNotFoundException e) {
	        	e.printStackTrace();
	        }
	        try {
	        	result = Vova.ImageHelper.BitmapFactory.decodeStream(in);
	        } catch (final Exception e) {
	        	e.printStackTrace();
	        } finally {
	        	try {
	        		if (in != null)
	        			in.close();
	        	} catch (final IOException e) {
	        		e.printStackTrace();
	        	}
	        }
        }
        
        
        return result;
    }
    
    /**
     * Locks on the instance, which is a different monitor from mLinkedHashMap. keyValid syncs the
     * entry, containsKey may adopt a file found on disk, and the file is decoded with
     * Vova.Utils.getOptions. The result is null for an absent key, an undecodable file or a
     * recycled bitmap.
     */
    public synchronized Bitmap get(String key) {
    	keyValid(key);
        Bitmap result = null;
        if (containsKey(key)) {
            result = BitmapFactory.decodeFile(createFilePath(key),Vova.Utils.getOptions());

            if (result == null || (result != null && result.isRecycled()))
                result = null;
        }

        return result;
    }

    /**
     * A key that is missing from the map but not being written is adopted if its file exists. A
     * key in active_keys is reported absent, so a half-written file is not picked up.
     */
    public boolean containsKey(String key) {
        boolean result = true;
        if (!mLinkedHashMap.containsKey(key)) {
            result = false;
            if(!active_keys.contains(key)){
		    	String existingFile = createFilePath(mCacheDir, key);
		        if (new File(existingFile).exists()) {
		            put(key, existingFile);
		            result = true;
		        }
            }
        }
        
        
        return result;
    }

    public void clearCache() {
    	// The work runs through ThreadTransanction.execute_http, and the result callback ignores
    	// its outcome.
    	ThreadTransanction.execute_http("Clear all images", new ThreadTransanction.ThreadRunnable<Object>() {

			@Override
			public void result(ThreadTransanction.ThreadStatus aStatus, Object aResult) {

			}

			@Override
			public Object run() {

				// The whole directory is renamed away and an empty one is recreated so new writes
				// can start before the old files are deleted. The second clear drops any entries
				// that keyValid or put added in the meantime.
				mLinkedHashMap.clear();
				File to = new File(mCacheDir.getPath() + System.currentTimeMillis());
                mCacheDir.renameTo(to);
                mCacheDir.mkdir();
                cacheByteSize = 0;
                deleteDirectory(to);
                mLinkedHashMap.clear();
				return null;
			}
         	
         });
    	
    }
    
    public static String createFilePath(File cacheDir, String key) {
    	String path = null;
		try {
			path = cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "createFilePath - " + e);
		}
		return path;
    }
    public String createFilePath(String key) {
    	return createFilePath(mCacheDir, key);
    }

    /**
     * Affects only bitmaps written after the call.
     */
    public void setCompressParams(Bitmap.CompressFormat compressFormat, int quality) {
        mCompressFormat = compressFormat;
        mCompressQuality = quality;
    }

    /**
     * Returns the result of Bitmap.compress. If opening the file or compressing throws, the file
     * is deleted and false is returned. An IOException from close in finally still reaches the
     * caller.
     */
    private boolean writeBitmapToFile(Bitmap bitmap, String file)
            throws IOException, FileNotFoundException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), 4096);
            return bitmap.compress(mCompressFormat, mCompressQuality, out);
        
        } catch(Exception e){
        	e.printStackTrace();
        	try {
        		new File(file).delete();
            } catch (final Exception ee) {
                ee.printStackTrace();
                
            }
        	
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
        return false;
    }

}
