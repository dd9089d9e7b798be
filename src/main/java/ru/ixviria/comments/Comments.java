/*
 * Keeps a cache of comment nodes keyed by page URL, sends comments and likes to a server, and
 * queues failed sends for retry. Each async request method runs its matching Sync method through
 * ThreadTransanction.execute_http. On a non-null result it stores the node in NODES, saves, fires
 * EVENT_CHANGE_NODE with the URL and calls requestForSending to flush the queue. A null result
 * from an add goes to addForSending, which caps the queue and schedules a flush 5 seconds later.
 * ConstComments.URL and ENGINE must be set before any request, since request URLs, the token and
 * the user fields are read from them.
 */
package ru.ixviria.comments;

import android.os.Handler;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.ixviria.main.SettingHelper;
import dordanex.ThreadTransanction;
import ru.ixviria.main.XMLExtension;

public class Comments 
{
	public static Integer SETTING_NODES = 1684825;
	public static Integer EVENT_CHANGE_NODE = 1684826;
	public static Integer SETTING_FORSENDING = 1684827;

	/**
	 * Queue of failed like and comment sends, oldest first; every change to its list is made
	 * inside synchronized (FORSENDING) so the sending worker and callers do not clash.
	 */
	public static SettingHelper.SettingSingleDelayed<ArrayList<DataForSending>> FORSENDING = new SettingHelper.SettingSingleDelayed<ArrayList<DataForSending>>(SETTING_FORSENDING, new ArrayList<DataForSending>());
	/**
	 * Last known node per page URL, filled from server results and from the local preview comment.
	 */
	public static SettingHelper.SettingSingleDelayed<HashMap<String, DataNode>> NODES = new SettingHelper.SettingSingleDelayed<HashMap<String, DataNode>>(SETTING_NODES, new HashMap<String, DataNode>());

	/**
	 * Set while a delayed flush from addForSending is pending, so more failures in that 5 second
	 * window schedule no extra flush.
	 */
	static boolean is_handling_forsending = false;
	/**
	 * Set while a flush runs and for 10 seconds after it ends; requestForSending does nothing
	 * while it is set.
	 */
	static boolean is_requesting_forsending = false;
	
	/**
	 * Returns null when no node has been stored for the URL yet.
	 */
	public static DataNode getNode(String url)
	{
		return NODES.Get().get(url);
	}

	// Add comment
	public static void requestAddComment(final String url, final String fortext, final String text, final String q_type, final String q_value)
	{
		// Expects a node for this URL already in NODES. The comment is shown at once as a
		// placeholder with id "preview" and listeners are told before the server is asked.
		DataNode node = getNode(url);
		if (node.comments == null)
			node.comments = new ArrayList<DataNode.DataComment>();
		DataNode.DataComment com = new DataNode.DataComment();
		com.id = "preview";
		com.text = text;
		com.fortext = fortext;
		com.user_id = ConstComments.ENGINE.user_id();
		com.user_name = ConstComments.ENGINE.user_name();
		com.q_type = q_type;
		com.q_value = q_value;
		node.comments.add(com);
		NODES.Get().put(url, node);
		NODES.Save();
		SettingHelper.Event(EVENT_CHANGE_NODE, url);
		
		ThreadTransanction.execute_http("requestAddComment " + url, new ThreadTransanction.ThreadRunnable<DataNode>()
		{
			public void result(ThreadTransanction.ThreadStatus aStatus, DataNode aResult) 
			{
				// A server result replaces the whole cached node, which drops the local preview;
				// on failure the preview stays and the comment is queued for retry.
				if (aResult != null)
				{
					NODES.Get().put(url, aResult);
					NODES.Save();
					SettingHelper.Event(EVENT_CHANGE_NODE, url);
					requestForSending();
				}
				else
				{
					DataForSending d = DataForSending.Comment(url, fortext, text, q_type, q_value);
					addForSending(d);
				}
			}

			public DataNode run() 
			{
				return requestAddCommentSync(url, fortext, text, q_type, q_value, true);
			}
		});
	}

	// Add like
	public static void requestAddLike(final String url, final String q_type, final String q_value)
	{
		ThreadTransanction.execute_http("requestAddLike " + url, new ThreadTransanction.ThreadRunnable<DataNode>()
		{
			public void result(ThreadTransanction.ThreadStatus aStatus, DataNode aResult) 
			{
				// No local preview is added for likes, so a failed like only shows after a later
				// successful flush.
				if (aResult != null)
				{
					NODES.Get().put(url, aResult);
					NODES.Save();
					SettingHelper.Event(EVENT_CHANGE_NODE, url);
					requestForSending();
				}
				else
				{
					DataForSending d = DataForSending.Like(url, q_type, q_value);
					addForSending(d);
				}
			}

			public DataNode run() 
			{
				return requestAddLikeSync(url, q_type, q_value, true);
			}
		});
	}

	
	// Request node
	public static void requestNode(final String url)
	{
		ThreadTransanction.execute_http("requestNode " + url, new ThreadTransanction.ThreadRunnable<DataNode>()
		{
			public void result(ThreadTransanction.ThreadStatus aStatus, DataNode aResult) 
			{
				// A failed fetch leaves the cached node untouched and queues nothing.
				if (aResult != null)
				{
					NODES.Get().put(url, aResult);
					NODES.Save();
					SettingHelper.Event(EVENT_CHANGE_NODE, url);
					requestForSending();
				}
			}

			public DataNode run() 
			{
				return requestNodeSync(url);
			}
		});
	}
	/**
	 * Builds the base URL plus "get_node?url=" with the page URL form-encoded ("a b" becomes
	 * "a+b") and lets the parser fill a fresh DataNode; an encoding error or failed parse gives
	 * null.
	 */
	public static DataNode requestNodeSync(String url)
	{
		DataNode data = new DataNode();
		String u;
		try
		{
			u = ConstComments.URL + "get_node?url=" + URLEncoder.encode(url, "UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return(null);
		}
		if (!XMLExtension.VovaJSONparser.Parse(data, u))
			data = null;
		return(data);
	}

	// Request Add comment
	public static DataNode requestAddCommentSync(String url, String text)
	{
		// Short form with no reply text or quote pair, always asking for the result.
		return(requestAddCommentSync(url, null, text, null, null, true));
	}
	/**
	 * Sends url, token, text and need_result as 1 or 0; q_type and q_value are sent only when both
	 * are non-null, fortext only when non-null. Returns the parsed node, or null on a missing
	 * token, failed parse or any exception.
	 */
	public static DataNode requestAddCommentSync(String url, String fortext, String text, String q_type, String q_value, boolean need_result)
	{
		DataNode data = new DataNode();
		try
		{
			String token = ConstComments.ENGINE.token();
			String u = ConstComments.URL + "add_comment" + 
			"?url=" + URLEncoder.encode(url, "UTF-8") + 
			"&token=" + token + 
			"&text=" + URLEncoder.encode(text, "UTF-8") +
			"&need_result=" + (need_result ? "1" : "0");
			if (q_type != null && q_value != null)
			{
				u += "&q_type=" + URLEncoder.encode(q_type, "UTF-8");
				u += "&q_value=" + URLEncoder.encode(q_value, "UTF-8");
			}
			if (fortext != null)
				u += "&fortext=" + URLEncoder.encode(fortext, "UTF-8");
			// The token check comes first, so with no token no request is made.
			if (token == null || !XMLExtension.VovaJSONparser.Parse(data, u))
				data = null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			data = null;
		}
		return(data);
	}

	// Request Add like
	public static DataNode requestAddLikeSync(String url, String q_type, String q_value, boolean need_result)
	{
		DataNode data = new DataNode();
		try
		{
			String token = ConstComments.ENGINE.token();
			String u = ConstComments.URL + "add_like" + 
			"?url=" + URLEncoder.encode(url, "UTF-8") + 
			"&token=" + token + 
			"&need_result=" + (need_result ? "1" : "0");
			if (q_type != null && q_value != null)
			{
				u += "&q_type=" + URLEncoder.encode(q_type, "UTF-8");
				u += "&q_value=" + URLEncoder.encode(q_value, "UTF-8");
			}
			if (token == null || !XMLExtension.VovaJSONparser.Parse(data, u))
				data = null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			data = null;
		}
		return(data);
	}

	// Handle Not sending
	public static void addForSending(DataForSending d)
	{
		synchronized (FORSENDING)
		{
			ArrayList<DataForSending> list = FORSENDING.Get();
			list.add(d);
			// Trims from the front, so with 20 queued a 21st item drops the oldest.
			while (list.size() > 20)
				list.remove(0);
			FORSENDING.Save();
		}
		// Only one delayed flush is pending at a time; the flag is cleared after it runs even if
		// the flush throws.
		if (!is_handling_forsending)
		{
			is_handling_forsending = true;
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						requestForSending();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					is_handling_forsending = false;
				}
			}, 5 * 1000);
		}
	}
	public static void requestForSending()
	{
		// Skips when the queue is empty or a flush is running or cooling down; the size is read
		// outside the lock, so an item added just after may wait for the next call.
		if (FORSENDING.Get().size() != 0 && !is_requesting_forsending)
		{
			is_requesting_forsending = true;
			ThreadTransanction.execute_http("requestForSending", new ThreadTransanction.ThreadRunnable<Object>()
			{
				// Successful server nodes by URL from this pass; a later success for the same URL
				// overwrites an earlier one, and result copies them into NODES.
				HashMap<String, DataNode> map = new HashMap<String, DataNode>();
				
				public void result(ThreadTransanction.ThreadStatus aStatus, Object aResult) 
				{
					for (Map.Entry<String, DataNode> entry : map.entrySet()) {
						NODES.Get().put(entry.getKey(), entry.getValue());
						NODES.Save();
						SettingHelper.Event(EVENT_CHANGE_NODE, entry.getKey());
					}
					// Allow the next sending only after a delay
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run() 
						{
							is_requesting_forsending = false;
						}
					}, 10 * 1000);
				}

				public Object run() 
				{
					// The size is re-read each step because successful items are removed in place.
					// The i-- after a removal keeps the next item at the same index. Failed items
					// stay queued for a later pass. Queue access is guarded by FORSENDING.
					for (int i = 0; ; i++)
					{
						DataNode node = null;
						DataForSending d;
						synchronized (FORSENDING)
						{
							if (i >= FORSENDING.Get().size())
								break;
							d = FORSENDING.Get().get(i);
						}
						// Items of any other type are neither sent nor removed.
						if (d.type.equals(DataForSending.TYPE_LIKE))
							node = requestAddLikeSync(d.url, d.q_type, d.q_value, true);
						else if (d.type.equals(DataForSending.TYPE_COMMENT))
							node = requestAddCommentSync(d.url, d.fortext, d.text, d.q_type, d.q_value, true);
						if (node != null)
						{
							map.put(d.url, node);
							synchronized (FORSENDING)
							{
								// remove matches this exact object, since DataForSending keeps
								// Object.equals; it returns false if the item was already dropped,
								// for example by the 20-item trim, and then i is left unchanged.
								if (FORSENDING.Get().remove(d))
									i--;
								FORSENDING.Save();
							}
						}
					}
					return(null);
				}
			});
		}
	}

	// Data for sending
	static public class DataForSending implements Serializable
	{
		private static final long serialVersionUID = -1640179484981209062L;
		/**
		 * TYPE_LIKE or TYPE_COMMENT, compared with equals because both are boxed Integers.
		 */
		public Integer type;
		public String url;
		public String text;
		public String fortext;
		public String q_type;
		public String q_value;
		public static Integer TYPE_LIKE = 0;
		public static Integer TYPE_COMMENT = 1;
		/**
		 * Like items carry no text or fortext.
		 */
		static public DataForSending Like(String url, String q_type, String q_value)
		{
			DataForSending d = new DataForSending();
			d.type = TYPE_LIKE;
			d.url = url;
			d.q_type = q_type;
			d.q_value = q_value;
			return(d);
		}
		static public DataForSending Comment(String url, String fortext, String text, String q_type, String q_value)
		{
			DataForSending d = new DataForSending();
			d.type = TYPE_COMMENT;
			d.text = text;
			d.fortext = fortext;
			d.url = url;
			d.q_type = q_type;
			d.q_value = q_value;
			return(d);
		}
	}
}
