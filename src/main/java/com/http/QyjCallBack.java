/*
 * Single no-argument hook that QyjCBExecute stores and runs from doCallBack.
 */
package com.http;

public interface QyjCallBack{
	
    /**   * 执行简单任务的执行者方法.  
     */  
    void onCallBack();     
}
