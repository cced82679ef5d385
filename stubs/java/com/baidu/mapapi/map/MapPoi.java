// Stand-in for the Baidu map SDK: a point of interest on the base map (the plain map draws none).
package com.baidu.mapapi.map;

public class MapPoi {
}
