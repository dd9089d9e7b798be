package ru.ixviria.comments;

import android.content.Context;

/**
 * ENGINE and URL must be set before Comments is used. Endpoint names such as "add_comment" are
 * appended straight onto URL.
 */
public class ConstComments 
{
	static public ICommentsEngine ENGINE;
	static public String URL;
	static public interface ICommentsEngine
	{
		// Request comments
		void requestComments(Context aContext, String url, String fortext, String q_type, String q_value);
		void requestAuth(Context aContext);
		// Save comment
		void Save(Context aContext, String aText);
		// Copy comment
		void Copy(Context aContext, String aText);
		// Share comment
		void Share(Context aContext, String aText);
		// Get token
		String token();
		// Get user_name
		String user_name();
		// Get user_id
		String user_id();
	}
}
