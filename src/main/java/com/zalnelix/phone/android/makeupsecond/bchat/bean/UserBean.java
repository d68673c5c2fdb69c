/*
 * Friend row that Dbutils stores in its friend database and looks up by uid; @Id makes id the
 * xUtils primary key.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.bean;

import com.lidroid.xutils.db.annotation.Id;

public class UserBean {
    @Id
    public  String id ;
    public  String avatar ;
    public  String nickname;
    public  String uid;
    public  String isReceive;

    public UserBean(){};

}
