/*
 * Shows a list of WifiList device records as rows of item_deviceinfo2, with name, device code, a
 * status label coloured by the numeric status, and an online/switch line built from status, the
 * online flag, the started flag and the command value. setData swaps in a whole new list and
 * rebinds every row. Tapping a row does one of two things. For status 0 it shows a message dialog
 * and stops there. Otherwise it opens DeviceConfigurationNetworkDetailsActivity2 for a result
 * through the host activity, so that activity's onActivityResult can reload the list.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.WifiList;
import com.gallerel.xiyijiang.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/*
设备配网Adapter
 */
public class DeviceConfigurationNetworkAdapter extends RecyclerView.Adapter<DeviceConfigurationNetworkAdapter.MyViewHolder> {

    /**
     * The host activity is used both to show the blocking dialog and to start the detail screen
     * for a result, so the result goes back to that activity and not to the row view's context.
     */
    private Activity activity;
    /**
     * Starts as an empty list so getItemCount returns 0 until setData is called.
     */
    private List<WifiList> data = new ArrayList<>();

    public DeviceConfigurationNetworkAdapter(Activity activity) {

        this.activity = activity;
    }

    /**
     * The caller's list is stored by reference, so later changes the caller makes to it show up on
     * the next bind; it must not be null, because getItemCount calls size on it.
     */
    public void setData(List<WifiList> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row needs no further
     * findViewById calls.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;
        public TextView tv_staut;
        public TextView tv_onlineStatus;
        public TextView tv_deviceStatus;
        public TextView tv_deviceCode;
        public View view_line;

        public MyViewHolder(View view) {
            super(view);
            tv_name  = view.findViewById(R.id.tv_name);
            tv_staut = view.findViewById(R.id.tv_staut);
            tv_onlineStatus = view.findViewById(R.id.tv_onlineStatus);
            tv_deviceStatus = view.findViewById(R.id.tv_deviceStatus);
            tv_deviceCode = view.findViewById(R.id.tv_deviceCode);
            view_line = view.findViewById(R.id.view_line);

        }
    }

    @NonNull
    @Override
    public DeviceConfigurationNetworkAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new DeviceConfigurationNetworkAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deviceinfo2, parent,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceConfigurationNetworkAdapter.MyViewHolder holder, int position) {

        WifiList wifiInfo = data.get(position);
        holder.tv_name.setText(wifiInfo.getName());
        holder.tv_deviceCode.setText("设备编码：" + wifiInfo.getMessageCode());

        // Statuses 1 to 5 each get their own label and colour; any other value, including 0 or a
        // negative number, falls to the final "初始状态" branch in grey.
        if (wifiInfo.getStatus() == 1) {//未配网
            holder.tv_staut.setText("未配网");
            holder.tv_staut.setTextColor(holder.itemView.getResources().getColor(R.color.color_666666));
        }else if (wifiInfo.getStatus() == 2) {//已配网
            holder.tv_staut.setText("已配网");
            holder.tv_staut.setTextColor(holder.itemView.getResources().getColor(R.color.color_2084D9));
        }else if (wifiInfo.getStatus() == 3){//已禁用
            holder.tv_staut.setText("已禁用");
            holder.tv_staut.setTextColor(holder.itemView.getResources().getColor(R.color.c_cccccc));
        }else if (wifiInfo.getStatus() == 4){//维修中
            holder.tv_staut.setText("维修中");
            holder.tv_staut.setTextColor(holder.itemView.getResources().getColor(R.color.color_50C264));
        }else if (wifiInfo.getStatus() == 5){//保修中
            holder.tv_staut.setText("保修中");
            holder.tv_staut.setTextColor(holder.itemView.getResources().getColor(R.color.color_FF7700));
        }else{
            holder.tv_staut.setText("初始状态");
            holder.tv_staut.setTextColor(holder.itemView.getResources().getColor(R.color.color_666666));
        }

        // Visibility and colour are reset on every bind because a recycled holder may still have
        // tv_deviceStatus hidden or the red text colour from the row it showed before.
        holder.tv_onlineStatus.setVisibility(View.VISIBLE);
        holder.tv_deviceStatus.setVisibility(View.VISIBLE);
        holder.tv_onlineStatus.setTextColor(holder.itemView.getResources().getColor(R.color.color_333333));
        // Status 0 or 1 counts as not networked: the row shows "离线" and hides the switch line.
        // Status 2 and above, e.g. 3 (disabled), still shows online information.
        if (wifiInfo.getStatus()<2){//未配网
            holder.tv_onlineStatus.setText("离线");
            holder.tv_deviceStatus.setVisibility(View.GONE);
        }else{
            // isOnline is a Boolean object, and a null value takes the same path as false, giving
            // the red "设备运行异常" text.
            if (wifiInfo.isOnline()!=null&&wifiInfo.isOnline()){
                if (wifiInfo!=null&&wifiInfo.isStarted()){
                    holder.tv_onlineStatus.setText("设备运行正常");
                    holder.tv_deviceStatus.setText("开关状态：已开机");
                }else{
                    holder.tv_onlineStatus.setText("设备运行正常");
                    holder.tv_deviceStatus.setText("开关状态：已关机");
                }
                // This check runs after the started/stopped text is set, so command 1 replaces it
                // with the "指令执行中" text.
                if (wifiInfo.getCommand()==1){
                    holder.tv_deviceStatus.setText("开关状态：指令执行中");
                }
            }else{
                holder.tv_onlineStatus.setText("设备运行异常");
                holder.tv_onlineStatus.setTextColor(holder.itemView.getResources().getColor(R.color.red));
                holder.tv_deviceStatus.setText("开关状态：已关机");
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 0 is blocked here; status 1 rows, although shown as offline, still
                // open the detail screen.
                if (wifiInfo.getStatus()==0){
                    DialogUtils.showMessageDialog(activity, R.mipmap.img_error, "我们还没有收到您门店WIFI账号密码信息，您目前不可操作洗鞋机", "", "我知道了", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                // The detail screen gets all display fields as extras; request code 0 goes back to
                // the host, which refreshes only when the result is RESULT_OK.
                Intent intent = new Intent(v.getContext(), DeviceConfigurationNetworkDetailsActivity2.class);
                intent.putExtra("sn", wifiInfo.getMessageCode());
                intent.putExtra("name", wifiInfo.getName());
                intent.putExtra("status", wifiInfo.getStatus());
                intent.putExtra("online", wifiInfo.isOnline());
                intent.putExtra("isStarted", wifiInfo.isStarted());
                intent.putExtra("command", wifiInfo.getCommand());
                activity.startActivityForResult(intent,0);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
