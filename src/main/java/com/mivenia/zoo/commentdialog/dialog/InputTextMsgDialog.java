/*
 * A bottom-anchored, full-width dialog that passes the trimmed text of its field to a listener
 * when send is tapped, then clears the field and closes.
 */
package com.mivenia.zoo.commentdialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivenia.zoo.R;

/**
 * The comment input at the bottom of the screen: a text field and a send button.
 */
public class InputTextMsgDialog extends Dialog {
    public interface OnTextSendListener {
        void onTextSend(String msg);

        void dismiss();
    }

    private OnTextSendListener listener;

    public InputTextMsgDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_input_text_msg);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText input = findViewById(R.id.et_input_message);
        TextView send = findViewById(R.id.confirm_btn);
        send.setOnClickListener(v -> {
            String msg = input.getText().toString().trim();
            // Blank or whitespace-only input, or no listener set, leaves the dialog open and does
            // nothing.
            if (!msg.isEmpty() && listener != null) {
                listener.onTextSend(msg);
                input.setText("");
                // Dismissing here also fires the dismiss listener below, so after a send the
                // listener gets onTextSend and then dismiss.
                dismiss();
            }
        });
        // Runs on every close, including back presses, not only after a send.
        setOnDismissListener(d -> {
            if (listener != null) listener.dismiss();
        });
    }

    public void setmOnTextSendListener(OnTextSendListener listener) {
        this.listener = listener;
    }
}
