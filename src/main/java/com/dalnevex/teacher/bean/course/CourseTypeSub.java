/*
 * Describes a course sub-type: an int id, a name, and four image paths (plain and rounded, each
 * with a separate assets variant). Every String field starts empty and its setter replaces null
 * with an empty string, so none of the String getters returns null.
 */
package com.dalnevex.teacher.bean.course;

public class CourseTypeSub {

    /**
     * Has no guard and stays 0 until setId is called.
     */
    private int id;
    private String name = "";
    private String imageUri = "";
    private String imageUriRound = "";
    private String imageUriAssets = "";
    private String imageUriRoundAssets = "";
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri == null ? "" : imageUri;
    }
    
    public void setImageUriRound(String imageUriRound) {
        this.imageUriRound = imageUriRound == null ? "" : imageUriRound;
    }
    
    public String getImageUriRound() {
        return imageUriRound;
    }
    
    public String getImageUriAssets() {
        return imageUriAssets;
    }
    
    public void setImageUriAssets(String imageUriAssets) {
        this.imageUriAssets = imageUriAssets == null ? "" : imageUriAssets;
    }
    
    public String getImageUriRoundAssets() {
        return imageUriRoundAssets;
    }
    
    public void setImageUriRoundAssets(String imageUriRoundAssets) {
        this.imageUriRoundAssets = imageUriRoundAssets == null ? "" : imageUriRoundAssets;
    }
    
}
