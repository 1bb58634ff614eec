package com.elvifen.eduapp.models;

/**
 * 要下载的文件：文件名和下载地址。
 */
public class VersionModel {

	private String strfilename;
	private String strfilepath;

	public String getStrfilename() {
		return strfilename;
	}

	public void setStrfilename(String strfilename) {
		this.strfilename = strfilename;
	}

	public String getStrfilepath() {
		return strfilepath;
	}

	public void setStrfilepath(String strfilepath) {
		this.strfilepath = strfilepath;
	}
}
