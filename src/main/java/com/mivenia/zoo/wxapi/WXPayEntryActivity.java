package com.mivenia.zoo.wxapi;

/** Where WeChat hands pay results; WXEntryActivity handles them. */
public class WXPayEntryActivity extends WXEntryActivity {
}
