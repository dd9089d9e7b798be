/*
 * Serializable holders for a page's comment data: a DataComments groups nodes, each node keeps its
 * parent URL, update time, like count, like flags and comments, and a comment may carry image or
 * link attachments.
 */
package ru.ixviria.comments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DataComments implements Serializable 
{
	private static final long serialVersionUID = 7828646991114989726L;
	public String url;
	public ArrayList<DataCommentsNode> nodes;

	static public class DataCommentsNode implements Serializable
	{
		private static final long serialVersionUID = 7074194506702842867L;
		public String url;
		public String url_parent;
		public Long last_update;
		public Integer likes;
		public boolean is_local;
		public boolean is_my_like;
		public ArrayList<DataComment> comments;
		/**
		 * False whenever url_parent is null, so a node without a parent never matches, not even a
		 * null argument.
		 */
		public boolean hasParent(String url)
		{
			return(url_parent != null && url_parent.equals(url));
		}
	}
	
	static public class DataComment implements Serializable
	{
		private static final long serialVersionUID = -7030962989905300664L;
		public String id;
		public Date date;
		public String text;
		public ArrayList<DataCommentAttach> attached;
	}

	static public class DataCommentAttach implements Serializable
	{
		public String type;
		public final static String TYPE_IMAGE = "TYPE_IMAGE";
		public final static String TYPE_LINK = "TYPE_LINK";
		private static final long serialVersionUID = 3966084886272289191L;
		public String url;
		
	}
}
