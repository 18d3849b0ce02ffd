/*
 * Provides file helpers on the paths passed in; saveStream creates the folder and file and then
 * copies an input stream into it. rootDir is built from external storage and is returned only by
 * getRootDir.
 */
package com.quanotra.download;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	 private String rootDir="";
	 private int bufferSize=1024;  
	 
	 public FileUtil(){
		rootDir=Environment.getExternalStorageDirectory()+"/";
	 }
	 	 
	 public File createFile(String name) throws IOException{
		 File file=new File(name);
		 // createNewFile does nothing when the file exists, so an existing file is returned, and
		 // saveStream then truncates it when it opens the FileOutputStream.
		 file.createNewFile();
		 return file;	 
	 }
	 	 
	 public File createDir(String name){
		 File file=new File(name);
		 // mkdirs also creates missing parents; its result is ignored, and a failure shows up
		 // later when the file is created.
		 file.mkdirs();
		 return file;
	 }

	 public boolean fileExists(String fileName)
	 {
		 File file = new File(fileName);

		 return file.exists();
	 }

	 /**
	  * delete file
	  */
	 public boolean deleteFile(String fileName)
	 {
		 File file = new File(fileName);
		 return file.delete();
	 }

	 /**
	  * Always closes the given stream. On a copy error, or a null stream, null is returned.
	  */
	 public File saveStream(String path,String fileName, InputStream stream){
		 File file=null;
		 OutputStream outputStream = null;
		int count = 0;
		try{
			createDir(path);//create a dir
			file = createFile(path + "/" +fileName);//create a file

			outputStream = new FileOutputStream(file);
			// The copy uses bufferSize chunks, 1024 bytes.
			byte[] buffer = new byte[bufferSize];
			while(true) {
				int numread = stream.read(buffer);
				if (numread == -1)
					break;
				outputStream.write(buffer, 0, numread);
				count += numread;
			}
		} catch(Exception e) {
			e.printStackTrace();
			// The null return does not remove the partly written file.
			file = null;
		} finally {
			try {
				if (stream != null)
					stream.close();
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		 return file;
	 }
	 
	 public String getRootDir(){
		return rootDir;	 
	 }
}
