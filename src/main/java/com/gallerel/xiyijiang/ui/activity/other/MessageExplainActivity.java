/*
 * Shows a fixed explanation of the three receipt states and highlights each state's label inside
 * its paragraph in bold and its own colour: green for success, orange-red for failure and yellow
 * for in delivery. The confirm button just closes the screen.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

/**
 * 回执消息说明
 * */
public class MessageExplainActivity extends BaseActivity {
    @Override
    public void initUI() {
        TextView successText = findViewById(R.id.successText);
        TextView failText = findViewById(R.id.failText);
        TextView sendingText = findViewById(R.id.sendingText);
        // Each label has to appear in its TextView's layout text; if it does not, that paragraph
        // is left unstyled.
        repalceTextStyle(successText,"回执成功", getResources().getColor(R.color.color_3FCB8C));
        repalceTextStyle(failText,"回执失败", getResources().getColor(R.color.orangered));
        repalceTextStyle(sendingText,"投递中", getResources().getColor(R.color.yellow));
        findViewById(R.id.sureBtn).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        setToolBarTitle("回执说明");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_explain;
    }

    private void repalceTextStyle(TextView textView, String replaceText, int color) {
        //TextView中原来的文字。
        String originalText = textView.getText().toString();

        //需要改变的文字在originalText中的位置。
        int startIndex = originalText.indexOf(replaceText);
        // Only the first occurrence is styled; for a text that starts with 回执成功, the span covers
        // indices 0 to 4.
        int endIndex = startIndex + replaceText.length();

        if (startIndex < 0 || endIndex > originalText.length()) {
            return;//如果初始文字中找不到需要改变的文字，则直接返回。
        }

        SpannableString spannableString = new SpannableString(originalText);

        //setSpan()中第一个参数用来指定格式，这里传入加粗的格式；
        //第二、三个参数用来指定范围，这里传入指定文字在originalText中的位置（startIndex, endIndex）；
        //第四个参数用来指定格式改变的模式。
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        // Both spans cover the same range, so the label becomes bold and coloured at once;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge from taking on the style.
        spannableString.setSpan(foregroundColorSpan, startIndex, endIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        //不要忘了，上述执行后，只是给spannableString设置了改变格式，并没有将该格式改变施加到TextView的文字上。
        //只有执行了下面这一句代码，才将SpannableString显示到TextView中。
        textView.setText(spannableString);
    }
}
