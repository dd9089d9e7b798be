package dordanex;

import java.io.File;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLiteOpenHelper whose database file is path+name (external storage when mounted, see
 * Vova.DB_EXTERNAL_PATH()) instead of the app's databases dir.
 */
public abstract class SQLiteOpenHelperExternalIfPossible extends SQLiteOpenHelper
{
	public SQLiteOpenHelperExternalIfPossible(Context context, String name, String path, SQLiteDatabase.CursorFactory factory, int version)
	{
		// an absolute name makes Context.getDatabasePath use it as is
		super(context, path + name, factory, version);
		new File(path + name).getParentFile().mkdirs();
	}
}
