package com.st.ob;

import java.util.ArrayList;
import java.util.List;

/**
 * One bank of option bytes: its categories.
 */
public class Bank {
	private ArrayList<Category> categories;

	public Bank(ArrayList<Category> categories) {
		this.categories = categories;
	}

	public List<Category> getCategories() {
		return categories;
	}
}
