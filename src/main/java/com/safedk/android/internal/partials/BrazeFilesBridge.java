/*
 * Opens FileOutputStreams tagged with "com.appboy". Each overload logs its call, then opens the
 * file exactly as the plain constructor would. It then passes the stream, the tag and the path to
 * CreativeInfoManager.a and returns that call's result in place of the stream it opened.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

public class BrazeFilesBridge {
	
	public static java.io.FileOutputStream fileOutputStreamCtor(java.io.File file)
    		throws java.io.FileNotFoundException {
		Logger.d("BrazeFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BrazeFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
		// The file is opened first, so a FileNotFoundException propagates before anything is
		// handed to CreativeInfoManager.
		java.io.FileOutputStream originalOutputStream = new java.io.FileOutputStream(file);
		return CreativeInfoManager.a("com.appboy", file.getPath(), originalOutputStream);
    }
	
	public static java.io.FileOutputStream fileOutputStreamCtor(String path)
    		throws java.io.FileNotFoundException {
		Logger.d("BrazeFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BrazeFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");
		java.io.FileOutputStream originalOutputStream = new java.io.FileOutputStream(path);
		// The path is passed exactly as given, without being resolved the way file.getPath() is in
		// the File overload.
		return CreativeInfoManager.a("com.appboy", path, originalOutputStream);
    }
}
