// Stand-in for the phone's media database (the MediaStore provider, authority "media"), which is
// the host's and absent under Robolectric. It answers the audio, video, image and album-art queries
// the app makes with rows built from the files under external storage, found by their extensions.
// The host registers it (the start command and the tests).
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
	private static final List<String> AUDIO = Arrays.asList("mp3", "wma", "m4a", "wav", "ogg");
	private static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "3gp", "wmv", "avi");
	private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// selection, selectionArgs and sortOrder are ignored here, so every match comes back in
		// path order, where the platform provider filters and sorts by them.
		List<String> segments = uri.getPathSegments();
		String kind = segments.size() > 1 ? segments.get(1) : "";
		List<File> albums = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		collect(Environment.getExternalStorageDirectory(),
				kind.equals("audio") ? AUDIO : kind.equals("video") ? VIDEO : IMAGES, files, albums);
		MatrixCursor cursor = new MatrixCursor(projection);
		if (segments.size() > 3 && segments.get(2).equals("albumart")) {
			// The album art of an album (a folder of songs) is the first image in that folder.
			int album = Integer.parseInt(segments.get(3));
			File[] images = album < albums.size() ? albums.get(album).listFiles() : new File[0];
			Arrays.sort(images);
			for (File image : images) {
				if (image.isFile() && IMAGES.contains(extension(image.getName()))) {
					cursor.addRow(row(projection, image, albums));
					break;
				}
			}
			return cursor;
		}
		for (File file : files) {
			cursor.addRow(row(projection, file, albums));
		}
		return cursor;
	}

	/** Every file under dir with one of the extensions, outside hidden folders; each file's folder is an album. */
	private static void collect(File dir, List<String> extensions, List<File> files, List<File> albums) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				if (!child.isHidden()) {
					collect(child, extensions, files, albums);
				}
			} else if (extensions.contains(extension(child.getName()))) {
				files.add(child);
				if (!albums.contains(dir)) {
					albums.add(dir);
				}
			}
		}
	}

	private static Object[] row(String[] projection, File file, List<File> albums) {
		Object[] row = new Object[projection.length];
		String name = file.getName();
		for (int i = 0; i < projection.length; i++) {
			String column = projection[i];
			if (column.equals(MediaStore.MediaColumns.DATA)) {
				row[i] = file.getAbsolutePath();
			} else if (column.equals(MediaStore.MediaColumns.DISPLAY_NAME)) {
				row[i] = name;
			} else if (column.equals(MediaStore.MediaColumns.TITLE)) {
				row[i] = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
			} else if (column.equals(MediaStore.Audio.AudioColumns.ALBUM)) {
				row[i] = file.getParentFile().getName();
			} else if (column.equals(MediaStore.Audio.AudioColumns.ALBUM_ID)) {
				row[i] = albums.indexOf(file.getParentFile());
			} else if (column.equals(MediaStore.Audio.AudioColumns.ARTIST)) {
				// A fixed artist for every row; on a device the provider reads it from the file's
				// tags.
				row[i] = "Unknown";
			} else if (column.equals(MediaStore.Audio.AudioColumns.IS_MUSIC)) {
				row[i] = 1;
			} else if (column.equals(MediaStore.MediaColumns._ID)) {
				row[i] = Math.abs(file.getAbsolutePath().hashCode());
			}
		}
		return row;
	}

	private static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	@Override
	public String getType(Uri uri) {
		// getType gives null, and insert, delete and update change nothing in this stub, while the
		// platform provider answers MIME types and edits its database.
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
