/*
 * Shows a two-column picker anchored to the bottom of the screen. The left list holds days
 * (TimeRange), and the right list holds the time slots of one day (TimeListBean). The caller
 * passes both lists through the chained setters before showing the dialog, and onCreate builds
 * both RecyclerViews from them. Tapping a day highlights it and, when that day has slots, rebuilds
 * the right list from them and records that day in rightPos. Tapping a slot blocks further taps,
 * waits 200 ms on the main thread, cancels the dialog, and reports the day, start, end and label
 * to the OnDialogClickConfirm listener.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.TimeRange;
import com.gallerel.xiyijiang.utils.ToolsUtils;

import java.util.List;

public class SelectTimeDialog extends Dialog {

    RecyclerView recycer_left;
    RecyclerView recycer_right;
    ImageView img_cancel;

    /**
     * Days shown on the left. This must be set before the dialog is shown, because both the left
     * adapter and the slot-tap handler index into it.
     */
    List<TimeRange> mDataLeft;
    /**
     * Slots shown on the right. It starts as whatever setmDataRight supplied and is replaced by
     * the tapped day's time list on each day tap.
     */
    List<TimeRange.TimeListBean> mDataRight;
    TimeLeftAdapter mAdapterLeft = null;
    TimeRightAdapter mAdapterRight = null;

    private OnDialogClickConfirm onCLickConfirm;
    /**
     * Holds the dialog made by the two-argument BuildDialog; cancel() sets it back to null.
     */
    private static SelectTimeDialog instance;
    private String selectTime = "";//选择的时间
    private int selectPos = 0;//当前选择了哪一天
    private int rightPos = 0;//右侧时间段所属的那一天
    /**
     * Set on the first slot tap and cleared when the delayed confirmation runs, so a second tap
     * within the 200 ms window is ignored instead of firing the callback twice.
     */
    private boolean confirmPending = false;


    private SelectTimeDialog(Context context) {
        super(context);
    }

    private SelectTimeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private SelectTimeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SelectTimeDialog setmDataLeft(List<TimeRange> mDataLeft) {
        this.mDataLeft = mDataLeft;
        return this;
    }

    public SelectTimeDialog setmDataRight(List<TimeRange.TimeListBean> mDataRight) {
        this.mDataRight = mDataRight;
        return this;
    }

    /**
     * Uses the MyDialogStyle theme and, unlike the two-argument overload, does not store the
     * dialog in instance.
     */
    public static SelectTimeDialog BuildDialog(Context context) {
        return new SelectTimeDialog(context, R.style.MyDialogStyle);
    }

    /**
     * A value of 0 means the default dialog theme. Any other value is used as a theme resource id.
     */
    public static SelectTimeDialog BuildDialog(Context context, int themeResId) {
        if (themeResId != 0) {
            instance = new SelectTimeDialog(context, themeResId);
        } else {
            instance = new SelectTimeDialog(context);
        }
        return instance;
    }

    /**
     * 设置点击事件
     */
    public SelectTimeDialog setRightTextOrOnClick(OnDialogClickConfirm onCLickConfirm) {
        this.onCLickConfirm = onCLickConfirm;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_time);
        Window mWindow = this.getWindow();
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setGravity(Gravity.BOTTOM);
        initView();
        initData();
        setListener();
    }


    private void setListener() {

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

    }

    private void initData() {
        initLeftRecycerView();
        initRightRecycerView();
    }

    private void initLeftRecycerView() {
        mAdapterLeft = new TimeLeftAdapter(getContext(), mDataLeft);
        recycer_left.setLayoutManager(new LinearLayoutManager(getContext()));
        recycer_left.setAdapter(mAdapterLeft);
        mAdapterLeft.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Example: with days A, B and C, where B has no slots, tapping B moves the
                // highlight to B but leaves the right list and rightPos on the day shown before. A
                // later slot tap therefore still reports that earlier day.
                selectPos = pos;
                mAdapterLeft.setSelectPos(selectPos);
                mDataRight = mDataLeft.get(selectPos).getTimeList();
                // mAdapterRight is set by initData before any tap can happen, so the rebuild
                // depends only on the new slot list being non-null and non-empty.
                if (mAdapterRight != null && mDataRight != null && mDataRight.size() > 0) {
                    mAdapterRight = new TimeRightAdapter(getContext(), mDataRight);
                    rightPos = selectPos;
                    initRightRecycerView();
                }
            }
        });
    }

    /**
     * Creates a fresh adapter and layout manager over the current mDataRight each time it runs, so
     * a day change replaces the whole slot list rather than updating it in place.
     */
    private void initRightRecycerView() {
        mAdapterRight = new TimeRightAdapter(getContext(), mDataRight);
        recycer_right.setLayoutManager(new LinearLayoutManager(getContext()));
        recycer_right.setAdapter(mAdapterRight);
        mAdapterRight.setOnItemClickListener(new OnTimeRangeItemClickListener() {
            @Override
            public void onItemClick(TimeRange.TimeListBean itemModel) {
                if (confirmPending) {
                    return;
                }
                confirmPending = true;
                // The day is read at tap time from rightPos, the day the displayed slots came
                // from. It is not read from selectPos, which can point at a day whose slots were
                // never shown.
                final String day = mDataLeft.get(rightPos).getDay();
                // During the 200 ms delay, the check mark shown on the tapped row stays visible
                // before the dialog closes.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // cancel() runs before the callback, so the static instance is already
                        // cleared when the listener runs. The day is the one the slot list
                        // belonged to when the slot was tapped.
                        confirmPending = false;
                        cancel();
                        if (onCLickConfirm != null) {
                            onCLickConfirm.onConfirmClick(day,itemModel.getStartTime(),
                                    itemModel.getEndTime(),itemModel.getTimeRange());
                        }
                    }
                }, 200);

            }
        });

    }

    private void initView() {
        img_cancel = (ImageView) findViewById(R.id.img_cancel);
        recycer_left = (RecyclerView) findViewById(R.id.recycer_left);
        recycer_right = (RecyclerView) findViewById(R.id.recycer_right);
    }


    /**
     * Also clears the static instance, so after a close-icon tap or a slot choice, instance no
     * longer refers to this dialog.
     */
    @Override
    public void cancel() {
        super.cancel();
        this.instance = null;
    }


    /**
     * Receives the chosen day string plus the slot's start time, end time and its display label
     * from getTimeRange.
     */
    public interface OnDialogClickConfirm {
        void onConfirmClick(String day,String startTime, String endTime, String title);
    }

    /**
     * Lists days using their formatted text and paints the selected day white and every other day
     * EEEEEE.
     */
    class TimeLeftAdapter extends RecyclerView.Adapter<TimeLeftAdapter.ViewHolder> {

        private List<TimeRange> mData;
        private OnItemClickListener onItemClickListener;
        private Context context;
        /**
         * Index into mData of the highlighted day. It starts at 0, so the first day is highlighted
         * before any tap.
         */
        private int selectPos = 0;

        public TimeLeftAdapter(Context context, List<TimeRange> data) {
            this.context = context;
            this.mData = data;
        }

        /**
         * Redraws every row, because the previously highlighted row also has to change colour.
         */
        public void setSelectPos(int selectPos) {
            this.selectPos = selectPos;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_time_left, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final TimeRange item = mData.get(position);
            holder.tvName.setText(ToolsUtils.getDataToJMHT(item.getDay()));
            // The match is by day string, not by index, so if two entries share a day string, both
            // rows are highlighted.
            if (mData.get(selectPos).getDay().equals(item.getDay())) {
                holder.tvName.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                holder.tvName.setBackgroundColor(context.getResources().getColor(R.color.EEEEEE));
            }
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // Reports the bound position; the dialog's handler turns it into the day
                    // selection and the new slot list.
                    onItemClickListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows as empty instead of failing.
            return mData != null ? mData.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;

            ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
            }
        }
    }


    /**
     * Lists one day's slots by their label. A tap shows that row's check mark and hands the slot
     * object to the dialog's handler.
     */
    class TimeRightAdapter extends RecyclerView.Adapter<TimeRightAdapter.ViewHolder> {


        private List<TimeRange.TimeListBean> mData;
        private OnTimeRangeItemClickListener onItemClickListener;
        private Context context;

        public TimeRightAdapter(Context context, List<TimeRange.TimeListBean> data) {
            this.context = context;
            this.mData = data;
        }

        public void setOnItemClickListener(OnTimeRangeItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_time_right, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final TimeRange.TimeListBean item = mData.get(position);
            holder.tvName.setText(item.getTimeRange());
            holder.itemView.setOnClickListener(v -> {
                // The mark is set before the listener runs, so it also appears when the tap is
                // then ignored because a confirmation is pending.
                holder.ivCheck.setVisibility(View.VISIBLE);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData != null ? mData.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            ImageView ivCheck;

            ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                ivCheck = itemView.findViewById(R.id.iv_check);
            }
        }
    }


    /**
     * Used by the day list to report the index of a tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Used by the slot list to pass the tapped slot itself rather than its index.
     */
    public interface OnTimeRangeItemClickListener {
        void onItemClick(TimeRange.TimeListBean mTimeRangeBean);
    }
}
