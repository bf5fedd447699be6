/*
 * Serializable carrier of one file value, read through getFile by LogUtil.getLogFile's reflection
 * lookup.
 */
package com.valvoza.framework.log.domain;

import java.io.Serializable;

public class FrameLog implements Serializable {
	private static final long serialVersionUID = 1L;
	private String file;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
