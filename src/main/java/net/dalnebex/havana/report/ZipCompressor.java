package net.dalnebex.havana.report;

import com.b.a.a.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Packs the given files into one zip file
public class ZipCompressor {
	 private String[] sourceFiles;
	 private String zipPath;
	 public ZipCompressor(String[] sourceFiles, String zipPath) {
	  this.sourceFiles = sourceFiles;
	  this.zipPath = zipPath;
	 }
	 /**
	  * Each file is stored under its name after the last '/'; for example
	  * ".../log/thailand/info.txt" becomes "info.txt". Two sources with the same name make
	  * putNextEntry throw ZipException.
	  */
	 public void compress() throws IOException {
		 FileOutputStream zipFos = new FileOutputStream(zipPath);
		 // to write the data onto a file we use FileOutputStream
		 // creating a zip stream so as to use zip entry,to write the data onto
		 // a
		 // file opened by file output stream in the form of zip file
		 ZipOutputStream dest = new ZipOutputStream(new BufferedOutputStream(zipFos));
		 try {
		 // creating a byte array for using as a buffer while reading from the
		 // file
		 byte[] data = new byte[2048];
		 
		 for (int i = 0; i < sourceFiles.length; i++) {

				 LogUtil.logVerboseTagged("Compress", "Adding: " + sourceFiles[i]);
		 				FileInputStream fi = new FileInputStream(sourceFiles[i]);

   				BufferedInputStream origin = new BufferedInputStream(fi, 2048);
				try {

			   // creating a zip entry with the source file name passed
 				ZipEntry zipEntry = new ZipEntry(sourceFiles[i].substring(sourceFiles[i].lastIndexOf("/") + 1));
			   // writing the zip entry onto a file output stream as a zip
			   // file
			   	dest.putNextEntry(zipEntry);
  				int count;

			  // writing the file as a zip file to the file output stream
				   while ((count = origin.read(data, 0, 2048)) != -1) {
				     // Writes only count bytes, since the last read of a file usually fills part
				     // of the buffer.
				     dest.write(data, 0, count);
				   }
				   
				} finally {
				origin.close();
				}


  		}
		 } finally {
		// Closing finishes the zip directory and closes zipFos underneath. Without it the archive
		// cannot be read.
		dest.close();
		 }
  }
}
