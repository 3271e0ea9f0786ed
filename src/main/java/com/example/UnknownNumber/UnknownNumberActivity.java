package com.example.UnknownNumber;

import android.support.v7.app.AppCompatActivity;

/** Skeleton: filled in by its issue. */
public class UnknownNumberActivity extends AppCompatActivity {
    public static java.util.ArrayList<NumberItem> numberList = new java.util.ArrayList<>();
    public static android.os.Handler handler;
}
