package ru.ixviria.main;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

/**
 * Event bus (events go to every bound IBinder on the main thread) and settings kept by id as
 * Java-serialised files in the application's files dir. Saving a setting fires the event of its id.
 */
public class SettingHelper {

	public interface IBinder {
		void handle(Integer event, Object param);
	}

	static final CopyOnWriteArrayList<IBinder> binders = new CopyOnWriteArrayList<IBinder>();
	static final ConcurrentHashMap<Integer, String> names = new ConcurrentHashMap<Integer, String>();

	public static void Bind(IBinder aBinder) {
		binders.addIfAbsent(aBinder);
	}

	public static void Unbind(IBinder aBinder) {
		binders.remove(aBinder);
	}

	public static void AddName(Integer aId, String aName) {
		names.put(aId, aName);
	}

	public static void Event(Integer aId) {
		Event(aId, null, null);
	}

	public static void Event(Integer aId, Object aParam) {
		Event(aId, null, aParam);
	}

	public static void Event(final Integer aId, final String aText, final Object aParam) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Event(aId, aText, aParam);
				}
			});
			return;
		}
		String name = names.get(aId);
		Log.d("SettingHelper", "event " + (name != null ? name : aId) + (aText != null ? " " + aText : ""));
		// Iterates a snapshot; a binder unbound by an earlier handler is skipped.
		for (IBinder binder : binders) {
			if (binders.contains(binder))
				binder.handle(aId, aParam);
		}
	}

	public static abstract class BindedRelativeLayout extends RelativeLayout implements IBinder {
		public BindedRelativeLayout(Context context) {
			super(context);
		}

		public BindedRelativeLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			Bind(this);
		}

		@Override
		protected void onDetachedFromWindow() {
			Unbind(this);
			super.onDetachedFromWindow();
		}
	}

	static byte[] toBytes(Object aObject, boolean aGZIP) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(aGZIP ? new GZIPOutputStream(bytes) : bytes);
		out.writeObject(aObject);
		out.close();
		return bytes.toByteArray();
	}

	static Object read(InputStream aIn, boolean aGZIP) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(aGZIP ? new GZIPInputStream(aIn) : aIn));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	public static class SettingSingle<T> {
		final Integer id;
		final T def;
		/** loaded value; null until the first Get() */
		protected T value;
		boolean gzip = false;

		public SettingSingle(Integer aId) {
			this(aId, null);
		}

		public SettingSingle(Integer aId, T aDefault) {
			id = aId;
			def = aDefault;
		}

		public void setGZIP(boolean aGZIP) {
			gzip = aGZIP;
		}

		File file() {
			return new File(ReaderApplication.Self().getFilesDir(), "setting_" + id);
		}

		/** The stored value, else a fresh copy of the default (so the default itself is never changed). */
		@SuppressWarnings("unchecked")
		public T Get() {
			if (value == null) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(file());
					value = (T) read(in, gzip);
				} catch (FileNotFoundException e) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
				if (value == null && def != null) {
					try {
						value = (T) read(new ByteArrayInputStream(toBytes(def, false)), false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return value;
		}

		public void Save() {
			Save(Get());
		}

		public void Save(T aValue) {
			value = aValue;
			try {
				write(toBytes(aValue, gzip));
			} catch (IOException e) {
				e.printStackTrace();
			}
			Event(id, aValue);
		}

		synchronized void write(byte[] aBytes) {
			File f = file();
			File tmp = new File(f.getPath() + ".tmp");
			try {
				FileOutputStream out = new FileOutputStream(tmp);
				try {
					out.write(aBytes);
				} finally {
					out.close();
				}
				tmp.renameTo(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/** Forgets the value, stored one included: Get() gives the default again. */
		public void Clear() {
			value = null;
			file().delete();
		}
	}

	/** Save writes on the calling thread while isSynced(), else on a background writer. */
	public static class SettingSingleSync<T> extends SettingSingle<T> {
		static final Executor writer = Executors.newSingleThreadExecutor();

		public SettingSingleSync(Integer aId, T aDefault) {
			super(aId, aDefault);
		}

		protected boolean isSynced() {
			return true;
		}

		@Override
		void write(final byte[] aBytes) {
			if (isSynced()) {
				super.write(aBytes);
				return;
			}
			writer.execute(new Runnable() {
				@Override
				public void run() {
					SettingSingleSync.super.write(aBytes);
				}
			});
		}
	}

	/** Saves are written (and their event fired) at most once per delay ms. */
	public static class SettingSingleDelayed<T> extends SettingSingle<T> {
		public int delay = 1000;
		boolean is_pending = false;
		final Runnable flush = new Runnable() {
			@Override
			public void run() {
				if (is_pending) {
					is_pending = false;
					SettingSingleDelayed.super.Save(value);
				}
			}
		};

		public SettingSingleDelayed(Integer aId) {
			super(aId);
		}

		public SettingSingleDelayed(Integer aId, T aDefault) {
			super(aId, aDefault);
		}

		@Override
		public void Save(T aValue) {
			value = aValue;
			if (!is_pending) {
				is_pending = true;
				new Handler(Looper.getMainLooper()).postDelayed(flush, delay);
			}
		}

		/** Writes a pending save now and drops the loaded value: the next Get() reads storage. */
		public void ClearCache() {
			flush.run();
			value = null;
		}

		/** Only the cache: a delayed setting's stored value survives Clear (GenreSettings.ClearCache). */
		@Override
		public void Clear() {
			ClearCache();
		}
	}

	public static class SettingArray<T> extends SettingSingle<ArrayList<T>> {
		public SettingArray(Integer aId, Class<T> aClass) {
			super(aId, new ArrayList<T>());
		}
	}
}
