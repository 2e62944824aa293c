// Stand-in for the XCL-Charts library: XEnum, the chart enums (only the dot styles are used).
package org.xclcharts.renderer;

public class XEnum {

	public enum DotStyle {
		/** a round dot */
		DOT,
		/** a diamond */
		PRISMATIC
	}
}
