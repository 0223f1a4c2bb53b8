package com.galrenex.town.dmhsalon.activity;

import android.support.v7.app.AppCompatActivity;

/** A screen that the splash screens open. */
public class RegisterActivity extends AppCompatActivity {
}
