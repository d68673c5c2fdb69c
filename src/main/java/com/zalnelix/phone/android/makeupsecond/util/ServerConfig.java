/*
 * Collects constants for the content API: a timeout value, a page size and URL templates.
 * Interface fields are implicitly public static final, so they are read as ServerConfig.NAME or
 * inherited by implementing classes. The {n} placeholders are filled by index, so argument order
 * must follow the numbers, not the order of keys in the query. POST_ZHUANFA,
 * BeautyCommentPostRequest and ARTICLE_CATE take no arguments.
 */
package com.zalnelix.phone.android.makeupsecond.util;

/**
 * BeautyCommentListRequest takes uid as {0}, article_id as {1}, start as {2} and row as {3}.
 * ARTICLE_COMMRNTED and RECEIVE_NOTICE hold the same URL, each taking only uid. UpdateGroupName
 * points to a group chat path rather than the index.php API and takes gid, uid and uri.
 */
public interface ServerConfig {

	/**
	 * 网络连接超时时长
	 */
	static final int TIMEOUT = 30000;

	/**
	 * 每页显示数目
	 */
	static final int PageSize = 5;

	// 最新资讯
	/**
	 * 最新资讯列表
	 */
	String BeautyListRequest = "http://content-api.example/new/api/index.php/homepage_api/index?start={0}&row={1}";
	/**
	 * 最新资讯 搜索
	 */
	String BeautyListSearchRequest = "http://content-api.example/new/api/index.php/search_api/article_search?start={0}&row={1}";
	/**
	 * 热门搜索关键字
	 */
	String BeautySearchHotwordsRequest = "http://content-api.example/new/api/index.php/search_api/article_keyword?start={0}&row={1}";
	/**
	 * 内容ID--没有此信息，无法获取最新资讯详细信息
	 */
	String BeautyDetailRequest = "http://content-api.example/new/api/index.php/article_api/new_article?article_id={0}";
	// {article_id}/{uid}
	/**
	 * 分享的数据接口
	 */
	String BeautyShareRequest = "http://content-api.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
	// {article_id}/{uid}
	/**
	 * 取消关注
	 */
	String BeautyCancelFavorRequest = "http://content-api.example/new/api/index.php/article_api/cancel_favor?article_id={0}&uid={1}";
	// {article_id}/{uid}
	/**
	 * 加入关注
	 */
	String BeautyAddFavorRequest = "http://content-api.example/new/api/index.php/article_api/add_favor?article_id={0}&uid={1}";
	// {article_id}/{uid}/{start}/{row}
	/**
	 * 评论
	 */
	String BeautyCommentListRequest = "http://content-api.example/new/api/index.php/article_api/comment?uid={0}&article_id={1}&start={2}&row={3}";
	/**
	 * 转发文章
	 */
	String POST_ZHUANFA = "http://content-api.example/new/api/index.php/article_api/fwd_article";
	/**
	 * 评论 发送
	 */
	String BeautyCommentPostRequest = "http://content-api.example/new/api/index.php/article_api/add_comment";

	// 产品更新
	/**
	 * 加入关注
	 */
	String ProductAddFavorRequest = "http://content-api.example/new/api/index.php/product_api/toggle_favor?prod_id={0}&uid={1}";

	// 好友关系
	/**
	 * 辨证好友列表
	 */
	String GetProveFriendListRequest = "http://content-api.example/new/api/index.php/user_relate_api/my_follow_request?uid={0}&start={1}&row={2}";

	/**
	 * 评论文章
	 */
	String ARTICLE_COMMRNTED = "http://content-api.example/new/api/index.php/realtime_notice_api/receive_notice?uid={0}";
	/**
	 * 获取文章分类列表 GET
	 */
	String ARTICLE_CATE = "http://content-api.example/new/api/index.php/article_cate_api/cate_list";
	/**
	 * 我关注相关的通知
	 */
	String RECEIVE_NOTICE = "http://content-api.example/new/api/index.php/realtime_notice_api/receive_notice?uid={0}";

	// 我的评论
	/**
	 * 我的评论
	 */
	String MyCommentRequest = "http://content-api.example/new/api/index.php/member_api/my_article_commented?uid={0}&start={1}&row={2}";
	/**
	 * 删除一条评论
	 */
	String DeleteCommentRequest = "http://content-api.example/new/api/index.php/member_api/hide_my_article_commented?uid={0}&comment_id={1}";

	// 和我相关的内容
	/**
	 * 关于我
	 */
	String AboutMeRequest = "http://content-api.example/new/api/index.php/member_api/my_mentioned?uid={0}&start={1}&row={2}";
	/**
	 * 删除一条关于我的内容
	 */
	String DeleteAboutMeRequest = "http://content-api.example/new/api/index.php/member_api/hide_my_mentioned?uid={0}&seq_id={1}";
	/**
	 * 修改群昵称
	 */
	String UpdateGroupName = "http://content-api.example/makeup_group_chat/group.php?type=edit_group&gid={0}&uid={1}&uri={2}";
}
