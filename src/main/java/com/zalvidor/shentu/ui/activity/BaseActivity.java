package com.zalvidor.shentu.ui.activity;

import android.app.Activity;

// 启动器界面的基类
public class BaseActivity extends Activity {
}
