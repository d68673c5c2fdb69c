/*
 * A generic item with an id, title, content, image and module string, all public fields.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

public class GlobalTypeBean implements Serializable {

    public String id;
    public String title;
    public String content;
    public String img;
    public String module;
}
