/*
 * Decides whether a point lies in China using cheap rectangle checks first and a point-in-polygon
 * test last. latLngIsInChina rejects points outside an outer box and accepts points inside two
 * inner rectangles. Any other point is tested with isInPolygon, which uses isCutLine, against a
 * 27-vertex polygon built from the parallel lngChina and latChina arrays.
 */
package com.torravia;

import java.util.ArrayList;
import java.util.List;

public class LatLngZone {
	/**
	 * Must match latChina in length; index i in both arrays gives polygon vertex i.
	 */
	private static  final double lngChina[]={124.2773438,134.8681641,134.9560547,
            122.5195313,116.015625,114.6533203,95.4492188,87.0556641,
            73.6962891,79.3212891,91.8896484,96.8554688,97.5146484,
            100.2832031,101.8432617,102.2387695,106.3586426,109.1381836,
            113.7167358,113.523016,113.7895203,114.0003204,114.0782547,
            114.3566895,115.6091309,123.5192871,121.5087891
            }; 
    private static  final double latChina[]={39.8254131,43.8503745,48.4583519,
                            54.5720617,49.8096316,45.5832898,44.5591634,
                            49.8096316,40.0780714,30.5244133,27.3717673,
                            28.1495032,23.6445242,21.2893744,21.1562384,
                            22.3703963,22.7964393,17.5288207,21.3405485,
                            22.2124375,22.286555,22.5017731,22.5014559,
                            22.5826315,21.3303151,28.6520306,33.9798087,
                            }; 
    /**
     * 判断坐标是否在中国 做中国特殊处理
     * 
     * @return true：国内，false：国外
     */
	public static boolean latLngIsInChina(LatLngPair llp) {
		boolean bRet;
		if (llp.latDouble() < 0.8293
				|| llp.latDouble() > 55.8271
				|| llp.lngDouble() < 72.004
				|| llp.lngDouble() > 137.8347) {
			bRet = false;
		} else if (llp.latDouble() > 30.63791
				&& llp.latDouble() < 44.54938
				&& llp.lngDouble() > 79.49707
				&& llp.lngDouble() < 121.4209) {
			bRet = true;
		} else if (llp.latDouble() > 23.67471
				&& llp.latDouble() < 30.63791
				&& llp.lngDouble() > 97.58057
				&& llp.lngDouble() < 117.8833) {
			bRet = true;
		} else {
			// Example: lat 10, lng 110 passes the outer box but lies south of both rectangles, so
			// it falls through to the polygon test.
			List<LatLngPair> chinaPolygon=getChinaPolygon();
			bRet=isInPolygon(llp,chinaPolygon);
		}
		return bRet;
	}
	private static boolean isCutLine(LatLngPair llp,LatLngPair llp1,LatLngPair llp2){
		boolean bIsCut=false;
		// Counts the edge only if the point's longitude is in [lng1, lng2) or [lng2, lng1), so a
		// vertex shared by two edges is counted once. The cross-product test then holds when the
		// point lies south of the edge. Example: for the edge from (lat 0, lng 0) to (lat 10, lng
		// 10) and the point lat 2, lng 5, 5*10 > 2*10, so the edge is cut.
		if (llp.lngDouble() < llp2.lngDouble()){
			if (llp.lngDouble()>= llp1.lngDouble()){
				if((llp.lngDouble()-llp1.lngDouble())*(llp2.latDouble()-llp1.latDouble())>(llp.latDouble()-llp1.latDouble())*(llp2.lngDouble()-llp1.lngDouble()))
					bIsCut=true;
			}
		} else{
			if (llp.lngDouble()< llp1.lngDouble()){
				if((llp.lngDouble()-llp1.lngDouble())*(llp2.latDouble()-llp1.latDouble())<(llp.latDouble()-llp1.latDouble())*(llp2.lngDouble()-llp1.lngDouble()))
					bIsCut=true;
			}
		}
		return bIsCut;
	}
	private static boolean isInPolygon(LatLngPair pt,List<LatLngPair> polygon){
		boolean bIsIn=false;
		int nCnt = polygon.size();
		// Fewer than two vertices form no edges and give false.
		if (2 > nCnt) {
			bIsIn=false;
		}else{
			// Each crossed edge flips the result, so an odd number of crossings means inside.
			for (int index = 0; index < nCnt - 1 ; index++ ) {
				if (true == isCutLine(pt,polygon.get(index + 0),polygon.get(index + 1))) {
					if (true == bIsIn) {
						bIsIn = false;
					} else {
						bIsIn = true;
					}
				}
			}

			// Closes the ring with the edge from the last vertex back to the first.
			if (true == isCutLine(pt,polygon.get(nCnt - 1),polygon.get(0))) {
				if (true == bIsIn) {
					bIsIn = false;
				} else {
					bIsIn = true;
				}
			}
		}
		return bIsIn;
	}
	private static List<LatLngPair> getChinaPolygon(){
		List<LatLngPair> lstData = new ArrayList<LatLngPair>();
		for (int index = 0; lngChina.length> index; index++) {	
			 lstData.add(new LatLngPair(latChina[index],lngChina[index]));	
		}
		return lstData;
	}
}
