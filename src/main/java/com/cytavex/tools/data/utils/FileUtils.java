/*
 * Static helpers for the local file system: existence and path checks, whole-file and ranged
 * writes, reading a file or stream fully into memory, deleting files or whole directory trees, and
 * external-storage queries. The methods share no state, and the read and write helpers close their
 * streams in finally blocks.
 */
package com.cytavex.tools.data.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileUtils {

	public static boolean exists(String fam){
		if(fam == null) return false;
		try{
			return (new File(fam)).exists();
		}
		catch(java.lang.Exception e){
			return false;			
		}
	}

	/**
	 * An existing directory passes; for a file or a path that does not exist yet, only its parent
	 * is checked and created if missing, so the last path element itself is never created.
	 */
	public static boolean ensurePath(String path){
		File d = new File(path);
		if(d.isDirectory() && d.exists())
			return true;
		else if(d.isDirectory())
			return d.mkdirs();
		else if(d.isFile() && d.getParentFile().exists() )
			return true;
		else
			return d.getParentFile().isDirectory() || d.getParentFile().mkdirs();
	}

	/**
	 * FileOutputStream truncates, so the array replaces any earlier content; missing parent
	 * directories are created first.
	 */
	public static void saveFile(String filename, byte[] blob) throws IOException {
		FileOutputStream out = null;
		try {
			if (!new File(filename).exists()){
				new File(filename).getParentFile().mkdirs();
				new File(filename).createNewFile();
			}
			out = new FileOutputStream(filename);
			out.write(blob);
			out.close();
		} finally {
			if (out != null)
				try { out.close(); } catch (Exception _e) {}
		}
	}

	public static void saveFile(String filename, byte[] blob, int offset, int len) throws IOException {
		FileOutputStream out = null;
		try {
			if (!new File(filename).exists())
				new File(filename).createNewFile();
			out = new FileOutputStream(filename);
			out.write(blob, offset, len);
			out.close();
		} finally {
			if (out != null)
				try { out.close(); } catch (Exception _e) {}
		}
	}
	
	/**
	 * Writes at byte position pos without truncating, so bytes outside pos..pos+len stay as they
	 * were; mode rws writes content and metadata synchronously, and seeking past the end grows the
	 * file.
	 */
	public static void saveFile(String filename, byte[] blob, int offset, int len, long pos) throws IOException {
		RandomAccessFile access = null;
		try {
			access = new RandomAccessFile(filename, "rws");
			access.seek(pos);
			access.write(blob, offset, len);
			access.close();
		} finally {
			if (access != null)
				try { access.close(); } catch (Exception _e) {}
		}
	}

	/**
	 * Reads in 128-byte chunks until read returns -1; an empty file yields an empty array, and a
	 * missing file throws FileNotFoundException.
	 */
	public static byte[] getFile(String filename) throws IOException {
		byte[] buf;
		FileInputStream in = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			in = new FileInputStream(filename);
			int read = 0;
			buf = new byte[128];
			while ((read = in.read(buf, 0, 128)) > 0) {
				out.write(buf, 0, read);
			}
			return out.toByteArray();

		} finally {
			if (in != null)
				try { in.close(); } catch (Exception _e) {}
			try { out.close(); } catch (Exception _e) {}
		}
	}

	/**
	 * Same chunked read as getFile, but the caller's stream is closed here and must not be used
	 * afterwards.
	 */
	public static byte[] getContent(InputStream in) throws IOException{
		byte[] buf;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			int read=0;
			buf = new byte[128];
			while ((read = in.read(buf, 0, 128)) > 0) {
				out.write(buf,0,read);
			}

			return out.toByteArray();

		}finally{
			if (in != null)
				try { in.close(); } catch (Exception _e) {}
			try{out.close();}catch(Exception e){}	
		}
	}

	public static boolean createFile(String filename){
		File f;
		f = new File(filename);
		try {
			return f.createNewFile();
		} catch (IOException e) {
			e.getMessage();
			return false;
		}		
	}

	/**
	 * Returns only the first delete's result; after it succeeds, the file is recreated empty,
	 * synced through its descriptor and deleted again, ignoring errors.
	 */
	public static boolean deleteFile(String filename){
		boolean ret;
		if(filename==null) return false;
		File f = new File(filename);
		ret=f.delete();
		if(ret){
			try {
				f.createNewFile();
				FileOutputStream outputstream = new FileOutputStream(f);
				outputstream.getFD().sync();
				outputstream.close();
				f.delete();
			} catch (IOException e) {
				e.getMessage();
			}
		}
		return ret;
	}

	//Recursively delete the content of a folder, then the folder itself
	public static boolean deleteDir(String dirPath) {
		boolean allDirsDeleted=true;
		if(dirPath==null) return false;
		File dir = new File(dirPath);
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				// We delete the files (rather than just using
				// dir.delete() to make sure it will return true if
				// all files were deleted correctly)
				if (file.isFile())
				{
					if(!file.delete()) {
						allDirsDeleted=false;
					}
				} else {
					if(!FileUtils.deleteDir(file.getAbsolutePath())) {
						allDirsDeleted=false;
					}
				}
			}
		} else {
			return false;
		}

		// Returns true only if the folder itself and every entry beneath it were deleted.
		if(dir.delete())
			return allDirsDeleted;
		return false;
	}

	public static boolean isSDCardMounted(){
		return (Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isSDCardReadable(){
		return Environment.getExternalStorageDirectory().canRead();
	}

}
