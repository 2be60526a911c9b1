package hu.bridatia.M2MApp.model.action;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File action model
 * 
 * 
 * 
 */
public class MTWFileAction extends MTWAction {

	private String sourcePath; // full path to source file.
	private String targetPath; // full path to target file (if available)
	private FileActionType fileActionType; // copy, move, delete

	/**
	 * file action types
	 */
	public enum FileActionType {
		COPY, MOVE, DELETE
	}

	@Override
	public void execute(Context context) {

			try {

				File f = new File(sourcePath);
				switch (fileActionType) {
				case COPY:
					// Copies only an existing regular file to a non-empty targetPath. Otherwise it
					// does nothing.
					if (f.isFile() && targetPath.length() != 0) {
						InputStream in = new FileInputStream(sourcePath);
						OutputStream out = new FileOutputStream(targetPath);
						// Copies in 1024-byte chunks. A 2500-byte file takes writes of 1024, 1024
						// and 452 bytes.
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						in.close();
						out.close();
					}
					break;

				case MOVE:
					if (f.isFile() && targetPath.length() != 0) {
						File targetFile = new File(targetPath);
						// The result of renameTo is ignored, so a failed move still continues to
						// nextAction.
						f.renameTo(targetFile);
					}
					break;
				case DELETE:
					if (f.isFile()) {
						f.delete();
					}
					break;
				}
				
				// This is skipped when the copy throws an IOException.
				if (nextAction != null)
					nextAction.execute(context);

			} catch (IOException e) {
				e.printStackTrace();
			}

	}

	/**
	 * Set the source path
	 * 
	 * @param sourcePath
	 */
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	/**
	 * Set the target path
	 * 
	 * @param targetPath
	 */
	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	/**
	 * Set the function
	 * 
	 * @param fileActionType
	 */
	public void setFunction(FileActionType fileActionType) {
		this.fileActionType = fileActionType;
	}

}
