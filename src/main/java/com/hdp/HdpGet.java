/*
 * Two-method contract: one call returns a source string built from context and credentials, and
 * the other stops that work.
 */
package com.hdp;

import android.content.Context;

/**
 * 下载的解析插件 jar 实现的接口。
 */
public interface HdpGet {
	String GetliveSources(Context context, String username, String key);

	void StopGet();
}
