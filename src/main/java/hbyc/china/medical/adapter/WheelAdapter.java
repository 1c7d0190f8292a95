/*
 * Supplies a wheel with its item count, the text of each item by index, and the maximum item
 * length.
 */
package hbyc.china.medical.adapter;

public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
