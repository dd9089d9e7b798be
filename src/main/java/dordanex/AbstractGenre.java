/*
 * Loads items of type D from the local database or the server, keeps them in an in-memory list and
 * adapter cache, and hands ready BaseAdapter objects to a caller through IGetBaseAdapter
 * callbacks. GetAdapter starts a background load through GetArray. If that load yields nothing, or
 * an updatable genre has no last-update date, the result callback signals ToUpdate and runs
 * GetUpdateAdapter. GetUpdateAdapter fetches from the server, merges the new items into listCashe,
 * saves them, deletes stored items beyond max and posts a fresh adapter. listCashe, cashe_adapter,
 * date and bool_error are shared across these callbacks, while subclasses supply the item and
 * content views and the update policy hooks.
 */
package dordanex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Класс жанра для работы с БД и сервером, а также требует определения вьюера
 *
 * @param <D> параметр для дата класса
 */
public abstract class AbstractGenre<D extends AbstractData> extends AbstractLoader<D> implements Vova.IClosable {
	/**
	 * Set true by UpdateThreadRunnable when the server fetch returned null, and cleared again when
	 * a load result or a successful update arrives.
	 */
	public boolean IsLastUpdateError() {
		return bool_error;
	}

	/**
	 * как часто можно обновляться
	 * если IsUpdatable()
	 *
	 * @return
	 */
	protected Long GetUpdateTimeInterval() {
		// A zero interval makes IsNeedUpdate return false, which disables automatic refresh; a
		// subclass returning a positive value enables it.
		return 0L;
	}

	@Override
	public void Close() {
		// Closing only drops the in-memory list and adapter; rows stored in the database stay.
		ClearCache();
	}

	/**
	 * Shared by all genres and filled lazily by GetInflater from the first Context passed in.
	 */
	static LayoutInflater mInflater;

	/**
	 * Number of leading items kept in storage after an update when IsDeleteOld is true; items from
	 * index max onward in the sorted merged list are deleted from the database.
	 */
	protected int max = 50;
	boolean bool_error;
	public boolean bool_getarray = false;

	public AbstractGenre(String table, String avalibleGenreUrl, String avalibleGenreTag,
						 ArrayList<AbstractData.Tag> tag, Boolean isDeleteOld) {
		super(table, avalibleGenreUrl, avalibleGenreTag, tag, isDeleteOld);
		bool_error = false;
	}

	/**
	 * Time of the last database load or server fetch; null blocks IsNeedUpdate and, for updatable
	 * genres, forces the load result into the update branch.
	 */
	Date date = null;

	public Date GetLastUpdate() {
		return date;
	}

	public void OnExitContent() {
	}

	/**
	 * Shared by GetArray, GetAdapter and the update callbacks; null or empty means the next
	 * GetAdapter call reloads.
	 */
	protected ArrayList<D> listCashe;
	protected BaseAdapter cashe_adapter;

	public void ClearCache() {
		// The adapter is handed to Vova.Close before the reference is dropped, so a later
		// GetAdapter builds a new one.
		Vova.Close(cashe_adapter);
		cashe_adapter = null;
		listCashe = null;
	}

	/**
	 * @param l_new
	 * @param l_cache
	 */
	public void SetCorrect(ArrayList<D> l_new, ArrayList<D> l_cache) {

		// Nothing is corrected when either side is missing, for example on the first update before
		// any cache exists.
		if (l_new == null || l_cache == null) {
			return;
		}

		// IsOversave decides the argument order for GetMinusArrays: when true the cache list is
		// passed first, otherwise the new list is.
		if (IsOversave()) {
			Vova.GenresData.GetMinusArrays(l_cache, l_new);
		} else {
			Vova.GenresData.GetMinusArrays(l_new, l_cache);
		}
	}

	/**
	 * метод для получения текущего массива перед обновления
	 * дополнения кэша
	 *
	 * @return
	 */
	public ArrayList<D> GetArray() {
		// Reloads unless a non-empty cached list exists and caching is enabled; with caching off,
		// every call reloads.
		if (listCashe == null || listCashe.size() == 0 || !IsCasheSaving()) {

			// Updatable genres read from the database and take the stored update date; the others
			// fetch straight from the server.
			if (IsUpdatable()) {
				listCashe = GetDatas();
				if (listCashe != null && listCashe.size() != 0) {
					listCashe = Sort(listCashe);
					date = GetLastUpdateDate();
				}
			} else {
				listCashe = GetUpdateArray();
				if (listCashe == null) {
					// A failed server fetch gives the caller an empty list but leaves listCashe
					// null, so the next call tries again.
					return new ArrayList<D>();
				} else {
					listCashe = Sort(listCashe);
				}
			}
		} else {
			ThreadTransanction.BAssert.log("get data from cashe");
		}
		return listCashe;
	}

	public ArrayList<D> GetUpdate() {
		// date is stamped only on a non-null result, so an empty list still counts as a successful
		// update.
		ArrayList<D> list = GetUpdateArray();
		if (list != null) {
			date = new Date();
		} else {
			ThreadTransanction.BAssert.log("Update " + getClass().getSimpleName() + " return NULL");
			list = null;
		}
		return list;
	}

	/**
	 * Геттер для данных на отображении контента
	 *
	 * @param d
	 * @return
	 */
	protected D GetDataForContent(D d) {
		return d;
	}

	/**
	 * @param context
	 * @param d
	 */
	protected abstract View GetContent(Context context, D d);

	/**
	 * геттер, обязательный для отображения в списке
	 *
	 * @param context
	 * @param vw
	 * @param d
	 * @return
	 */
	public abstract View GetItem(Context context, View vw, D d);

	/**
	 * Текст, отображаемый в списке при отсутствии данных
	 *
	 * @return
	 */
	public abstract CharSequence GetNoDataText();

	/**
	 * по умолчанию true
	 *
	 * @return
	 */
	public boolean IsViewContent() {
		return true;
	}

	public abstract Boolean IsBannerViewer();

	/**
	 * Selects the database-first path in GetArray and gates GetUpdateAdapter, which does nothing
	 * and returns null when this is false.
	 */
	public abstract Boolean IsUpdatable();

	/**
	 * проверяет надо ли обновляться
	 * по дате апдейта
	 *
	 * @return
	 */
	public boolean IsNeedUpdate() {
		// Any exception thrown while checking is treated as no update needed.
		try {
			// An update is due only for an updatable genre that has a last-update date, a non-zero
			// interval and auto-update enabled in ProjectRelations.
			if (GetLastUpdate() == null || !IsUpdatable() || GetUpdateTimeInterval() == 0 || !ProjectRelations.isAutoUpdate()) {
				return false;
			}

			Date d = new Date();
			// The elapsed check uses the genre's update interval in milliseconds.
			if (d.getTime() - GetLastUpdate().getTime() > GetUpdateTimeInterval()) {
				// Example: with an interval of 60000 and the last update 90000 ms ago, 90000 >
				// 60000 gives true; at 30000 ms ago it falls through to false.
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * нужно ли обновлять кэш
	 * <p/>
	 * по умолчанию false
	 *
	 * @return
	 */
	public boolean IsOldData() {
		// When a subclass returns true, GetAdapter reloads even with a cache, and the load result
		// goes to the server update (or to an empty adapter if not updatable), while listCashe is
		// kept as the base for merging.
		return false;
	}

	public final void GetAdapter(final Context context, final IGetBaseAdapter postMethod) {
		// Read once so the reload decision and the nulling below use the same value.
		final boolean is_old_data = IsOldData();
		if (listCashe == null || listCashe.size() == 0 || !IsCasheSaving() || is_old_data) {
			// Old data keeps listCashe so the later update can merge into it; otherwise the list
			// is cleared so GetArray reloads.
			if (!is_old_data)
				listCashe = null;
			// The load runs on a background thread, and the adapter is posted from
			// GetThreadRunnable.result.
			ThreadTransanction.execute(GetName() + " loading",
					new GetThreadRunnable(context, postMethod));
		} else {
			ThreadTransanction.BAssert.log("get cashe");

			// Reuses the cached adapter when present, so repeated calls hand out the same
			// instance.
			if (cashe_adapter == null)
				cashe_adapter = new AdapterGenre(context, AbstractGenre.this, (ArrayList) listCashe);
			postMethod.Post(cashe_adapter);
		}
	}

	/**
	 * Background load step of GetAdapter: run calls GetArray, and result chooses between posting
	 * an adapter and starting a server update.
	 */
	private final class GetThreadRunnable implements ThreadTransanction.ThreadRunnable<ArrayList<D>> {
		private final Context context;
		private final IGetBaseAdapter postMethod;

		private GetThreadRunnable(Context context, IGetBaseAdapter postMethod) {
			this.context = context;
			this.postMethod = postMethod;
		}

		@Override
		public final void result(ThreadTransanction.ThreadStatus aStatus, ArrayList<D> aResult) {
			bool_error = false;
			boolean is_old_data = IsOldData();
			// An empty load, an updatable genre with a null date, or old data all take the update
			// branch; for example, an empty table on first launch leads to ToUpdate and then
			// GetUpdateAdapter.
			if (aResult == null || aResult.size() == 0 || (GetLastUpdate() == null && IsUpdatable()) || is_old_data) {
				if (IsUpdatable()) {
					ThreadTransanction.BAssert.log("result null, get update");

					// ToUpdate notifies the caller before GetUpdateAdapter begins; the adapter
					// itself still arrives later through Post.
					postMethod.ToUpdate();
					GetUpdateAdapter(context, postMethod);
				} else {
					ThreadTransanction.BAssert.log("get null list");
					postMethod.Post(new AdapterGenre.AdapterNull());
				}
			} else {
				ThreadTransanction.BAssert.log("adapter is loaded");

				// aResult is normally the same list GetArray stored in listCashe, so the adapter
				// and the cache share it.
				cashe_adapter = new AdapterGenre(context, AbstractGenre.this, (ArrayList) aResult);
				postMethod.Post(cashe_adapter);
				// With caching disabled, the adapter is handed over but not kept, so the next
				// GetAdapter loads again.
				if (!IsCasheSaving()) {
					cashe_adapter = null;
					listCashe = null;
				}
			}
		}

		@Override
		public final ArrayList<D> run() {
			return GetArray();
		}
	}

	/**
	 * Returns the fetch handler only when listCashe is already set; when the cache is null, it is
	 * loaded first and the fetch starts from that load's callback, so null is returned then as
	 * well as for non-updatable genres.
	 */
	public final ThreadTransanction.ThreadHandler GetUpdateAdapter(final Context context, final IGetBaseAdapter postMethod) {
		if (IsUpdatable()) {
			IGet get = new IGet() {

				@Override
				public void Post() {
					ThreadTransanction.execute_http_main(GetName() + " update", new UpdateThreadRunnable(AbstractGenre.this, postMethod, context));
				}
			};
			// The merge in UpdateThreadRunnable uses the current list, so a missing cache is
			// loaded before fetching.
			if (listCashe == null) {
				ThreadTransanction.execute(GetName() + " loading for update",
						new GetForUpdateThreadRunnable(get));
			} else
				return ThreadTransanction.execute_http_main(GetName() + " update", new UpdateThreadRunnable(AbstractGenre.this, postMethod, context));
		}
		return null;
	}

	/**
	 * Loads the current list in the background, stores it in listCashe and then starts the
	 * deferred server fetch through IGet.Post.
	 */
	private final class GetForUpdateThreadRunnable implements ThreadTransanction.ThreadRunnable<ArrayList<D>> {
		private final IGet update;

		private GetForUpdateThreadRunnable(IGet getCurrent) {
			this.update = getCurrent;
		}

		@Override
		public final void result(ThreadTransanction.ThreadStatus aStatus, ArrayList<D> aResult) {
			listCashe = null;
			listCashe = aResult;
			update.Post();
		}

		@Override
		public final ArrayList<D> run() {
			return GetArray();
		}
	}

	/**
	 * Server fetch step: run calls GetUpdate, and result merges the new items into the cache,
	 * saves them and posts an adapter.
	 */
	private final class UpdateThreadRunnable implements ThreadTransanction.ThreadRunnable<ArrayList<D>> {
		private final AbstractGenre current;
		private final IGetBaseAdapter postMethod;
		private final Context context;

		private UpdateThreadRunnable(AbstractGenre current, IGetBaseAdapter postMethod, Context context) {
			this.current = current;
			this.postMethod = postMethod;
			this.context = context;
		}

		@Override
		public final void result(ThreadTransanction.ThreadStatus aStatus, ArrayList<D> aNewResult) {
			// A failed fetch marks the error flag and still posts something: an adapter over the
			// previous cached list if one exists, otherwise an empty adapter.
			if (aNewResult == null) {
				bool_error = true;
				if (postMethod != null) {
					if (listCashe == null || listCashe.size() == 0) {
						postMethod.Post(new AdapterGenre.AdapterNull());
					} else {
						cashe_adapter = new AdapterGenre(context, current, (ArrayList<AbstractData>) (ArrayList) listCashe);
						postMethod.Post(cashe_adapter);
						if (!IsCasheSaving()) {
							cashe_adapter = null;
							listCashe = null;
						}
					}
				}
			} else {
				bool_error = false;

				// SetCorrect runs before saving and merging, and does nothing when listCashe is
				// null.
				current.SetCorrect(aNewResult, listCashe);
				// Only updatable genres save fetched items to the database.
				if (IsUpdatable())
					SaveDatas(aNewResult);

				//get sum arrays and save before
				listCashe = Sort(Vova.GenresData.GetSumArrays(aNewResult, listCashe));

				//delete old datas
				if (IsDeleteOld()) {
					// Example: with max 50 and 63 merged items, indices 50 to 62 (13 items) are
					// deleted from the database, while listCashe keeps all 63 in memory.
					if ((listCashe.size()) > max) {
						ArrayList<D> list = new ArrayList<D>();
						for (int i = max; i < listCashe.size(); i++) {
							list.add(listCashe.get(i));
						}

						DeleteDataList(list);
					}
				}

				// With a null postMethod, the cache is updated but no adapter is built or posted.
				if (postMethod != null) {
					cashe_adapter = new AdapterGenre(context, current, (ArrayList<AbstractData>) (ArrayList) listCashe);
					postMethod.Post(cashe_adapter);

					if (!IsCasheSaving()) {
						cashe_adapter = null;
						listCashe = null;
					}
				}

				try {
					// The content screen is refreshed only when new items arrived and this genre,
					// compared by name, is the current one; any exception here is printed and
					// ignored.
					if (aNewResult.size() != 0 && Vova.GenresData.GetCurrentGenre() != null && GetName().equals(Vova.GenresData.GetCurrentGenre().GetName())) {
						ActivityContent.OnUpdate();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public final ArrayList<D> run() {
			return GetUpdate();
		}
	}

	/**
	 * using only for order and sort datas
	 *
	 * @param aResult
	 */
	protected ArrayList<D> Sort(ArrayList<D> aResult) {
		// Default keeps the given order; the load, update and add paths all pass their lists
		// through this hook, so overriding it orders every list shown.
		return aResult;
	}

	public static LayoutInflater GetInflater(Context context) {
		// Caches the inflater from the first Context in a static field; later calls ignore their
		// Context.
		if (mInflater == null)
			mInflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		return mInflater;
	}

	public interface IGetBaseAdapter {
		void Post(BaseAdapter adapter);

		void ToUpdate();
	}

	public interface IGet {
		public void Post();
	}

	public interface IGetView {
		public void Post(View vw);
	}

	public final void GetContentView(final Context context, final AbstractData data, final IGetView postMethod) {
		// Nothing runs when postMethod is null; otherwise the view is built through execute_ui,
		// with data cast unchecked to this genre's type D.
		if (postMethod != null) {
			ThreadTransanction.execute_ui("Loading content" + ": " + data.getClass().getName(), new ThreadTransanction.ThreadRunnable<View>() {
				@Override
				public View run() {
					D get = GetDataForContent((D) data);
					return GetContent(context, get);
				}

				@Override
				public void result(ThreadTransanction.ThreadStatus aStatus, View aResult) {
					postMethod.Post(aResult);
				}
			});
		}
	}

	private String id = "";

	public final String GetId() {
		return id;
	}

	public final void SetId(String value) {
		id = value;
	}

	private String mName = "";

	public String GetName() {
		return mName;
	}

	public final void SetName(String value) {
		mName = value;
	}

	/**
	 * можно ли добавить ленту
	 *
	 * @return
	 */
	public Boolean IsAddPossible() {
		return false;
	}

	protected ArrayList<D> GetAddUpdate(int count) {
		// Default returns null, which makes GetAddUpdate post null; count is the number of items
		// the adapter already holds.
		return null;
	}

	/**
	 * по умолчанию false
	 * true, когда загружается контент
	 *
	 * @return
	 */
	public boolean IsUpdateAfterExitContent() {
		return false;
	}

	/**
	 * запрос на добавление
	 *
	 * @param adapter
	 * @param postMethod
	 */
	public final void GetAddUpdate(final AdapterGenre adapter, final IGetBaseAdapter postMethod) {
		// Fetches more items using the adapter's current size, merges them with the adapter's
		// items, sorts them into listCashe and refreshes that same adapter before posting it; a
		// null result posts null.
		ThreadTransanction.execute_http_main(GetName() + " " + "add", new ThreadTransanction.ThreadRunnable<ArrayList<D>>() {

			@Override
			public void result(ThreadTransanction.ThreadStatus aStatus, ArrayList<D> aResult) {
				if (aResult != null) {
					listCashe = Sort(Vova.GenresData.GetSumArrays((ArrayList<D>) (ArrayList) adapter.GetDatas(), aResult));
					adapter.SetDatas((ArrayList<AbstractData>) (ArrayList) listCashe);
					adapter.notifyDataSetChanged();
					postMethod.Post(adapter);
				} else {
					postMethod.Post(null);
				}
			}

			@Override
			public ArrayList<D> run() {
				return GetAddUpdate(adapter.GetDatas().size());
			}

		});
	}

	public interface IContent {
		/**
		 * метод обновления параметров вью
		 */
		void onUpdate();

		void onHandshakeUpdate();

		Object onSaveInstance();

		void RestoreInstance(Object obj);

		void Refresh();

		void Resume();

		void Destroy();
	}

	/**
	 * кэшируется, не должно быть тяжелым
	 *
	 * @return
	 */
	protected boolean IsCasheSaving() {
		// Default true lets GetAdapter reuse listCashe and cashe_adapter; when false, both are
		// dropped after each post.
		return true;
	}

	/**
	 * заглушка
	 *
	 * @return
	 */
	public boolean IsSettingAvailable() {
		return false;
	}

	public void ToSettings() {
	}

	public String GetSettingName() {
		return "settingname";
	}

	public void SetDefault() {
		// Deletes this genre's stored rows and clears the in-memory cache, so the next GetAdapter
		// starts from scratch.
		DeleteAllDatas();
		ClearCache();
	}
}
