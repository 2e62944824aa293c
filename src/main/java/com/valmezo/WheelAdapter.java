package com.valmezo;

/**
 *  滚轮数据适配器接口
 */
public interface WheelAdapter {
    /**
     * 获得滚轮项的总数
     * @return 项数
     */
	public int getItemsCount();
	
	/**
     * 通过index得到对应 项 的内容
     * @param index 项index
     * @return 这项内容
     */
	public String getItem(int index);
	
    /**
     * 获得项中的最大长度
     * @return 项中的最大长度
     */
	public int getMaximumLength();
}
