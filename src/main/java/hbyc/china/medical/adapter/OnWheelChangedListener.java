package hbyc.china.medical.adapter;

/**
 * 滑轮滚动事件的接口
 */
public interface OnWheelChangedListener {
    /**
     * 当其中一个变化发生时调用
     * @param wheel 为之而改变的滑轮
     * @param oldValue 旧的选中值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
