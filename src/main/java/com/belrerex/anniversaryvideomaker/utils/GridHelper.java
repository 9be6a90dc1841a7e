/*
 * Keeps shared drawing state: a black, filled, anti-aliased paint set up once in the static block,
 * a Random, and a square int grid whose side resetGrid sets from cellSize.
 */
package com.belrerex.anniversaryvideomaker.utils;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class GridHelper {
    public static float cellSize=22;
    public static int cellSizeMinusOne=(int)(cellSize-1);
    public static final Paint fillPaint = new Paint();
    public static Random random=new Random();
    public static int[][] grid=new int[20][20];
    static
    {
        fillPaint.setColor(Color.BLACK);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    }
    public static void resetGrid()
    {

        grid=new int[(int)cellSize][(int)cellSize];
        for(int i=0;i<grid.length;i++)
        {
            for(int j=0;j<grid[i].length;j++)
            {
                grid[i][j]=0;
            }
        }
    }
    public static float computeRadius(int width,int height)
    {
        int diagonalSquared=height*height+width*width;
        // Returns half the diagonal: width 30 and height 40 give 2500 / 4 = 625, so the radius is
        // 25.
        return (float)Math.sqrt(diagonalSquared/4.0);
    }

}
