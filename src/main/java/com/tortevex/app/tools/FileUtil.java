package com.tortevex.app.tools;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class FileUtil {

	private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
	private static final String DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents";
	private static final String MEDIA_AUTHORITY = "com.android.providers.media.documents";

	/**
	 * Returns the file path behind a file:// uri, a MediaStore (content://) uri or a documents
	 * provider uri of the external storage, downloads or media providers.
	 *
	 * @param context
	 * @param uri
	 * @return the path, or null when the uri has none
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}

		if (DocumentsContract.isDocumentUri(context, uri)) {
			final String authority = uri.getAuthority();
			final String documentId = DocumentsContract.getDocumentId(uri);

			if (EXTERNAL_STORAGE_AUTHORITY.equals(authority)) {
				// e.g. "primary:Pictures/car.jpg"
				final String[] split = documentId.split(":", 2);
				if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + File.separator + split[1];
				}
			} else if (DOWNLOADS_AUTHORITY.equals(authority)) {
				if (documentId.startsWith("raw:")) {
					return documentId.substring("raw:".length());
				}
				try {
					final Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					Timber.e(e, "Unknown download id %s", documentId);
					return null;
				}
			} else if (MEDIA_AUTHORITY.equals(authority)) {
				// e.g. "image:42"
				final String[] split = documentId.split(":", 2);
				if (split.length < 2) {
					return null;
				}
				final Uri contentUri;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					return null;
				}
				return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Copies the file src to dst
	 *
	 * @param src original file
	 * @param dst file the original is copied to
	 * @throws IOException
	 */
	public static void copy(File src, File dst) throws IOException {
		TextTools.copyFile(src, dst);
	}

	/**
	 * Reads the _data column, the file path, of the row the uri and selection point at.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		final String[] projection = {MediaStore.MediaColumns.DATA};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			Timber.e(e, "Cannot read the path of %s", uri);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
