package ru.ixviria.main;

/**
 * Text files (pages) downloaded by url into the "files" folder; the downloads' events carry a
 * FileDownloader.DataDownload.
 */
public class VovaFiles {

	static FileDownloader files;

	static synchronized FileDownloader files() {
		if (files == null)
			files = new FileDownloader("files");
		return files;
	}

	public static boolean IsDownloaded(String url) {
		return files().IsFileExist(url);
	}

	/**
	 * The file's text, or null when it cannot be read.
	 */
	public static String Get(String url) {
		return VovaFast.StringFromFile(files().GetFile(new FileDownloader.DataDownload(url)));
	}

	public static void Download(String url) {
		files().DownloadFile(url);
	}

	public static Integer EVENT_DOWNLOAD_END() {
		return files().EVENT_DOWNLOAD_END;
	}

	public static Integer EVENT_DOWNLOAD_ERROR() {
		return files().EVENT_DOWNLOAD_ERROR;
	}
}
