package com.valbevan.rebate.activity;

import com.valbevan.rebate.activity.webview.WebviewActivity;

/**
 * A WebviewActivity for a store page.
 */
public class StoresWebviewActivity extends WebviewActivity {
}
