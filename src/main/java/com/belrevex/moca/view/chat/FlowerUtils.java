/*
 * Maps a flower gift, given as a count and a color index, to the drawable resource used to display
 * it.
 */
package com.belrevex.moca.view.chat;

import com.belrevex.moca.R;

/**
 * 鲜花
 */
public class FlowerUtils {

    public static int getFlowerResource(int flowerNum, int flowerColor) {
        // This default is used for a single flower whose color is outside 0 to 4; for example, (1,
        // 7) gives timeline_flower_color_6.
        int flowerResourceId = R.drawable.timeline_flower_color_6;

        // Only a count of 1 looks at the color. Counts 10, 11, 99, 520 and 999 have their own
        // drawables, and 110 reuses the 99 drawable. Any other count, such as 50 or 0, gets the
        // 999 drawable.
        switch (flowerNum) {
            case 1:
                switch (flowerColor) {
                    case 0:
                        flowerResourceId = R.drawable.timeline_flower_color_1;
                        break;
                    case 1:
                        flowerResourceId = R.drawable.timeline_flower_color_2;
                        break;
                    case 2:
                        flowerResourceId = R.drawable.timeline_flower_color_3;
                        break;
                    case 3:
                        flowerResourceId = R.drawable.timeline_flower_color_4;
                        break;
                    case 4:
                        flowerResourceId = R.drawable.timeline_flower_color_5;
                        break;
                }
                break;
            case 10:
                flowerResourceId = R.drawable.timeline_flower_count_10;
                break;
            case 11:
                flowerResourceId = R.drawable.timeline_flower_count_11;
                break;
            case 110:
                flowerResourceId = R.drawable.timeline_flower_count_99;
                break;
            case 520:
                flowerResourceId = R.drawable.timeline_flower_count_520;
                break;
            case 99:
                flowerResourceId = R.drawable.timeline_flower_count_99;
                break;
            case 999:
                flowerResourceId = R.drawable.timeline_flower_count_999;
                break;
            default:
                flowerResourceId = R.drawable.timeline_flower_count_999;
                break;
        }
        return flowerResourceId;
    }

}
