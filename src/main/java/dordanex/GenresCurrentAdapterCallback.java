/*
 * Does the same delivery as the plain genre callback, but only for the genre that is still current
 * in Vova.GenresData. Post ignores a result for any other genre, and the Runnable checks again
 * when it runs because the main-looper delay can span a genre switch. List updates read
 * GetCurrentGenre() while callbacks name the stored genre. A retry calls the ViewList overload
 * that takes no genre argument.
 */
package dordanex;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;

class GenresCurrentAdapterCallback implements AbstractGenre.IGetBaseAdapter
{
	private final PullToRefresh mListView;
	private final AbstractGenre genre;
	private final long mil;
	private final long timeout;
	private final Boolean aUpdate;
	private final Vova.GenresData.IViewList callback;
	private final String name;

	GenresCurrentAdapterCallback(PullToRefresh a_mListView, AbstractGenre what, long a_mil, long a_timeout, Boolean a_aUpdate, Vova.GenresData.IViewList a_callback, String a_name)
	{
		mListView = a_mListView;
		genre = what;
		mil = a_mil;
		timeout = a_timeout;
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
		// When the genre is no longer current nothing happens at all: no callback and no list
		// change.
		if(Vova.GenresData.GetCurrentGenre() == genre)
		{
			Runnable run = new Runnable()
			{
				@Override
				public void run()
				{
					// Rechecked here because the delayed post leaves up to timeout milliseconds
					// for the current genre to change.
					if(Vova.GenresData.GetCurrentGenre() != genre)
						return;
					try
					{
						mListView.setUpdatable(Vova.GenresData.GetCurrentGenre().IsUpdatable());

						// A null adapter always enters this branch, and an AdapterNull enters only
						// when the genre is updatable and aUpdate is true. attempts is
						// incremented, and a retry is made only while it stays zero or below.
						// Otherwise NotSuccess fires and control falls through to setAdapter and
						// Success.
						if(adapter instanceof AdapterGenre.AdapterNull && genre.IsUpdatable() && aUpdate || adapter == null)
						{
							Vova.GenresData.attempts++;
							if(Vova.GenresData.attempts <= 0)
							{
								ThreadTransanction.BAssert.log("try again " + Vova.GenresData.attempts);
								Vova.GenresData.ViewList(mListView, aUpdate, callback);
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

						mListView.setAdapter(adapter, Vova.GenresData.GetCurrentGenre().GetLastUpdate());
						if(aUpdate)
						{
							mListView.setError(Vova.GenresData.GetCurrentGenre().IsLastUpdateError(), Vova.GenresData.GetCurrentGenre().GetLastUpdate());
						}
						if(callback != null)
						{
							callback.Success(genre, adapter, name, aUpdate);
						}
						if(Vova.GenresData.GetCurrentGenre().IsAddPossible() && !(adapter instanceof AdapterGenre.AdapterNull))
						{
							mListView.SetFooterOnClickListener(new View.OnClickListener()
							{
								boolean is_action = false;

								@Override
								public void onClick(View view)
								{
									if(!is_action)
									{
										is_action = true;

										mListView.onAddUpdate();
										Vova.GenresData.GetCurrentGenre().GetAddUpdate((AdapterGenre)adapter, new AbstractGenre.IGetBaseAdapter()
										{
											@Override
											public void Post(BaseAdapter adapter)
											{
												if(callback != null)
												{
													callback.AddSuccess(genre, name, aUpdate);
												}
												// AddSuccess above fires whatever the current genre
												// is, but the footer is touched only if this genre
												// is still current. is_action is reset either way,
												// so the footer works again.
												if(Vova.GenresData.GetCurrentGenre() == genre)
												{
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
}
