/*
 * Makes a PullToRefresh that repaints itself through Refresh whenever SettingHelper delivers
 * EVENT_REFRESH_INTERFACE, binding on attach and unbinding on detach, and that shows a progress
 * indicator without the stop button while refreshing.
 */
package dordanex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ru.belrolia.reader3.common.S;
import ru.ixviria.main.SettingHelper;

import ua.com.belrolia.R;

public class PullToRefreshRight extends PullToRefresh implements SettingHelper.IBinder {

	public PullToRefreshRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		Refresh();
	}

	@Override
	public void setRefreshed(ThreadTransanction.ThreadHandler handler) {
		state = 2;
		current_handler = handler;
		reset_key = 0;
		headerImage.clearAnimation();
		headerImage.setVisibility(View.INVISIBLE);
		header.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		headerTextUpdated.setText("");

		animTo(headerHeight, 5);
		button_stop.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		SettingHelper.Bind(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		SettingHelper.Unbind(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void handle(Integer event, Object param) {
		if (event == S.EVENT_REFRESH_INTERFACE) {
			Refresh();
		}
	}

	@Override
	public void setDivider() {
		listView.setDivider(null);
	}
}
