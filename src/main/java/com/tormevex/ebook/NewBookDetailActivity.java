package com.tormevex.ebook;

/**
 * 图书详情页面。与NewBookDetailNoUserActivity是同一个页面，openBookDetail也从它继承。
 */
public class NewBookDetailActivity extends NewBookDetailNoUserActivity {
}
