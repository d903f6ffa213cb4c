/*
 * One row of ImagesDao's TB_IMAGES as read back by queryForObject; only id and path have getters,
 * and path is the file AsyncImageLoader decodes.
 */
package com.dalroro.android.common.imageloader;

/**
 * A downloaded image on disk: its URL, the file it was saved to and when it was last read. The
 * fields are named after the columns of ImagesDao's table.
 */
public class ImagesBean {
	private long id;
	private String url;
	private String path;
	private String readTime;

	public long getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}
