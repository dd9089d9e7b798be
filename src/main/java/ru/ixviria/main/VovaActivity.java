package ru.ixviria.main;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * Views registered with AddStateSaver keep their state in memory across a configuration change:
 * it is taken when the activity is destroyed for the change and handed to the saver of the same
 * id in the new instance.
 */
public class VovaActivity extends FragmentActivity {

	public interface IStateSaver {
		String getSaveStateId();
		Object saveState();
		void restoreState(Object state);
	}

	static final HashMap<String, Object> states = new HashMap<String, Object>();
	final ArrayList<IStateSaver> savers = new ArrayList<IStateSaver>();

	public static void AddStateSaver(Context aContext, IStateSaver aSaver) {
		if (aContext instanceof VovaActivity) {
			((VovaActivity) aContext).savers.add(aSaver);
			Object state = states.remove(aSaver.getSaveStateId());
			if (state != null)
				aSaver.restoreState(state);
		}
	}

	@Override
	protected void onDestroy() {
		if (isChangingConfigurations()) {
			for (IStateSaver saver : savers)
				states.put(saver.getSaveStateId(), saver.saveState());
		}
		super.onDestroy();
	}
}
