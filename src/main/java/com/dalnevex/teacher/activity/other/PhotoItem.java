/*
 * Serializable record of one MediaStore image, holding its id and file path plus a mutable
 * selected flag for pickers to toggle; a null path is stored as an empty string.
 */
package com.dalnevex.teacher.activity.other;

import java.io.Serializable;

/**
 * 系统相册中的一张图片。
 */
public class PhotoItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** MediaStore 中的图片 id */
    private int photoID;
    /** 图片文件路径 */
    private String dir = "";
    /** 是否已选中 */
    private boolean select;

    public PhotoItem(int photoID, String dir)
    {
        this.photoID = photoID;
        this.dir = dir == null ? "" : dir;
    }

    public int getPhotoID()
    {
        return photoID;
    }

    public String getDir()
    {
        return dir;
    }

    public boolean isSelect()
    {
        return select;
    }

    public void setSelect(boolean select)
    {
        this.select = select;
    }
}
