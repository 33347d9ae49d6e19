/*
 * Shows a one-button notice dialog whose texts come either from a preset chosen by type or, when
 * type is 0, from the public titleText, subtitleText and rightButtonText fields. setType and
 * setListener must be called before show(), because onCreate reads type once and a button click
 * calls the listener directly. The right button notifies the listener and dismisses; pressing back
 * ends the whole app process instead.
 */
package com.vallerix.divecomputer.android.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vallerix.divecomputer.R;

public class SingleChoicePopup extends Dialog implements View.OnClickListener {
    
    /**
     * 0 means use the custom text fields; 1 to 4 pick preset texts, and any other value leaves the
     * layout's own texts.
     */
    public int type = 0; // default
    
    public Context context;
    
    public TextView titleView, subtitleView, rightButton;
    public String titleText, subtitleText, rightButtonText;

    public interface Listener {
        void onRightBtn(View v);
    }

    public Listener listener;

    public SingleChoicePopup(@NonNull Context context) {
        super(context);

        this.context = context;
    }

    public SingleChoicePopup setType(int type) {
        this.type = type;

        return this;
    }

    public SingleChoicePopup setListener(Listener listener) {
        this.listener = listener;

        return this;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title request comes first because window features cannot be requested after
        // content is added.
        setContentView(R.layout.popup_necessary_update);
        // Touches outside are ignored, leaving the button or the back key as the only exits.
        setCanceledOnTouchOutside(false);

        titleView = (TextView) findViewById(R.id.tx_title);
        subtitleView = (TextView) findViewById(R.id.tx_subtitle);
        rightButton = (TextView) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (this.type != 0) {
            if (type == 1) {
                titleView.setText(context.getString(R.string.app_update_popup_title));
                subtitleView.setText(context.getString(R.string.app_update_popup_subtitle));
                rightButton.setText(context.getString(R.string.popup_skip));
            }
            else if (type == 2) {
                // Types 2 and 4 use fixed literal texts instead of string resources, so they do
                // not follow the device language.
                titleView.setText("펌웨어 업데이트");
                subtitleView.setText("펌웨어가 업데이트 되었습니다. 미니를 연결하여 업데이트를 진행 해주세요.");
                rightButton.setText("확인");
            }
            else if (type == 3) {
                titleView.setText(context.getString(R.string.diving_prvdiveroid_conn_err_title));
                subtitleView.setText(context.getString(R.string.diving_prvdiveroid_conn_err_subtitle));
                rightButton.setText(context.getString(R.string.popup_get_out));
            }
            else if (type == 4) {
                titleView.setText("업데이트에 실패하였습니다.");
                subtitleView.setText("업데이트에 실패하였습니다. 앱을 종료후 다시 실행합니다.");
                rightButton.setText("확인");
            }

        }
        else {
            if (this.titleText != null)
                titleView.setText(this.titleText);

            if (this.subtitleText != null)
                subtitleView.setText(this.subtitleText);

            if (this.rightButtonText != null)
                rightButton.setText(this.rightButtonText);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the normal cancel, the process is killed and the VM exited, so backing out of this
        // popup closes the app rather than returning to the previous screen.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {
            // Only the right button is registered, so this is the single path to the listener;
            // setListener must have been called before it can be pressed.
            listener.onRightBtn(v);

            dismiss();
        }
    }


}
