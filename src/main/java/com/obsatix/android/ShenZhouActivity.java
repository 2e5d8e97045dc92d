package com.obsatix.android;

public class ShenZhouActivity extends BaseActivity {
}
