/*
 * Edits an area record made of a name of up to 4 characters, a note of up to 8, and an optional
 * point count switched on and off by tv_select. The constructor's id picks the title, new when
 * null and edit otherwise, and is returned unchanged through the listener. onCreate runs init,
 * which finds the views that setData and the click handlers use, so setData must come after the
 * dialog is created. On confirm the values are checked, and the dialog is dismissed before pass
 * receives them.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;

public class EditAreaDialog extends Dialog {

    private EditText edit_eara;
    private EditText edit_desc;
    private EditText edit_point;
    private TextView tv_select;
    private TextView edit_point_hint;
    /**
     * Null means a new area; any non-null value is handed back as it is.
     */
    private String id;

    public EditAreaDialog(Context context){
        super(context);
    }
    public EditAreaDialog(Context context, int themeResId, String id){
        super(context,themeResId);
        this.id=id;
    }

    public void setOnPassClickListener(OnPassClickListener onClickListener){
        this.onPassClickListener = onClickListener;
    }

    /**
     * Called without a null check on confirm, so it must be set before tv_next is pressed.
     */
    private OnPassClickListener onPassClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_area);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));//透明背景
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        init();
    }

    /**
     * Fills the form from an existing record. When isOn is true the point field shows maxPoints,
     * so 12 becomes "12" with the cursor after it. When isOn is false the field and its hint are
     * hidden and maxPoints is ignored.
     */
    public void setData(String areaName, String note, boolean isOn, int maxPoints){
        if(areaName != null) {
            edit_eara.setText(areaName);
            edit_eara.setSelection(areaName.length()); //将光标移动到最后边
        }
        if(note != null) {
            edit_desc.setText(note);
            edit_desc.setSelection(note.length()); //将光标移动到最后边
        }

        // The tag holds the on/off state as a Boolean, and the toggle and confirm handlers cast it
        // back, so it must stay a Boolean.
        tv_select.setTag(isOn);

        Resources res = getContext().getResources();
        tv_select.setTag(isOn);
        Drawable selectIcon ;
        if(isOn) {
            selectIcon = res.getDrawable(R.mipmap.member_select_2);
            edit_point.setVisibility(View.VISIBLE);
            String points = String.valueOf( maxPoints);
            edit_point.setText(points);   // 挂点数量
            edit_point.setSelection(points.length());//将光标移动到最后边
            edit_point_hint.setVisibility(View.VISIBLE);
        }else {
            selectIcon = res.getDrawable(R.mipmap.member_no_select);
            edit_point.setVisibility(View.GONE);
            edit_point_hint.setVisibility(View.GONE);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first.
        selectIcon.setBounds(0,0,selectIcon.getMinimumWidth(),selectIcon.getMinimumHeight());
        tv_select.setCompoundDrawables(selectIcon,null,null,null);
    }



    private void init(){
        TextView  tv_title = (TextView) findViewById(R.id.tv_title);

        edit_eara = (EditText) findViewById(R.id.edit_eara);
        // setFilters replaces the whole filter array, so any filters declared in the layout are
        // dropped for this field.
        edit_eara.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        edit_desc = (EditText) findViewById(R.id.edit_desc);
        edit_desc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        edit_point = (EditText) findViewById(R.id.edit_point);
        edit_point_hint = (TextView) findViewById(R.id.edit_point_hint);

        TextView tv_close= (TextView) findViewById(R.id.tv_close);
        TextView tv_next= (TextView) findViewById(R.id.tv_next);

        tv_select = (TextView) findViewById(R.id.tv_select);
        tv_title.setText(id==null?"新增分区":"编辑分区");


        // Starts off; a later setData call overwrites this state.
        tv_select.setTag(false);
        final Resources res = getContext().getResources();
        tv_select.setOnClickListener(new View.OnClickListener() {  //切换是否挂点
            @Override
            public void onClick(View view) {
                Drawable selectIcon ;
                // Switching on clears the point field, so a value loaded by setData is lost after
                // toggling off and on. Switching off only hides the field, and confirm then
                // ignores its text.
                if((boolean)tv_select.getTag()){
                    tv_select.setTag(false);
                    selectIcon = res.getDrawable(R.mipmap.member_no_select);
                    edit_point.setVisibility(View.GONE);
                    edit_point_hint.setVisibility(View.GONE);
                }else {
                    tv_select.setTag(true);
                    selectIcon = res.getDrawable(R.mipmap.member_select_2);
                    edit_point.setVisibility(View.VISIBLE);
                    edit_point.setText("");
                    edit_point_hint.setVisibility(View.VISIBLE);
                }
                selectIcon.setBounds(0,0,selectIcon.getMinimumWidth(),selectIcon.getMinimumHeight());
                tv_select.setCompoundDrawables(selectIcon,null,null,null);
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String erea = edit_eara.getText().toString();
                String desc = edit_desc.getText().toString();
                if(erea==null || erea.length()==0){ //区域
                    Toast.makeText(getContext(), "请输入分区名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The point text is read in both branches but checked only when the switch is on.
                boolean tag = (boolean) tv_select.getTag();
                String point =edit_point.getText().toString();
                if(tag) {  //挂点
                    if (point == null || point.length() == 0) {
                        Toast.makeText(getContext(), "请输入挂点数", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The point text must parse as an int; text that does not is treated as 0
                    // and rejected below.
                    int lpinot;
                    try {
                        lpinot = Integer.valueOf(point);
                    } catch (NumberFormatException e) {
                        lpinot = 0;
                    }
                    // A count of 0 or unparsable text such as "abc" shows the invalid-count toast
                    // and keeps the dialog open, while "12" sends 12 as maxPoints.
                    if (lpinot == 0) {
                        Toast.makeText(getContext(), "请输入有效挂点数", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Dismiss runs before pass, so the listener is called with the dialog already
                    // closing.
                    dismiss();
                    onPassClickListener.pass(id,erea, desc, tag, lpinot );
                }else {
                    dismiss();
                    // When the switch is off, maxPoints is sent as 0 whatever the field contains.
                    onPassClickListener.pass(id, erea, desc, tag, 0);
                }

            }
        });
    }

    public interface OnPassClickListener{
        void pass( String id, String area, String desc, boolean isOn, int maxPoints );
    }
}
