// A stand-in for the WeChat SDK's WXMediaMessage: a message with its content and description.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/**
	 * The SDK's IMediaObject declares methods, but this stub's interface is empty.
	 */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;

	public String description;
}
