/*
 * Holds one listed file with two labels and a checked flag, and orders items by file name so that
 * Collections.sort lists them alphabetically.
 */
package com.rentara.ipc.client;

import java.io.File;

public class ListItem implements Comparable {

	public File file;
	public String name1;
	public String name2;
	public boolean isChecked = false;

	public ListItem(File file, String name1, String name2) {
		super();
		this.file = file;
		this.name1 = name1;
		this.name2 = name2;
	}

	@Override
	public int compareTo(Object arg0) {
		if (arg0 instanceof ListItem) {
			return file.getName().compareTo(
					((ListItem) arg0).file.getName());
		}

		return 0;
	}

}
