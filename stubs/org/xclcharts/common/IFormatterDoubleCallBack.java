// Stand-in for the XCL-Charts library: IFormatterDoubleCallBack, formats the value labels at line points.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {
	String doubleFormatter(Double value);
}
