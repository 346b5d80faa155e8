/*
 * Holds one teacher-side order as a serializable bean: the int constants give the codes for order
 * state, cancel source and teaching mode, and the instance fields carry the order's amounts and
 * display text. Most String setters turn null into an empty string, so those getters return ""
 * rather than null. The exceptions are is_recommend, used_hour and last_hour, which are stored as
 * given and start out null. isWaitPay and isWaitLessons only compare the stored state with the
 * state constants. Amount, price and costHour are set independently; no setter checks one field
 * against another.
 */
package com.dalnevex.teacher.bean.order;

import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {
    /** 待付款 */
    public static final int STATE_WAIT_PAY = 0;
    /** 待上课 */
    public static final int STATE_WAIT_LESSON = 1;
    /** 已上课 */
    public static final int STATE_LESSONING = 2;
    /** 已完成 */
    public static final int STATE_ALREADY_COMPLETED = 3;
    /** 待取消 */
    public static final int STATE_WAIT_CANCEL = 4;
    /** 已取消 */
    public static final int STATE_ALREADY_CANCEL = 5;

    /** 无 */
    public static final int CANCEL_TYPE_FROM_NONE = 0;
    /** 教师取消 */
    public static final int CANCEL_TYPE_FROM_TEACHER = 1;
    /** 学生取消 */
    public static final int CANCEL_TYPE_FROM_STUDENT = 2;

    /** 点点达 */
    public static final int TEACHE_MODE_DTD = 2;
    /** 在线 */
    public static final int TEACHE_MODE_ONLINE = 1;
    /**
     * Fixed serialization id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** 订单ID */
    private String id = "";
    /** 订单编号 */
    private String orderNo = "";
    /** 状态（0:待付款;1:待上课;2:已上课,3:已完成,4:待取消,5:已取消;） */
    private int state;
    /** 学时数 */
    private int costHour;
    /** 总支付费用 */
    private int amount;
    /** 单价 */
    private int price;
    /** 学生头像 */
    private String studentAvatar = "";
    /** 学生昵称 */
    private String studentName = "";
    /** 课程名 */
    private String courseName = "";
    /** 上课类型（点点达、在线） */
    private int teachMode;
    /** 时间描述 */
    private String timeText = "";
    /** 时间毫秒数（用于用户选择时间，如果选择上课时间的话） */
    private long timeMillis;
    /** 是否是套餐，不是套餐则为空，是则为套餐名 */
    private String packageName = "";
    /** 是否允许评论 */
    private boolean isComment;
    /** 取消类型（1:教师取消;2:学生取消;） */
    private int cancelType;
    /** 是否推荐 */
    private String is_recommend;
    /** 已上时间*/
    private String used_hour;
    /** 剩余时间*/
    private String last_hour;
    /**
     * May return null, because the field has no initial value and the setter stores null as given.
     */
    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }
    /** 退款说明 */
    private String refundReason = "";
    /** 退款金额 */
    private String refundMoney = "";
    /**
     * Null becomes "", so getId never returns null.
     */
    public void setId(String id) {
        this.id = id == null ? "" : id;
    }

    public String getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns null until set, unlike the null-guarded text fields.
     */
    public String getUsed_hour() {
        return used_hour;
    }

    public void setUsed_hour(String used_hour) {
        this.used_hour = used_hour;
    }

    public String getLast_hour() {
        return last_hour;
    }

    public void setLast_hour(String last_hour) {
        this.last_hour = last_hour;
    }

    /**
     * The state field defaults to 0, which equals STATE_WAIT_PAY, so a freshly built Order answers
     * true here until setState stores another code.
     */
    public boolean isWaitPay() {
        return state == STATE_WAIT_PAY;
    }

    public boolean isWaitLessons() {
        return state == STATE_WAIT_LESSON;
    }

    /**
     * Takes any int without a range check; a value outside 0..5 makes both isWaitPay and
     * isWaitLessons return false.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getCostHour() {
        return costHour;
    }

    public void setCostHour(int hour) {
        this.costHour = hour;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo == null ? "" : orderNo;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName == null ? "" : studentName;
    }

    public String getStudentAvatar() {
        return studentAvatar;
    }

    public void setStudentAvatar(String studentAvatar) {
        this.studentAvatar = studentAvatar == null ? "" : studentAvatar;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName == null ? "" : courseName;
    }

    /**
     * Defaults to 0, which matches neither TEACHE_MODE_ONLINE (1) nor TEACHE_MODE_DTD (2) until a
     * mode is set.
     */
    public int getTeachMode() {
        return teachMode;
    }

    public void setTeachMode(int teachMode) {
        this.teachMode = teachMode;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText == null ? "" : timeText;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName == null ? "" : packageName;
    }

    public void setCancelType(int cancelType) {
        this.cancelType = cancelType;
    }

    /**
     * Defaults to 0, which equals CANCEL_TYPE_FROM_NONE, so an order that was never cancelled
     * reports no cancel source.
     */
    public int getCancelType() {
        return cancelType;
    }

    public void setComment(boolean isComment) {
        this.isComment = isComment;
    }

    /**
     * False until setComment(true) is called, since the boolean field defaults to false.
     */
    public boolean isComment() {
        return isComment;
    }

    /**
     * Null becomes "", so getRefundReason never returns null; setRefundMoney below applies the
     * same rule.
     */
    public void setRefundReason(String reason){
        refundReason = reason == null ? "" : reason;
    }

    public String getRefundReason(){
        return  refundReason;
    }
    public void setRefundMoney(String money){
        refundMoney = money == null ? "":money;
    }
    public  String getRefundMoney(){
        return  refundMoney;
    }
}
