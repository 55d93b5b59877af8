/*
 * Opens a read-only SQLite database, copying it from the app's resources the first time.
 * openDatabase must run before getDatabase, which returns null until then, after closeDatabase, or
 * when the copy failed.
 */
package cn.melsarel.sns.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.melsarel.sns.R;
import cn.melsarel.sns.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the bundled area database (provinces and cities, shipped as res/raw/city). On first use
 * it is copied into the app's database folder; later opens use that copy.
 */
public class ActionAreaDoDB {
	private final String TAG = "ActionAreaDoDB";
	private final int BUFFER_SIZE = 400000;
	public static final String DB_NAME = "city.db";

	private Context context;
	private SQLiteDatabase database;

	public ActionAreaDoDB(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File dbFile = context.getDatabasePath(DB_NAME);
		this.database = openDatabase(dbFile);
	}

	private SQLiteDatabase openDatabase(File dbFile) {
		try {
			if (!dbFile.exists()) {
				// 第一次使用，从资源中拷贝数据库
				dbFile.getParentFile().mkdirs();
				InputStream is = context.getResources().openRawResource(R.raw.city);
				try {
					FileOutputStream fos = new FileOutputStream(dbFile);
					try {
						byte[] buffer = new byte[BUFFER_SIZE];
						int count;
						// read returns -1 at end of stream, which ends the loop; only the count
						// bytes actually read are written.
						while ((count = is.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
					} finally {
						fos.close();
					}
				} finally {
					is.close();
				}
			}
			return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (IOException e) {
			L.e(TAG, "copy area db failed: " + e.getMessage());
			// Removing the partial file makes the next openDatabase copy again instead of opening
			// a truncated database.
			dbFile.delete();
			e.printStackTrace();
		}
		// Reached only after an IOException, so the database field becomes null.
		return null;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
