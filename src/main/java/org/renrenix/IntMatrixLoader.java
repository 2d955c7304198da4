/*
 * Reads a raw Android resource as UTF-8 text and parses it into a jagged int array, one row per
 * newline-separated line and one entry per single-space token, or null when any token isn't an
 * integer.
 */
package org.renrenix;

import java.io.InputStream;

import org.a.a.util.AppContext;

/**
 * 逐行读取以空格分隔的整数 不对列数进行检测
 */
public class IntMatrixLoader {

	/**
	 * 从原始资源加载整数矩阵，内容无法解析时返回 null
	 */
	public static int[][] loadIntMatrix(int resourceId) {
		String unicodeStr = "";
		try {
			InputStream fileInputStream = AppContext.getAppContext()
					.getResources().openRawResource(resourceId);
			byte[] buffer = new byte[fileInputStream.available()];
			fileInputStream.read(buffer);
			unicodeStr = new String(buffer, "UTF-8");
			fileInputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A read failure is only printed, and the empty text then parses to null.
		return parseIntMatrix(unicodeStr);
	}

	private static int[][] parseIntMatrix(String unicodeStr) {

		String[] unicodes = unicodeStr.split("\n");
		int[][] array = null;
		try {
			array = new int[unicodes.length][];
			for (int i = 0; i < unicodes.length; i++) {
				String[] tokens = unicodes[i].split(" ");
				array[i] = new int[tokens.length];
				for (int j = 0; j < tokens.length; j++) {
					// Rows keep their own length, e.g. "1 2\n3" gives {{1,2},{3}}.
					array[i][j] = Integer.parseInt(tokens[j]);
				}
			}
		} catch (NumberFormatException e) {
			array = null;
		}
		return array;
	}

}
