// Stand-in for the Baidu map SDK: MapPoi, the type of a tapped map POI (the stand-in map has none).
package com.baidu.mapapi.map;

public class MapPoi {
}
