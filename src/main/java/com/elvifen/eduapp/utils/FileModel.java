/*
 * Pairs a form field name with the file to upload under it; both are set only in the constructor.
 */
package com.elvifen.eduapp.utils;

import java.io.File;

/**
 * 上传的文件：表单字段名和文件。
 */
public class FileModel {

	private String name;
	private File file;

	public FileModel(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}
}
