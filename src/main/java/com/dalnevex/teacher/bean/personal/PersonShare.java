/*
 * Holds one shareable personal entry: a key, a type code, a title, text content and an upload
 * status code. getContentStr and getContentIsPhoto derive what to display from content and
 * upload_status together, without looking at type. Every setter stores its value as given, null
 * included.
 */
package com.dalnevex.teacher.bean.personal;

import com.rentalor.util.TextUtil;

import java.io.Serializable;

public class PersonShare implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key  = "";
    private int type = 0;// 0：手动输入内容；1：图片
    private String title = "";
    private String content = "";
    private int upload_status = 0; //0：未提交。1：图片已上传。

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public int getUpload_status() {
        return upload_status;
    }

    public void setUpload_status(int upload_status) {
        this.upload_status = upload_status;
    }

    /**
     * Blank content, as judged by TextUtil.isEmptyTrim, yields a prompt chosen by upload_status: 0
     * gives the edit prompt and any other value gives the waiting notice. Non-blank content is
     * returned unchanged. For example, content "  " with upload_status 1 yields the waiting
     * notice.
     */
    public String getContentStr(){
        String str = "";
        if (TextUtil.isEmptyTrim(content)) {
            if (upload_status == 0){
                str = "请点击编辑";
            }else{
                str = "您已上传资料，请等待更新";
            }
        } else {
            str = content;
        }
        return  str;
    }
    /**
     * True only when content is blank and upload_status is non-zero, which is the same case in
     * which getContentStr shows the waiting notice.
     */
    public Boolean getContentIsPhoto(){
        boolean is_photo = false;
        if (TextUtil.isEmptyTrim(content)) {
            if (upload_status == 0){
                is_photo = false;
            }else{
                is_photo = true;
            }
        } else {
            is_photo = false;
        }
        return  is_photo;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
