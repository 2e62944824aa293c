// Stand-in for the XCL-Charts library: IFormatterTextCallBack, formats axis label text.
package org.xclcharts.common;

public interface IFormatterTextCallBack {
	String textFormatter(String value);
}
