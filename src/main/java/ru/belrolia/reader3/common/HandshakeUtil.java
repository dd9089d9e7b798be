/*
 * Static helpers over the loader's handshake: Current returns it, or null when reading it throws,
 * and IsRight and isSIDMultimedia report whether the feed's id appears in any group matching their
 * flag, returning false on any exception, including a null handshake.
 */
package ru.belrolia.reader3.common;

import ru.belrolia.reader3.data.DataHandshake;

public class HandshakeUtil
{
	
	public static DataHandshake Current(){
		DataHandshake handshake=null;
		try{
			handshake= Loader.Self().dataHandshake;
		}catch(Exception e){
		}
		return handshake;
	}

	public static boolean IsRight(DataHandshake.DataFeed feed){
        try {
        for(DataHandshake.DataFeedGroup group:Current().feed_groups){
            if(group.isRight()){
                for(DataHandshake.DataFeed f:group.feeds)
                    if(f.id.equals(feed.id))return true;
            }
        }}catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isSIDMultimedia(DataHandshake.DataFeed feed){
        try {
            for(DataHandshake.DataFeedGroup group:Current().feed_groups){
                if(group.isSIDMultimedia()){
                    for(DataHandshake.DataFeed f:group.feeds)
                        if(f.id.equals(feed.id))return true;
                }
            }}catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
