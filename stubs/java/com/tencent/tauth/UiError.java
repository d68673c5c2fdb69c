// Stand-in for the QQ connect SDK's error.
package com.tencent.tauth;

/**
 * Empty here; the SDK's error carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
