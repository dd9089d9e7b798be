/*
 * Server reply for one page URL holding its comments and likes, with lookups that filter them by
 * the (q_type, q_value) pair each item is attached to. Fields with the XMLExtension annotations
 * are the ones the parser fills.
 */
package ru.ixviria.comments;

import java.io.Serializable;
import java.util.ArrayList;

import ru.ixviria.main.XMLExtension;

public class DataNode implements Serializable
{
	private static final long serialVersionUID = 8381024824886598690L;
	@XMLExtension.Data public String url;
	@XMLExtension.DataList public ArrayList<DataComment> comments;
	@XMLExtension.DataList public ArrayList<DataLike> likes;
	/**
	 * Returns each matching comment followed by its replies, found recursively as comments with
	 * q_type "id" and q_value equal to the parent's id; e.g. A with id 7, then B with q_type "id"
	 * and q_value "7", then B's own replies.
	 */
	public ArrayList<DataComment> getComments(String q_type, String q_value)
	{
		ArrayList<DataComment> list = new ArrayList<DataNode.DataComment>();
		if (comments != null)
		{
			for(DataComment c : comments)
			{
				if (c.q_type != null && c.q_value != null && c.q_type.equals(q_type) && c.q_value.equals(q_value))
				{
					list.add(c);
					list.addAll(getComments("id", c.id));
				}
			}
		}
		return(list);
	}
	
	// Is my like
	public boolean isMyLike(String q_type, String q_value)
	{
		// False when no user is known; otherwise true if any like on the pair carries the current
		// user's id.
		String user_id = ConstComments.ENGINE.user_id();
		if (user_id == null)
			return(false);
		if (likes != null)
		{
			for(DataLike c : likes)
			{
				if (c.q_type != null && c.q_value != null && c.q_type.equals(q_type) && c.q_value.equals(q_value))
					if (c.user_id.equals(user_id))
						return(true);
			}
		}
		return(false);
	}
	
	// Get likes
	public ArrayList<DataLike> getLikes(String q_type, String q_value)
	{
		ArrayList<DataLike> list = new ArrayList<DataNode.DataLike>();
		if (likes != null)
		{
			for(DataLike c : likes)
			{
				if (c.q_type != null && c.q_value != null && c.q_type.equals(q_type) && c.q_value.equals(q_value))
					list.add(c);
			}
		}
		return(list);
	}
	// Is comment exist
	public boolean isHaveComment(String comment_id)
	{
		if (comments != null)
		{
			for(DataComment c : comments)
			{
				// Compares ids exactly, so a local comment matches only the id "preview".
				if (c.id.equals(comment_id))
					return(true);
			}
		}
		return(false);
	}
	// Class comment
	static public class DataComment implements Serializable
	{
		private static final long serialVersionUID = -1177969419365612819L;
		@XMLExtension.Data public String user_id;
		@XMLExtension.Data public String user_name;
		@XMLExtension.Data public String user_photo;
		@XMLExtension.Data public String id;
		@XMLExtension.Data public String q_type;
		@XMLExtension.Data public String q_value;
		@XMLExtension.Data public String text;
		@XMLExtension.Data public String fortext;
		
		/**
		 * Name and text on two lines, e.g. name "N" and text "Hi" give "N:\nHi".
		 */
		public String getSmallText()
		{
			return(user_name + ":\n" + text);
		}
	}
	static public class DataLike implements Serializable
	{
		private static final long serialVersionUID = -8950152369538285267L;
		@XMLExtension.Data public String user_id;
		@XMLExtension.Data public String q_type;
		@XMLExtension.Data public String q_value;
	}
}
