/*
 * Pairs a parent folder name with a list of subfolder path strings and is Serializable. Both
 * fields are stored and returned by reference, so changes to the list show through the bean.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class FileFolder implements Serializable {

    //父图片文件夹名称
    private String parentFolderName;
    //子图片文件夹上级国标路径
    private List<String> subFolderNameList;


    public String getParentFolderName() {
        return parentFolderName;
    }

    public void setParentFolderName(String parentFolderName) {
        this.parentFolderName = parentFolderName;
    }

    public List<String> getSubFolderNameList() {
        return subFolderNameList;
    }

    public void setSubFolderNameList(List<String> subFolderNameList) {
        this.subFolderNameList = subFolderNameList;
    }
}
