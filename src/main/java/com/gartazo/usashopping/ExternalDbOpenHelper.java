package com.gartazo.usashopping;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the database shipped in assets. On first start the asset is copied to the app's database
 * path; later starts open that copy, so what the user changed stays.
 */
public class ExternalDbOpenHelper {

	Context ctx;
	String dbName;

	public ExternalDbOpenHelper(Context context, String databaseName) {
		ctx = context;
		dbName = databaseName;
	}

	public SQLiteDatabase openDataBase() {
		File dbFile = ctx.getDatabasePath(dbName);
		// Copies only when no file exists, so a copy from an earlier start, with the user's
		// changes, is never overwritten.
		if (!dbFile.exists()) {
			copyDataBase(dbFile);
		}
		return SQLiteDatabase.openDatabase(dbFile.getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	private void copyDataBase(File dbFile) {
		// On a first start the databases folder may not exist yet, and FileOutputStream cannot
		// create it.
		dbFile.getParentFile().mkdirs();
		try (InputStream in = ctx.getAssets().open(dbName);
				OutputStream out = new FileOutputStream(dbFile)) {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			// Unchecked, so a failed copy ends openDataBase with this error.
			throw new RuntimeException("Cannot copy " + dbName, e);
		}
	}
}
