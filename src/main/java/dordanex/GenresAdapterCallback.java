/*
 * Applies a genre's adapter result to a pull-to-refresh list, but not before a minimum time has
 * passed since the request began. Post's Runnable sets the list's updatable flag, adapter and
 * error state, reports to the optional callback, and wires the footer to load more rows through
 * GetAddUpdate. A null or rejected result may first re-request the list, gated by the shared
 * attempts counter.
 */
package dordanex;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;

class GenresAdapterCallback implements AbstractGenre.IGetBaseAdapter
{
	private final PullToRefresh mListView;
	private final long mil;
	private final long timeout;
	private final AbstractGenre genre;
	private final Boolean aUpdate;
	private final Vova.GenresData.IViewList callback;
	private final String name;

	GenresAdapterCallback(PullToRefresh a_mListView, long a_mil, long a_timeout, AbstractGenre a_genre, Boolean a_aUpdate, Vova.GenresData.IViewList a_callback, String a_name)
	{
		mListView = a_mListView;
		mil = a_mil;
		timeout = a_timeout;
		genre = a_genre;
		aUpdate = a_aUpdate;
		callback = a_callback;
		name = a_name;
	}

	@Override
	public void ToUpdate()
	{
		mListView.setRefreshed(null);
	}

	@Override
	public void Post(final BaseAdapter adapter)
	{
		// Once built, the Runnable is posted to the main looper for whatever is left of timeout
		// since mil. For example, timeout 500 with 200 ms elapsed gives a 300 ms delay. If nothing
		// is left, it runs at once on the thread that called Post.
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					mListView.setUpdatable(genre.IsUpdatable());

					// By operator precedence a null adapter always enters this branch, while an
					// AdapterNull enters only when the genre is updatable and aUpdate is true.
					if(adapter instanceof AdapterGenre.AdapterNull && genre.IsUpdatable() && aUpdate || adapter == null)
					{
						// The shared counter is incremented first, and a new request is made only
						// while it is still zero or below. Otherwise NotSuccess is reported and
						// control falls through, so setAdapter and Success below still run.
						Vova.GenresData.attempts++;
						if(Vova.GenresData.attempts <= 0)
						{
							ThreadTransanction.BAssert.log("try again " + Vova.GenresData.attempts);
							Vova.GenresData.ViewList(genre, mListView, aUpdate, callback);
							return;
						}
						else
						{
							if(callback != null)
							{
								callback.NotSuccess(genre, name, aUpdate);
							}
						}
					}
					else if(adapter instanceof AdapterGenre.AdapterNull)
					{
					}

					mListView.setAdapter(adapter, genre.GetLastUpdate());
					if(aUpdate)
					{
						mListView.setError(genre.IsLastUpdateError(), genre.GetLastUpdate());
					}
					if(callback != null)
					{
						callback.Success(genre, adapter, name, aUpdate);
					}
					if(genre.IsAddPossible() && !(adapter instanceof AdapterGenre.AdapterNull))
					{
						mListView.SetFooterOnClickListener(new View.OnClickListener()
						{
							// Blocks further taps until the GetAddUpdate reply arrives, so each
							// footer has at most one load-more request in flight.
							boolean is_action = false;

							@Override
							public void onClick(View view)
							{
								if(!is_action)
								{
									is_action = true;

									mListView.onAddUpdate();
									genre.GetAddUpdate((AdapterGenre)adapter, new AbstractGenre.IGetBaseAdapter()
									{
										@Override
										public void Post(BaseAdapter adapter)
										{
											if(callback != null)
											{
												callback.AddSuccess(genre, name, aUpdate);
											}
											if(adapter == null)
											{
												mListView.onAddError();
											}
											else
											{
												mListView.onAddComplete();
											}
											if(!genre.IsAddPossible())
											{
												mListView.setNoAddUpdate();
											}
											is_action = false;
										}

										@Override
										public void ToUpdate()
										{
										}
									});
								}
							}
						});
					}
				}
				catch(Exception e)
				{
					if(callback != null)
					{
						callback.NotSuccess(genre, name, aUpdate);
					}
					e.printStackTrace();
				}
			}
		};

		// deliver no earlier than the timeout after the request started
		if(System.currentTimeMillis() - mil < timeout)
			new Handler(Looper.getMainLooper()).postDelayed(run, timeout - (System.currentTimeMillis() - mil));
		else
			run.run();
	}

}
