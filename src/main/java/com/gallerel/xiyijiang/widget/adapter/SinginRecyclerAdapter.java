/*
 * Shows the garments of one order as a checkable list, each row drawing a ClothesBean's name,
 * region, split washing mark, first flaw image, hanger code and a status label. Tapping a row
 * flips that bean's isChecked in the shared list and refreshes all rows. Tapping the flaw image
 * opens DialogNameView for that garment, editable only below status 10. mCode and mSize serve only
 * to split white-tag hanger codes, and orderNo and createTime only pass through to the dialog.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.widget.LabelView;
import com.gallerel.xiyijiang.widget.RoundImageView;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;

import java.util.List;

public class SinginRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Kept by reference; row taps change isChecked on these beans, so the caller sees the
     * selection in its own list.
     */
    private List<ClothesBean> mDatas;
    /**
     * Only its length is used, as the prefix length when splitting hanger type 3 codes, so it must
     * be non-null whenever such a code is bound.
     */
    private String mCode;
    /**
     * Only its length is used, as the length of the middle part of a hanger type 3 code.
     */
    private String mSize;
    private long orderNo;
    private long createTime;

    public SinginRecyclerAdapter(Context mContext, String code, String size, List<ClothesBean> datas, long orderNo, long createTime) {
        this.mContext = mContext;
        this.mDatas = datas;
        this.mCode = code;
        this.mSize = size;
        this.orderNo = orderNo;
        this.createTime = createTime;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View normal = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_sigin, parent, false);
        return new NormalHolder(normal);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final NormalHolder normalHolder = (NormalHolder) holder;
        final ClothesBean clothesBean = mDatas.get(position);
        // The icon is drawn from the flag on every bind, so a recycled holder never keeps the
        // previous row's icon.
        if (clothesBean.isChecked) {
            normalHolder.imgeview.setImageResource(R.mipmap.xuanzhong);
        } else {
            normalHolder.imgeview.setImageResource(R.mipmap.buxuanzhong);
        }
        // A null or empty name hides the view with GONE so the row closes up.
        if (!TextUtils.isEmpty(clothesBean.getName())) {
            normalHolder.tv_name.setText(clothesBean.getName());
            normalHolder.tv_name.setVisibility(View.VISIBLE);
        } else {
            normalHolder.tv_name.setVisibility(View.GONE);
        }
        //区域
        if (!TextUtils.isEmpty(clothesBean.getRegion())) {
            normalHolder.tv_qu.setText(clothesBean.getRegion());
            normalHolder.tv_qu.setVisibility(View.VISIBLE);
        } else {
            normalHolder.tv_qu.setVisibility(View.GONE);
        }

         //洗码
        String itemWshMark=clothesBean.getWashingMark();
        // Only a nine-character mark is shown, split 5 + 1 + 3; for example "123456789" shows
        // "12345", "6" and "789". Null or any other length hides the whole block.
        if(itemWshMark!=null&&itemWshMark.length()==9){
            normalHolder.ll_washcode.setVisibility(View.VISIBLE);
            normalHolder.tv_washcode1.setText(itemWshMark.substring(0,5));
            normalHolder.tv_washcode2.setText(itemWshMark.substring(5,6));
            normalHolder.tv_washcode3.setText(itemWshMark.substring(6,9));
        }else {
            normalHolder.ll_washcode.setVisibility(View.GONE);
        }

        //是否有瑕疵
        List<FlawImgBwan> imgListName = clothesBean.getNameAllImg();
        // Only the first image is shown, its small version when present and otherwise the full
        // image, at 64 dp converted to pixels.
        if (imgListName != null && imgListName.size() > 0) {
            FlawImgBwan imgNameBean = imgListName.get(0);
            if (StringUtils.isEmpty(imgNameBean.getSmallImg())) {
                BGAImage.display(normalHolder.imageXiaChi, R.mipmap.ic_placeimg, "https://images.example/" + imgNameBean.getImg(), DisplayUtils.dip2px(mContext, 64));
            } else {
                BGAImage.display(normalHolder.imageXiaChi, R.mipmap.ic_placeimg, "https://images.example/" + imgNameBean.getSmallImg(), DisplayUtils.dip2px(mContext, 64));
            }
            normalHolder.imageXiaChi.setVisibility(View.VISIBLE);


        } else {

            normalHolder.imageXiaChi.setVisibility(View.GONE);
        }

        // Attached even when the image is hidden; the status is read at tap time. Below 10 opens
        // the editable dialog with this row's position, otherwise the read-only one without it.
        normalHolder.imageXiaChi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int status = clothesBean.getStatus();//状态小于10时显示可编辑的
                if (status < 10) {
                    DialogNameView dialogView = new DialogNameView(mContext, true);
                    dialogView.show(clothesBean, 0, position, orderNo, createTime);
                } else {
                    //这个DialogNameView是一个不能编辑的状态
                    DialogNameView dialogView = new DialogNameView(mContext);
                    dialogView.show(clothesBean, 0, orderNo, createTime);
                }


            }
        });

        //挂牌类型：1 贴牌，2 挂点，3 白牌，4 挂牌
        final String hangerCode = clothesBean.getHangerCode();
        // The type picks the prefix; types 1, 2 and 4 show the code unchanged, while type 3 splits
        // it into parts.
        int type = clothesBean.getHangerType();

        if (!TextUtils.isEmpty(hangerCode)) {
            normalHolder.tv_pai.setVisibility(View.VISIBLE);
            switch (type) {
                case 1:
                    normalHolder.tv_pai.setText("贴牌: " + hangerCode);
                    break;
                case 2:
                    normalHolder.tv_pai.setText("挂点: " + hangerCode);
                    break;
                case 3:

                    StringBuilder stringBuilder = new StringBuilder();
                    // Example: mCode "AB12" and mSize "3" give zhuLen 5; code "AB12345" (tracking
                    // part 3) shows "AB12  3-45", and "AB1234" (tracking part 2) shows "AB12
                    // 3-4". A tracking part shorter than 2 leaves the builder empty, so only the
                    // prefix is shown.
                    int zhuLen = mCode.length() + mSize.length();//主追踪码的长度
                    int zhuiZhongLen = hangerCode.length() - mCode.length();//追踪的长度
                    if (zhuiZhongLen == 2) {
                        stringBuilder.append(hangerCode.substring(0, mCode.length())).append("  ").append(hangerCode.substring(mCode.length(), hangerCode.length() - 1)).append("-").append(hangerCode.substring(hangerCode.length() - 1));
                    } else if (zhuiZhongLen > 2) {
                        stringBuilder.append(hangerCode.substring(0, mCode.length())).append("  ").append(hangerCode.substring(mCode.length(), zhuLen)).append("-").append(hangerCode.substring(zhuLen));
                    }
                    normalHolder.tv_pai.setText("白牌: " + stringBuilder.toString());

                    break;
                case 4:
                    normalHolder.tv_pai.setText("挂牌: " + hangerCode);
                    break;
            }
        } else {
            // The text is cleared too, so a recycled holder keeps no old code.
            normalHolder.tv_pai.setVisibility(View.GONE);
            normalHolder.tv_pai.setText("");
        }
        normalHolder.tv_tag.setVisibility(View.VISIBLE);
        int status = clothesBean.getStatus();
        // Three colour groups: 3 and 4, then 10 and 11, then every other status.
        switch (status) {
            case 3:
                normalHolder.tv_tag.setBgColor(mContext.getResources().getColor(R.color.tag_n));
                break;
            case 4:
                normalHolder.tv_tag.setBgColor(mContext.getResources().getColor(R.color.tag_n));
                break;
            case 10:
            case 11:
                normalHolder.tv_tag.setBgColor(mContext.getResources().getColor(R.color.tag_y));
                break;
            default:
                normalHolder.tv_tag.setBgColor(mContext.getResources().getColor(R.color.tag_c));
                break;
        }
        // Statuses 4, 10 and 11 have fixed labels here; every other status uses the name from
        // OrderType.getStutsMode.
        if (status == 4) {
            normalHolder.tv_tag.setText(" 已钉码");
        } else if (status == 10) {
            normalHolder.tv_tag.setText("  已挂牌");
        } else if (status == 11) {
            normalHolder.tv_tag.setText("  已上架");
        } else {
            normalHolder.tv_tag.setText("  " + OrderType.getStutsMode(status).name);
        }


        // 设置item的tag，这样才可以实现点击事件传参
        normalHolder.itemView.setTag(position);

        // The position is read back from the tag set at bind, and notifyDataSetChanged rebinds
        // every row so the check icon follows the flipped flag.
        normalHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) normalHolder.itemView.getTag();
                if (mDatas.get(position).isChecked) {
                    mDatas.get(position).setChecked(false);
                } else {
                    mDatas.get(position).setChecked(true);
                }
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class NormalHolder extends RecyclerView.ViewHolder {
        private final ImageView imgeview;
        private final TextView tv_name;
        private final TextView tv_number;
        private final TextView tv_qu;
        private final TextView tv_pai;
        private final LabelView tv_tag;
        private final LinearLayout ll_washcode;
        private final TextView tv_washcode1;
        private final TextView tv_washcode2;
        private final TextView tv_washcode3;
        private final RoundImageView imageXiaChi;



        public NormalHolder(View itemView) {
            super(itemView);
            imgeview = (ImageView) itemView.findViewById(R.id.imgeview);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_qu = (TextView) itemView.findViewById(R.id.tv_qu);
            tv_pai = (TextView) itemView.findViewById(R.id.tv_pai);
            tv_tag = (LabelView) itemView.findViewById(R.id.tv_tag);
            ll_washcode=(LinearLayout)itemView.findViewById(R.id.ll_washcode);
            tv_washcode1 = (TextView) itemView.findViewById(R.id.tv_washcode1);
            tv_washcode2 = (TextView) itemView.findViewById(R.id.tv_washcode2);
            tv_washcode3 = (TextView) itemView.findViewById(R.id.tv_washcode3);
            imageXiaChi = (RoundImageView) itemView.findViewById(R.id.imageXiaChi);

        }
    }
}
