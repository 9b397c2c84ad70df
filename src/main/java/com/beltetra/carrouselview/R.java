package com.beltetra.carrouselview;

public final class R {
	public static final class attr {
		public static final int Names = 0x7f030001;
		public static final int maxQuantity = 0x7f0300e5;
		public static final int minQuantity = 0x7f0300e8;
		public static final int maxTheta = 0x7f0300e6;
		public static final int UseReflection = 0x7f030003;
		public static final int SelectedItem = 0x7f030002;
		public static final int Items = 0x7f030000;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f0700c7;
		
	}
	public static final class string {
		public static final int app_name=0x7f0b0037;
		
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0c0007;
		public static final int AppTheme = 0x7f0c0008;
	}
	public static final class styleable {
		public static final int Carousel_Names = 3;
		public static final int Carousel_maxQuantity = 6;
		public static final int Carousel_Items = 2;
		public static final int Carousel_minQuantity = 8;
		public static final int Carousel_maxTheta = 7;
		public static final int Carousel_SelectedItem = 4;
		public static final int Carousel_UseReflection = 5;
		public static final int Carousel_android_animationDuration = 1;
		public static final int Carousel_android_gravity = 0;
		public static final int[] Carousel = { 
			0x010100af, 0x01010112, 0x7f030000, 0x7f030001, 
			0x7f030002, 0x7f030003, 0x7f0300e5, 0x7f0300e6, 
			0x7f0300e8
		};
	}
}
