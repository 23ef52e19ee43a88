package com.zalladex.base.volley.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.zalladex.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Images by URL: a memory LruCache in front of a size-limited folder under the app's cache
 * folder; each file is named by the MD5 of its URL, and the oldest files go first when over size.
 */
public class ImageCacheManager {
	private static ImageCacheManager instance = new ImageCacheManager();

	private LruCache<String, Bitmap> memory;
	private File dir;
	private long diskCacheSize;
	private Bitmap.CompressFormat format;
	private int quality;

	public static ImageCacheManager getInstance() {
		return instance;
	}

	/**
	 * uniqueName only names the folder (VolleyUtil passes the apk path), by its hash.
	 */
	public void init(Context context, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat format, int quality) {
		this.diskCacheSize = diskCacheSize;
		this.format = format;
		this.quality = quality;
		// The same uniqueName always hashes to the same folder, so files from earlier runs are
		// found again.
		dir = new File(context.getCacheDir(), "images_" + Integer.toHexString(uniqueName.hashCode()));
		dir.mkdirs();
		// The memory cap is one eighth of the heap limit in bytes, e.g. 256 MB → 32 MB. sizeOf
		// counts bytes to match.
		memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * Looks in memory, then on disk. Returns null when the URL was never stored or its file was
	 * removed.
	 */
	public Bitmap getBitmap(String url) throws Exception {
		Bitmap bitmap = memory.get(url);
		if (bitmap == null) {
			// The MD5 of the URL keeps characters such as "/" and "?" out of the file name.
			File file = new File(dir, CommonUtil.md5(url));
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				// A file that does not decode gives null and is not put in memory.
				if (bitmap != null) {
					memory.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	public void putBitmap(String url, Bitmap bitmap) throws Exception {
		// The memory copy stays even if the trim below deletes this URL's file.
		memory.put(url, bitmap);
		FileOutputStream out = new FileOutputStream(new File(dir, CommonUtil.md5(url)));
		try {
			bitmap.compress(format, quality, out);
		} finally {
			out.close();
		}
		File[] files = dir.listFiles();
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		// Oldest lastModified first. The file just written is the newest, so it is deleted last.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Deletes until the folder is within diskCacheSize. For example, with a 10 MB limit and 12
		// MB of files, the oldest files go until the total is 10 MB or less.
		for (int i = 0; total > diskCacheSize && i < files.length; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
