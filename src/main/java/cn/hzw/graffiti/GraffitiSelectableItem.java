package cn.hzw.graffiti;

/**
 * Something on the picture that can be selected, such as a text; this editor draws pen strokes
 * only.
 */
public interface GraffitiSelectableItem {
}
