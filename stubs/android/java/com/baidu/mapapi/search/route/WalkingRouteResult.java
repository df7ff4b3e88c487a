// Stand-in for Baidu's route search SDK WalkingRouteResult: never produced by the stand-in route server.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
