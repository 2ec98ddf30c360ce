/*
 * Reaches the hidden getFileDescriptor of android.os.MemoryFile through reflection. Any failure is
 * logged and turned into null, so callers need only a null check.
 */
package com.weldenia.govt.oib.utils;

import android.os.MemoryFile;

import java.io.FileDescriptor;
import java.lang.reflect.Method;

/**
 * Gives access to the file descriptor of a MemoryFile, which the platform keeps hidden, so that
 * a library that reads from a descriptor can read the shared memory directly.
 */
public class MemoryFileUtil {

	private static String TAG = MemoryFileUtil.class.getSimpleName();

	/**
	 * The descriptor of file, read through the hidden MemoryFile.getFileDescriptor(). Null when
	 * file is null or the method cannot be called.
	 */
	public static FileDescriptor getFileDescriptor(MemoryFile file) {
		if (file == null) {
			return null;
		}
		try {
			// getDeclaredMethod looks only on MemoryFile itself for a method with no parameters;
			// setAccessible lets it be called even though it is not public.
			Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
			method.setAccessible(true);
			return (FileDescriptor) method.invoke(file);
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
			return null;
		}
	}
}
