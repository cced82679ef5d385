package com.teltebex.lili.ui;

/**
 * 普通界面基类
 */
public class BaseUI extends BaseFragmentUI {
}
