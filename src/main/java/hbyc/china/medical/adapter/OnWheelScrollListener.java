package hbyc.china.medical.adapter;

/**
 * 滑轮滚动时的接口
 */
public interface OnWheelScrollListener {
    
    /**
     * 滚动开始
     * @param wheel 滚动的滑轮
     */
    
    void onScrollingStarted(WheelView wheel);
    /**
     * 滚动完成
     * @param wheel 滚动的滑轮
     */
    
    void onScrollingFinished(WheelView wheel);
}
