/*
 * A full-screen dialog that inflates the caller's layout and fills two text views with report
 * strings. It swallows the back key, and callers dismiss it through closeSelf.
 */
package com.iqiyi.iqibai.patch;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iqiyi.iqibai.ddz.R;

public class CustemSplashScreen extends Dialog {
	
	public interface OnCustomDialogListener {
    }

    //自定义布局，继承自dialog，重写布局资源的构造方法。
 	public CustemSplashScreen(Context context,
 			@LayoutRes int layout_custom_splash_screen) {
 		super(context, R.style.Dialog_Fullscreen);
 		

 		Window window = getWindow();
 		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏显示
 		window.setWindowAnimations(R.style.TopDialogAnimation); //使用动画
 		// Must precede the findViewById calls below; without a content view they return null and
 		// the setText calls throw.
 		setContentView(layout_custom_splash_screen);
		((TextView) findViewById(R.id.textView2)).setText(R.string.string_report_titile);
		((TextView) findViewById(R.id.textView)).setText(R.string.string_report);
 	}
 	

    //屏蔽返回键
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Only the first back-key release (repeat count 0) is consumed; repeated events fall
    	// through to Dialog's own handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		return true;
 		}
    	return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
    	super.show();
    }
    
    public void closeSelf() {
    	this.dismiss();
	}

}
