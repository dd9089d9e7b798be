/*
 * Fetches a JSON document from a subclass-supplied URL into a fresh D, keeps it in a single
 * setting and raises events. Update runs the fetch off the caller through ThreadTransanction,
 * guarded by is_updating. Its callback hands the stored and new values to Result, which fires
 * EVENT_ERROR on null, or calls Merge and then fires EVENT_UPDATE.
 */
package ru.ixviria.main;

import java.io.Serializable;
import dordanex.ThreadTransanction;

public abstract class VovaUpdater<D extends Serializable> {

	/**
	 * Event ids sit next to the setting id: a setting of 10 gives update event 11 and error event
	 * 12.
	 */
	public Integer SETTING = getSetting();
	public Integer EVENT_UPDATE = getSetting() + 1;
	public Integer EVENT_ERROR = getSetting() + 2;
	public SettingHelper.SettingSingle<D> DATA = new SettingHelper.SettingSingle<D>(SETTING);

	Boolean is_updating = false;

	public void Update() {
		if (!is_updating) {
			is_updating = true;
			ThreadTransanction.execute_http("get " + getClass(), new ThreadTransanction.ThreadRunnable<D>() {

				@Override
				public D run() {
					return UpdateSync();
				}

				@Override
				public void result(ThreadTransanction.ThreadStatus aStatus, D aResult) {
					is_updating = false;
					Result(DATA.Get(), aResult);
				}
			});
		}
	}

	protected void Result(D d_old, D d_new) {
		if (d_new == null)
			SettingHelper.Event(EVENT_ERROR);
		else {
			Merge(d_old, d_new);
			SettingHelper.Event(EVENT_UPDATE);
		}
	}

	protected void Merge(D d_old, D d_new) {
			Save(d_new);
	}

	public D UpdateSync(String url) {

		D obj = newObj(); // реализовано в потомках

		if (XMLExtension.VovaJSONparser.Parse(obj, url) == false)
			obj = null;

		return obj;
	}

	public D UpdateSync() {
		return UpdateSync(getUrl()); // реализовано в потомках
	}

	abstract String getUrl();

	abstract Integer getSetting();

	abstract D newObj();

	public Boolean IsEmpty() {
		return (DATA.Get() == null) ? true : false;
	}

	public D Get() {
		return DATA.Get();
	}

	public void Save(D data) {
		DATA.Save(data);
	}

}
