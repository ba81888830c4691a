/*
 * Carries out the server's file work on device storage: zipping paths into a file or an HTTP
 * output stream, unzipping (including nested archives), copying, moving, renaming and deleting,
 * and storing files sent in multipart upload requests. Zipping goes through addEntry or
 * addDirectory, which recurse and name each entry by its path below the starting point. Every
 * change that leaves a new or renamed file behind ends in scanMedia, which uses the Context held
 * from the constructor to broadcast a media scan. The upload methods pick a free name with
 * uniqueFile, and handleMultipartUpload and unzip confine folder names with isWithinDirectory.
 * Both upload methods rethrow any failure unchanged through sneakyThrow.
 */
package com.weldezo.wifidroid;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.fileupload.MultipartStream.MalformedStreamException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

@SuppressLint("DefaultLocale")
public class FileOperations {
	/**
	 * Used only by scanMedia to send broadcasts, so every method that ends in a media scan needs
	 * it set.
	 */
	private Context context;

	FileOperations(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * Helper function for zip operation recursively
	 * 
	 * @param path
	 * @param filename
	 * @param zout
	 * @throws IOException
	 */
	private static void addEntry(String path, String filename,
			ZipOutputStream zout) throws IOException {
		File file = new File(filename);
		// Entry names grow by one path segment per recursion level: addEntry("", "/sdcard/A") with
		// A holding b.txt yields the entry "A/b.txt".
		String entryName;
		if ("".equals(path))
			entryName = file.getName();
		else
			entryName = path + "/" + file.getName();
		// Readable directories are walked child by child, with the grown name as the new prefix;
		// anything else is treated as a file and streamed into its own entry.
		if ((file.isDirectory()) & file.canRead()) {
			for (String son : file.list())
				addEntry(entryName, filename + "/" + son, zout);
		} else {
			// There is no closeEntry here; ZipOutputStream closes the open entry when the next
			// putNextEntry or close is called.
			zout.putNextEntry(new ZipEntry(entryName));
			FileInputStream fin = new FileInputStream(filename);
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 at end of file.
			while (true) {
				int read = fin.read(buffer);
				if (read == -1)
					break;
				zout.write(buffer, 0, read);
			}
			fin.close();
		}
	}

	/**
	 * 
	 * Recursive zipping to OutputStream, each entry named by its path below the zipped folder
	 * 
	 * @param zos
	 * @param folder
	 * @param prefix
	 */
	private static void addDirectory(ZipOutputStream zos, File folder, String prefix) {
		// Entry names are the prefix plus the file name, so zipping a folder whose subfolder x
		// holds y.txt gives "x/y.txt". The zipped folder's own name never appears, and empty
		// subfolders produce no entry.
		File fileList[] = folder.listFiles();
		System.out.println("Adding directory " + folder.getName());
		for (int i = 0; i < fileList.length; i++) {
			// Subfolders recurse with their name and a slash appended to the prefix.
			if (fileList[i].isDirectory())
				addDirectory(zos, fileList[i], prefix + fileList[i].getName() + "/");
			else
				try {
					System.out.println("Adding file " + fileList[i].getName());
					byte[] buffer = new byte[1024];
					FileInputStream fis = new FileInputStream(fileList[i]);
					zos.putNextEntry(new ZipEntry(prefix + fileList[i].getName()));
					while (true) {
						int count = fis.read(buffer);
						// A read of 0 or -1 ends the entry; the entry is closed and the input
						// released before moving on to the next file.
						if (count > 0) {
							zos.write(buffer, 0, count);
						} else {						
							zos.closeEntry();
							fis.close();
							break;
						}
					}
				} catch (IOException e) {
					// A failure on one file is printed, and the loop goes on with the next file.
					System.out.println("IOException :" + e);
				}
		}
	}

	/**
	 * 
	 * Tell MediaScanner about changes
	 * 
	 * @param path
	 */
	private void scanMedia(File path) {
		// For a directory, only its direct children are broadcast, one scan intent each, with no
		// recursion; an empty directory sends nothing. A plain file sends one intent.
		if (path.isDirectory()) {
			File[] files = path.listFiles();
			if (files.length > 0) {
				Uri fUri;
				for (File f : files) {
					fUri = Uri.fromFile(f);
					context.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fUri));
				}
			}
		} else {
			Uri fUri = Uri.fromFile(path);
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fUri));
		}
	}

	/**
	 * 
	 * Zip a whole folder to a OutputStream
	 * 
	 * @param folder
	 * @param out
	 * @return
	 */
	OutputStreamWriter zipFolderToStream(String folder, OutputStream out) {
		// The writer wraps the same stream as the zip output. Closing the zip stream at the end
		// also closes out, and an IOException is dropped, so the writer is returned either way.
		OutputStreamWriter response = null;
		try {
			response = new OutputStreamWriter(out, "UTF-8");
			ZipOutputStream zout;
			zout = new ZipOutputStream(out);
			addDirectory(zout, new File(folder), "");
			zout.close();
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * 
	 * Zip a list of files to a OutputStream
	 * 
	 * @param uris
	 * @param out
	 * @param recurse
	 * @return
	 * @throws IOException
	 */
	OutputStreamWriter zipFilesToStream(String[] uris, OutputStream out,
			boolean recurse) throws IOException {
		OutputStreamWriter response = new OutputStreamWriter(out, "UTF-8");
		ZipOutputStream zout = new ZipOutputStream(out);

		for (String file : uris) {
			File temp = new File(file);
			// With recurse set, a readable directory's children become top-level entries:
			// ["/sdcard/Pics"] holding a.jpg gives the entry "a.jpg". Without recurse, the
			// directory goes through addEntry itself and gives "Pics/a.jpg". Unreadable paths are
			// skipped.
			if (temp.canRead() & recurse & temp.isDirectory()) { // add all files
																	// from a
																	// directory
				for (String son : temp.list()) {
					String filerange = file;
					String name = son;
					String filename = filerange + "/" + name;
					addEntry("", filename, zout);
				}

			} else if (temp.canRead()) { // add single file
				String filename = file;
				addEntry("", filename, zout);
			}
		}

		// Closing the zip stream writes the archive's central directory and also closes out.
		zout.flush();
		zout.close();
		return response;
	}

	/**
	 * 
	 * Transform path to a list of links
	 * 
	 * @param location
	 * @return
	 */
	String toBreadcrumbHtml(String location) {

		// A leading slash gives an empty first segment: "/sdcard/DCIM" yields links to "/",
		// "/sdcard/" and "/sdcard/DCIM/", the first with empty text. Each href is the cumulative
		// path with a trailing slash, and both href and text are escaped.
		String[] folders = location.split("/");
		String path = "";
		String content = "";
		for (int i = 0; i < folders.length; i++) {
			path += folders[i] + "/";
			content += "<a href=\"" + FolderPageProducer.escapeHtml(path) + "\">"
					+ FolderPageProducer.escapeHtml(folders[i]) + "</a>/";
		}

		return content;
	}

	/**
	 * 
	 * Copying file from one directory to another
	 * 
	 * @param inFile
	 * @param outFile
	 */
	void copyFile(File inFile, File outFile) {
		// A missing source is first created as an empty file, so the copy then produces an empty
		// target instead of failing.
		if (!inFile.exists()) {
			try {
				inFile.createNewFile();
			} catch (IOException e1) {
				e1.getLocalizedMessage();
			}
		}
		try {
			// Failures here and above are discarded; the caller gets neither a result nor an
			// exception.
			FileUtils.copyFile(inFile, outFile);
		} catch (IOException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * 
	 * Rename a file
	 * 
	 * @param oldFileName
	 * @param newFileName
	 */
	void renameFile(String oldFileName, String newFileName) {

		File from = new File(oldFileName);
		File to = new File(newFileName);
		// renameTo reports failure by returning false, in which case nothing is printed or
		// scanned.
		if (from.renameTo(to)) {
			System.out.println("rename success");
			scanMedia(to);
		}
	}

	/**
	 * 
	 * Receiving files from http request; only the first file part is stored
	 * 
	 * @param entity
	 * @param request
	 * @param response
	 */
	void handleUpload(HttpEntity entity, HttpRequest request,
			HttpResponse response) {
		try {
			String contentType, path, filename;

			Header contentTypeHeader = request.getFirstHeader("Content-Type");
			contentType = contentTypeHeader.getValue();
			// The target folder comes from the request URI: "?browser=legacy" and "/?" are removed
			// and the rest is URL-decoded, so "/?%2Fsdcard%2FDCIM" becomes "/sdcard/DCIM".
			path = request.getRequestLine().getUri();
			path = path.replace("?browser=legacy", "");
			path = path.replace("/?", "");
			path = URLDecoder.decode(path, "UTF-8");
			// 9 is the length of "boundary=", so the boundary is everything after it; for example,
			// "----abc" from "multipart/form-data; boundary=----abc".
			int contentBegin = contentType.indexOf("boundary=") + 9;
			byte[] boundary = contentType.substring(contentBegin).getBytes();

			InputStream inputStream = null;
			try {
				inputStream = entity.getContent();
			} catch (IllegalStateException e1) {
				e1.getLocalizedMessage();
			} catch (IOException e1) {
				e1.getLocalizedMessage();
			}
			MultipartStream multipartStream = new MultipartStream(inputStream, boundary);
			OutputStream output = null;
			boolean nextPart;
			try {
				// skipPreamble returns whether a first part follows; a failure counts as no parts.
				nextPart = multipartStream.skipPreamble();
			} catch (IOException e) {
				e.getLocalizedMessage();
				nextPart = false;
			}
			while (nextPart) { // Start parsing request
				String headers = null;
				try {
					headers = multipartStream.readHeaders();
				} catch (MalformedStreamException e1) {
					e1.getLocalizedMessage();
				}
				// With delimiters returned as tokens, the first token is the first header line up
				// to its newline, and only that line is examined for filename=.
				StringTokenizer st = new StringTokenizer(headers, "\n", true);
				String temp = st.nextToken().trim();
				if (temp.contains("filename=")) {

					// 10 is the length of filename=" and the name runs to the last quote on the
					// line, so form-data; name="f"; filename="a.jpg" gives a.jpg. Ampersands and
					// slashes are then removed from it.
					int tempIndexBegin = temp.indexOf("filename=\"") + 10;
					int tempIndexEnd = temp.lastIndexOf('"');
					String tempStr = temp.substring(tempIndexBegin,
							tempIndexEnd);
					filename = tempStr.replace("&", "");
					filename = filename.replace("/", "");
					File f = new File(path + "/");
					File uploadedFile = new File(f, filename);
					// An existing file is never overwritten; uniqueFile picks a numbered name in
					// the same folder.
					if (uploadedFile.exists()) {
						uploadedFile = uniqueFile(uploadedFile); // create unique filename if
													// it exists
					}
					try {
						output = new FileOutputStream(uploadedFile);
					} catch (FileNotFoundException e) {
						Log.e("FileOperations", e.getLocalizedMessage());
						throw e;
					}
					try {
						multipartStream.readBodyData(output);
					} catch (MalformedStreamException e) {
						Log.e("FileOperations", e.getLocalizedMessage());
					} catch (IOException e) {
						Log.e("FileOperations", e.getLocalizedMessage());
					}
					// The request stream is closed on both branches before the loop ends. The
					// media scan runs only after the output has closed without error.
					if (output != null)
						try {
							output.close();
							scanMedia(uploadedFile);
						} catch (IOException e) {
							Log.e("FileOperations", e.getLocalizedMessage());
						} finally {
							inputStream.close();
						}
					else
						inputStream.close();
					break;
				} else {
					// A non-file part is read into a buffer that is thrown away, which moves the
					// stream past its body; readBoundary then tells whether another part follows.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						multipartStream.readBodyData(bos);
					} catch (MalformedStreamException e) {
						Log.e("FileOperations", e.getLocalizedMessage());
					} catch (IOException e) {
						e.getLocalizedMessage();
					}
					try {
						nextPart = multipartStream.readBoundary();
					} catch (MalformedStreamException e) {
						Log.e("FileOperations", e.getLocalizedMessage());
					} finally {
						bos.close();
					}
				}
			}
			// OK is sent whether or not a file part was found.
			response.setStatusCode(HttpStatus.SC_OK);
			response.setEntity(new StringEntity("OK", HTTP.UTF_8));
			response.setHeader("Content-Type", "text/html");
		} catch (Throwable t) {
			// sneakyThrow rethrows the original throwable, checked or not, even though this method
			// declares none.
			throw FileOperations.<RuntimeException>sneakyThrow(t);
		}

	}

	/**
	 * 
	 * Attempt to zip files
	 * 
	 * @param zipUris
	 *            Uris contain files to be zipped
	 * @param zipPath
	 *            Path to zip location
	 * @param recurse
	 *            Parameter for recursive file search
	 * @throws IOException
	 */
	void zipFiles(String[] zipUris, String zipPath, boolean recurse)
			throws IOException {

		// Creating the FileOutputStream creates or truncates the file at zipPath before any entry
		// is added.
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zipPath));

		for (String file : zipUris) {
			File temp = new File(file);
			// Entries are named as in zipFilesToStream, but readability is not checked first:
			// anything other than a readable directory with recurse set goes straight to addEntry,
			// where a missing or unreadable path throws out of this method.
			if (temp.isDirectory() & recurse & temp.canRead()) {
				// add all files from a directory
				for (String son : temp.list()) {
					String filerange = file;
					String name = son;
					String filename = filerange + "/" + name;
					addEntry("", filename, zout);
				}

			} else {
				String filename = file;
				addEntry("", filename, zout); // add single file
			}
		}
		
		Log.i("Successfully created ", zipPath);
		zout.flush();
		zout.close();
	}

	/**
	 * 
	 * Delete file traverse through directory recursively
	 * 
	 * @param file
	 * @return true if success
	 */
	boolean deleteRecursive(File file) {
		// Children are deleted depth-first before the directory itself, since File.delete fails on
		// a non-empty directory. The first failure stops the walk and returns false, leaving the
		// remaining entries in place.
		if (file.isDirectory()) {
			String[] children = file.list();
			boolean success = true;
			for (int i = 0; i < children.length; i++) {
				success = deleteRecursive(new File(file, children[i]));
				if (!success)
					return false;
			}
		}

		return file.delete();

	}

	/**
	 * 
	 * Create uniquefile if the newfile/file name exists</br>
	 * File name are post-fixed with additional number</br>
	 * e.g IMG.jpg IMG(1).jpg IMG(2).jpg IMG(3).jpg
	 * 
	 * @param file
	 * @return newName -The correct filename
	 */
	File uniqueFile(File file) {

		String newName;

		int i = 0;
		// Loops until a free name is found. If IMG.jpg exists, the first pass gives IMG(1).jpg; if
		// that exists too, the next pass sees the base IMG(1), strips its last three characters
		// "(1)" and tries IMG(2).jpg.
		while (file.exists()) {
			String fileName;
			i++;
			String dirPath = file.getParent();
			String tempFileName = file.getName();
			tempFileName = FilenameUtils.removeExtension(tempFileName);
			// Only a single-digit suffix fits the three-character check, so a base such as IMG(10)
			// keeps its suffix and becomes IMG(10)(11). Bases of three characters or fewer are
			// never stripped.
			if (tempFileName.length() > 3) {
				fileName = tempFileName.substring(tempFileName.length() - 3,
						tempFileName.length());
				if ((fileName.contains("(")) & (fileName.contains(")")))
					if (containsDigit(fileName))
						tempFileName = tempFileName.substring(0,
								tempFileName.length() - 3);
			}
			String newExt = FilenameUtils.getExtension(file.getName());
			newName = tempFileName + "(" + i + ")";
			// A file without an extension gets no trailing dot.
			file = new File(dirPath + "/" + newName + (newExt.length() > 0 ? "." + newExt : ""));
		}
		return file;
	}

	/**
	 * 
	 * Simple regular expression to check String for digit
	 * 
	 * @param number
	 * @return boolean regex result
	 */
	boolean containsDigit(String number) {
		// matches needs the whole string to match, hence the .* on both sides of the digit.
		return number.matches(".*\\d.*");
	}

	/**
	 * 
	 * Intra/inter directory movement
	 * 
	 * @param oldFileName
	 * @param toDirectory
	 * @return null
	 */
	String moveToDirectory(String oldFileName, String toDirectory) {
		File from = new File(oldFileName);
		File dstDir = new File(toDirectory);
		// mkdir creates only the last level, so the destination's parent must already exist.
		if (!dstDir.exists()) {
			dstDir.mkdir();
		}
		File to = new File(dstDir, from.getName());
		// The file keeps its name inside the destination directory. On a failed rename nothing is
		// scanned, and the method returns null either way.
		if (from.renameTo(to)) {
			System.out.println("move success");
			scanMedia(to);
		}

		return null;
	}

	/**
	 * 
	 * Moving file from one directory to another
	 * 
	 * @param inFile
	 * @param outFile
	 */
	void moveFile(File inFile, File outFile) {
		// As in copyFile, a missing source is created empty first and failures are discarded.
		if (!inFile.exists()) {
			try {
				inFile.createNewFile();
			} catch (IOException e1) {
				e1.getLocalizedMessage();
			}
		}
		try {
			FileUtils.moveFile(inFile, outFile);
		} catch (IOException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * 
	 * Handle file upload
	 * 
	 * @param entity
	 * @param request
	 * @param response
	 */
	public void handleMultipartUpload(HttpEntity entity, HttpRequest request,
			HttpResponse response) {
		try {
			String line = null;
			// Unlike handleUpload, only "/?" is stripped from the URI before decoding, and only
			// the first part's headers are read.
			String contentType = request.getFirstHeader("Content-Type").getValue();
			int boundaryIndex = contentType.indexOf("boundary=");
			String boundary = contentType.substring(boundaryIndex
					+ "boundary=".length());
			line = request.getRequestLine().getUri();
			line = line.replace("/?", "");
			line = URLDecoder.decode(line, "UTF-8");

			InputStream inputStream = entity.getContent();
			MultipartStream multipartStream = new MultipartStream(
					inputStream, boundary.getBytes());
			final String emp = multipartStream.readHeaders();

			String tmpFilename = null;
			// The header text is split on semicolons and the first token starting with filename=
			// wins. Its quotes are dropped and the value is URL-decoded, so an encoded slash
			// becomes a real folder separator.
			StringTokenizer st = new StringTokenizer(emp, ";", false);
			while (st.hasMoreTokens() && tmpFilename == null) {
				String tmp = st.nextToken().trim();
				if (tmp.startsWith("filename=")) {
					int beginIndex = ("filename=\"").length();
					int endIndex = tmp.lastIndexOf("\"");
					tmp = tmp.substring(beginIndex, endIndex);
					tmp = URLDecoder.decode(tmp, "utf8");
					tmpFilename = tmp; 
				}
			}

			if (tmpFilename != null) {

				String filename = tmpFilename;
				String fileLocation = line;
				File path = new File(fileLocation + "/");
				// A name carrying folders, such as "a/b/c.jpg", is split into the folder part
				// "a/b/", created under the target, and the file name "c.jpg". When the folders
				// resolve outside the target folder, the response is 403 and nothing is written.
				if (filename.contains("/")) {
					int slashIndex = filename.lastIndexOf("/");
					slashIndex = slashIndex + 1;
					String folders = filename.substring(0, slashIndex);
					path = new File(fileLocation + "/" + folders);
					if (!isWithinDirectory(new File(fileLocation), path)) {
						response.setStatusCode(HttpStatus.SC_FORBIDDEN);
						return;
					}
					path.mkdirs();
					filename = filename.substring(slashIndex);
					filename = filename.replace("&", "");

				} else {
					filename = filename.replace("&", "");
				}
				File tempath = new File(path, filename);
				if (tempath.exists()) {
					tempath = uniqueFile(tempath); // create unique filename if it exists
				}
				System.out.println("Filename :" + filename);
				FileOutputStream fos = null;
				fos = new FileOutputStream(tempath);
				// The output stream is closed even when reading the body fails; the scan runs only
				// after a successful read.
				try {
					multipartStream.readBodyData(fos);
				} finally {
					fos.close();
				}
				scanMedia(tempath);
			}

			// A request whose headers carry no filename still gets OK.
			response.setEntity(new StringEntity("OK"));
			response.setStatusCode(HttpStatus.SC_OK);

		} catch (Throwable t) {
			throw FileOperations.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * 
	 * Attempt to copy folder or files to another folder recursively
	 * 
	 * @param src
	 * @param dest
	 */
	public void copyTree(File src, File dest) {
		try {
			// Copies the directory's contents into dest, creating dest as needed; failures are
			// discarded.
			FileUtils.copyDirectory(src, dest);
		} catch (IOException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * 
	 * Simple method to check and copy files
	 * 
	 * @param oldFileName
	 * @param newFileName
	 */
	public void copyFolder(String oldFileName, String newFileName) {

		File from = new File(oldFileName);
		File to = new File(newFileName);
		// A missing source is created as an empty file before copyDirectory runs; any failure of
		// the copy is discarded.
		if (!from.exists()) {
			try {
				from.createNewFile();
			} catch (IOException e1) {
				e1.getLocalizedMessage();
			}
		}
		try {
			FileUtils.copyDirectory(from, to);
		} catch (IOException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * Attempt to unzip file to the disk; nested zip files are unzipped too
	 * 
	 * @param zipFileUri
	 * @param destinationDirectory
	 * @return true if success
	 */
	@SuppressLint("DefaultLocale")
	public boolean unzip(String zipFileUri, String destinationDirectory) {
		Enumeration<? extends ZipEntry> fileList;
		File destinationDirectoryFile;
		File zipFile;
		ZipFile zip;
		boolean success = false;
		BufferedInputStream is = null;
		try {
			destinationDirectoryFile = new File(destinationDirectory);
			// The destination is created first so each entry can be resolved and checked against
			// its canonical path.
			destinationDirectoryFile.mkdirs();
			zipFile = new File(zipFileUri);

			zip = new ZipFile(zipFile, ZipFile.OPEN_READ);
			fileList = zip.entries();
			while (fileList.hasMoreElements()) {
				ZipEntry entry = fileList.nextElement();
				System.out.println("\tExtracting entry: " + entry);
				File destinationFile = new File(destinationDirectoryFile,
						entry.getName());
				// An entry that resolves outside the destination throws. That ends extraction and
				// returns false, and entries already written stay on disk.
				if (!isWithinDirectory(destinationDirectoryFile, destinationFile)) {
					throw new IOException("Entry is outside of the target directory: "
							+ entry.getName());
				}
				// Parent folders are created for every entry; directory entries themselves write
				// no file.
				destinationFile.getParentFile().mkdirs();
	
				if (!entry.isDirectory()) {
					is = new BufferedInputStream(zip.getInputStream(entry));
					int currentByte;
					byte data[] = new byte[2048];
					FileOutputStream fos = new FileOutputStream(destinationFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos,
							2048);
					while ((currentByte = is.read(data, 0, 2048)) != -1) {
						dest.write(data, 0, currentByte);
					}
					dest.flush();
					dest.close();
					is.close();
					// An entry ending in .zip, in any case, is extracted again into a folder of
					// the same name minus the four-character extension, so "a/b.zip" goes to the
					// folder a/b under the destination. The nested archive file is kept, and the
					// nested call's result is ignored.
					if ((entry.getName().toLowerCase().endsWith(".zip"))) {
						String newDestinationDirectory = destinationDirectoryFile
								.getPath() + File.separatorChar + entry.getName();
						unzip(newDestinationDirectory,
								newDestinationDirectory.substring(0, newDestinationDirectory
										.length() - ".zip".length()));
					}		
				}

			}
			zip.close();
			if (is != null)
				is.close();
			// success is set only after every entry has been handled; any exception skips it.
			success = true;

		} catch (Exception e) {
			Log.e("FileOperations", e.getLocalizedMessage());
		}
		return success;

	}

	/**
	 * Checks that a file lies within the given directory
	 */
	static boolean isWithinDirectory(File directory, File file)
			throws IOException {
		// Canonical paths resolve "..", "." and symbolic links before the comparison.
		String directoryPath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Appending a separator keeps /sdcard/foo from matching /sdcard/foobar; the directory
		// itself also counts as within.
		String prefix = directoryPath.endsWith(File.separator) ? directoryPath
				: directoryPath + File.separator;
		return filePath.equals(directoryPath) || filePath.startsWith(prefix);
	}

	/**
	 * Rethrows any throwable without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as is. The
		// RuntimeException return type only lets callers write throw before the call.
		throw (T) thrown;
	}

}
