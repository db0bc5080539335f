package com.brivovia.apmsdk.log.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * An upload filter made of other filters; subclasses combine their answers.
 */
public abstract class CompositeUploadFilter implements UploadFilter {

	protected List<UploadFilter> mFilters = new ArrayList<UploadFilter>();

	/** Adds a filter and returns this, so calls can be chained. */
	public CompositeUploadFilter of(UploadFilter filter) {
		// Filters keep the order in which they were added, and the same one can be added twice.
		mFilters.add(filter);
		return this;
	}
}
