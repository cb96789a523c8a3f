package com.zaldetra.model;

/**
 * One report column: its name, its width and the printf format of its cells.
 */
public class Column {
	private String name;
	private int runLength;
	private String format;

	/**
	 * Cells are padded to runLength, on the right when leftAligned.
	 */
	public Column(String name, int runLength, boolean leftAligned) {
		this.name = name;
		this.runLength = runLength;
		this.format = "%" + (leftAligned ? "-" : "") + runLength + "s";
	}

	public String getName() {
		return name;
	}

	public int getRunLength() {
		return runLength;
	}

	public String getFormat() {
		return format;
	}
}
