/*
 * Blurs a bitmap with repeated box blurs to approximate a Gaussian. boxBlurFilter copies the
 * pixels into an int array, runs seven horizontal-then-vertical passes, then one fractional pass
 * per direction, and wraps the result in a BitmapDrawable. Each pass writes its output transposed,
 * so calling it twice with width and height swapped restores the orientation. The two arrays take
 * turns as source and destination, and the final pixels end in inPixels.
 */
package com.belrevex.moca.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 
 * 图片虚化工具类
 * 实现图片的近似高斯矩阵的模糊效果
 * 
 */
public class BitmapVagueUtils {
	/**
	 * With radius 10 the fractional part is 0, so blurFractional uses f = 1 and only copies each
	 * pixel, transposed.
	 */
	private static float hRadius = 10;
	private static float vRadius = 10;
	private static int iterations = 7;

	/**
	 * 对图片进行多次水平和垂直的盒式模糊,返回虚化后的图片
	 */
	public static Drawable boxBlurFilter(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] inPixels = new int[width * height];
		int[] inPixelsTemp = new int[width * height];
		Bitmap bitmap  = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);

		// 将Bitmap的像素的一维数组扫描描出来,放在intArray中
		src.getPixels(inPixels, 0, width, 0, 0, width, height); 
		 // 进行迭代，重复水平平滑化和垂直平滑化过程
		for ( int i = 0; i < iterations; i++ ) {
		//进行水平模糊化处理，第一个为传入扫描线数组，第二个为计算处理完后的数组,width和height分别是图片的宽和高
		//输出结果是转置的
			//水平模糊化.进行像素值的水平平滑化
		  blur( inPixels, inPixelsTemp, width, height, hRadius );
		  //垂直模糊化. 后水平模糊化的结果放入in中并再次进行转置
		  blur( inPixelsTemp,inPixels, height, width, vRadius );
		}
		 // 进行小数尾数部分的计算
		blurFractional( inPixels, inPixelsTemp,width,height,hRadius);
		blurFractional( inPixelsTemp,inPixels, height, width, vRadius);
		
		//将处理好的像素数组放入处理类中
		bitmap.setPixels(inPixels, 0, width, 0, 0, width, height);
		return new BitmapDrawable(bitmap);
	}

	/**
	 * 模糊化处理,进行像素ARGB的平滑化,传入参数是扫描线数组,计算处理完后的数组,图片的宽,图片的高,
	    虚化半径radius,输出结果是转置的
	 */
		private static void blur(int[] in, int[] out, int width, int height, float radius) { 
		int widthMinus1 = width-1;
	    //虚化半径转化成int类型
		int r = (int)radius;
		//窗口大小 2*r+1
		int tableSize = 2*r+1;
		//窗口大小*256的除法查找表
		int divide[] = new int[256*tableSize];
		//计算数组divide中每一个元素的值
		for (int i = 0; i < 256 * tableSize; i++) 
			//计算int[]数组元素的值 
			divide[i] = i/tableSize; 
         //初始化行索引为0
		int inIndex = 0;
		//每一行的offset值
		int oldOffset = 0;
		for (int y = 0; y < height; y++) { 
			// Output for column x of row y goes to x * height + y, which transposes the image.
			int outIndex = y; 
		    //alpha值
			int ta = 0;

			//RBG色彩值
			int tr = 0;
			int tg = 0;
			int tb = 0;  
			//计算第一个窗口内的ARGB的总和,超出边界的位置取边缘像素
			for (int i = -r; i <= r; i++) { 
				// Edge pixels are repeated for window positions outside the row, for example i =
				// -10 at the left edge reads pixel 0.
				int rgb = in[ inIndex + clamp(i, 0, width-1) ]; //获取窗口内对应像素的颜色值
				//计算窗口内所有像素alpha的总和
				ta += (rgb >> 24) & 0xff; 
				//计算窗口内所有像素红色的总和
				tr += (rgb >> 16) & 0xff;
				//计算窗口内所有像素绿色的总和
				tg += (rgb >> 8) & 0xff; 
				//计算窗口内所有像素蓝色的总和
				tb += rgb & 0xff; 
			} 
			for (int x = 0; x < width; x++) { 
				//设置输出的图像的第x列为窗口内色彩总和的平均值
				out[ outIndex ] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb]; 
             //d为窗口右移后新进入的像素位置
		   	   int d = x+r+1; 
			   if(d>widthMinus1) 
				 //将最大值作为放大处理的值,防止右侧的值溢出
				 d = widthMinus1; 
			   //e为窗口右移后移出的像素位置
			   int e = x-r; 
			   if(e<0) 
				   //将最小值作为偏移
				   e=0;  
				   //加上新进入的像素,减去移出的像素
			   		ta += (in[ oldOffset + d ]>>24)&0xff; 
				    ta -= (in[ oldOffset + e ]>>24)&0xff; 
			
					tr += (in[ oldOffset + d ]>>16)&0xff; 
					tr -= (in[ oldOffset + e ]>>16)&0xff; 
			
					tg += (in[ oldOffset + d ]>>8)&0xff; 
					tg -= (in[ oldOffset + e ]>>8)&0xff; 
			
					tb += in[ oldOffset + d ]&0xff; 
					tb -= in[ oldOffset + e ]&0xff; 
			   
			   outIndex += height; 
			} 
			  //进入下一行
			inIndex += width; 
			oldOffset += width; 
		} 
	}
/**
 * 进行小数尾数部分的计算.
 * 传入的参数位图水平模糊后的RGB色彩值的数组,最终处理的位图的RGB的数组,width,height,r是虚化半径
 */   
	private static void blurFractional( int[] in,int[] out,int width,int height,float r ) {
		// Only the fractional part of the radius is kept, for example 10.4 becomes 0.4 and gives f
		// = 1 / 1.8.
		r -= (int)r;
		//计算分母的系数的浮点值
		float f = 1/(1+2*r);
		int inIndex = 0;
		//循环行
		for( int y = 0; y < height; y++ ) {
			//初始化比对
			int outIndex = y;
			//每行第一个像素没有前一个像素,直接赋值
			out[outIndex] = in[inIndex];
			outIndex += height;
			//第二点开始小数部分计算
			for( int x = 1; x < width-1; x++ ) {
				int i = inIndex+x;
				int rgb1 = in[i-1];//前后index的彩色
				int rgb2 = in[i];
				int rgb3 = in[i+1];
				
				int a1 = (rgb1>>24)&0xff;
				int r1 = (rgb1>>16)&0xff;
				int g1 = (rgb1>>8)&0xff;
				int b1 = rgb1&0xff;
				int a2 = (rgb2>>24)&0xff;
				int r2 = (rgb2>>16)&0xff;
				int g2 = (rgb2>>8)&0xff;
				int b2 = rgb2&0xff;
				int a3 = (rgb3>>24)&0xff;
				int r3 = (rgb3>>16)&0xff;
				int g3 = (rgb3>>8)&0xff;
				int b3 = rgb3&0xff;
				//分别计算前中后的RBG对应的值
				a1 = a2+(int)((a1+a3)*r);
				r1 = r2+(int)((r1+r3)*r);
				g1 = g2+(int)((g1+g3)*r);
				b1 = b2+(int)((b1+b3)*r);
				//缩放比例为1/(1+2*r)
				a1 *= f;
				r1 *= f;
				g1 *= f;
				b1 *= f;
				//位图颜色RGB的组合赋值
				out[outIndex] = (a1<<24)|(r1<<16)|(g1<<8)|b1;
				outIndex += height;	
			}
			//每行最后一个像素直接赋值
			out[outIndex] = in[ inIndex+width-1 ];
			inIndex += width;
		}
	}
    //将x限制在a到b之间
	private static int clamp( int x, int a, int b ) {
		// Returns a if x is below it, b if x is above it, otherwise x.
		return (x < a) ? a : (x > b) ? b : x;
	}
}
