package com.obsatix.android;

public class RegistActivity extends BaseActivity {
}
