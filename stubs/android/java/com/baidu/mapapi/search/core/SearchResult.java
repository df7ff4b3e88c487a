// Stand-in for Baidu's search SDK SearchResult: the error code every search result carries.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		AMBIGUOUS_ROURE_ADDR
	}

	/**
	 * Always NO_ERROR in this stub; Baidu's SDK sets the error code the search server returned.
	 */
	public ERRORNO error = ERRORNO.NO_ERROR;
}
