package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
