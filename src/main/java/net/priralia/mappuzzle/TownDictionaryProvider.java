/*
 * A content provider whose operations each log their arguments to standard output and return an
 * empty result. delete and update report 0 rows, while getType, insert and query return null.
 * onCreate returns true, which tells the platform the provider loaded. For arrays, only the length
 * is printed (or "null"), never their contents.
 */
package net.priralia.mappuzzle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class TownDictionaryProvider extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Prints the count of selection arguments rather than their values.
		System.out.println("TownDictionaryProvider.delete(" + uri + ", " + selection + " , " + (selectionArgs == null ? "null" : selectionArgs.length));
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		System.out.println("TownDictionaryProvider.getType(" + uri);
		// A null type means no MIME type is reported for any Uri.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		System.out.println("TownDictionaryProvider.insert(" + uri + ", " + values);
		// Returns null in place of a Uri for a new row, so callers get no row location.
		return null;
	}

	@Override
	public boolean onCreate() {
		System.out.println("TownDictionaryProvider.onCreate()");
		// Returning true reports a successful start to the platform.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		System.out.println("TownDictionaryProvider.query(): ");
		System.out.println("uri: " + uri);
		System.out.println("projection: " + (projection == null ? "null" : projection.length));
		System.out.println("selection: " + selection);
		System.out.println("selectionArgs: " + (selectionArgs == null ? "null" : selectionArgs.length));
		System.out.println("sortOrder: " + sortOrder);
		// Every query yields a null Cursor, so callers must handle null instead of an empty
		// result.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		System.out.println("TownDictionaryProvider.update(): ");
		System.out.println("uri: " + uri);
		System.out.println("values: " + values);
		System.out.println("selection: " + selection);
		System.out.println("selectionArgs: " + (selectionArgs == null ? "null" : selectionArgs.length));
		// Reports that no rows were changed, whatever the arguments.
		return 0;
	}

}
