/*
 * Keeps chat friends, groups and group memberships in xUtils databases, opening the named database
 * afresh in each method. Friend rows are matched by uid, and groups and memberships by gid. Every
 * DbException is printed and swallowed, so callers get null, false, true or an empty result
 * instead of an error. The avatar and id helpers read a group's membership list, and the avatar
 * helper also looks each member up in the friend database.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zalnelix.phone.android.makeupsecond.bchat.bean.GroupInfo;
import com.zalnelix.phone.android.makeupsecond.bchat.bean.GroupMembInfo;
import com.zalnelix.phone.android.makeupsecond.bchat.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class Dbutils {
	/**
	 * Each constant is passed to DbUtils.create as a database name, so friends, groups and
	 * memberships live in separate databases.
	 */
	private final static String GROUP_USER_TABLE = "group_user_table";
	public final static String FRIEND_TABLE = "friend_table";//好友表
	private final static String GROUP_TABLE = "group_table";//群表
	private static Dbutils instance;
	/**
	 * Creates the shared instance lazily; it has no fields, so every method works only through its
	 * arguments.
	 */
	public static Dbutils getInstance(){
		if(instance==null){
			instance = new Dbutils();
		}
		return instance ;
	}
	public  UserBean getFriendInfo(Context context,String f_id){
		DbUtils pdb = DbUtils.create(context,FRIEND_TABLE);
		UserBean pub=new UserBean();
		UserBean returnInfo = null;
		pub.uid = f_id;
		try {
			returnInfo = (UserBean)pdb.findFirst(Selector.from(UserBean.class).where("uid","=",f_id));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		return returnInfo ;
	}
	/**
	 * Inserts ub when no row has its uid; otherwise copies avatar, nickname and isReceive onto the
	 * stored row and writes back only the avatar and nickname columns for that uid.
	 */
	public void saveInfo(Context context,UserBean ub) {
		DbUtils pdb = DbUtils.create(context,FRIEND_TABLE);
		try {
			UserBean tempBean = getFriendInfo(context,ub.uid);
			if(tempBean==null){
				pdb.saveBindingId(ub);
			}else{
				tempBean.avatar = ub.avatar;
				tempBean.nickname=ub.nickname;
				tempBean.isReceive=ub.isReceive;
				pdb.update(tempBean, WhereBuilder.b("uid", "=", ub.uid),new String[]{"avatar","nickname"});
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Flips isReceive so that "1" becomes "0" and any other value becomes "1", then writes only
	 * that column for ub's uid. A null ub is ignored, but isReceive must be non-null because only
	 * DbException is caught.
	 */
	public void updateInfo(Context context,UserBean ub) {
		DbUtils pdb = DbUtils.create(context,FRIEND_TABLE);
		try {
			if (ub!=null){
				if (ub.isReceive.equals("1")){
					ub.isReceive="0";
				}else {
					ub.isReceive="1";
				}
				pdb.update(ub, WhereBuilder.b("uid", "=", ub.uid),new String[]{"isReceive"});
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts without checking for an existing gid, so repeated calls store duplicate group rows.
	 */
	public void createGroup(Context context,String gid,String gname,String admin,String isReceive) {
		DbUtils pdb = DbUtils.create(context,GROUP_TABLE);
		GroupInfo info = new GroupInfo();
		info.setGid(gid);
		info.setName(gname);
		info.setAdamin(admin);
		info.setIsReceive(isReceive);
		try {
			pdb.saveBindingId(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when no membership row holds this gid and uid, and also when the query fails;
	 * false means the pair is already stored.
	 */
	public boolean findGroupUser(Context context,String gid,String uid) {
		DbUtils pdb = DbUtils.create(context,GROUP_USER_TABLE);
		GroupMembInfo info = new GroupMembInfo();
		info.setGid(gid);
		info.setUid(uid);
		GroupMembInfo found = null;
		try {
			found = pdb.findFirst(Selector.from(GroupMembInfo.class).where("gid","=",gid).and("uid", "=", uid));
			if(found != null){
				return false ;
			}else{
				return true ;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return true ;
	}
	
	/**
	 * Calling it twice with the same pair still leaves one row.
	 */
	public void addGroupUser(Context context,String gid,String uid) {
		DbUtils pdb = DbUtils.create(context,GROUP_USER_TABLE);
		GroupMembInfo info = new GroupMembInfo();
		info.setGid(gid);
		info.setUid(uid);
		GroupMembInfo found = null;
		try {
			found = pdb.findFirst(Selector.from(GroupMembInfo.class).where("gid","=",gid).and("uid", "=", uid));
			// only store the member if it is not in the group yet
			if(found == null){
				pdb.saveBindingId(info);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Deletes every group row with gid, then every membership row with gid; if the first query
	 * fails, the memberships stay.
	 */
	public void delGroup(Context context,String gid) {
		DbUtils pdb = DbUtils.create(context,GROUP_TABLE);
		GroupInfo info = new GroupInfo();
		info.setGid(gid);
		try {
			List<GroupInfo> ll = pdb.findAll(Selector.from(GroupInfo.class).where("gid","=",gid));
			for(int i=0;i<ll.size();i++){
				pdb.delete(ll.get(i));
			}
			
			DbUtils pdbUser = DbUtils.create(context,GROUP_USER_TABLE);
			GroupMembInfo infoUser = new GroupMembInfo();
			infoUser.setGid(gid);
			List<GroupMembInfo> l = pdbUser.findAll(Selector.from(GroupMembInfo.class).where("gid","=",gid));
			for(int i=0;i<l.size();i++){
				pdbUser.delete(l.get(i));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every row for the gid and uid pair, duplicates included.
	 */
	public void delGroupUser(Context context,String gid,String uid) {
		DbUtils pdbUser = DbUtils.create(context,GROUP_USER_TABLE);
		GroupMembInfo infoUser = new GroupMembInfo();
		infoUser.setGid(gid);
		infoUser.setUid(uid);
		try {
			List<GroupMembInfo> l = pdbUser.findAll(Selector.from(GroupMembInfo.class).where("gid","=",gid).and("uid", "=", uid));
			for(int i=0;i<l.size();i++){
				pdbUser.delete(l.get(i));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * flag is the descending switch of orderBy, so true lists members from the highest id to the
	 * lowest; the result is null if the query fails.
	 */
	public List<GroupMembInfo> findGroupUserList(Context context,String gid,boolean flag) {
		DbUtils pdbUser = DbUtils.create(context,GROUP_USER_TABLE);
		List<GroupMembInfo> list = null;
		try {
			list = pdbUser.findAll(Selector.from(GroupMembInfo.class).where("gid","=",gid).orderBy("id", flag));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Only the name column is written, so the otherwise empty GroupInfo renames every row with
	 * this gid.
	 */
	public void changeGroupName(Context context,String gid,String name) {
		DbUtils pdb = DbUtils.create(context,GROUP_TABLE);
		GroupInfo info = new GroupInfo();
		info.setName(name);
		try {
			pdb.update(info, WhereBuilder.b("gid", "=", gid),new String[]{"name"});
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when a group row with gid is found; false when it is absent or the query fails.
	 */
	public boolean findGroup(Context context,String gid) {
		DbUtils pdb = DbUtils.create(context,GROUP_TABLE);
		GroupInfo info = new GroupInfo();
		info.setGid(gid);
		GroupInfo found = null;
		try {
			found = pdb.findFirst(Selector.from(GroupInfo.class).where("gid","=",gid));
			if(found != null){
				return true ;
			}else{
				return false ;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false ;
	}
	
	public  GroupInfo getGroupInfo(Context context,String gid){
		DbUtils pdb = DbUtils.create(context,GROUP_TABLE);
		GroupInfo info = new GroupInfo();
		GroupInfo returnInfo = null;
		info.setGid(gid);
		try {
			returnInfo = (GroupInfo) pdb.findFirst(Selector.from(GroupInfo.class).where("gid","=",gid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return returnInfo ;
	}
	
	/**
	 * Toggles isReceive the same way updateInfo does; ub.getId() must parse as an integer, because
	 * a NumberFormatException is not caught.
	 */
	public void updateGroup(Context context,GroupInfo ub) {
		DbUtils pdb = DbUtils.create(context,GROUP_TABLE);
		try {
			if (ub.getIsReceive().equals("1")){
				ub.setIsReceive("0");
			}else {
				ub.setIsReceive("1");
			}
			pdb.update(ub, WhereBuilder.b("uid", "=", Integer.valueOf(ub.getId())),new String[]{"isReceive"});
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends each member's avatar followed by "|" and skips members missing from the friend
	 * database; members with avatars a and b give "a|b|", and a group with no members gives "".
	 */
	public String getGroupAvatar(Context context,String gid){
		String avatarStr = "";
		List<GroupMembInfo> list = findGroupUserList(context,gid,true);
		for(int i=0;list!=null&&i<list.size();i++){
			UserBean ub = getFriendInfo(context,list.get(i).getUid());
			if(ub!=null){
				avatarStr+=ub.avatar+"|";
			}
		}		
		return avatarStr;
	}
	
	/**
	 * Uses the same "|"-terminated format, built from uids, and includes every member whether or
	 * not it is a friend.
	 */
	public String getGroupUserIds(Context context,String gid){
		String ids = "";
		List<GroupMembInfo> list = findGroupUserList(context,gid,true);
		if(list!=null){
			for(int i=0;i<list.size();i++){
				ids+=list.get(i).getUid()+"|"; 
			}
			return ids;
		}else{
			return "";
		}
	}
	
	/**
	 * Returns an empty list, never null, when the query fails or finds nothing.
	 */
	public ArrayList<String> getGroupUserIdlist(Context context,String gid){
		List<GroupMembInfo> list = findGroupUserList(context,gid,true);
		ArrayList<String> idlist = new ArrayList<String>();
		for(int i=0;list!=null&&i<list.size();i++){
			idlist.add(list.get(i).getUid());
		}
		return idlist;
	}
	
}
