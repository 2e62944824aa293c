package com.valmezo;

/**
 *  滚轮变化的监听器接口 
 */
public interface OnWheelChangedListener {

	/**
     * 当前数值发生了变化
     *
     * @param wheel 滚轮view
     * @param oldValue 上一个当前值
     * @param newValue 新的值
     */
	void onChanged(WheelView wheel, int oldValue, int newValue);

}
