package com.b.a.a.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * ファイルユーティリティ
 */
public class FileUtil {

	/**
	 * ディレクトリを作成
	 *
	 * @param path
	 * @return 成功可否
	 */
	public static boolean makeDirs(String path) {
		// Returns false only when mkdirs throws. A false result from mkdirs, as for an existing
		// directory, still gives true.
		boolean result = true;
		try {
			File file = new File(path);
			file.mkdirs();
		} catch (Throwable e) {
			result = false;
		}
		return result;
	}

	/**
	 * ファイルの存在チェック
	 *
	 * @param filePath ファイルパス
	 * @return 存在する場合はtrue
	 */
	public static boolean exists(String filePath) {
		// filePath must be non-null; File throws NullPointerException for null.
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * 親ディレクトリパスを取得
	 *
	 * @param path ファイルパス
	 * @return 親ディレクトリパス
	 */
	public static String parentPath(String path) {
		// Only '/' counts as a separator. For example, "a/b/c.json" gives "a/b", and "c.json"
		// gives "".
		int index = path.lastIndexOf('/');
		if (index == -1) {
			return "";
		} else {
			return path.substring(0, index);
		}
	}

	/**
	 * ファイルを読み込む
	 *
	 * @param file ファイルインスタンス
	 * @return ファイルの内容
	 */
	public static String readFile(File file) {

		String result = null;

		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The whole file is read in one buffer sized by file.length(). Any failure, such as a
			// missing file, returns null.
			byte[] buff = new byte[(int) file.length()];
			in.read(buff);
			in.close();
			result = new String(buff, "UTF-8");
		} catch (Throwable e) {
			e.printStackTrace();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * テキストファイルを読み込む
	 *
	 * @param path ファイルパス
	 * @return ファイルの内容
	 */
	public static String readFileText(String path) {
		File file = new File(path);
		return readFile(file);
	}
}
