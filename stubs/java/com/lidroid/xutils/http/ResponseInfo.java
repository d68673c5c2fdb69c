// Replacement for xUtils 2.x: the answer handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
