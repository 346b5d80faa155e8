/*
 * Defines string constants that act as analytics event keys, grouped by comment headers into user,
 * registration, order, message, home page, withdrawal and personal sections. As interface fields
 * they are implicitly public, static and final, so code can read them as UmengEvent.NAME or by
 * implementing the interface. Each value, not the constant name, is the exact key that is
 * recorded, so renaming a constant changes nothing at runtime, while changing a value changes the
 * recorded key.
 */
package com.dalnevex.teacher.umeng;

/**
 * All values here are distinct; keep new ones distinct so two events never share a key. Values do
 * not follow one pattern: most start with "click", but some start with "type", "select", "set" or
 * "custom", and casing varies. Names and values also differ in places: for example,
 * UM_CLICK_VERIFICATIONCODE holds "typeVerificationCode" and UM_CLICKUPLOADPICTURE_CAMERA holds
 * "clickCamera". When matching report data to code, search by value, not by name.
 */
public interface UmengEvent {

    //####################### 1,用户相关 ###################################
    //登录
    String UM_CLICKLOGIN = "clickLogin";
    //忘记密码
    String UM_CLICKFORGETPWD = "clickForgetPwd";
    //点击IM
    String UM_CLICKIM = "clickIM";
    //注销账号
    String UM_CLICKQUITACCOUNT = "clickQuitAccount";
    //点击关于我们
    String UM_CLICKABOUTUS = "clickAboutUs";
    //点击个人信息
    String UM_CLICKMYINFO = "clickMyInfo";
    //########################## 2,注册相关 #################################
    //填写手机号码
    String UM_TYPE_MOBILE = "typeMobile";
    //填写验证码
    String UM_CLICK_VERIFICATIONCODE = "typeVerificationCode";
    //填写密码
    String UM_TYPE_PWD = "typePwd";
    //填写邀请码
    String UM_CLICKINVITATIONCODE = "clickInvitationCode";
    //点击重新获取
    String UM_CLICKREOBTAIN = "clickReobtain";
    //点击开始注册
    String UM_CLICKREGISTER = "clickRegister";
    //######################## 3,订单相关 ##############################
    //点击个人中心
    String UM_CLICKPERSONAL = "clickPersonal";
    //点击认证头像
    String UM_CLICKAUTHENTICATION = "clickAuthentication";
    //添加认证头像
    String UM_ADDAUTHENTICATION = "AddAuthentication";
    //点击交易列表
    String UM_CLICKDEALLIST = "clickDealList";
    //选择课程大类
    String UM_SELECTMAIN = "selectMain";
    //选择课程小类
    String UM_SELECTSUBCLASS = "selectSubclass";
    //点击接单
    String UM_CLICKORDER = "clickOrder";
    //点击确认授课
    String UM_CLICKCONFIRMTEACHING = "clickConfirmTeaching";
    //点击确认取消
    String UM_CLICKCONFIRMCANCEL = "clickConfirmCancel";
    //点击课程设置
    String UM_CLICKCOURSESETTING = "clickCourseSetting";
    //选择套餐名称
    String UM_SELECTPACKAGENAME = "selectPackageName";
    //自定义名称
    String UM_CUSTOMPACKAGENAME = "customPackageName";
    //选择套餐课时
    String UM_SELECTPACKGEHOUR = "selectPackgeHour";
    //填写单价
    String UM_TYPEUNITPRICE = "typeUnitPrice";
    //填写限量
    String UM_TYPEAMOUNT = "typeAmount";
    //填写套餐描述
    String UM_TYPEPACKAGEDESCRIPITON = "typePackageDescripiton";
    //上传套餐
    String UM_SETPACKAGEPRICE = "setPackagePrice";
    //点击课程表
    String UM_CLICKCURRICULUM = "clickCurriculum";
    //点击拍摄视频
    String UM_CLICKSHOOTVIDEO = "clickShootVideo";
    //######################### 4,消息相关 ################################
    //消息
    String UM_CLICKINFORM = "clickInform";
    //验证码识别
    String UM_CLICKUNRECOGNIZED = "clickUnrecognized";
    //常见问题
    String UM_CLICKFAQ = "clickFAQ";
    //意见反馈
    String UM_CLICKFEEDBACK = "clickFeedback";

    //######################### 5,首页 ####################################

    //点击广告
    String UM_CLICKBANNER = "clickBanner";
    //点击分享
    String UM_CLICKBANNERSHARE = "clickBannerShare";
    //编辑一句话描述
    String UM_CLICKONEDESCRIPITON = "clickOneDescripiton";
    //点击选择照片
    String UM_CLICKPHOTO = "UM_CLICkPhoto";
    //##########################6,提现#######################################
    //点击首页
    String UM_CLICKINDEX = "clickIndex";
    //点击提现
    String UM_CLICKWITHDRAW = "clickWithdraw";
    //点击取消订单
    String UM_CLICK_CANCELORDER = "clickCancelOrder";
    //##########################7,我的#######################################
    //点击我的简历
    String UM_CLICKMYRESUME = "clickMyResume";
    //点击我的资金
    String UM_CLICKMYFUND = "clickMyFund";
    //点击相册
    String UM_CLICKMYALBUM = "clickMyAlbum";
    //点击我的资料
    String UM_CLICKMYDATA = "clickMyData";
    //编辑我的资料
    String UM_CLICKEDITMYDATA = "clickEditMyData";
    //完善我的资料
    String UM_CLICKADDMYDATA = "clickAddMyData";
    //保存我的资料
    String UM_CLICKSAVEMYDATA = "clickSaveMyData";
    //点击地址管理
    String UM_CLICKMYADDRESS = "clickMyAddress";
    //点击增加账号
    String UM_CLICKADDACCOUNT = "clickAddAccount";
    //点击设置提现密码
    String UM_SETWITHDRAWPWD = "setWithdrawPwd";
    //点击我的好评
    String UM_CLICKEVALUATION = "clickEvaluation";
    //点击分享给好友
    String UM_CLICKSHARETOFRIEND = "clickShareToFriend";
    //点击更改头像
    String UM_CLICKEDITAVATAR = "clickEditAvatar";
    //点击上传照片
    String UM_CLICKUPLOADPICTURE_THUM = "clickUploadPicture";
    //点击拍照
    String UM_CLICKUPLOADPICTURE_CAMERA = "clickCamera";
    //添加视频
    String UM_CLICKADDVIDEO = "clickAddVideo";
}
