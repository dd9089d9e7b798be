// Stand-in for the SwipeBackLayout library's SwipeBackActivity (its served build needs a newer
// support library than this project has): only what the photo viewers call, written from them.
package swipeback;

import android.app.Activity;

/**
 * An activity whose content sits in a SwipeBackLayout, so a drag from the tracked edge closes it.
 */
public class SwipeBackActivity extends Activity
{
	private SwipeBackLayout layout;

	public SwipeBackLayout getSwipeBackLayout()
	{
		if(layout == null)
			layout = new SwipeBackLayout(this);
		return layout;
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(getSwipeBackLayout());
		getLayoutInflater().inflate(layoutResID, layout);
	}
}
