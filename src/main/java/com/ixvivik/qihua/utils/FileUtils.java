/*
 * Wraps the external storage root captured at construction for creating, probing and writing files
 * beneath it, and offers static helpers that walk directory trees into Document lists. Methods
 * taking a name append it straight to that root string, so writeToSDFromInput relies on
 * createSDDir and createSdFile using the same joining before it streams input into the file and
 * reports progress through the listener. The two tree walkers share no state: one matches
 * extensions itself, the other delegates to FileFilterWord.
 */
package com.ixvivik.qihua.utils;

import android.os.Environment;

import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.listener.DownloaderLietener;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtils {
	private String SDPATH;

	public FileUtils() {
		// Adding an empty string turns the File into its path text with no trailing separator, so
		// names joined to it must start with '/'.
		SDPATH = Environment.getExternalStorageDirectory() + "";
	}

	public String Path() {
		return SDPATH;
	}

	/**
	 * 在SD卡上创建文件
	 */
	public File createSdFile(String fileName) {
		// E.g. root "/storage/emulated/0" and name "/qihua/a.txt" give
		// "/storage/emulated/0/qihua/a.txt"; an IOException is only logged and the File is still
		// returned.
		File file = new File(SDPATH + fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();

		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 判断完整路径上的文件是否存在
	 */
	public boolean isFilePathExist(String filePath) {
		File file = new File(filePath);
		return file.getAbsoluteFile().exists();
	}

	/**
	 * 将一个InputSteam里面的数据写入到SD卡中
	 */
	public File writeToSDFromInput(DownloaderLietener Downlietener,
			String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// The directory must exist before createNewFile, which makes no parents; path should
			// end with '/' because fileName is appended directly.
			createSDDir(path);
			file = createSdFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int downlaod_size = 0;
			int read;
			// Each chunk reports the running total with code 1: reads of 4096 then 1000 bytes
			// report 4096, then 5096.
			while ((read = input.read(buffer)) != -1) {
				downlaod_size += read;
				output.write(buffer, 0, read);
				Downlietener.HttpDownLoaderMsg(1, downlaod_size);
			}
			output.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed read or write removes the partial file so the method returns null.
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Code 2 is sent after every attempt, including ones that hit an IOException; the
		// returned file is null when the stream failed.
		Downlietener.HttpDownLoaderMsg(2, 0);
		return file;
	}

	/**
	 * 返回URL 文件名
	 */
	public static String UrlFileName(String urlString) {
		if(urlString!=null)
			return urlString.substring(urlString.lastIndexOf("/") + 1);
		return urlString;
	}

	/**
	 * 递归获取文档文件[doc,ppt,xls,pdf,txt]
	 * 
	 * @param f
	 * @param fileList
	 */
	public static void searchShareDocumentFile(File f,
			ArrayList<Document> fileList) {
		// Missing paths and plain files add nothing; unreadable subdirectories are skipped.
		if (f != null && f.exists() && f.isDirectory()) {

			try {

				File[] fileArray = f.listFiles();
				if (fileArray != null && fileArray.length > 0) {
					for (File file : fileArray) {
						if (file.isDirectory()) {
							if (file.canRead()) {
								searchShareDocumentFile(file, fileList);
							}
						} else {
							// This inner catch lets one failing entry be logged without stopping
							// the rest of the listing.
							try {
								// Lowercasing makes the match case-insensitive and only the part
								// after the last dot counts: "Plan.v2.PDF" yields "pdf", while a
								// name ending in a dot yields "" and is not added.
								String fileName = file.getName().toLowerCase();
								String fileExtension = null;
								if (fileName.contains(".")) {
									fileExtension = fileName.substring(
											fileName.lastIndexOf(".") + 1,
											fileName.length());
								}
								if (fileExtension != null
										&& (fileExtension.equals("doc")
												|| fileExtension
														.equals("docx")
												|| fileExtension.equals("ppt")
												|| fileExtension
														.equals("pptx")
												|| fileExtension.equals("xls")
												|| fileExtension
														.equals("xlsx")
												|| fileExtension.equals("pdf") || fileExtension
													.equals("txt"))) {
									Document document = new Document();
									document.fileName = file.getName();
									document.filePath = file.getAbsolutePath();
									document.fileSize = file.length();
									document.fileType = fileExtension;
									fileList.add(document);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File dir) {
				return false;
			}
		};

	}

	/**
	 * 获取目录下所有文档
	 * 
	 * @param fileAbsolutePath
	 * @param fileList
	 */
	public static void getAllFilePath(String fileAbsolutePath,
			ArrayList<Document> fileList) {
		File file = new File(fileAbsolutePath);
		// FileFilterWord decides which entries appear; a null listing, as for a missing path or a
		// non-directory, ends this branch silently.
		File[] subFile = file.listFiles(new FileFilterWord());
		if (subFile == null) {
			return;
		}

		for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
			if (subFile[iFileLength].isDirectory()) {
				getAllFilePath(subFile[iFileLength].getPath(), fileList);
			} else {

				Document document = new Document();
				document.fileName = subFile[iFileLength].getName();
				document.filePath = subFile[iFileLength].getAbsolutePath();
				document.fileSize = subFile[iFileLength].length();
				document.lastmodified = subFile[iFileLength].lastModified();
				// Every file found here is typed "doc" whatever its name, and unlike
				// searchShareDocumentFile the modification time is recorded.
				document.fileType = "doc";
				fileList.add(document);
			}
		}

	}

}
