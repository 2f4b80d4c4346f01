/*
 * Names the dominant colour of an image area by averaging sampled patches, converting them to
 * L*a*b* and matching them against a fixed palette. getPointGroup picks 15 random 5x5 pixel
 * patches near the image centre. getColotName takes one int array of colours per patch, averages
 * each with getColor, converts it through RGB2XYZ and getLAB, and votes for the nearest palette
 * name. The palette lives in the parallel arrays Ls, As, Bs and NAMES, where index i in each
 * describes one colour. getRGB and gammaEncode convert in the other direction, from L*a*b* back to
 * an opaque ARGB int.
 */
package com.gallerel.xiyijiang.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

public class ColorGetter {
	
	/**
	 * 点坐标组
	 */
	public static class PointGroup{
		/**
		 * xs[k] and ys[k] together give the k-th pixel coordinate.
		 */
		public int[] xs;
		public int[] ys;
		
		PointGroup(int len) {
			this.xs = new int[len];
			this.ys = new int[len];
		}
	}
	
	/**
	 * 对5*5坐标抽色
	 * @param cs
	 * @return
	 */
	private static int getColor(int[] cs){
		// Averages red, green and blue separately and ignores alpha; integer division truncates,
		// so 0xFF0000 and 0x000000 average to 0x7F0000. cs must not be empty, or the division by
		// len throws.
		int rs = 0;
		int gs = 0;
		int bs = 0;
		for(int c : cs){
			rs += c>>>16&0xff;
			gs += c>>>8&0xff;
			bs += c>>>0&0xff;
		}
		final int len = cs.length;
		rs = rs/len;
		gs = gs/len;
		bs = bs/len;
		return rs<<16 | gs<<8 | bs;
	}

	/**
	 * 根据概率分布，从光谱库找到最接近的颜色
	 * 查找过程将快速找到一个较为接近的区域，然后再在区域里面找最接近的颜色
	 * @param css
	 * @return
	 */
	public static String getColotName(int[][] css) {
		// Counts, per palette name, how many patches voted for it.
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for(int[] cs : css) {
			int n = getColor(cs);
			double[] ds = getLAB(n);
			Item[] items = new Item[NAMES.length];
			for(int i=0; i<NAMES.length; i++) {
				double d1 =  As[i]-ds[1];
				double d2 =  Bs[i]-ds[2];
				items[i] = new Item();
				items[i].d = Math.sqrt(d1*d1+d2*d2);
				items[i].index = i;
			}
			Arrays.sort(items);
			int count=0;
			// Keeps the leading candidates within 4 of the sample, at most 7. A neutral sample
			// with a* = b* = 0 keeps 黑色 (0), 浅灰色 (about 1.1) and 白色 (about 2.0), and stops at 深灰色
			// (about 5.0).
			for(; count<7; count++) {
				if(items[count].d>4)
					break;
			}
			if(count<=0) {
				count = 1;
			}
			
			// Among several close hues, full L*a*b* distance decides, so in the neutral example
			// lightness chooses between black, light grey and white.
			if(count>1) {
				items = Arrays.copyOf(items, count);
				for(int i=0; i<count; i++) {
					double d0 = Ls[items[i].index]-ds[0];
					double d1 = As[items[i].index]-ds[1];
					double d2 = Bs[items[i].index]-ds[2];
					items[i].d = Math.sqrt(d0*d0+d1*d1+d2*d2);
				}
				Arrays.sort(items);
			}
			// Prints up to three top candidates for each patch to standard output.
			for(int i=0; i<3&&i<items.length; i++) {
				System.out.print(items[i]+" ");
			}
			String name = NAMES[items[0].index];
			if(map.get(name)==null) {
				map.put(name, 1);
			}else {
				map.put(name, map.get(name)+1);
			}
		}
		String name = null;
		int max = 0;
		// The name with the most votes wins; on a tie the first one met in HashMap order stays,
		// and an empty css returns null.
		for(String n : map.keySet()) {
			int v = map.get(n);
			if(v>max) {
				max = v;
				name = n;
			}
		}

		return name;
	}
	
	/**
	 * Ranks palette indices by ascending distance d.
	 */
	private static class Item implements Comparable<Item>{
		double d;
		int index;
		@Override
		public int compareTo(Item o) {
			return d<o.d?-1:d>o.d?1:0;
		}
		@Override
		public String toString() {
			return NAMES[index]+","+d;
		}
	}


	/**
	 * 将RGB转成XYZ
	 * @param c
	 * @return
	 */
	static double[] RGB2XYZ(int c) {
		// Each channel is linearised before the matrix is applied; the shifts and masks drop
		// alpha.
		int sR = c>>>16&0xff;
		int sG = c>>>8&0xff;
		int sB = c>>>0&0xff;

		double R = (sR / 255.0);
		double G = (sG / 255.0);
		double B = (sB / 255.0);
		
		double r, g, b;

		if (R <= 0.04045)
			r = R / 12.92;
		else
			r = Math.pow((R + 0.055) / 1.055, 2.4);
		if (G <= 0.04045)
			g = G / 12.92;
		else
			g = Math.pow((G + 0.055) / 1.055, 2.4);
		if (B <= 0.04045)
			b = B / 12.92;
		else
			b = Math.pow((B + 0.055) / 1.055, 2.4);

		double X = 0.4124564 * r + 0.3575761 * g + 0.1804375 * b;
		double Y = 0.2126729 * r + 0.7151522 * g + 0.0721750 * b;
		double Z = 0.0193339 * r + 0.1191920 * g + 0.9503041 * b;
		return new double[] { X, Y, Z };
	}


	/**
	 * Lightness per palette colour; entries must line up index by index with As, Bs and NAMES,
	 * because getColotName reads all four with the same index.
	 */
	static final double[] Ls = {29.4189709785782,28.760405378775516,63.43267607746087,23.551407981043972,31.47896087424796,84.23235099917387,25.256210460607967,55.26337761145783,49.681440592517845,59.09572804417115,54.28911159410437,35.07660232844404,65.43726462920553,71.84435238614593,58.089400818715106,72.51330260509458,37.33744733905093,20.45681871418069,39.971971433788035,95.17782605625466,90.03808681536893,75.0153695088095,29.626794659713923,65.24621660779155,74.82613447071141,29.112763119577906,18.7851734578647,78.5323324036946,61.05982269263524,34.584072855672346,43.433926984285115,5.463911415937865};

	static final double[] As = {-9.648084870991308,-25.25082336321019,8.069872548749245,18.56438884153716,32.814866125803285,3.8492488454907603,26.09195267600481,7.5274161385140985,57.97245276545754,33.828672671172235,50.5724242233,57.38515462415988,-0.3783092585641912,15.330303310891525,61.73047191283193,0.09313024320856123,3.8922406049179683,7.910619408323521,67.45181491484037,-1.2918956591356778,-0.6691312176466124,24.65670058298136,33.409961836354476,-18.578660383225255,13.023469135512277,19.033738308540716,25.76201980047685,4.796760508140374,-34.247145858627036,15.415770220230913,66.12689367988767,0.0};

	static final double[] Bs = {13.549623282008827,17.86514519040662,62.97183376274646,-40.819865183219896,-25.206831045602996,10.833547037587433,10.650303991267872,38.832054276218365,47.68733418153448,53.83763536978824,58.93180494738215,36.845147058290415,1.0376069410586775,-18.016354671417577,28.25386482965935,-26.567184600118267,-3.1741583324885525,-20.936515550050984,-5.920634885421738,-1.5453103968034343,29.081628420186732,-6.898738455521536,9.890299529961444,-0.691654408459419,15.159899472879257,23.436110285679955,3.89126112622048,74.09467723227462,-8.903150526865478,27.317720412696602,-43.48948555454444,0.0};

	static final String[] NAMES = new String[]{"军绿色","墨绿色","姜黄色","宝蓝色","暗紫色","杏色","枣红色","棕黄色","橘红色","橘黄色","橙色","正红色","浅灰色","浅紫色","浅红色","浅蓝色","深灰色","深蓝色","玫红色","白色","米黄色","粉红色","绛红色","薄荷绿","裸色","褐色","酒红色","金黄色","青色","驼色","鲜紫色","黑色"};

	private static final Random RAN = new Random();
	/**
	 * 取图片的5*5格子
	 * @param w
	 * @param h
	 * @return
	 */
	public static PointGroup[] getPointGroup(int w,int h){
		// A zero side returns null; w and h must also be at least 5, since nextInt(tw) rejects a
		// bound of 0.
		if(w == 0 || h == 0){
			return null;
		}
		int tw = w/5;
		int th = h/5;
		PointGroup[] rs = new PointGroup[15];
		for(int i=0; i<rs.length; i++){
			PointGroup r = new PointGroup(25);
			rs[i] = r;
			// Each patch origin falls in the centre cell of a 5x5 grid: for w = 1000, tw is 200
			// and px runs from 400 to 599, so xs reach at most 603.
			final int px = RAN.nextInt(tw)+tw*2;
			final int py = RAN.nextInt(th)+th*2;
			
			// Fills the 25 slots column by column, so slot io equals x*5 + y.
			for(int x=0,io=0; x<5; x++){
				for(int y=0; y<5; y++, io++){
					r.xs[io] = px+x;
					r.ys[io] = py+y;
				}
			}
		}
		return rs;
	}
	/**
	 * Takes a linear value on the 0–255 scale and returns it encoded on the same scale.
	 */
	private static double gammaEncode(double v) {
		v /= 255.0;
		v = v <= 0.0031308 ? 12.92 * v : 1.055 * Math.pow(v, 1 / 2.4) - 0.055;
		return v * 255.0;
	}

	/**
	 *@param L
	 *@param a
	 *@param b
	 *@return int color
	 */
	public static int getRGB(double L, double a, double b) {
		double X, Y, Z;
		double R, G, B;

		// Inverse of getLAB: recovers Y from L, then X and Z from the a and b offsets.
		double fY = Math.pow((L + 16.0) / 116.0, 3.0);

		if (fY < 0.008856)
			fY = L / 903.3;
		Y = fY;
		if (fY > 0.008856)
			fY = Math.pow(fY, 1 / 3.0);
		else
			fY = 7.787 * fY + 16.0 / 116.0;

		double fX = a / 500.0 + fY;
		if (fX > 0.206893)
			X = Math.pow(fX, 3.0);
		else
			X = (fX - 16.0 / 116.0) / 7.787;

		double fZ = fY - b / 200.0;
		if (fZ > 0.206893)
			Z = Math.pow(fZ, 3.0);
		else
			Z = (fZ - 16.0 / 116.0) / 7.787;

		// These factors equal 255 times getLAB's Xr, Yr and Zr, which puts X, Y and Z on the 0–255
		// scale that gammaEncode expects.
		X *= 242.36628;
		Y *= 255.0;
		Z *= 277.63227;

		R = gammaEncode(3.240479 * X -1.537150 * Y - 0.498535 * Z);
		G = gammaEncode(-0.969256 * X + 1.875992 * Y + 0.041556 * Z);
		B = gammaEncode(0.055648 * X - 0.204043 * Y + 1.057311 * Z);

		// Out-of-range channels are clamped to 0–255, and alpha is forced to 0xff.
		int _R = (R<0?0:R>255?255:(int)R);
		int _G = (G<0?0:G>255?255:(int)G);
		int _B = (B<0?0:B>255?255:(int)B);

		return 0xff000000 | (_R<<16) | (_G<<8) | _B;
	}

	/**
	 * 取图片平均颜色的LAB值
	 * @param c
	 * @return
	 */
	public static double[] getLAB(int c) {
		double[] rs = ColorGetter.RGB2XYZ(c);

		double X = rs[0];
		double Y = rs[1];
		double Z = rs[2];
		
		final double epsilon = 0.008856;
		final double kappa = 903.3;
		final double Xr = 0.950456;
		final double Yr = 1.0;
		final double Zr = 1.088754;
		
		// Normalises by the same reference white that getRGB scales back by; below epsilon the
		// linear kappa branch replaces the cube root.
		double xr = X / Xr;
		double yr = Y / Yr;
		double zr = Z / Zr;
		
		double fx, fy, fz;
		if (xr > epsilon)
			fx = Math.pow(xr, 1 / 3.0);
		else
			fx = (kappa * xr + 16.0) / 116.0;
		if (yr > epsilon)
			fy = Math.pow(yr, 1 / 3.0);
		else
			fy = (kappa * yr + 16.0) / 116.0;
		if (zr > epsilon)
			fz = Math.pow(zr, 1 / 3.0);
		else
			fz = (kappa * zr + 16.0) / 116.0;
		
		// The result reuses rs: [0] is L, from 0 for black to 100 for white, [1] is a and [2] is
		// b.
		rs[0] = 116.0 * fy - 16;
		rs[1] = 500.0 * (fx - fy);
		rs[2] = 200.0 * (fy - fz);
		return rs;
	}
	
	
	
}
