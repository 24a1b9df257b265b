// A stand-in for ShareSDK's Yixin moments platform: its name.
package cn.sharesdk.yixin.moments;

public class YixinMoments {

	public static final String NAME = "YixinMoments";
}
