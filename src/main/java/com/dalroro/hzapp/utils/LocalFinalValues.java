package com.dalroro.hzapp.utils;

import android.os.Environment;

/**
 * Where the app keeps its files.
 */
public class LocalFinalValues {

	/** Folder of the screens' list caches, ending with "/". */
	public static final String OBJECTDATAPATH = Environment.getExternalStorageDirectory().getPath() + "/hzapp/objects/";

	/** Folder of the images, relative to the external storage. */
	public static final String IMAGESDIRROOT = "hzapp/images";

	/** Folder of the image loader's own data. */
	public static final String CONFDATAPATH = Environment.getExternalStorageDirectory().getPath() + "/hzapp/conf/";
}
