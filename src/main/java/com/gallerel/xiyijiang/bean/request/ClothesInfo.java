/*
 * Serializable description of one clothes item: ids, a name, dry-clean entries, three image lists
 * and a list of wash-effect choices. getListShowWashEffect turns the checked wash effects into one
 * display string. getAllImgSzie sums the sizes of the three image lists. The image getters fall
 * back to a fresh empty list when a field is null.
 */
package com.gallerel.xiyijiang.bean.request;

import com.gallerel.xiyijiang.bean.DryCleanBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.WashEffectBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClothesInfo implements Serializable {
    private String cid;
    private List<DryCleanBean> dryClean;
    private String name;

    /**
     * count is transient, so Java serialization skips it; after deserialization it reads 0, not 1,
     * because initializers of a Serializable class's own fields do not run then.
     */
    private transient int count = 1;
    private String id;
    private List<String> markImg = new ArrayList<>();
    private List<String> frontImg = new ArrayList<>();
    private List<FlawImgBwan> flawImg = new ArrayList<>();

    private List<WashEffectBean.ListBean> washEffectLisr;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<WashEffectBean.ListBean> getWashEffectLisr() {
        return washEffectLisr;
    }

    public void setWashEffectLisr(List<WashEffectBean.ListBean> washEffectLisr) {
        this.washEffectLisr = washEffectLisr;
    }

    /**
     * Appends "[title] " for each checked entry in list order, so checked A and C give "[A] [C] "
     * with a trailing space. Returns null both when the list is null and when nothing is checked,
     * never an empty string.
     */
    public String getListShowWashEffect() {
        if (washEffectLisr == null) {
            return null;
        }
        String checkWashRes = "";
        for (WashEffectBean.ListBean list : washEffectLisr) {
            if (list.isCheck()) {
                checkWashRes += "[" + list.getTitle() + "] ";
            }
        }
        if (checkWashRes == null || checkWashRes.length() == 0) {
            return null;
        } else {
            return checkWashRes;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDryClean(List<DryCleanBean> dryClean) {
        this.dryClean = dryClean;
    }

    /**
     * Reads the three fields directly rather than through the null-guarded getters, so a null list
     * here throws NullPointerException.
     */
    public int getAllImgSzie() {
        return markImg.size() + flawImg.size() + frontImg.size();
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public List<DryCleanBean> getDryClean() {
        return dryClean;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getMarkImg() {
        // The fallback list is new on each call and not stored, so items added to it are lost;
        // when the field is set, the live list is returned and edits to it change this object.
        return markImg == null ? new ArrayList<>() : markImg;
    }


    public List<String> getFrontImg() {
        return frontImg == null ? new ArrayList<>() : frontImg;

    }


    public List<FlawImgBwan> getFlawImg() {
       return flawImg == null ? new ArrayList<>() : flawImg;

    }
}
