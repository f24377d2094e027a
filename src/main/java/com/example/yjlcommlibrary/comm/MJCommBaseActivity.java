package com.example.yjlcommlibrary.comm;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of every activity (under YJLBaseActivity); adds nothing to AppCompatActivity.
 */
public class MJCommBaseActivity extends AppCompatActivity {
}
