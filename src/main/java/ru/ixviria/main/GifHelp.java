package ru.ixviria.main;

import android.graphics.Movie;

/**
 * Gif files downloaded into a file cache by a FileDownloader; results come as EVENT_GET or
 * EVENT_ERROR with a DataMovieDownload.
 */
public class GifHelp {

	public static class DataMovieDownload {
		public String url;
		public Movie movie;
		public DataMovieDownload(String aUrl, Movie aMovie) {
			url = aUrl;
			movie = aMovie;
		}
	}

	public static Integer EVENT_GET = 613004211;
	public static Integer EVENT_ERROR = 613004212;
	static FileDownloader downloader;

	static synchronized FileDownloader downloader() {
		if (downloader == null) {
			downloader = new FileDownloader("gifhelp");
			SettingHelper.Bind(binder);
		}
		return downloader;
	}

	static SettingHelper.IBinder binder = new SettingHelper.IBinder() {
		@Override
		public void handle(Integer aEvent, Object aParam) {
			if (aEvent.equals(downloader.EVENT_DOWNLOAD_END)) {
				post(((FileDownloader.DataDownload) aParam).url);
			} else if (aEvent.equals(downloader.EVENT_DOWNLOAD_ERROR)) {
				SettingHelper.Event(EVENT_ERROR, new DataMovieDownload(((FileDownloader.DataDownload) aParam).url, null));
			}
		}
	};

	static void post(String aUrl) {
		Movie movie = Get(aUrl);
		SettingHelper.Event(movie != null ? EVENT_GET : EVENT_ERROR, new DataMovieDownload(aUrl, movie));
	}

	/** Whether the file is stored. */
	public static boolean IsCashed(String aUrl) {
		FileDownloader.DataDownload d = new FileDownloader.DataDownload(aUrl);
		return downloader().IsFileExist(d) && downloader.GetFile(d).exists();
	}

	/** The stored movie, or null. */
	public static Movie Get(String aUrl) {
		return Movie.decodeFile(downloader().GetPath(new FileDownloader.DataDownload(aUrl)));
	}

	/** A stored entry whose file is gone is fetched again. */
	public static void GetAsync(String aUrl) {
		FileDownloader.DataDownload d = new FileDownloader.DataDownload(aUrl);
		d.is_need_update = !downloader().GetFile(d).exists();
		if (!downloader.DownloadFile(d)) {
			post(aUrl);
		}
	}
}
