// Replacement for xUtils 2.x: holds the request methods that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * Only GET and POST exist in this stub, unlike xUtils, whose HttpMethod also has PUT, DELETE,
	 * HEAD and others.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
