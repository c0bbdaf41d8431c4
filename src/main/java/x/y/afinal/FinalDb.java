/*
 * Creates the target directory if needed, opens or creates the SQLite file dbName inside it, and
 * stamps it with dbVersion before wrapping the handle.
 */
package x.y.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 打开（没有时创建）指定目录下的SQLite数据库
 */
public class FinalDb {

	private SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * @param dbUpdateListener 应用只传null（版本变化时不做升级处理）
	 */
	public static FinalDb create(Context context, String targetDirectory, String dbName, boolean isDebug,
			int dbVersion, DbUpdateListener dbUpdateListener) {
		new File(targetDirectory).mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(targetDirectory, dbName), null);
		// setVersion writes the number straight into the database file, replacing whatever version
		// was stored before.
		db.setVersion(dbVersion);
		return new FinalDb(db);
	}

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}
}
