// Stand-in for the QQ connect SDK's token: there is never a signed-in user.
package com.tencent.connect.auth;

/**
 * Empty here; the SDK's token has getters such as getOpenId and getAccessToken.
 */
public class QQToken {
}
