package com.solrovia.yonatanhalperin.activity;

/**
 * The cart screen that the gallery opens. The cart itself is kept on the shop server.
 */
public class UserCartActivity extends BaseActivity {
}
