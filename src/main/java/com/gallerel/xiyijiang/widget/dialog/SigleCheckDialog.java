/*
 * Shows a single-choice list and reports the chosen position when the user confirms. setListData
 * turns arbitrary items into display strings, and a tap only records the position. The submit
 * button passes that position to the listener and dismisses. arrayList, adapter and listView are
 * created in init(), which runs from onCreate, so setListData works only after the dialog has been
 * created, for example after show().
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.widget.adapter.SingleCheckAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SigleCheckDialog<T> extends Dialog {
    /**
     * Set only by the two-argument constructor and handed to the adapter in init(). With the
     * Context constructor it stays null.
     */
    private Activity activity;
    private ArrayList<String> arrayList = null;
    private SingleCheckAdapter adapter;
    /**
     * Starts at 0, so the first row is checked initially and confirming without a tap reports 0.
     */
    private int currentPosition = 0;
    private ListView listView;

    public SigleCheckDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.activity = context;
    }

    public SigleCheckDialog(Context context) {
        super(context);


    }

    private OnResultOkClickListener onResultOkClickListener;

    public void setOnResultOkClickListener(OnResultOkClickListener onClickListener) {
        this.onResultOkClickListener = onClickListener;
    }

    public interface OnResultOkClickListener {
        void sureButton(int position);
    }


    /**
     * Appends to the items already present rather than replacing them. Null items show "".
     * IPickerViewData items show their picker text. Integers are zero-padded to two digits, so 5
     * gives "05" and 123 gives "123". Items of any other type show "".
     */
    @SuppressWarnings("unchecked")
    public void setListData(List<T> objectList) {
        if (objectList != null) {
            for (T t : objectList) {
                String item = "";
                if (t == null)
                    item = "";
                else if (t instanceof IPickerViewData)
                    item = ((IPickerViewData) t).getPickerViewText();
                else if (t instanceof Integer)
                    item = String.format(Locale.getDefault(), "%02d", (Integer) t);

                arrayList.add(item);
            }
            // The list is refreshed first and then the current position is checked, so the checked
            // row matches the position that confirming will report.
            adapter.notifyDataSetChanged();
            listView.setItemChecked(currentPosition, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pickerview_options);
        init();
    }

    private void init() {
        arrayList = new ArrayList<>();
        listView = findViewById(R.id.optionsList);
        // The adapter shares arrayList, so items added by setListData appear after
        // notifyDataSetChanged().
        adapter = new SingleCheckAdapter(activity, arrayList);
        listView.setAdapter(adapter);
        // Single-choice mode makes the ListView keep one row checked as the user taps.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice; nothing is reported until the submit button is pressed.
                SigleCheckDialog.this.currentPosition = position;

            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SigleCheckDialog.this.dismiss();
            }
        });

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnResultOkClickListener must be called before the user can confirm, because
                // the listener is invoked without a null check.
                onResultOkClickListener.sureButton(currentPosition);
                SigleCheckDialog.this.dismiss();

            }
        });

        // With cancel disabled, the back key does not close the dialog; only the two buttons do.
        this.setCancelable(false);

        // Puts 30dp of padding on each side and uses full width with wrap-content height.
        Window win = getWindow();
        win.getDecorView().setPadding(DisplayUtils.dip2px(getContext(), 30), DisplayUtils.dip2px(getContext(), 30), DisplayUtils.dip2px(getContext(), 30), DisplayUtils.dip2px(getContext(), 30));
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
        win.setAttributes(lp);
    }


}
