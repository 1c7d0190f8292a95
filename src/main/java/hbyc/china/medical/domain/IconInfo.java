package hbyc.china.medical.domain;

/**
 * 互动页图标（只用作列表的元素类型）
 */
public class IconInfo {
}
