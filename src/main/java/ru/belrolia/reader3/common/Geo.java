/*
 * Finds a region name for the device's GPS position through an HTTP JSON service and, when the
 * handshake has a geo feed for that region, raises a settings event for it at most once per feed
 * title. Request chains getPosition, GetRegionFromNetAsJsonStr and parseRegionFromJSON
 * synchronously, and RequestAsync runs that chain through ThreadTransanction.execute_http and
 * handles the region in its result callback. Titles already handled are kept in
 * S.GEO_LIST_REQUESTS, which is saved at once.
 */
package ru.belrolia.reader3.common;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import dordanex.ReaderApplication;
import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.genre.GenreSettings;
import ru.belrolia.reader3.regions.GPSTracker;
import ru.belrolia.reader3.regions.GeoPosition;
import ru.ixviria.main.SettingHelper;

public class Geo {

	public static boolean IsNeedRequest(){

        // False when the Loader or its handshake is absent; otherwise the handshake's IsContainGeo
        // decides.
        return	Loader.Self()!=null&&Loader.Self().GetHandshake()!=null?Loader.Self().GetHandshake().IsContainGeo():false;
	}
	
	/**
	 * Returns null when GPSTracker cannot get a location, which makes the network step return "".
	 */
	static GeoPosition getPosition()
	{
		GeoPosition aGeoPos = new GeoPosition();
		
		GPSTracker gps = new GPSTracker(ReaderApplication.Self());
		// check if GPS enabled
        if(gps.canGetLocation()){
        	
            aGeoPos.latitude =  gps.getLatitude();
            aGeoPos.longitude = gps.getLongitude();
            
        }else{
            // can't get location
        	aGeoPos = null;
        }
        
        return aGeoPos;
	}
	
	/**
	 * Returns null for malformed or empty input, a missing "region" key, or a region equal to
	 * "null", which is also the text org.json's getString gives for a JSON null.
	 */
	static String parseRegionFromJSON(String json_string ){

		try {
				 JSONObject object = new JSONObject(json_string);
				 
				 String region_name = object.getString("region");
				 
				 if(!region_name.equals("null"))
				 {
					 return region_name ;
				 }
			
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

	   	return null;		

	}

	/**
	 * Returns "" when the position is null or the request fails; connect and read each time out
	 * after 15 seconds, and lines are joined without separators.
	 */
	private static  String GetRegionFromNetAsJsonStr(GeoPosition aGeoPos ){


		String result = "";

		
		if(aGeoPos != null)
	{
		String url = " http://geo.example/geo.json?stype=region&position=" + aGeoPos.longitude + "," + aGeoPos.latitude;

        BufferedInputStream in=null;
		try {
            URL u = new URL(url);
            URLConnection cn=u.openConnection();

            int t_c=15000;
            int t_r=15000;
            cn.setConnectTimeout(t_c);
            cn.setReadTimeout(t_r);
            cn.setRequestProperty("User-Agent", Vova.Utils.getUserAgent());

            cn.connect();
            in = new BufferedInputStream(cn.getInputStream(), 4096);
			
			
		    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		    StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null)
	        {
	            sb.append(line);
	        }
	 
	        result = sb.toString();
	    } catch (IOException e) {	        	
	        	e.printStackTrace();
	    } finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}
	return result;


	}


	public static String Request()
	{

		String region_found=null;

        try
        {
		// Any runtime exception in the chain yields a null region instead of reaching the caller.
		region_found= parseRegionFromJSON( GetRegionFromNetAsJsonStr(getPosition()));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
		
		return region_found;
	}

	public static void RequestAsync()
	{
		if (!Loader.IS_GEO_ENABLED) {
			return;
		}
		ThreadTransanction.execute_http("Geo RequestAsync", new ThreadTransanction.ThreadRunnable<String>() {
			@Override
			public String run() {
				return Request();
			}
			@Override
			public void result(ThreadTransanction.ThreadStatus aStatus,String region) {
				// The region is used only when loader, handshake and loaded settings are all
				// present and the region is non-empty.
				if(Loader.Self()!=null)
					if (Loader.Self().GetHandshake() != null)
						if (Loader.Self().GetSettings() != null)
							if (Loader.Self().GetSettings().IsLoaded()) {
								if (region != null) {
									if (!region.equals("")) {

										DataHandshake.DataFeed need_set=Loader.Self().GetHandshake().GetGeoFeed(region);
										if(need_set!=null)
										{
											String title=need_set.title;
											if(!S.GEO_LIST_REQUESTS.Get().contains(title))
											{
												// The title is recorded and saved before the
												// visibility check, so a feed that is already
												// visible is also never asked about again.
												S.GEO_LIST_REQUESTS.Get().add(title);
                                                S.GEO_LIST_REQUESTS.Save();
												// Boolean.parseBoolean gives false for any value
												// other than "true" in any letter case.
												boolean is_show = Boolean.parseBoolean(Loader.Self().GetSettings().GetValue(GenreSettings.ID_NEWS, need_set.getId()).GetValue().toString());
												if(is_show==false)//Если не видна
													SettingHelper.Event(S.EVENT_GEO_REQUEST_SUCCESS, need_set);
											}
										} 

									}
									
								}

							}
				
			}
		});
        
	}
    /**
     * Writes "true" to the feed's setting under ID_NEWS, so a later visibility check parses it as
     * shown; failures are printed.
     */
    public static void SetVisibleFeed(DataHandshake.DataFeed geo_feed){
        try{
            Loader.Self().GetSettings().GetValue(GenreSettings.ID_NEWS, geo_feed.getId()).SetValue("true");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
