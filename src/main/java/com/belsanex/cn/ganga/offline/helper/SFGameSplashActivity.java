/*
 * Shows a channel-supplied loading view, then opens the game's first activity, whose class name is
 * read from a string resource. When the adapter returns no view, it jumps straight away, to a
 * second configured activity if the adapter's text contains the g.i marker. It also starts the
 * push SDK and fills the shared windowView, which the finish callback adds once the animation
 * ends.
 */
package com.belsanex.cn.ganga.offline.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.abc.abc.WindowView;
import com.igexin.sdk.PushManager;
import com.belsanex.cn.ganga.offline.a.a_2;
import com.belsanex.cn.ganga.offline.b.g;
import com.belsanex.cn.ganga.offline.b.h;
import com.belsanex.cn.ganga.offline.basic.SFILogoAdapter;

/**
 * SFGameSplashActivity主要用于游戏的载入页
 * 
 */
public class SFGameSplashActivity extends Activity{
	private View animationView = null; // 自定义载入页的SDK返回view
	/**
	 * Static, so it is shared by all instances; it stays null until setView runs.
	 */
	public static  WindowView windowView;
	public void setView(){	
		PushManager.getInstance().initialize(this.getApplicationContext());
		// The application's context, so the static field does not hold this finished activity.
		windowView = new WindowView(getApplicationContext());
	}
	// 设置屏幕播放方向设置
	private void lockOrientation() {  
		// Requests the orientation the device is in now, so the splash keeps that orientation.
		int orientation = getResources().getConfiguration().orientation;
		//竖屏显示
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//横屏显示
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// Undefined or square orientation: re-requests the current request, leaving it
			// unchanged.
			setRequestedOrientation(getRequestedOrientation());
		}
	}

	/*
	 * 设置游戏第一个界面加载的activity，从配置的字符串资源读取类名，就可以跳到游戏第一个界面
	 */
	final void switch2NextView() {
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		String nextView = getString(getResources().getIdentifier(
        		new String(g.g), 
        		"string", 
        		getPackageName()));
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), nextView);
		startActivity(intent);
		// Finishing removes the splash from the back stack.
		finish();
	}

	/*
	 * 跳到另一个字符串资源中配置的activity
	 */
	
	private void switchCMCCView(){
		// 读取配置的activity类名
        String nextView = getString(getResources().getIdentifier(
        		new String(g.h), 
        		"string", 
        		getPackageName()));
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), nextView);
        startActivity(intent);
        finish();
	}
	/*
	 * 集成的渠道是否显示图标，由渠道决定 a)当渠道需要显示载入动画， SDK返回对应的view b)渠道中配置了默认的载入动画，动画播放完毕后会跳到配置的activity
	 * c)非SDK载入页，也就是普通的游戏，跳到应用配置的activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		lockOrientation();
		h.a(this);
		// Get Config from Channel
		SFILogoAdapter adapter = a_2.b().createLogoAdapter(this,"");
		 animationView = adapter.getAnimationView(
				this, 
				true,
				new OnLoadListener() {

					@Override
					public void onFinish() {
						// Go to next game initialize view after finishing animation
						switch2NextView();
						// The callback may run before setView has assigned windowView, so it can
						// still be null here.
						if (windowView != null) {
							windowView.AddWindow();
						}							

					}
	            });
		// A null view means the channel has no animation, so navigation happens right away.
		if (animationView != null) {
			setContentView(animationView);
		} else {
			// 特定渠道的适配器切换到另行配置的activity
			if(adapter.toString().contains(new String(g.i))){
				switchCMCCView();
			} else {
				switch2NextView();
			}
		}
		// This runs in every branch, even after finish().
		setView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

    }
