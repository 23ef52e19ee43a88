/*
 * Shows one text field and puts a submit icon in the action bar. Tapping the icon sends the
 * field's text through VolleyUtil.saveYj, and a successful response removes the fragment.
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.EditText;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.ViewDo;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;

import org.json.JSONArray;

public class YjwkFragment extends BaseFragment {
    private EditText yjnr;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initUI() {
        yjnr = (EditText) view.findViewById(R.id.yjnr);
        actionBar.initRight(R.drawable.actionbar_submit, new ViewDo() {
            @Override
            public void toDo(View v) {
                // Concatenating with an empty string turns the Editable into a String, so an empty
                // field is still sent.
                VolleyUtil.saveYj(yjnr.getText() + "", new HttpHandler(context, "正在提交..."){
                    @Override
                    public void onSuccess(JSONArray response) {
                        remove();
                    }
                });
            }
        });
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_yjwk;
    }
}
