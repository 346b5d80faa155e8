/*
 * Serializable group of images that share a folder name, built by adding PhotoItems in order; the
 * first item added serves as the cover.
 */
package com.dalnevex.teacher.activity.other;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统相册（按图片所在目录分组）。
 */
public class PhotoSystemAlbum implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name = "";
    private ArrayList<PhotoItem> bitList = new ArrayList<PhotoItem>();

    public PhotoSystemAlbum(String name)
    {
        this.name = name == null ? "" : name;
    }

    public String getName()
    {
        return name;
    }

    public List<PhotoItem> getBitList()
    {
        // Returns the live list, so changes made through it change the album.
        return bitList;
    }

    public void addPhotoItem(PhotoItem item)
    {
        bitList.add(item);
    }

    public int getCount()
    {
        return bitList.size();
    }

    /** 封面（第一张图片）的 MediaStore id */
    public int getFirstBitmapId()
    {
        // An empty album reports 0 as its cover id.
        return bitList.isEmpty() ? 0 : bitList.get(0).getPhotoID();
    }
}
