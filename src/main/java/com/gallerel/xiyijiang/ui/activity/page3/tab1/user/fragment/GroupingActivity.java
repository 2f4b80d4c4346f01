/*
 * Group management screen: it shows member counts for three fixed tiers and a list of custom
 * groups, and lets the user add and delete groups. Every onResume calls getData, which fetches the
 * groups and counts and rebuilds the list through updateUi. Adding or deleting a group calls
 * getData again on success, so the screen always shows the server's list rather than a local edit.
 * Tapping a tier opens InactiveActivity with defaultGroupType 2, 1 or 0. Tapping a group opens
 * GroupDetailActivity with that group's id and name.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.GroupBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.widget.MyListEmptyLayout;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

public class GroupingActivity extends BaseActivity {

    private MyListEmptyLayout mListView;
    /**
     * Replaced as a whole by each getData response. It is null until the first response arrives,
     * and the add dialog checks for that.
     */
    private List<GroupBean.GroupsDTO> groups;
    private CommonAdapter commonAdapter;
    private TextView tv_g_num, tv_y_num, tv_f_num;
    private MemberBean memberBean;

    @Override
    public void initUI() {
        mListView = (MyListEmptyLayout) findViewById(R.id.lv_order);

    }

    @Override
    public void initData() {
        setToolBarTitle("分组管理");
        tv_g_num = (TextView) findViewById(R.id.tv_g_num);
        tv_y_num = (TextView) findViewById(R.id.tv_y_num);
        tv_f_num = (TextView) findViewById(R.id.tv_f_num);

        // Tier rows map to types: ll_g to 2, ll_y to 1, ll_f to 0. getData fills the matching
        // counts: tv_g with the SVip count, tv_y with the Vip count, tv_f with the not-activated
        // count.
        findViewById(R.id.ll_g).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupingActivity.this, InactiveActivity.class);
                intent.putExtra("defaultGroupType", 2);
                startActivity(intent);

            }
        });
        findViewById(R.id.ll_y).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupingActivity.this, InactiveActivity.class);
                intent.putExtra("defaultGroupType", 1);
                startActivity(intent);

            }
        });
        findViewById(R.id.ll_f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupingActivity.this, InactiveActivity.class);
                intent.putExtra("defaultGroupType", 0);
                startActivity(intent);

            }
        });
        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The add dialog opens with an empty title and an empty field.
                DialogUtils.showAddGroupDialog(GroupingActivity.this, "", "", new DialogUtils.MyEditTextDialogInterface() {
                    @Override
                    public void determine(Dialog dialog, String editTestString) {
                        dialog.dismiss();
                        // Checks for a duplicate name. On the first match the loop asks for
                        // confirmation and stops. If nothing matches, the last pass adds the
                        // group. With groups [A, B], entering "B" matches at i=1 and shows the
                        // confirm dialog, while entering "C" reaches i=1 with no match and adds
                        // it. If no groups are loaded yet, the name is added directly.
                        if (groups != null && groups.size() !=0){
                            for (int i = 0; i < groups.size(); i++) {
                                if (editTestString.equals(groups.get(i).getName())) {
                                    DialogUtils.showMessageDialog(GroupingActivity.this, R.mipmap.img_error, "该分组名称已经存在是否继续新增", "", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                                        @Override
                                        public void determine(Dialog dialog) {
                                            dialog.dismiss();
                                            addGrop(editTestString);
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    break;
                                }else {
                                    if(i==groups.size()-1){
                                        addGrop(editTestString);
                                    }

                                }
                            }
                        }else {
                            addGrop(editTestString);
                        }


                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();

                    }
                });


            }
        });
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
    }

    @Override
    protected void onResume() {
        // Reloads every time the screen is shown, so changes made on a group's detail screen, such
        // as a rename, appear on return.
        super.onResume();
        getData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_grouping;
    }


    private void updateUi() {
        // A new adapter is built on every load because groups is replaced by the server's
        // list, not updated in place.
        commonAdapter = new CommonAdapter<GroupBean.GroupsDTO>(this, groups, R.layout.item_group) {
            @Override
            public void convertPosition(ViewHolder helper, GroupBean.GroupsDTO item, int position) {
                // Rows alternate backgrounds: even positions use shape_button_f4 and odd positions
                // use shape_button_e8.
                if (position % 2 == 0) {
                    helper.setBackground(R.id.item, R.drawable.shape_button_f4);
                } else {
                    helper.setBackground(R.id.item, R.drawable.shape_button_e8);
                }

                helper.setText(R.id.name, item.getName());
                helper.setText(R.id.number, item.getNumber() + "");
                // Tapping a row opens that group's detail screen with the group's id and name.
                helper.setOnClickListener(R.id.item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GroupingActivity.this, GroupDetailActivity.class);
                        intent.putExtra("groupId", item.get_id());
                        intent.putExtra("name", item.getName());
                        startActivity(intent);

                    }
                });
                // Delete first asks for confirmation. The server call is made only from the
                // confirm button.
                helper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogUtils.showMessageDialog(GroupingActivity.this, R.mipmap.img_error, "删除分组后，该分组下客户会恢复为默认无分组状态(不会删除客户),是否确认删除？", "", "取消", "确定", true,
                                new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        delete(item.get_id());

                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();

                                    }
                                });

                    }
                });

            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.loadFinsh();
    }


    /**
     * Fetches all groups and the tier counts with no parameters. On success it shows each count
     * with the "人" suffix, then rebuilds the list.
     */
    public void getData() {
        PostRequest<LzyResponse<GroupBean>> request = OkGo.<LzyResponse<GroupBean>>post("https://api.shop-service.example/xyjacc/soa/appApi/queryMemberGroup")
                .tag(this);
        request.execute(new DialogCallback<LzyResponse<GroupBean>>(GroupingActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<GroupBean>> response) {
                groups = response.body().getData().getGroups();
                tv_f_num.setText(response.body().getData().getMemberNotActivateCount() + "人");
                tv_y_num.setText(response.body().getData().getMemberVipCount() + "人");
                tv_g_num.setText(response.body().getData().getMemberSVipCount() + "人");
                updateUi();

            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }


    /**
     * Deletes the group by id. On success it shows the server's info text and refetches the data.
     */
    public void delete(String id) {
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://api.shop-service.example/xyjacc/soa/appApi/delMemberGroup")
                .tag(this)//
                .params("groupId", id);
        request.execute(new DialogCallback<LzyResponse<Void>>(GroupingActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                Toast.makeText(GroupingActivity.this, response.body().info, Toast.LENGTH_LONG).show();
                getData();

            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                super.onError(response);
            }
        });
    }


    /**
     * Creates a group with the given name. On success it shows the server's info text and calls
     * getData, so the new group appears from the server's list rather than being inserted locally.
     */
    public void addGrop(String name) {
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://api.shop-service.example/xyjacc/soa/appApi/newMemberGroup")
                .tag(this)//
                .params("name", name);
        request.execute(new JsonCallback<LzyResponse<Void>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                Toast.makeText(GroupingActivity.this, response.body().info, Toast.LENGTH_LONG).show();
                getData();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                super.onError(response);
            }
        });
    }


}
