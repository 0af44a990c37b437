/*
 * Defines int tags that name events passed between parts of the app: network and screen state,
 * account changes, playback controls and states, navigation, unread counts, content added, edited
 * or deleted, user actions and search. Values are grouped by their high digits and count up in
 * hexadecimal within a group, for example playback from 0x00800000 to 0x00800025 and search from
 * 0x00200001 to 0x00200007. Every value here is distinct, so a switch over tags never has two
 * cases with the same value. Declaration order does not follow value order, so a new tag must be
 * checked against the whole class.
 */
package com.lanlevio.app.constant;

/**
 * The hexadecimal suffixes skip the digits A to F, so 0x00800010 (decimal 8388624) follows
 * 0x00800009 (8388617) and the six values between them are unused.
 */
public class EventTag {

    /**
     * 网络状态改变
     */
    public static final int NET_STATE_CHANGE = 0x1001;
    /**
     * 屏幕开屏
     */
    public static final int SCREEN_ON = 0x1002;
    /**
     * 屏幕关屏
     */
    public static final int SCREEN_OFF = 0x1003;
    /**
     * 解锁
     */
    public static final int SCREEN_USER_PRESENT = 0x1004;
    /**
     * 登录成功
     */
    public static final int ACCOUNT_LOGIN = 0x1005;
    /**
     * 登出
     */
    public static final int ACCOUNT_LOGOUT = 0x1006;
    /**
     * 更新用户信息
     */
    public static final int ACCOUNT_UPDATE_INFO = 0x1007;
    /**
     * 选择照片 更新UI
     */
    public static final int NOTIFY_CHOOSE_PHOTO = 0x1008;

    /**
     * 点击首页
     */
    public static final int GO_INDEX = 0x00800003;
    /**
     * 点击上一曲
     */
    public static final int GO_PREVIOUS = 0x00800001;
    /**
     * 点击下一曲
     */
    public static final int GO_NEXT = 0x00800002;
    /**
     * 播放切换暂停
     */
    public static final int GO_PLAY_OR_PAUSE = 0x00800004;
    /**
     * 展示歌曲列表
     */
    public static final int SHOW_PLAY_LIST = 0x00800011;
    /**
     * 修改播放进度
     */
    public static final int GO_PROCESS = 0x00800000;
    /**
     * 重新排列
     */
    public static final int DO_REORDER_BY = 0x00800010;
    /**
     * 播放暂停
     */
    public static final int ON_PAUSE = 0x00800014;
    /**
     * 开始播放
     */
    public static final int ON_PLAY = 0x00800013;
    /**
     * 播放进度改变
     */
    public static final int ON_PLAY_PROCESS_CHANGED = 0x00800012;
    /**
     * 播放主动停止
     */
    public static final int ON_STOP = 0x00800016;
    /**
     * 播放完成
     */
    public static final int ON_COMPLETE = 0x00800015;
    /**
     * 点击首页进行的播放
     */
    public static final int DO_PLAY_ALL = 0x00800005;
    /**
     * 点击首页进行的播放
     */
    public static final int DO_PLAY_ALL_AND_INTO = 0x00800006;
    /**
     * 点击精选刷新
     */
    public static final int DO_REFRESH_SELECTED = 0x00800007;
    /**
     * 点击发现刷新
     */
    public static final int DO_REFRESH_FOUND = 0x00800008;
    /**
     * 点击动态刷新
     */
    public static final int DO_REFRESH_DYNAMIC = 0x00800009;
    /**
     * 跳转到问题详情
     */
    public static final int GOTO_ANSWER = 0x00400001;
    /**
     * 跳转到回复详情
     */
    public static final int GOTO_SELECTED = 0x00400002;
    /**
     * 跳转到专题
     */
    public static final int GOTO_SUBJECT = 0x00400003;
    /**
     * 封装后跳转回退
     */
    public static final int GO_BACK = 0x00400004;
    /**
     * 跳转到消息
     */
    public static final int GO_MESSAGE = 0x00400005;

    /**
     * 跳转到通知
     */
    public static final int GO_NOTICE = 0x00400006;
    /**
     * 新消息来了
     */
    public static final int ON_NEW_MESSAGE = 0x00400007;
    /**
     * 新通知来了
     */
    public static final int ON_NEW_NOTICE = 0x00400008;
    /**
     * 私信消息状态改变
     */
    public static final int ON_MESSAGE_STATED_CHANGED = 0x00400009;
    /**
     * 添加相册
     */
    public static final int ADD_ABLUM = 0x00700000;
    /**
     * 删除动态图片
     */
    public static final int DELETE_DYNAMIC_IMAGE = 0x00600001;
    /**
     * 相册改变
     */
    public static final int ABLUM_CHANGED = 0x00700001;
    /**
     * 删除相册
     */
    public static final int DELETE_ABLUM = 0x00700002;
    /**
     * 未读消息数量
     */
    public static final int ON_READ_MESSAGE_COUNT = 0x00400010;
    /**
     * 好友未读消息数量
     */
    public static final int ON_UN_READ_MESSAGE_COUNT = 0x00400012;
    /**
     * 好友加载完成
     */
    public static final int ON_FRIEND_LOAD_COMPLETED = 0x00400013;
    /**
     * 关注的标题的加载完成
     */
    public static final int ON_FOLLOW_TITLT_LOAD_COMPLETED = 0x00400014;
    /**
     * 粉丝的标题的加载完成
     */
    public static final int ON_FANS_TITLT_LOAD_COMPLETED = 0x00400015;
    /**
     * 消息未读数目改变
     */
    public static final int ON_OFFICIAL_UNREAD_MESSAGE_CHANGED = 0x01200002;
    /**
     * 通知消息状态改变
     */
    public static final int ON_NOTICE_MESSAGE_STATED_CHANGED = 0x00400011;
    /**
     * 点击取消关注
     */
    public static final int ON_USER_CANCEL_FOLLOW = 0x01100001;
    /**
     * 点击关注
     */
    public static final int ON_USER_FOLLOW = 0x01100002;
    /**
     * 获取内容
     */
    public static final int ON_GET_CONTENT = 0x01100003;
    /**
     * 全部动态
     */
    public static final int ON_DYNAMIC_ALL = 0x01000001;
    /**
     * 好友动态
     */
    public static final int ON_DYNAMIC_FRIEDN = 0x01000002;
    /**
     * 添加问题
     */
    public static final int ON_PROBLEM_ADD = 0x09000016;
    /**
     * 添加动态
     */
    public static final int ON_DYNAMIC_ADD = 0x09000015;

    /**
     * 编辑回答
     */
    public static final int ON_ANSWER_EDIT = 0x09000012;
    /*
    编辑问题
     */
    public static final int ON_PROBLEM_EDIT = 0x09000013;
    /**
     * 删除问题
     */
    public static final int ON_QUESTION_DELETED = 0x09000014;
    /*
    删除评论头
     */
    public static final int ON_COMMENT_HEADER_DELETED = 0x09000011;
    /**
     * 获取当前开始的播放
     */
    public static final int GET_CURRENT_PLAY = 0x00800020;
    /**
     * 跳转到当前
     */
    public static final int GET_GOTO_CURRENT_PLAY_DETAIL = 0x00800021;
    /**
     * 跳转到已经播放的
     */

    public static final int GET_PLAY_STATED = 0x00800022;
    /**
     * 当前正在播放的故事
     */

    public static final int SEND_CURRENT_STORY_PLAYING = 0x00800023;
    /**
     * 开始当前播放
     */
    public static final int ON_GET_CURRENT_PLAY = 0x00800018;
    /**
     * 跳转到当前
     */
    public static final int ON_GOTO_CURRENT_PLAY = 0x00800017;

    /**
     * 接收到的邀请消息
     */
    public static final int ON_INVITED = 0x00500001;
    /**
     * 接收到的@ 消息
     */
    public static final int ON_AT = 0x00500002;
    /**
     * 点击同意
     */
    public static final int DO_AGREE = 0x00500003;
    /**
     * 点击反对
     */
    public static final int DO_OPPOSITION = 0x00500004;
    /**
     * 按照时间排序
     */
    public static final int ORDER_BY_TIME = 0x00500005;
    /**
     * 按照品质排序
     */
    public static final int ORDER_BY_QUALITY = 0x00500006;
    /**
     * 回到开始的播放
     */
    public static final int ON_GET_PLAY_STATED = 0x00800019;
    /**
     * 播放下一曲
     */
    public static final int ON_CLICK_NEXT = 0x00800024;
    /**
     * 播放上一曲
     */
    public static final int ON_CLICK_PREVIOUS = 0x00800025;
    /**
     * The 0x0090 group holds deletion tags from 0x00900002 to 0x00900007 plus ON_ANSWER_ADD and
     * the reply-selection tags, and DO_DELETE further down takes 0x00900001, so the next unused
     * value in this group is 0x00900011.
     */
    public static final int ON_COMMENT_DELETED = 0x00900006;
    public static final int ON_REPLY_DELETED = 0x00900007;
    /**
     * ON_SELECT_PEPLY is 0x00900009 and ON_SELECT_PEPLY_COMMENT is 0x00900010; because the suffix
     * is hexadecimal, 0x0090000A to 0x0090000F lie unused between them.
     */
    public static final int ON_SELECT_PEPLY = 0x00900009;
    /**
     * 0x00900004 belongs to a different group from ON_COMMENT_HEADER_DELETED (0x09000011) and the
     * edit tags; the two groups differ in the position of the 9, not in the suffix.
     */
    public static final int ON_DYNAMIC_DELETED = 0x00900004;
    public static final int ON_ANSWER_DELETED = 0x00900002;
    public static final int ON_ARTICLE_DELETED = 0x00900003;
    /**
     * ON_STORY_DELETED at 0x00900005 sits between dynamic deletion (0x00900004) and comment
     * deletion (0x00900006), so the deletion tags cover 0x00900002 to 0x00900007 without holes.
     */
    public static final int ON_STORY_DELETED = 0x00900005;
    /**
     * Additions are split across groups: answers use 0x00900008 here, while problems and dynamics
     * use 0x09000016 and 0x09000015, so a handler for all additions must check both groups.
     */
    public static final int ON_ANSWER_ADD = 0x00900008;
    /**
     * 0x00900010 is 9437200 in decimal, 16 above 0x00900000 (9437184), so tags printed in decimal
     * do not read as consecutive numbers.
     */
    public static final int ON_SELECT_PEPLY_COMMENT = 0x00900010;
    //一些事件
    /**
     * 发布评论
     */
    public static final int DO_REPORT = 0x00300001;
    /**
     * 设置字体
     */
    public static final int DO_SET_FONT = 0x00300002;
    /**
     * 点击编辑问题
     */
    public static final int DO_EDIT_PROBLEM = 0x00300003;
    /**
     * 点击编辑答案
     */
    public static final int DO_EDIT_ANSWER = 0x00300004;
    /**
     * 点击删除评论
     */
    public static final int DO_CONTENT_DELETE = 0x00300005;
    /**
     * 点击添加关注
     */
    public static final int DO_ADD_FOLLOW = 0x00300006;
    /**
     * 点击取消关注
     */
    public static final int DO_CANCEL_FOLLOW = 0x00300007;
    /**
     * 点击添加到主播黑名单
     */
    public static final int DO_ADD_TO_BLACK_LIST = 0x00300008;
    /**
     * 点击删除主播黑名单
     */
    public static final int DO_REMOVE_BLACK_LIST = 0x00300009;
    /**
     * 显示键盘并且在评论的情况下定位到正确的位置
     */
    public static final int DO_SHOW_KEYBOARD = 0x01200001;

    /**
     * 点击删除音频
     */
    public static final int DO_DELETE = 0x00900001;
    /**
     * 添加搜索历史
     */
    public static final int DO_ADD_SEARCH_HISTORY = 0x00200002;
    /**
     * Deleting and clearing search history take 0x00200003 and 0x00200004, between
     * DO_ADD_SEARCH_HISTORY at 0x00200002 and the suggestion tags at 0x00200005 and 0x00200006.
     */
    public static final int DO_DELETE_SEARCH_HISTORY = 0x00200003;
    public static final int DO_CLEAR_SEARCH_HISTORY = 0x00200004;
    /**
     * 点击搜索建议
     */
    public static final int DO_SHOW_SEARCH_RECOMMAND = 0x00200005;
    /**
     * 点击搜索建议
     */
    public static final int DO_SEARCH_JUMP = 0x00200006;
    /**
     * 点击搜索
     */
    public static final int DO_SEARCH = 0x00200001;
    /**
     * 点击搜索历史
     */
    public static final int DO_SEARCH_BY_HISTORY = 0x00200007;
}
