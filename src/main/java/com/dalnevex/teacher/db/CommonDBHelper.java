/*
 * Defines the local "common.db" database with two tables, course_collect and user_address.
 * onCreate builds both tables from the protected column-name constants, which subclasses use to
 * query with the same names. The database version is the app's version code, parsed to an int.
 * onUpgrade is empty and final, so a version change runs no migration. The constructor is
 * protected, so only subclasses create the helper.
 */
package com.dalnevex.teacher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rentalor.db.ExDBHelper;
import com.rentalor.util.AppInfoUtil;

public class CommonDBHelper extends ExDBHelper {
    protected static final String TABLE_USER_ADDRESS = "user_address";// 用户地址收藏
    protected static final String FIELD_USER_ADDRESS_LOCATION = "location";// 定位地址
    protected static final String FIELD_USER_ADDRESS_DETAIL = "detail";// 详细地址
    protected static final String FIELD_USER_ADDRESS_DEFAULT = "is_default";// 是否是默认地址
    protected static final String FIELD_USER_ADDRESS_LAT = "lat";// 纬度
    protected static final String FIELD_USER_ADDRESS_LON = "lon";// 经度
    /**
     * Both tables name their owner column "user_id"; FIELD_COURSE_COLLECT_UID below holds the same
     * string.
     */
    protected static final String FIELD_USER_ADDRESS_UID = "user_id";// 用户ID

    protected static final String TABLE_COURSE_COLLECT = "course_collect";// 老师信息收藏
    protected static final String FIELD_COURSE_COLLECT_ID = "course_id";// 课程ID
    protected static final String FIELD_COURSE_COLLECT_AVATAR = "avatar";// 头像
    protected static final String FIELD_COURSE_COLLECT_NAME = "name";// 老师姓名
    protected static final String FIELD_COURSE_COLLECT_SUBJECT = "subject";// 学科
    protected static final String FIELD_COURSE_COLLECT_INTRO = "intro";// 老师简介
    protected static final String FIELD_COURSE_COLLECT_YEAR = "teach_year";// 教龄
    protected static final String FIELD_COURSE_COLLECT_OFFICE = "office";// 所在单位
    protected static final String FIELD_COURSE_COLLECT_MODE = "teach_mode";// 授课模式
    protected static final String FIELD_COURSE_COLLECT_UID = "user_id";// 用户ID
    protected static final String FIELD_COURSE_COLLECT_TIMESTAMP = "timestamp";// 收藏时间

    /**
     * The version code string must parse as an int; otherwise Integer.parseInt throws
     * NumberFormatException and no helper is built.
     */
    protected CommonDBHelper(Context context) {
        super(context, "common.db", Integer.parseInt(AppInfoUtil.getVersionCode()));
    }

    /**
     * Final, so subclasses cannot add tables here; it runs both CREATE statements, course_collect
     * first.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(getTableCourseCollectCreateSql());
        db.execSQL(getUserAddressCreateSql());
    }

    /**
     * Empty, so a higher version code leaves existing tables unchanged; edits to the create SQL
     * only reach databases created afresh.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ==========================收藏老师信息列表，Begin

    private String getTableCourseCollectCreateSql() {
        // Builds "CREATE TABLE IF NOT EXISTS course_collect (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, course_id INTEGER, avatar TEXT, ...)". The column order follows the
        // appends below; teach_mode, user_id and timestamp are INTEGER, and the other added
        // columns are TEXT.
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(TABLE_COURSE_COLLECT);
        sb.append(" (");
        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(FIELD_COURSE_COLLECT_ID);
        sb.append(" INTEGER, ");
        sb.append(FIELD_COURSE_COLLECT_AVATAR);
        sb.append(" TEXT, ");
        sb.append(FIELD_COURSE_COLLECT_NAME);
        sb.append(" TEXT, ");
        sb.append(FIELD_COURSE_COLLECT_SUBJECT);
        sb.append(" TEXT, ");
        sb.append(FIELD_COURSE_COLLECT_INTRO);
        sb.append(" TEXT, ");
        sb.append(FIELD_COURSE_COLLECT_YEAR);
        sb.append(" TEXT, ");
        sb.append(FIELD_COURSE_COLLECT_OFFICE);
        sb.append(" TEXT, ");
        sb.append(FIELD_COURSE_COLLECT_MODE);
        sb.append(" INTEGER, ");
        sb.append(FIELD_COURSE_COLLECT_UID);
        sb.append(" INTEGER, ");
        sb.append(FIELD_COURSE_COLLECT_TIMESTAMP);
        sb.append(" INTEGER");
        sb.append(")");
        return sb.toString();
    }

    // ==========================收藏老师信息列表，End

    // ==========================收藏用户常用地址列表，Begin

    private String getUserAddressCreateSql() {
        // Same pattern for user_address; is_default is an INTEGER flag, and lat and lon are
        // declared DOUBLE.
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(TABLE_USER_ADDRESS);
        sb.append(" (");
        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(FIELD_USER_ADDRESS_LOCATION);
        sb.append(" TEXT, ");
        sb.append(FIELD_USER_ADDRESS_DETAIL);
        sb.append(" TEXT, ");
        sb.append(FIELD_USER_ADDRESS_DEFAULT);
        sb.append(" INTEGER, ");
        sb.append(FIELD_USER_ADDRESS_LAT);
        sb.append(" DOUBLE, ");
        sb.append(FIELD_USER_ADDRESS_LON);
        sb.append(" DOUBLE, ");
        sb.append(FIELD_USER_ADDRESS_UID);
        sb.append(" INTEGER");
        sb.append(")");
        return sb.toString();
    }

    // ==========================收藏用户常用地址列表，End
}
