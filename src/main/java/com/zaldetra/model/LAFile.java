package com.zaldetra.model;

import java.io.File;

/**
 * One log file being read.
 */
public class LAFile {
	private CharSequence fileName;
	private int fileNumber;
	private CharSequence parentFolder;

	/**
	 * fileNumber is 1 for the first file on the command line, and so on.
	 */
	public LAFile(File file, int fileNumber) {
		this.fileName = file.getPath();
		this.fileNumber = fileNumber;
		this.parentFolder = file.getAbsoluteFile().toPath().normalize().toFile().getParentFile().getName();
	}

	public CharSequence getFileName() {
		return fileName;
	}

	public int getFileNumber() {
		return fileNumber;
	}

	/**
	 * The name of the folder that holds the file.
	 */
	public CharSequence getParentFolder() {
		return parentFolder;
	}
}
