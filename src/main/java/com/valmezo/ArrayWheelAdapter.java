package com.valmezo;

/**
 *  数组滚轮适配器: 每项显示数组元素的 toString()
 *
 * @param <T> 元素类型
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;
	private int length;
	
	/**
	 * @param items 项
	 * @param length 项的最大长度
	 */
	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}
	
	@Override
	public int getItemsCount() {
		return items.length;
	}
	
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}
	
	@Override
	public int getMaximumLength() {
		return length;
	}
}
