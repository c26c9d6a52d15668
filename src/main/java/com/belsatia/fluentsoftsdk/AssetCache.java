package com.belsatia.fluentsoftsdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's assets into its own storage, where the speech engine reads them by path.
 */
public class AssetCache {

	private final Context context;
	private final File dir;

	public AssetCache(Context context, String subDir) {
		this.context = context;
		this.dir = new File(context.getFilesDir(), subDir);
	}

	/**
	 * @return the path of the asset's copy, made on the first call
	 * @throws IOException when the app has no such asset
	 */
	public String getPath(String asset) throws IOException {
		File file = new File(dir, asset);
		if (!file.exists()) {
			dir.mkdirs();
			InputStream in = context.getAssets().open(asset);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
		}
		return file.getAbsolutePath();
	}
}
