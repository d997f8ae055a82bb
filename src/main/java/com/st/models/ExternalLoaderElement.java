/*
 * Holds one row of the external loaders table: the loader's values already turned into text, its
 * position and a selection flag. Every value is fixed at construction except the selection, the
 * only one with a setter.
 */
package com.st.models;

/**
 * One row of the external loaders table: the loader's description as texts, and whether it is
 * selected.
 */
public class ExternalLoaderElement {
	/**
	 * The row's position, given by whoever builds the row.
	 */
	private int index;
	private boolean select;
	private String deviceName;
	private String boardName;
	private String startAddress;
	private String type;
	private String size;
	private String pageSize;
	private String filePath;

	/**
	 * Stores every argument as given, without checking or converting it.
	 */
	public ExternalLoaderElement(int index, boolean select, String deviceName, String boardName, String startAddress,
			String type, String size, String pageSize, String filePath) {
		this.index = index;
		this.select = select;
		this.deviceName = deviceName;
		this.boardName = boardName;
		this.startAddress = startAddress;
		this.type = type;
		this.size = size;
		this.pageSize = pageSize;
		this.filePath = filePath;
	}

	public int getIndex() {
		return index;
	}

	public boolean getSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getBoardName() {
		return boardName;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public String getType() {
		return type;
	}

	public String getSize() {
		return size;
	}

	public String getPageSize() {
		return pageSize;
	}

	public String getFilePath() {
		return filePath;
	}
}
