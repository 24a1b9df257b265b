// A stand-in for ShareSDK's Yixin friends platform: its name.
package cn.sharesdk.yixin.friends;

public class Yixin {

	public static final String NAME = "Yixin";
}
