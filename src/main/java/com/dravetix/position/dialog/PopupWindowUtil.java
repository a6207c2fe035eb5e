/*
 * Computes the top-left screen position for a popup beside an anchor view. It measures the
 * content's natural size and places the popup below the anchor, or above it when the space below
 * is too short.
 */
package com.dravetix.position.dialog;

import android.view.View;

import com.dravetix.position.util.ScreenUtils;

public class PopupWindowUtil {

    public static int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int[] windowPos = new int[2];
        final int[] anchorLoc = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
        final int screenWidth = ScreenUtils.getScreenWidth(anchorView.getContext());
        // UNSPECIFIED specs let the content report its natural size without being laid out yet.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);//重新测量
        // 计算contentView的高宽
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            // Capping x at the screen width minus the popup width keeps its right edge on screen:
            // 1080, 400 and anchor x 900 give 680.
            windowPos[0] = Math.min((screenWidth - windowWidth), anchorLoc[0]);
            windowPos[1] = anchorLoc[1] - windowHeight;
        } else {
            windowPos[0] = Math.min((screenWidth - windowWidth), anchorLoc[0]);
            windowPos[1] = anchorLoc[1] + anchorHeight;
        }
        return windowPos;
    }

}
