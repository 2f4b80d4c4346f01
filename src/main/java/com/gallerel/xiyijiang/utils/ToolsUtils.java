/*
 * Collects static helpers for an Android client: date and time formatting with SimpleDateFormat in
 * the device's default zone, network checks through ConnectivityManager, a permission check that
 * reads a stored role and cached permission resources, a custom toast and a top dialog built from
 * the same toast_view layout, cache clearing, small view builders, and switch tables that turn
 * numeric codes into display labels. Few methods call one another: getYearAndMonthByTimeStamp
 * reuses timeStampToDate's string, and setHangerCode places views like those createView and
 * createTextView build. The only shared state is the two public static millisecond constants,
 * which getDataToJMHT and getTimeRangeList add to the current time.
 */
package com.gallerel.xiyijiang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.CardInfo;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.PermissionsBean;
import com.gallerel.xiyijiang.bean.TimeRange;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.lzy.okgo.db.CacheManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ToolsUtils {

    /**
     * Milliseconds in a 365-day year, with no leap days; the 365L forces long arithmetic because
     * the product, 31,536,000,000, exceeds int range. Both fields are public and non-final, so any
     * caller can reassign them.
     */
    public static long year = 365L * 24 * 60 * 60 * 1000;
    /**
     * Milliseconds in one day, 86,400,000, which fits in int, so the multiplication does not
     * overflow before it is widened to long.
     */
    public static long day = 24 * 60 * 60 * 1000;

    public static int getDrawableId(ImageView iv) {
        // The view's tag must hold an Integer: any other type throws ClassCastException, and a
        // null tag throws NullPointerException on unboxing.
        return (int) iv.getTag();
    }

    /** 网络已连接 */
    public static boolean isNetConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
        // With no active network the call returns null, which maps to false instead of an
        // exception.
        if (netInfo != null)
            return netInfo.isConnected();
        return false;
    }

    /**
     * Checks whether the active network reports the INTERNET capability. Below Android M the check
     * is skipped and the result stays false, and when there is no active network the capabilities
     * are null, which also gives false.
     */
    public static boolean isNetSystemUsable(Context context) {
        boolean isNetUsable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (networkCapabilities != null) {
                isNetUsable  = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        }
        return isNetUsable;
    }

    public static String format(String str) {
        // Slices fixed positions of a yyyy-MM-dd prefix (characters 0-3, 5-6 and 8-9) and inserts
        // 年, 月 and 日 between them; input shorter than 10 characters makes substring throw.
        return str.substring(0, 4) + "年" + str.substring(5, 7) + "月" + str.substring(8, 10) + "日";
    }

    public static String substring(String str) {
        // Keeps the yyyy-MM-dd part of a longer date-time string; input shorter than 10 characters
        // throws StringIndexOutOfBoundsException.
        return str.substring(0, 10);
    }

    public static java.util.Date getDateType(long timestamp) {
        java.util.Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting to a pattern that stops at seconds drops the milliseconds, and parsing
            // the text back rebuilds a Date in the default zone, so the result is the instant
            // truncated to whole seconds. On a parse failure the trace is printed and null is
            // returned.
            date = sdf.parse(sdf.format(timestamp));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getTime(long timestamp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // The hyphen is prepended, so 14:05 is returned as "-14:05"; any exception yields an
            // empty string.
            return "-" + sdf.format(timestamp);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getData(long timestamp) {
        try {
            // Same approach as getTime, with the date added and no hyphen; failures give an empty
            // string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return sdf.format(timestamp);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDataYMD(long timestamp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(timestamp);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDataBiasYMD(long timestamp) {
        try {
            // Slash-separated variant of getDataYMD.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            return sdf.format(timestamp);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDataToJMHT(String data) {
        // Compares a yyyy-MM-dd string with today, today plus one day and today plus two days, all
        // computed from the current clock, and returns 今天, 明天 or 后天 on a match. Any other date is
        // returned with a trailing space, and a null argument throws inside the try and yields an
        // empty string.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            long nowTime = System.currentTimeMillis();
            String jTime = sdf.format(new Date(nowTime));

            long mTime = System.currentTimeMillis() + day;
            String mTlme = sdf.format(new Date(mTime));

            long hTime = System.currentTimeMillis() + day * 2;
            String hTlme = sdf.format(new Date(hTime));

            if (data.equals(jTime)) {
                data = "今天";
            } else if (data.equals(mTlme)) {
                data = "明天";
            } else if (data.equals(hTlme)) {
                data = "后天";
            } else {
                data += " ";
            }
            return data;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDataMD(long timestamp) {
        try {
            // Month and day only, so dates exactly a year apart format the same.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
            return sdf.format(timestamp);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Puts the separator before every non-empty element and then strips the leading one: ["a", "",
     * "b"] with "," builds ",a,b" and returns "a,b". Null and empty elements are skipped, an
     * all-empty list returns "", and a null list throws.
     */
    public static String listToString(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (s == null || "".equals(s)) {
                continue;
            }
            sb.append(separator).append(s);
        }
        String lists = sb.toString();
        if (lists.length() > 0) {
            return lists.substring(separator.length());
        }
        return lists;
    }

    /**
     * Replaces each ASCII digit with a Chinese numeral, using 幺 for 1, and copies every other
     * character unchanged, so "a10" becomes "a幺零".
     */
    public static String switchStr(String str) {

        char charArr[] = str.toCharArray();

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < charArr.length; i++) {

            String translate = null;
            switch (charArr[i]) {
                case '0':
                    translate = "零";
                    break;
                case '1':
                    translate = "幺";
                    break;
                case '2':
                    translate = "二";
                    break;
                case '3':
                    translate = "三";
                    break;
                case '4':
                    translate = "四";
                    break;
                case '5':
                    translate = "五";
                    break;
                case '6':
                    translate = "六";
                    break;
                case '7':
                    translate = "七";
                    break;
                case '8':
                    translate = "八";
                    break;
                case '9':
                    translate = "九";
                    break;
                default:
                    translate = String.valueOf(charArr[i]);
                    break;
            }
            sb.append(translate);
        }

        return sb.toString();
    }

    public static Integer[] getYearAndMonthByTimeStamp(long timeStamp) {
        // Reads year and month from fixed positions of timeStampToDate's yyyy-MM-dd HH:mm:ss
        // output, so the month is 1-based and a four-digit year is required.
        String timeStr = timeStampToDate(timeStamp);
        String year = timeStr.substring(0, 4);
        String month = timeStr.substring(5, 7);
        return new Integer[]{Integer.parseInt(year), Integer.parseInt(month)};
    }

    /**
     * 时间戳转换成日期格式字符串
     *
     * @param millis 毫秒时间戳
     */
    public static String formatTime(long millis) {
        // Produces a 14-digit yyyyMMddHHmmss string in the default zone, with no separators.
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(date);
    }

    public static String getFormatDate(long millis,String type) {
        Date date = new Date(millis);
        // type is a SimpleDateFormat pattern chosen by the caller; an invalid pattern throws
        // IllegalArgumentException from the constructor.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(type);
        return simpleDateFormat.format(date);
    }

    public static String formatYearTime(long millis) {
        Date date = new Date(millis);
        // M leaves the month without zero padding, while day, hour, minute and second are always
        // two digits.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年M月dd日 HH时mm分ss秒");
        return simpleDateFormat.format(date);
    }

    public static String formatYearMonthDayTime(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年M月dd日");
        return simpleDateFormat.format(date);
    }

    public static String formatMonthDayTime(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("M月dd日");
        return simpleDateFormat.format(date);
    }

    public static String calculationTimeNextYear() {
        // Calendar.add moves the date forward one calendar year, so a February 29 start lands on
        // February 28; unlike formatYearMonthDayTime, this pattern pads the month to two digits.
        Calendar ca = Calendar.getInstance();
        //获取当前时间作为开始时间
        ca.setTime(new Date());
        //增加一年得到结束时间
        ca.add(Calendar.YEAR, 1);
        Date nextYear = ca.getTime(); //结果

        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日");
        return simpleDateFormat.format(nextYear);
    }

    public static String getColorName(File file) throws IOException {
        // decodeFile returns null for a missing or non-image file, so getWidth then throws
        // NullPointerException.
        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
        int width = bm.getWidth();//图片的宽
        int height = bm.getHeight();//图片的高
        ColorGetter.PointGroup[] pointGroups = ColorGetter.getPointGroup(width, height);
        // One row of sampled colours per point group, in the same order as pointGroups. Each row
        // holds the pixel colour at every point of its group, and all rows go to
        // ColorGetter.getColotName.
        int dstColors[][] = new int[pointGroups.length][];
        for (int j = 0; j < pointGroups.length; j++) {
            ColorGetter.PointGroup point = pointGroups[j];
            int clolors[] = new int[point.xs.length];
            for (int i = 0; i < clolors.length; i++) {
                clolors[i] = bm.getPixel(point.xs[i], point.ys[i]);
            }
            dstColors[j] = clolors;
        }
        return ColorGetter.getColotName(dstColors);
    }

    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
        // outHeight without allocating pixels; if decoding fails, both are reported as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth,options.outHeight};
    }

    /**
     * 时间戳转换成日期格式字符串
     *
     * @param millis 毫秒时间戳
     */
    public static String timeStampToDate(long millis) {
        Date date = new Date(millis);
        // getYearAndMonthByTimeStamp depends on this exact layout.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    public static boolean getPermissions(Context context, String type) {
        // Roles 1 and 2, which getEmployeeRole labels as the two administrator roles, are granted
        // everything. Any other role, including the default 0, passes only if a cached permission
        // resource has a key equal to type. A null bean gives false, and so does any exception,
        // such as a null resource list or a null type.
        int role = (int) SPUtils.get(context, "role", 0);
        if (role == 1 || role == 2) {
            return true;
        }
        try {
            boolean flag = false;
            PermissionsBean bean = AppUtils.getPermissions(context);
            if (bean != null) {
                List<PermissionsBean.ResourcesBean> resources = bean.getResources();
                for (PermissionsBean.ResourcesBean resource : resources) {
                    String key = resource.getKey();
                    if (type.equals(key)) {
                        flag = true;
                        break;
                    }
                }
            }
            return flag;
        } catch (Exception e) {
            return false;
        }
    }
    //自定义Toast
    public static void show(Context context, String title, String msg, long time, OnBack onBack) {
        // Builds a centred custom toast from toast_view and hides the title or message view when
        // its argument is null.
        final Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
        if (title != null) {
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        if (msg != null) {
            tv_text.setText(msg);
        } else {
            tv_text.setVisibility(View.GONE);
        }
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
        // The toast uses LENGTH_LONG, but it is closed by this timer: after time milliseconds
        // onFinish runs backFinsh, if a callback was given, and then cancels the toast. The
        // one-second ticks do nothing.
        CountDownTimer countDownTimer = new CountDownTimer(time, 1000){

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (onBack!=null){
                    onBack.backFinsh();
                }
                toast.cancel();
            }
        };
        countDownTimer.start();
    }

    //屏幕中上方显示
    public static void showTopDialog(Activity context, String title, String msg){
        // All work runs through runOnUiThread, so callers may be on a background thread; the views
        // and the Dialog are created on the UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
                if (title != null) {
                    tv_title.setText(title);
                } else {
                    tv_title.setVisibility(View.GONE);
                }
                if (msg != null) {
                    tv_text.setText(msg);
                } else {
                    tv_text.setVisibility(View.GONE);
                }
                 final Dialog dialog = new Dialog(context, R.style.order_dialog);
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                // ACTION_OUTSIDE events on the content view also dismiss the dialog, in addition
                // to setCanceledOnTouchOutside.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == event.ACTION_OUTSIDE) {
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                Window mWindow = dialog.getWindow();
                mWindow.setGravity(Gravity.TOP);
                WindowManager.LayoutParams params = mWindow.getAttributes();
                // Width is 90% of the screen, but once that reaches 720 px it becomes 648 (720 ×
                // 0.9): a 1080 px screen gives 972, which becomes 648, while a 700 px screen keeps
                // 630.
                int w1 = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
                if (w1 >= 720) {
                    w1 = (int) ((720 * 0.9));
                }
                params.width = w1;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mWindow.setAttributes(params);
                // Showing a dialog for a finishing activity can fail because its window token is
                // gone, so show is skipped in that case.
                if (!context.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }


    public static long dateToStamp(String s) throws ParseException {
        // Parses in the default zone into epoch milliseconds; malformed input throws
        // ParseException to the caller.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = simpleDateFormat.parse(s);
        return date.getTime();
    }

    /**
     * Callback that show runs when its timer finishes, before the toast is cancelled.
     */
    static public interface OnBack {
        void backFinsh();
    }

    public static void httpOnErrorPublicMethod(Activity activity, String hintContent, HttpErrorException httpErrorException) {
        // A 503 code only shows a long toast asking the user to retry over an unstable connection.
        // Every other code opens a message dialog with an error image, hintContent and the
        // exception's info, and both of its actions just dismiss it.
        if (httpErrorException.getCode() == 503){
            com.gallerel.xiyijiang.utils.ToastUtils.showLong("网络连接不稳定，请重试。");
        }else {
            DialogUtils.showMessageDialog(activity, R.mipmap.img_error, hintContent, httpErrorException.getInfo(), "关闭",
                    new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    public static void delOkHttpCache(Context context) {
        // Removes two specific cache keys, one built from the stored merchantId (empty if none is
        // stored). It then clears the whole OkGo cache and deletes every record in
        // GApp.pointDbHelper.
        String  merchantId= (String) SPUtils.get(context, "merchantId", "");
        CacheManager.getInstance().remove(Urls.getServiceWithTypes+"_merchantId_2023"+merchantId);
        CacheManager.getInstance().remove("https://gw.xiyijiang.com/xyj-merchant/xyjacc/soa/admin/merchantPoint/MerchantPointList");
        CacheManager.getInstance().clear();
        GApp.pointDbHelper.deleteAllRecord();
    }

    public static void setHangerCode(LinearLayout ll, View view, TextView textView) {
        // The divider is added only when the layout already has a child, so rows come out as text,
        // divider, text; the first call adds just the text. Neither view may already have a
        // parent, or addView throws IllegalStateException.
        if (ll.getChildCount() >= 1) {
            ll.addView(view);
        }
        ll.addView(textView);
    }

    public static TextView createTextView(Context context, String msg) {
        // Centred wrap-content label with 8 dp side margins, converted to pixels through
        // DisplayUtils, and 17sp text in color_title.
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DisplayUtils.dip2px(context, 8), 0, DisplayUtils.dip2px(context, 8), 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(context.getResources().getColor(R.color.color_title));
        textView.setTextSize(17f);
        textView.setText(msg);
        return textView;
    }

    public static View createView(Context context) {
        // Vertical divider 1 dp wide and as tall as its parent, coloured view_bg.
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context,1), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
        return view;
    }

    public static String getCardCoupon(List<MCardBean.VipCardCoupon> vipCardCoupon) {
        // Groups coupons by name, with one CardInfo per distinct name in first-seen order, then
        // describes only the first group and appends 等 when there is more than one name. Names A,
        // B, A give [A×2, B×1] and "特别权益：Ax2等"; an empty list returns an empty string.
        StringBuffer  strCardCoupon=new StringBuffer();
        List<CardInfo> cardInfos=new ArrayList<>();
        for (int i = 0; i < vipCardCoupon.size(); i++) {
             String name=vipCardCoupon.get(i).getName();
             boolean isExist=false;
             // Linear scan over the groups found so far, so grouping n coupons costs O(n²).
             for (int j = 0;j <  cardInfos.size(); j++) {
                  CardInfo cardInfo=cardInfos.get(j);
                  if (cardInfo.getName().equals(name)){
                      isExist=true;
                      cardInfo.setNum(cardInfo.getNum()+1);
                  }
             }
             if (!isExist){
                 cardInfos.add(new CardInfo(name,1,null));
             }
        }
        if (cardInfos.size()>0){
            strCardCoupon.append("特别权益：").append(cardInfos.get(0).getName()).append("x").append(cardInfos.get(0).getNum());
            if (cardInfos.size()>1){
                strCardCoupon.append("等");
            }
        }
        return strCardCoupon.toString();
    }

    public static List<TimeRange> getTimeRangeList() {
        // Builds day entries, each a yyyy-MM-dd day plus slots cut from hourly marks 09:00 to
        // 21:00. Today gets one-hour slots that start after the current hour; later days share one
        // list of two-hour slots. The result always has three days: today through the day after
        // tomorrow, or tomorrow through three days ahead when today is left out.
        String[] times={"09:00", "10:00", "11:00", "12:00", "13:00",
                        "14:00", "15:00", "16:00", "17:00", "18:00",
                        "19:00", "20:00", "21:00"};
        List<TimeRange> timeRangeList=new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date(System.currentTimeMillis()));
        String tomorrow = sdf.format(new Date(System.currentTimeMillis() + day));
        String tomorrowAfter = sdf.format(new Date(System.currentTimeMillis() + day * 2));

        List<TimeRange.TimeListBean> tomorrowTimeList = new ArrayList<>();
        // i advances by two per pass, the loop's i++ plus the one in the body, giving 09-11,
        // 11-13, 13-15, 15-17, 17-19 and 19-21; at i=12 no mark lies two places ahead, so the loop
        // stops.
        for (int i = 0, length = times.length; i < length; i++) {
            if (i+2>=length){
                break;
            }
            TimeRange.TimeListBean tomorrowTimeListBean =new TimeRange.TimeListBean();
            tomorrowTimeListBean.setStartTime(times[i]);
            tomorrowTimeListBean.setEndTime(times[i+2]);
            tomorrowTimeListBean.setTimeRange(times[i]+"-"+times[i+2]);
            tomorrowTimeList.add(tomorrowTimeListBean);
            i++;
        }

        TimeRange todayTimeRange =new TimeRange();
        todayTimeRange.setDay(today);
        List<TimeRange.TimeListBean> todayTimeList = new ArrayList<>();
        int hour;
        // The hour, 0-23 in the default zone, comes from LocalTime on API 26 and above and from
        // Calendar on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hour = LocalTime.now().getHour();
        } else {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        }
        // Before 09:00 all twelve one-hour slots are offered, 09-10 through 20-21.
        if (hour<9){
            for (int i = 0, length = times.length; i < length; i++) {
                if (i+1>=length){
                    break;
                }
                TimeRange.TimeListBean todayTimeListBean =new TimeRange.TimeListBean();
                todayTimeListBean.setStartTime(times[i]);
                todayTimeListBean.setEndTime(times[i+1]);
                todayTimeListBean.setTimeRange(times[i]+"-"+times[i+1]);
                todayTimeList.add(todayTimeListBean);
            }
            todayTimeRange.setTimeList(todayTimeList);
            timeRangeList.add(todayTimeRange);
        }else if (hour>=9&&hour<20){
            // Starting at index hour-8 skips the slot that holds the current hour: at 14 it starts
            // at index 6 (15:00-16:00), and at 19 only 20:00-21:00 remains. From 20:00 on, no
            // entry for today is added.
            for (int i = hour-9+1, length = times.length; i < length; i++) {
                if (i+1>=length){
                    break;
                }
                TimeRange.TimeListBean todayTimeListBean =new TimeRange.TimeListBean();
                todayTimeListBean.setStartTime(times[i]);
                todayTimeListBean.setEndTime(times[i+1]);
                todayTimeListBean.setTimeRange(times[i]+"-"+times[i+1]);
                todayTimeList.add(todayTimeListBean);
            }
            todayTimeRange.setTimeList(todayTimeList);
            timeRangeList.add(todayTimeRange);
        }
        TimeRange tomorrowTimeRange =new TimeRange();
        tomorrowTimeRange.setDay(tomorrow);
        // The same tomorrowTimeList instance is reused for every later day, so changing one day's
        // slots changes them all.
        tomorrowTimeRange.setTimeList(tomorrowTimeList);
        timeRangeList.add(tomorrowTimeRange);
        TimeRange tomorrowAfterTimeRange =new TimeRange();
        tomorrowAfterTimeRange.setDay(tomorrowAfter);
        tomorrowAfterTimeRange.setTimeList(tomorrowTimeList);
        timeRangeList.add(tomorrowAfterTimeRange);
        // A size of 2 here means today was left out (hour 20 or later), so a day three days ahead
        // is appended to keep three entries.
        if (timeRangeList.size()==2){
            String tomorrowAfter3 = sdf.format(new Date(System.currentTimeMillis() + day * 3));
            TimeRange tomorrowAfter3TimeRange =new TimeRange();
            tomorrowAfter3TimeRange.setDay(tomorrowAfter3);
            tomorrowAfter3TimeRange.setTimeList(tomorrowTimeList);
            timeRangeList.add(tomorrowAfter3TimeRange);
        }
        return timeRangeList;
    }

    public static String getMsgState(int smsState) {
        switch (smsState) {
            // Code 0 falls through to default, so it and any unlisted value read 未知.
            case 0:
            default :
                return "未知";
            case 1:
                return "投递中";
            case 2:
                return "回执成功";
            case 3:
                return "回执失败";
        }
    }

    public static String getClothState(int bizType) {
        // Several codes share a label, for example 2, 8 and 10020 all give 开单; unlisted codes
        // return 其他.
        switch (bizType) {
            case 2:
            case 8:
            case 10020:
                return "开单";
            case 4:
            case 5:
                return "洗好";
            case 6:
            case 7:
               return "签收";
            case 16:
                return "逾期";
            default:
                return "其他";
        }
    }

    public static String getUniversalName(int status) {
        // The default label sits before case 0, but switch matching does not depend on order: 0
        // still returns 专业版, and only unlisted values get 基础版.
        switch (status) {
            case 6:
                return "基础版+";
            case 7:
                return "标准版";
            case 8:
                return "标准版+";
            default:
                return "基础版";
            case 0:
                return "专业版";

        }
    }

    public static String getEmployeeRole(int role) {
        // Unlisted roles give an empty string.
        switch (role) {
            case 1:
                return "主管理员";
            case 2:
                return "副管理员";
            case 3:
                return "店长";
            case 4:
                return "店员";
            default:
                return "";
        }
    }
}
