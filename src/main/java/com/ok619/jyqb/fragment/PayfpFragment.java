/*
 * Edits the invoice title for one record and optionally keeps it as the local default. initUI
 * prefills the field, then wires a tickbox toggle and a submit button. Submit posts setXFFptt_JYQB
 * with the uid, the record's logid taken from info, the title, and savemr set from the tickbox
 * state. On success the page calls remove().
 */
package com.ok619.jyqb.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalladex.base.BaseFragment;
import com.zalladex.base.Msg;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.M;
import com.zalladex.util.VolleyUtil;
import com.ok619.jyqb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 发票抬头设置
 *
 *
 */
public class PayfpFragment extends BaseFragment {

    private EditText fp;
    private ImageView isDefault;
    /**
     * Starts true, so savemr is "1" unless the user taps the box. Its image is only set by a
     * toggle, so the starting image comes from the layout.
     */
    private boolean ischeck = true;

    @Override
    public void onClick(View v) {}

    @Override
    public void initUI() {
        isDefault = (ImageView) view.findViewById(R.id.isdefault);
        fp = (EditText) view.findViewById(R.id.fp);

        // The title passed in info takes priority over the stored default. If both are empty, the
        // field keeps its layout text.
        if(CommonUtil.isNotEmpty(CommonUtil.getString(info, "fptt"))){
            fp.setText(CommonUtil.getString(info, "fptt"));
        }else if(CommonUtil.isNotEmpty(M.localInfo.getFptt())){
            fp.setText(M.localInfo.getFptt());
        }
        view.findViewById(R.id.checked).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the checkbox image to match, keeping the
                // picture and the sent value in step.
                ischeck = !ischeck;
                if(ischeck){
                    isDefault.setImageResource(R.drawable.checkbox_checked);
                }else{
                    isDefault.setImageResource(R.drawable.checkbox_normal);
                }
            }
        });
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is not trimmed; only an empty field is blocked before the request.
                if(CommonUtil.isEmpty(fp.getText()+"")){
                    Msg.info(context, "请填写发票抬头信息!");
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid",M.localInfo.getUid());
                params.put("logid",CommonUtil.getString(info,"logid"));
                params.put("fptt",fp.getText()+"");

                if(ischeck){
                    params.put("savemr","1");
                }else{
                    params.put("savemr","0");
                }

                VolleyUtil.post("setXFFptt_JYQB", params, new HttpHandler(context,"正在提交...") {

                    @Override
                    public void onSuccess(JSONArray response) {
                        // The local default title changes only when the box is ticked.
                        remove();
                        // The title is read from the field again when the response arrives, so an
                        // edit made while the request runs is the one saved locally.
                        if(ischeck){
                            M.localInfo.setFptt(fp.getText()+"");
                            M.saveLocalInfo();
                        }
                    }
                });
            }
        });
    }


    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_payfp;
    }

}
