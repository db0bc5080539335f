/*
 * Combines the child upload filters with AND, stopping at the first rejection; with no filters it
 * allows upload.
 */
package com.brivovia.apmsdk.log.impl;

public class AndUploadFilter extends CompositeUploadFilter {

	@Override
	public boolean filter(String filePath) {
		boolean temp = true;
		for (UploadFilter filterItr : mFilters) {
			temp = filterItr.filter(filePath);
			if(!temp){
				break;
			}
		}
		return temp;
	}
	
}
