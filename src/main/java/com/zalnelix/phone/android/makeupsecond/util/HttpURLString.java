/*
 * Holds the address templates for the app's server calls as strings read straight off the class,
 * with no instance needed. Most point at one PHP entry point and name a controller and action in
 * the path. A few point at a second host's single script, which picks its action from the action
 * query parameter, or at a share host or a group-chat script. Numbered markers such as {0} and {1}
 * are slots the caller fills before sending, so each caller must pass its values in the slot order
 * shown. Templates ending in "?" or "=" are prefixes that the caller completes by appending text.
 */
package com.zalnelix.phone.android.makeupsecond.util;

/**
 * No constructor is declared, so the default public one exists; the static templates never need an
 * instance, and only the two fields at the bottom belong to one.
 */
public class HttpURLString {
	/**
	 * Fields without final, like this one, can be reassigned by any code at run time, and every
	 * reader sees the current value. The static final String fields below are compile-time
	 * constants copied into the classes that read them, so editing one means recompiling its
	 * users.
	 */
	public static String ARTICAL_TAG_LIST = "http://api.service-main.example/new/api/index.php/article_cate_api/app_cate_list";
	public static final String ARTICLE_CATE = "http://api.service-main.example/new/api/index.php/article_cate_api/cate_list";
	public static String Question_Tag_List = "http://api.service-main.example/new/api/index.php/qna_question_api/question_tag_list";
	/**
	 * Article like and unlike take the article id in {0} and the user id in {1}; article 12 and
	 * user 7 give "toggle_unlike?article_id=12&uid=7". Swapped arguments would address the wrong
	 * article without any error here.
	 */
	public static String ARTICLE_CAI = "http://api.service-main.example/new/api/index.php/article_api/toggle_unlike?article_id={0}&uid={1}";
	public static String ARTICLE_ZAN = "http://api.service-main.example/new/api/index.php/article_api/toggle_like?article_id={0}&uid={1}";
	/**
	 * The not_login_api templates (these, the ARTICLE_UNLOGIN_, PRODUCT_UNLOGIN_ and ASK_UNLOGIN_
	 * fields) carry only the target id and no uid slot, whereas logged-in counterparts such as
	 * WENZHANGCOMMENTZAN need both.
	 */
	public static String ARTICAL_DETAILUNLOGIN_ZAN = "http://api.service-main.example/new/api/index.php/not_login_api/article_comment_add_favor?comment_id={0}";
	public static String ARTICAL_DETAILUNLOGIN_CALZAN = "http://api.service-main.example/new/api/index.php/not_login_api/article_comment_cancel_favor?comment_id={0}";
	public static String ARTICAL_PRODUCT = "http://api.service-main.example/new/api/index.php/article_api/recommend_prods";

	public static String UPLOAD_SINGLE_IMG = "http://api.service-main.example/new/api/index.php/common_api/upload_pic";
	/**
	 * Ends with a bare "?", so it is only a prefix: the caller appends its own name=value pairs,
	 * and nothing here controls which names are sent.
	 */
	public static String QRCODE_REQUEST = "http://api.service-main.example/hz_share/download_qr.php?";
	/**
	 * Paging values sit in {0} and {1} here, but many later templates put uid first and paging
	 * after it, so slot numbers must be checked per template rather than assumed.
	 */
	public static String CITYWIDE_REQUEST = "http://api.service-main.example/new/api/index.php/lbs_api/star_member_list?start={0}&row={1}";
	/**
	 * The row count is written into the literal as 500, so this template has no slots and the page
	 * size cannot change without editing the string.
	 */
	public static String CITYLIST_REQUEST = "http://api.service-main.example/new/api/index.php/member_api/city_list?row=500";
	public static String RECORDCITY = "http://api.service-main.example/new/api/index.php/member_api/record_city";
	public static String DEVICECODE = "http://api.service-main.example/new/api/index.php/member_api/record_imie";

	/**
	 * In the address templates, list and detail take one id, delete takes address id then uid, and
	 * add and update carry no query, so their inputs travel outside these strings.
	 */
	public static String MYADDRESS = "http://api.service-main.example/new/api/index.php/address_api/address_list?uid={0}";
	public static String DELETEMYADDRESS = "http://api.service-main.example/new/api/index.php/address_api/address_del?address_id={0}&uid={1}";
	public static String ADDMYADDRESS = "http://api.service-main.example/new/api/index.php/address_api/address_add";
	public static String UPDATEADDRESS = "http://api.service-main.example/new/api/index.php/address_api/address_update";
	public static String ADDRESSDETAIL = "http://api.service-main.example/new/api/index.php/address_api/address_info?address_id={0}";
	public static String EXCHANGE_ORDER = "http://api.service-main.example/new/api/index.php/exchange_api/exchange_order";
	public static String EXCHANGE_COUPON_ORDER = "http://api.service-main.example/new/api/index.php/exchange_api/exchange_coupons_order";
	/**
	 * Three slots in the order uid, start, row; uid 42, start 0 and row 20 produce
	 * "exchange_order_list?uid=42&start=0&row=20".
	 */
	public static String ORDER_LIST_REQUEST = "http://api.service-main.example/new/api/index.php/exchange_api/exchange_order_list?uid={0}&start={1}&row={2}";
	/**
	 * The legacy-host templates name the page size "rows" while most main-API ones use "row"; each
	 * endpoint reads its own name, so copying a paging suffix from one template to another changes
	 * what is sent.
	 */
	public static String INDEXLISTURL = "http://legacy.service-old.example/makeupnew.php?action=new_article_list&module={0}&start={1}&rows={2}";

	/**
	 * Ends in "?", as do MAKEUP_PRODUCT_FUNCTION_LIST_URL, MAKEUP_PRODUCT_LIST_BY_FUNCTION and
	 * APP_CONFIGURE_URL, so callers build and append the whole query themselves.
	 */
	public static final String MAKEUP_PRODUCT_CATEGORY_LIST_URL = "http://api.service-main.example/new/api/index.php/prod_cate_api/cate_list?";
	public static final String MAKEUP_PRODUCT_FUNCTION_LIST_URL = "http://api.service-main.example/new/api/index.php/prod_tag_api/tag_list?";
	public static final String MAKEUP_PRODUCT_BRAND_LIST_URL = "http://api.service-main.example/new/api/index.php/prod_brand_api/brand_list?order={0}";
	public static final String MAKEUP_PRODUCT_INDEX_LIST_URL = "http://api.service-main.example/new/api/index.php/product_api/product_list?start={0}&row={1}";
	/**
	 * Ends in "keyword=" with no slot, so the search term is concatenated as given; any encoding
	 * of spaces or non-ASCII text has to be applied by the caller, since nothing here transforms
	 * it.
	 */
	public static final String MAkEUP_PRODUCT_LIST_BY_KEYWORD = "http://api.service-main.example/new/api/index.php/search_api/prod_search?keyword=";
	/**
	 * Shares its path with MAKEUP_PRODUCT_INDEX_LIST_URL but leaves the query open instead of
	 * fixing start and row, so filters and paging are both appended by the caller.
	 */
	public static final String MAKEUP_PRODUCT_LIST_BY_FUNCTION = "http://api.service-main.example/new/api/index.php/product_api/product_list?";
	public static final String MAKEUP_ADD_SHARE_URL = "http://api.service-main.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
	public static String SEARCH_USER_NUMBER = "http://api.service-main.example/new/api/index.php/search_api/clk_after_search?stats_uid={0}";
	public static String INDEX_ARTICLE_SEARCH = "http://api.service-main.example/new/api/index.php/search_api/article_search?keyword={0}&start={1}&row={2}&uid={3}";

	/**
	 * Same text as HOTASK below. They are separate fields, so editing one leaves the other
	 * unchanged, and any difference between the two requests comes only from the values passed,
	 * such as order in {2}.
	 */
	public static String NEWASK = "http://api.service-main.example/new/api/index.php/qna_api/index?start={0}&row={1}&order={2}&uid={3}";

	/**
	 * The sub-comment list and the three member lists below take only a start offset and no count
	 * slot, so no page size is sent with them.
	 */
	public static String ALLARTICALREPLY = "http://api.service-main.example/new/api/index.php/article_api/sub_comment?parent_comment_id={0}&start={1}";
	public static String MYASK = "http://api.service-main.example/new/api/index.php/member_api/my_qna_question?uid={0}&start={1}";
	public static String ATME = "http://api.service-main.example/new/api/index.php/member_api/my_qna_commented?uid={0}&start={1}";
	public static String REPLYME = "http://api.service-main.example/new/api/index.php/member_api/my_qna_answered?uid={0}&start={1}";
	public static String DELETEMYASK = "http://api.service-main.example/new/api/index.php/qna_question_api/del_my_question?question_id={0}&uid={1}";
	public static String COMMETN_TO_ANSWER = "http://api.service-main.example/new/api/index.php/qna_comment_api/add_comment";

	/**
	 * Same text as DELETECOM further down; both take uid in {0} and comment id in {1}.
	 */
	public static String DELETE_ANSWERME = "http://api.service-main.example/new/api/index.php/member_api/hide_my_qna_commented?uid={0}&comment_id={1}";

	/**
	 * Uses answer_id where DELETE_ANSWERME uses comment_id, so the two hide calls cannot be
	 * swapped even though their slot order matches.
	 */
	public static String DELETE_REPLYME = "http://api.service-main.example/new/api/index.php/member_api/hide_my_qna_answered?uid={0}&answer_id={1}";
	public static String ALLANSWER = "http://api.service-main.example/new/api/index.php/qna_comment_api/comment_list?start={0}&answer_id={1}";
	/**
	 * Same path as STAR_MEMBER_LIST_URL below. This one fills uid in {0}, while that one has no
	 * query, so any parameters must be appended to it.
	 */
	public static String GROUPDAREN = "http://api.service-main.example/new/api/index.php/user_relate_api/star_member_group_list?uid={0}";
	public static final String STAR_MEMBER_LIST_URL = "http://api.service-main.example/new/api/index.php/user_relate_api/star_member_group_list";
	/**
	 * recommend_user_list backs four templates (here, RECOMMANDDAREN, RECOMMEND_USERS_LIST,
	 * USER_RECOM_ATT_LIST_URL) with different parameters. Slot {2} is group_id here but row in
	 * RECOMMEND_USERS_LIST, so values cannot be passed positionally from one to another.
	 */
	public static String DARENDETAIL = "http://api.service-main.example/new/api/index.php/user_relate_api/recommend_user_list?uid={0}&start={1}&group_id={2}";
	/**
	 * Three slots in the order uid_from, group_id, new_register; values 7, 3 and 1 yield
	 * "uid_from=7&group_id=3&new_register=1".
	 */
	public static String ATTRALL = "http://api.service-main.example/new/api/index.php/user_relate_api/batch_follow_star?uid_from={0}&group_id={1}&new_register={2}";
	public static String Jinglingchengzhang = "http://api.service-main.example/new/api/index.php/member_api/user_elf_info?uid={0}";
	/**
	 * The setting name is the only slot, so one template serves whichever name the caller
	 * supplies; MAKEUP_DOWNLOAD_ADDRESS_URL instead fixes its name in the literal.
	 */
	public static String jifen_rule = "http://api.service-main.example/new/api/index.php/app_setting_api/elf_setting?name={0}";
	/**
	 * Fixes new_flag=1 in the literal and takes only uid, so unlike the other recommend_user_list
	 * templates it sends no paging values.
	 */
	public static String RECOMMANDDAREN = "http://api.service-main.example/new/api/index.php/user_relate_api/recommend_user_list?uid={0}&new_flag=1";
	public static String HIDERECOMMAN = "http://api.service-main.example/new/api/index.php/user_relate_api/hide_my_recommend_user?uid={0}&hide_uid={1}";
	public static String DELETECOM = "http://api.service-main.example/new/api/index.php/member_api/hide_my_qna_commented?uid={0}&comment_id={1}";
	/**
	 * Cancel goes to cancel_answer_favor while ASK_ZAN goes to toggle_answer_favor; both take
	 * answer id in {0} and uid in {1}.
	 */
	public static String ASK_CANCEL_ZAN = "http://api.service-main.example/new/api/index.php/qna_question_api/cancel_answer_favor?answer_id={0}&uid={1}";
	public static String ASK_ZAN = "http://api.service-main.example/new/api/index.php/qna_question_api/toggle_answer_favor?answer_id={0}&uid={1}";

	public static String INDEX_ART_FAV = "http://api.service-main.example/new/api/index.php/article_api/toggle_favor?article_id={0}&uid={1}";
	public static String WENZHANGCOMMENTZAN = "http://api.service-main.example/new/api/index.php/article_api/toggle_comment_favor?comment_id={0}&uid={1}";
	/**
	 * The not-logged-in article reactions are four separate add and cancel actions for like and
	 * unlike, each taking only the article id. ARTICLE_ZAN and ARTICLE_CAI cover the same
	 * reactions with two templates that also need uid.
	 */
	public static String ARTICLE_UNLOGIN_CANCELCAI = "http://api.service-main.example/new/api/index.php/not_login_api/article_cancel_unlike?article_id={0}";
	public static String ARTICLE_UNLOGIN_CANCELZAN = "http://api.service-main.example/new/api/index.php/not_login_api/article_cancel_like?article_id={0}";
	public static String ARTICLE_UNLOGIN_CAI = "http://api.service-main.example/new/api/index.php/not_login_api/article_add_unlike?article_id={0}";
	public static String ARTICLE_UNLOGIN_ZAN = "http://api.service-main.example/new/api/index.php/not_login_api/article_add_like?article_id={0}";


	public static String PRODUCT_UNLOGIN_ZAN = "http://api.service-main.example/new/api/index.php/not_login_api/prod_comment_add_favor?comment_id={0}";
	public static String PRODUCT_UNLOGIN_CANCELZAN = "http://api.service-main.example/new/api/index.php/not_login_api/prod_comment_cancel_favor?comment_id={0}";
	/**
	 * Unlike MYASK and ATME, this mention list sends an explicit row count in {2} after uid and
	 * start.
	 */
	public static String ASK_ABOUTME = "http://api.service-main.example/new/api/index.php/member_api/my_qna_mentioned?uid={0}&start={1}&row={2}";

	public static String ASK_UNLOGIN_ZAN = "http://api.service-main.example/new/api/index.php/not_login_api/qna_answer_add_favor?answer_id={0}";
	public static String ASK_UNLOGIN_CANCEL = "http://api.service-main.example/new/api/index.php/not_login_api/qna_answer_cancel_favor?answer_id={0}";
	/**
	 * The question text fills {0} and nothing here encodes it, so the caller must make it safe for
	 * a query string; offset and count follow in {1} and {2}.
	 */
	public static String SEARCH_OLD_QUESTION = "http://api.service-main.example/new/api/index.php/qna_api/similar_question?question_like={0}&start={1}&row={2}";

	public static String QUESTION_DETAIL = "http://api.service-main.example/new/api/index.php/qna_question_api/index?question_id={0}&uid={1}";

	/**
	 * Four slots: question id, start, row, then uid last. In ORDER_LIST_REQUEST uid comes first,
	 * which is why slot order has to be read per template.
	 */
	public static String ASKLIST = "http://api.service-main.example/new/api/index.php/qna_question_api/answer?question_id={0}&start={1}&row={2}&uid={3}";

	public static String POST_QUESTION = "http://api.service-main.example/new/api/index.php/qna_question_api/add_question";


	public static String ASK_QUESTION = "http://api.service-main.example/new/api/index.php/qna_question_api/add_answer";
	public static String HOTASK = "http://api.service-main.example/new/api/index.php/qna_api/index?start={0}&row={1}&order={2}&uid={3}";

	/**
	 * Declared final, unlike ASK_QUESTION above, and targets add_answer2 rather than add_answer;
	 * neither carries a query.
	 */
	public static final String ASK_TWO = "http://api.service-main.example/new/api/index.php/qna_question_api/add_answer2";

	/**
	 * The phone number goes straight into {0}, whereas FORGOTPASSWORD further down carries no
	 * query.
	 */
	public static String FIND_PASSWORD = "http://api.service-main.example/new/api/index.php/member_api/find_passwd?phone={0}";

	public static String PRODUCT_DETAIL = "http://api.service-main.example/new/api/index.php/product_api/index?prod_id={0}&uid={1}";

	/**
	 * The coupon templates put uid in {0} and the serial or coupon id in {1};
	 * ALREADY_EXCHANGE_COUPON instead uses {1} and {2} for paging.
	 */
	public static String COUPON_DETAIL = "http://api.service-main.example/new/api/index.php/exchange_api/coupons_info?uid={0}&sn_id={1}";

	public static String EXCHANGE_COUPON_INFO = "http://api.service-main.example/new/api/index.php/exchange_api/coupons_order_confirm?uid={0}&coupons_id={1}";
	public static String ALREADY_EXCHANGE_COUPON = "http://api.service-main.example/new/api/index.php/exchange_api/coupons_order_list?uid={0}&start={1}&row={2}";

	/**
	 * Four slots in the order prod_id, start, row, uid.
	 */
	public static String PRODUCT_COMMENT = "http://api.service-main.example/new/api/index.php/prod_comment_api/comment_list?prod_id={0}&start={1}&row={2}&uid={3}";
	public static String PRODUCT_POST_COMMENT = "http://api.service-main.example/new/api/index.php/prod_comment_api/add_comment";
	public static String PRODUCT_ZAN = "http://api.service-main.example/new/api/index.php/prod_comment_api/toggle_comment_favor?comment_id={0}&uid={1}";
	public static String PRODUCT_ASK = "http://api.service-main.example/new/api/index.php/search_api/question_search?keyword={0}&start={1}&row={2}";
	public static String INDEX_USER_WRITE = "http://api.service-main.example/new/api/index.php/article_api/add_article";
	public static String ARTICAL_WRITE_NEW = "http://api.service-main.example/new/api/index.php/article_api/add_new_article";
	/**
	 * Same endpoint as ARTICAL_PRODUCT near the top, but this one fills article_id from {0}, while
	 * that one leaves the query to the caller.
	 */
	public static String INDEX_ARTICLE_PRODUCT = "http://api.service-main.example/new/api/index.php/article_api/recommend_prods?article_id={0}";

	public static String INDEX_ACTIVITY_PRODUCT = "http://api.service-main.example/new/api/index.php/activity_api/relate_prods?activity_id={0}";
	/**
	 * The query holds literal non-ASCII text, so whatever sends the request decides how those
	 * characters are encoded; the only slot is date in {0}. EVENTREGISTERURL carries the same
	 * literal.
	 */
	public static String WINLIST = "http://legacy.service-old.example/makeupnew.php?action=winn_user&activity=注册有礼&date={0}";
	/**
	 * Five slots: uid, flag, start, row, new; 42, 1, 0, 20 and 0 give
	 * "uid=42&flag=1&start=0&row=20&new=0". NEWMAILLIST takes the same kinds of value in the order
	 * user_id, flag, new, start, row.
	 */
	public static String MAILLIST = "http://api.service-main.example/new/api/index.php/member_api/user_message?uid={0}&flag={1}&start={2}&row={3}&new={4}";
	/**
	 * The legacy action takes user_id, do and paging, with module in the last slot {4}; MYBROWSE
	 * drops do, so its module moves to {3}.
	 */
	public static String MYCONTENT = "http://legacy.service-old.example/makeupnew.php?action=my_action_article_get&user_id={0}&do={1}&start={2}&rows={3}&module={4}";
	public static String MYBROWSE = "http://legacy.service-old.example/makeupnew.php?action=browse_history_get&user_id={0}&start={1}&rows={2}&module={3}";
	/**
	 * Same text as GETUSERINFOURL.
	 */
	public static String MAIL_UPDATE = "http://api.service-main.example/new/api/index.php/member_api/user_info?user_id={0}";
	public static String GETOTHERUSERINFOURL = "http://api.service-main.example/new/api/index.php/user_relate_api/user_page_info?uid={0}&uid_page={1}";
	public static String GETUSERINFOURL = "http://api.service-main.example/new/api/index.php/member_api/user_info?user_id={0}";

	public static String REGISTERURL = "http://api.service-main.example/new/api/index.php/member_api/user_regster";
	public static String REGISTER_SIMPLE = "http://api.service-main.example/new/api/index.php/member_api/easy_user_register";
	public static String MAILDETAILREPLYURL = "http://api.service-main.example/new/api/index.php/member_api/user_message_reply";
	/**
	 * Nine slots, {0} to {8}. The fixed activity parameter between birthday {4} and address {5}
	 * uses no slot, so the numbering stays consecutive across it.
	 */
	public static String EVENTREGISTERURL = "http://legacy.service-old.example/makeupnew.php?action=user_regster&username={0}&password={1}&nickname={2}&mobile={3}&birthday={4}&activity=注册有礼&address={5}&sex={6}&code={7}&imie={8}";
	public static String LOGINURL = "http://api.service-main.example/new/api/index.php/member_api/user_login";
	public static String FORGOTPASSWORD = "http://api.service-main.example/new/api/index.php/member_api/forgot_password";
	public static String CHANGEAVA = "http://api.service-main.example/new/api/index.php/member_api/avatar_update";
	/**
	 * The mobile number is concatenated after "mobile=" with no slot.
	 */
	public static String GETCODEURL = "http://legacy.service-old.example/makeupnew.php?action=send_message&mobile=";
	public static String CHANGEINFO = "http://api.service-main.example/new/api/index.php/member_api/user_info_update";
	/**
	 * Four slots in the order user_id, from_uid, flag, new.
	 */
	public static String MAILDETAILURL = "http://api.service-main.example/new/api/index.php/member_api/user_message_single?user_id={0}&from_uid={1}&flag={2}&new={3}";
	public static String NEWMAILLIST = "http://api.service-main.example/new/api/index.php/member_api/user_message_list?user_id={0}&flag={1}&new={2}&start={3}&row={4}";
	public static String ADCANJIA = "http://api.service-main.example/new/api/index.php/app_setting_api/adv_click_stat?adv_id={0}";
	public static String GETHOTSEARCHURL = "http://legacy.service-old.example/makeupnew.php?action=hot_search_keyword_get&start=0&rows=10";
	public static String MAKEDETAILURL = "http://legacy.service-old.example/makeupnew.php?action=nurse_four_get&id={0}&user_id={1}";
	/**
	 * Fixes the setting name in the literal. APP_CONFIGURE_URL reaches the same action with an
	 * open query, and APP_SET with none.
	 */
	public static final String MAKEUP_DOWNLOAD_ADDRESS_URL = "http://api.service-main.example/new/api/index.php/app_setting_api/index?name=android_apk_url";
	public static final String MAKEUP_COLLECT_PRODUCT_LIST_URL = "http://api.service-main.example/new/api/index.php/member_api/my_product_favor?uid={0}&start={1}&row={2}";
	public static final String USER_MY_PIC_URL = "http://api.service-main.example/new/api/index.php/member_api/my_photos?uid={0}&start={1}&row={2}";
	public static final String ACTIVITY_RESERVE_URL = "http://api.service-main.example/new/api/index.php/activity_api/activity_appt";
	public static final String ACTIVITY_YUYUE = "http://api.service-main.example/new/api/index.php/activity_api/immediately_activity_appt";
	public static final String ACTIVITY_DETAIL_URL = "http://api.service-main.example/new/api/index.php/activity_api/activity?activity_id={0}&uid={1}";
	public static final String ACTIVITY_URL_SHARE = "http://api.service-main.example/new/api/index.php/activity_api/add_share?activity_id={0}&uid={1}";
	public static final String FEED_BACK = "http://api.service-main.example/new/api/index.php/member_api/feed_back_send";
	public static final String COUNT_OPEN_APP_URL = "http://api.service-main.example/new/api/index.php/app_open_api/open_app?uid={0}";
	public static final String ISNEW_USER_URL = "http://api.service-main.example/new/api/index.php/app_open_api/fetch_app_open_times?uid={0}";
	public static final String APP_EXCEPTION_INFO = "http://api.service-main.example/new/api/index.php/app_setting_api/submit_error_msg";
	/**
	 * Targets a group-chat script on the main host outside the index.php router, with type fixed
	 * and gid, uid and uri in {0} to {2}. A uri containing & or = must be encoded by the caller to
	 * stay one value.
	 */
	public static final String UpdateGroupName = "http://api.service-main.example/makeup_group_chat/group.php?type=edit_group&gid={0}&uid={1}&uri={2}";
	public static final String BCHAT_FRIEND_LIST = "http://api.service-main.example/new/api/index.php/user_relate_api/my_friends?uid={0}";

	public static final String APP_CONFIGURE_URL = "http://api.service-main.example/new/api/index.php/app_setting_api/index?";
	public static final String APP_SET = "http://api.service-main.example/new/api/index.php/app_setting_api/index";
	public static final String ACTIVITY_LIST_URL = "http://api.service-main.example/new/api/index.php/activity_api/activity_list?start={0}&row={1}";

	public static final String INDEX_SHARE_WORK_URL = "http://api.service-main.example/new/api/index.php/article_api/share_to_activity?article_id={0}";
	public static final String AD_URL = "http://api.service-main.example/new/api/index.php/adv_api/start";
	public static final String DELETE_COMMENT = "http://api.service-main.example/new/api/index.php/article_api/del_my_comment?comment_id={0}&uid={1}";
	public static final String INDEX_DEL_MY_ARTICLE = "http://api.service-main.example/new/api/index.php/article_api/del_my_article?article_id={0}&uid={1}";
	public static final String POST_ZHUANFA = "http://api.service-main.example/new/api/index.php/article_api/fwd_article";

	public static final String ELF_COLOR_API = "http://api.service-main.example/new/api/index.php/elf_color_api/list";
	/**
	 * The color sequence is concatenated after "color_seq="; SAME_COLOR_FRIEND takes it in {0}
	 * instead and puts keyword last in {4}.
	 */
	public static final String DETAIL_COLOR_SEQ = "http://api.service-main.example/new/api/index.php/elf_color_api/detail?color_seq=";
	public static final String SAME_COLOR_FRIEND = "http://api.service-main.example/new/api/index.php/elf_color_api/color_user_list?color_seq={0}&uid={1}&start={2}&row={3}&keyword={4}";
	/**
	 * The only template on the share host; the activity id is concatenated after the final "=".
	 */
	public static final String ACTIVITY_SHARE_OUT = "http://share.service-main.example/hz_share/activity.php?activity_id=";
	public static final String MESSAGE_SERVER_URL = "http://api.service-main.example/new/api/index.php/realtime_notice_api/receive_notice?uid={0}";
	public static final String ACTIVITY_NEWEST_ACTIVITY_URL = "http://api.service-main.example/new/api/index.php/activity_api/activity_list?newest=1?start={0}&row={1}";
	public static final String TOP_SERACH = "http://api.service-main.example/new/api/index.php/search_api/search_hotwords";
	/**
	 * uids has a single slot, so any list of ids has to arrive already combined into one value
	 * before substitution.
	 */
	public static final String USER_INFO_BY_UID = "http://api.service-main.example/new/api/index.php/chat_api/fetch_users_info?uids={0}";
	public static final String RECOMMEND_USERS_LIST = "http://api.service-main.example/new/api/index.php/user_relate_api/recommend_user_list?uid={0}&start={1}&row={2}&order={3}";

	public static final String APP_RECONMMEND = "http://api.service-main.example/new/api/index.php/app_setting_api/recommend_app";
	/**
	 * The exchange list templates both take uid, start, row in that order, for products here and
	 * coupons in COIN_SHOP_COUPON_URL.
	 */
	public static final String COIN_SHOP_PROD_URL = "http://api.service-main.example/new/api/index.php//exchange_api/exchange_prod_list?uid={0}&start={1}&row={2}";
	public static final String COIN_SHOP_COUPON_URL = "http://api.service-main.example/new/api/index.php/exchange_api/exchange_coupons_list?uid={0}&start={1}&row={2}";
	public static final String GET_PHONE_DATA = "http://api.service-main.example/new/api/index.php/user_relate_api/fetch_contact?uid={0}&start={1}&row={2}";
	public static final String UPLOAD_PHONE_DATA = "http://api.service-main.example/new/api/index.php/user_relate_api/check_contact";
	public static final String USERS_SEARCH = "http://api.service-main.example/new/api/index.php/search_api/user_search?keyword={0}&uid={1}&start={2}&row={3}&from=all";
	public static final String AboutMeRequest = "http://api.service-main.example/new/api/index.php/member_api/my_mentioned?uid={0}&start={1}&row={2}";
	public static final String QNA_KEYWORD = "http://api.service-main.example/new/api/index.php/search_api/qna_keyword";
	/**
	 * RECEIVE_NOTICE, ARTICLE_COMMRNTED and MESSAGE_SERVER_URL hold identical text; each is edited
	 * separately.
	 */
	public static final String RECEIVE_NOTICE = "http://api.service-main.example/new/api/index.php/realtime_notice_api/receive_notice?uid={0}";
	public static final String ARTICLE_COMMRNTED = "http://api.service-main.example/new/api/index.php/realtime_notice_api/receive_notice?uid={0}";
	/**
	 * Same text as BeautyListRequestNew.
	 */
	public static final String HOMECLASSIFY = "http://api.service-main.example/new/api/index.php/homepage_api/new_homepage";
	/**
	 * homepage_api/index with prod_kit in {2}; WORKSHAREURL uses activity in {2}, and
	 * BeautyListRequest sends only start and row.
	 */
	public static final String MINGXINGTAOZHUANG = "http://api.service-main.example/new/api/index.php/homepage_api/index?start={0}&row={1}&prod_kit={2}";
	public static final String WORKSHAREURL = "http://api.service-main.example/new/api/index.php/homepage_api/index?start={0}&row={1}&activity={2}";
	public static final String DeleteCommentRequest = "http://api.service-main.example/new/api/index.php/member_api/hide_my_article_commented?uid={0}&comment_id={1}";
	public static final String DeleteAboutMeRequest = "http://api.service-main.example/new/api/index.php/member_api/hide_my_mentioned?uid={0}&seq_id={1}";
	public static final String DeleteAboutMeAsk = "http://api.service-main.example/new/api/index.php/member_api/hide_my_qna_mentioned?uid={0}&seq_id={1}";
	public static final String BeautyDetailRequest = "http://api.service-main.example/new/api/index.php/article_api/index?article_id={0}";
	public static final String BeautyAddFavorRequest = "http://api.service-main.example/new/api/index.php/article_api/add_favor?article_id={0}&uid={1}";
	public static final String BeautyCancelFavorRequest = "http://api.service-main.example/new/api/index.php/article_api/cancel_favor?article_id={0}&uid={1}";
	public static final String BeautyCommentListRequest = "http://api.service-main.example/new/api/index.php/article_api/comment?article_id={0}&start={1}&row={2}";
	public static final String BeautyCommentPostRequest = "http://api.service-main.example/new/api/index.php/article_api/add_comment";
	public static final String ProductAddFavorRequest = "http://api.service-main.example/new/api/index.php/product_api/toggle_favor?prod_id={0}&uid={1}";
	public static final String BeautyShareRequest = "http://api.service-main.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
	public static final String BeautyListRequestNew = "http://api.service-main.example/new/api/index.php/homepage_api/new_homepage";
	public static final String BeautyListRequest = "http://api.service-main.example/new/api/index.php/homepage_api/index?start={0}&row={1}";
	/**
	 * Unlike INDEX_ARTICLE_SEARCH, this search template carries no keyword parameter, so a term
	 * must be appended by the caller.
	 */
	public static final String BeautyListSearchRequest = "http://api.service-main.example/new/api/index.php/search_api/article_search?start={0}&row={1}";
	public static final String BeautySearchHotwordsRequest = "http://api.service-main.example/new/api/index.php/search_api/article_keyword?start={0}&row={1}";
	public static final String AutoImage = "http://api.service-main.example/new/api/index.php/lbs_api/slide_list";
	/**
	 * Four slots: local_city, center, page, row; this endpoint pages by page number rather than a
	 * start offset.
	 */
	public static final String NearShop = "http://api.service-main.example/new/api/index.php/lbs_api/shops_list?local_city={0}&center={1}&page={2}&row={3}";
	/**
	 * Without center, page moves to {1} and row to {2}; filling this with NearShop's four values
	 * in order would put the center value where page belongs.
	 */
	public static final String NearShop1 = "http://api.service-main.example/new/api/index.php/lbs_api/shops_list?local_city={0}&page={1}&row={2}";

	public static final String discount_detial = "http://api.service-main.example/new/api/index.php/lbs_api/grupn_info?grupn_id={0}&uid={1}";
	/**
	 * branch_shop and branch_shop1 differ only in their second slot, which is center here and
	 * local_city in the next one.
	 */
	public static final String branch_shop = "http://api.service-main.example/new/api/index.php/lbs_api/branch_list?branch_id={0}&center={1}";
	public static final String branch_shop1 = "http://api.service-main.example/new/api/index.php/lbs_api/branch_list?branch_id={0}&local_city={1}";
	public static final String hair_cuter = "http://api.service-main.example/new/api/index.php/lbs_api/shop_hairstyle?hairstyle_uid={0}&uid={1}";
	/**
	 * Five slots: shop_id, then one start and row pair and a separate grupn_start and grupn_row
	 * pair, so the two lists are paged independently.
	 */
	public static final String ShopDetail = "http://api.service-main.example/new/api/index.php/lbs_api/shop_info?shop_id={0}&start={1}&row={2}&grupn_start={3}&grupn_row={4}";
	public static final String GetProveFriendListRequest = "http://api.service-main.example/new/api/index.php/user_relate_api/my_follow_request?uid={0}&start={1}&row={2}";
	public static final String SMS_INVITE = "http://api.service-main.example/new/api/index.php/user_relate_api/sms_invite?uid={0}&phone={1}";
	public static final String OTHER_LOGIN_QQ = "http://api.service-main.example/new/api/index.php/member_api/qq_user_login";
	public static final String OTHER_LOGIN_SINA = "http://api.service-main.example/new/api/index.php/member_api/wb_user_login";
	/**
	 * Uses "rows" and puts keyword last in {3}, while USERS_SEARCH uses "row", puts keyword first
	 * and fixes from=all.
	 */
	public static final String USER_MY_SEARCH_LIST_URL = "http://api.service-main.example/new/api/index.php/search_api/user_search?uid={0}&start={1}&rows={2}&keyword={3}";
	public static final String USER_MY_ATT_LIST_URL = "http://api.service-main.example/new/api/index.php/user_relate_api/my_following?uid={0}&start={1}&rows={2}";
	public static final String USER_MY_ATT_LIST_ALL = "http://api.service-main.example/new/api/index.php/user_relate_api/my_following?uid={0}&all=1";
	/**
	 * Follow and unfollow both take uid_from in {0} and uid_to in {1}, so reversing the arguments
	 * targets the opposite relationship.
	 */
	public static final String USER_MY_NO_ATTENTION_URL = "http://api.service-main.example/new/api/index.php/user_relate_api/cancel_follow?uid_from={0}&uid_to={1}";
	public static final String USER_MY_ATTENTION_URL = "http://api.service-main.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}";
	public static final String USER_RECOM_ATT_LIST_URL = "http://api.service-main.example/new/api/index.php/user_relate_api/recommend_user_list?uid={0}&start={1}&rows={2}";
	public static final String USER_MY_FANS_LIST_URL = "http://api.service-main.example/new/api/index.php/user_relate_api/my_follower?uid={0}&start={1}&rows={2}";
	/**
	 * Same endpoint as BADGE_USER_LIST_URL but adds medal_uid in {1} and uses "rows" where that
	 * one uses "row".
	 */
	public static final String ISBADGE_USER_LIST_URL = "http://api.service-main.example/new/api/index.php/medal_api/user_medal_info?uid={0}&medal_uid={1}&start={2}&rows={3}";
	public static final String BADGE_USER_LIST_URL = "http://api.service-main.example/new/api/index.php/medal_api/user_medal_info?uid={0}&start={1}&row={2}";
	public static final String USER_MY_COLLECT_LIST_URL = "http://api.service-main.example/new/api/index.php/member_api/my_article_favor?uid={0}&start={1}&row={2}";
	public static final String USER_MY_COMMENTS_LIST_URL = "http://api.service-main.example/new/api/index.php/member_api/my_article_comment?uid={0}&start={1}&row={2}";
	public static final String USER_MY_QUESTIONS_LIST_URL = "http://api.service-main.example/new/api/index.php/member_api/my_qna_question?uid={0}&start={1}&row={2}";
	public static final String USER_MY_BROWSE_HISTORY_URL = "http://api.service-main.example/new/api/index.php/member_api/my_article_view?uid={0}&start={1}&rows={2}";
	public static final String USER_MY_SHARE_LIST_URL = "http://api.service-main.example/new/api/index.php/member_api/my_article_share?uid={0}&start={1}&row={2}";
	public static final String MyFaverRequest = "http://api.service-main.example/new/api/index.php/member_api/my_favor_list?uid={0}&start={1}&row={2}";
	public static final String MyCommentRequest = "http://api.service-main.example/new/api/index.php/member_api/my_article_commented?uid={0}&start={1}&row={2}";

	/**
	 * TIMEOUT and PageSize have neither static nor an access modifier, so each exists only on an
	 * instance and only same-package code can read or assign them.
	 */
	int TIMEOUT = 30000;
	int PageSize = 5;
}
