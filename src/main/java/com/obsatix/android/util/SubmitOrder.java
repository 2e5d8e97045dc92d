package com.obsatix.android.util;

public class SubmitOrder {
}
