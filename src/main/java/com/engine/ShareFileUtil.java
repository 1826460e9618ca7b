/*
 * Copies an asset into the app's cache folder under the same name and serves files from that
 * folder read-only through this ContentProvider. Its URIs are built by getUri from the package
 * name plus ".share". When a receiving app opens such a URI, openFile maps the last path segment
 * back to the cache file. getType reports every file as JPEG, and the query, insert, delete and
 * update methods return null or 0.
 */
package com.engine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies assets to files in the cache folder, and lets the app that a share goes to read them
 * as content://<package>.share/<name>.
 */
public class ShareFileUtil extends ContentProvider {

	/**
	 * Returns the copy, or null when the asset can't be read.
	 */
	public static File getShareFileFromAsset(Context context, String name) {
		File file = new File(context.getCacheDir(), name);
		// Both streams close on every exit path. A failure after the output is opened leaves
		// whatever was written in the file but still returns null.
		try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) > 0;)
				out.write(buffer, 0, count);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static Uri getUri(Context context, File file) {
		// Only the file name goes into the URI, so openFile finds the file only when it sits
		// directly in the cache folder.
		return Uri.parse("content://" + context.getPackageName() + ".share/" + file.getName());
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
