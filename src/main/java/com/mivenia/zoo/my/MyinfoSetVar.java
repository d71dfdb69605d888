/*
 * Edits one field of the map passed in the "info" extra. The screen shows a prompt built from its
 * "title" and fills the editor with the value stored under the key that "var" names. On submit it
 * posts that key and the edited text to Member/updateData; when "success" is "yes" it shows a
 * toast and closes.
 */
package com.mivenia.zoo.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;

import app.network.http.callback.JsonCallback;
import lib.sdk.core.LoadingDialog2;
import d.z.a.z.ToastUtil2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class MyinfoSetVar extends ConnectionManager {
	public LayoutInflater layoutInflater;
	private View rootView;
	/**
	 * Starts empty and is replaced by the "info" extra when there is one. initViews and submitForm
	 * need "title", "var" and the key that "var" names in this map, or toString on the missing
	 * value throws.
	 */
	private HashMap<String, Object> info;

	public MyinfoSetVar(){
        this.info = new HashMap<String, Object>();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in rootView so the later view lookups can search it directly.
        rootView = LayoutInflater.from(MyinfoSetVar.this).inflate(R.layout.activity_myinfoset_var, null);
        setContentView(rootView);
        
        Intent intent = getIntent();
        if (!intent.equals(null)) {
        	Bundle extras = intent.getExtras();
        	if ((extras != null) && (extras.containsKey("info"))) {
                this.info = (HashMap<String, Object>) extras.getSerializable("info");
            }
        }
        
        // Keeps the keyboard hidden when the screen opens, even though the editor already holds
        // text.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
    }

	private void initViews() {
        ((TextView) rootView.findViewById(R.id.header_title)).setText("修改信息");
        Button backButton = rootView.findViewById(R.id.header_left_btn);
		backButton.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView promptView = rootView.findViewById(R.id.reply_receive_tv);
		promptView.setText("请输入" + info.get("title").toString());

        Button submitButton = findViewById(R.id.reply_submit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForm();
			}
		});

        TextView valueEditor = rootView.findViewById(R.id.reply_sent_ed);
        // Two lookups: first the field name from "var", then its current value; for example, var
        // "nickname" shows info.get("nickname").
        valueEditor.setText(info.get(info.get("var").toString()).toString());
	}

    /**
     * Shows a loading dialog, then posts {"f_name": var, "f_value": edited text}, for example
     * {"f_name":"nickname","f_value":"abc"}. The result is handled in the callback; an exception
     * thrown while building or sending is caught here.
     */
    public void submitForm(){

    	loadingDialog = LoadingDialog2.show(MyinfoSetVar.this, "正在提交，请稍后", true, true, null);
        final EditText reply_sent_ed = rootView.findViewById(R.id.reply_sent_ed);

    	try {

			JSONStringer jsonParams = new JSONStringer();
			jsonParams.object();
			jsonParams.key("f_name").value(info.get("var").toString());
			jsonParams.key("f_value").value(reply_sent_ed.getText().toString());
			jsonParams.endObject();
			
			
			postJsonRequest(jsonParams.toString(), "Member/updateData", new JsonCallback() {
						@Override
						public void onResponse(JsonMap response, Exception error) {
							// A failed or refused change keeps the screen open with the reason.
							if (error != null || !response.getString("success").equals("yes")) {
								ToastUtil2.show(MyinfoSetVar.this, error != null ? "error:" + error.getMessage() : response.getString("str"));
								return;
							}
			
							ToastUtil2.show(MyinfoSetVar.this, "信息已更新");
			
							// Only a nickname change is passed to applyValue before the screen
							// closes.
							if(getInfo().get("var").toString().equals("nickname")){
								applyValue(reply_sent_ed.getText().toString());
							}

							finish();
						}
					});
		
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
		}
	}
    
    private void applyValue(String str){
    	
    }
    
    private HashMap getInfo(){
        return this.info;
    }
}
